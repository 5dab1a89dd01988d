/*
 * Static string helpers for Jabber ids. They split a JID at its first slash into the bare user and
 * the resource, build the ACL ids used by the roster code, and map text to alphanumerics.
 */
package org.midatra.jabber.utils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class JabberUtils
{

	static Logger logger;

	public JabberUtils()
	{
	}

	public static String convertToAlphaNum(String str)
	{
		String result = "";
		// Each non-alphanumeric character becomes one underscore, so the length is kept: "a.b@c"
		// becomes "a_b_c", and "" stays "".
		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			if (StringUtils.isAlphanumeric(String.valueOf(ch)))
				result = (new StringBuilder(String.valueOf(result))).append(ch).toString();
			else
				result = (new StringBuilder(String.valueOf(result))).append("_").toString();
		}

		return result;
	}

	public static String getUser(String jid)
	{
		// The split is at the first slash: "a@h/r/x" gives the user "a@h" here and the resource
		// "r/x" below.
		int pos = jid.indexOf('/');
		if (pos == -1)
			return jid;
		else
			return jid.substring(0, pos);
	}

	public static String getResource(String jid)
	{
		int pos = jid.indexOf('/');
		// This returns null when there is no slash, and "" for "a@h/".
		if (pos == -1)
			return null;
		else
			return jid.substring(pos + 1);
	}

	// Builds "jabber:<local>:group:<name>" or "jabber:<local>:user:<jid>"
	public static String createACLId(String localuser, String name, boolean group)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("jabber:");
		// Resources are stripped from the local user and from user names, but a group name is
		// appended unchanged.
		buffer.append(getUser(localuser));
		if (group)
		{
			buffer.append(":group:");
			buffer.append(name);
		} else
		{
			buffer.append(":user:");
			buffer.append(getUser(name));
		}
		return buffer.toString();
	}

	static 
	{
		logger = Logger.getLogger(org.midatra.jabber.utils.JabberUtils.class);
	}
}
