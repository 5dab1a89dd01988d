/*
 * Builds a tree of ACL entries from the roster of the current Jabber connection. A root entry
 * holds one entry per roster group, each holding the group's contacts, plus the contacts that
 * belong to no group. The connection is read from the JabberService singleton, and contact ids are
 * built by JabberUtils. On any error the failure is logged and whatever was built so far is
 * returned.
 */
package org.midatra.jabber.userprovider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.midatra.jabber.service.JabberService;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.libraries.acl.ACLEntry;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.sharing.core.IACLProvider;

public class UserProvider
	implements IACLProvider
{

	static Logger logger;

	public UserProvider()
	{
	}

	public List<IACLItem> getACLList()
	{
		// The returned list holds at most the one root entry, and is empty when there is no
		// connection.
		ArrayList<IACLItem> acllist = new ArrayList<IACLItem>();
		try
		{
			if (JabberService.getInstance().getConnection() == null)
				return acllist;
			// The resource is stripped, so "a@h/home" becomes the bare "a@h" used in every id.
			String localuser = JabberUtils.getUser(JabberService.getInstance().getConnection().getUser());
			// Root entry holding every roster group and unfiled contact
			ACLEntry all = new ACLEntry();
			// For example, the root id is "jabber:a@h:alljabber".
			all.setId((new StringBuilder("jabber:")).append(localuser).append(":alljabber").toString());
			all.setMembers(new ArrayList<IACLItem>());
			acllist.add(all);
			Roster roster = JabberService.getInstance().getConnection().getRoster();
			Iterator iterator = roster.getGroups().iterator();
			// This loop runs once per roster group and leaves through the break when the groups
			// run out.
			do
			{
				if (!iterator.hasNext())
					break;
				RosterGroup group = (RosterGroup)iterator.next();
				ACLEntry groupEntry = new ACLEntry();
				groupEntry.setId(JabberUtils.createACLId(localuser, group.getName(), true));
				groupEntry.setMembers(new ArrayList<IACLItem>());
				all.getMembers().add(groupEntry);
				RosterEntry entry;
				ACLEntry userEntry;
				// The update clause adds each user entry to its group only after the body has
				// built it.
				for (Iterator groupEntries = group.getEntries().iterator(); groupEntries.hasNext(); groupEntry.getMembers().add(userEntry))
				{
					entry = (RosterEntry)groupEntries.next();
					userEntry = new ACLEntry();
					// For example, contact "b@h/pc" gets the id "jabber:a@h:user:b@h", and a
					// contact in two groups appears under both.
					userEntry.setId(JabberUtils.createACLId(localuser, JabberUtils.getUser(entry.getUser()), false));
				}

			} while (true);
			// Contacts without a group go directly under the root entry
			RosterEntry item;
			ACLEntry user;
			for (Iterator unfiledEntries = roster.getUnfiledEntries().iterator(); unfiledEntries.hasNext(); all.getMembers().add(user))
			{
				item = (RosterEntry)unfiledEntries.next();
				user = new ACLEntry();
				user.setId(JabberUtils.createACLId(localuser, JabberUtils.getUser(item.getUser()), false));
			}

		}
		catch (Exception e)
		{
			// The exception is logged, and the partly filled list is still returned below.
			logger.error(e, e);
		}
		return acllist;
	}

	static 
	{
		logger = Logger.getLogger(org.midatra.jabber.userprovider.UserProvider.class);
	}
}
