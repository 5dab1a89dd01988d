package org.midatra.sharing.core;

import java.util.List;

import org.midatra.libraries.acl.IACLItem;

/**
 * Gives the users and groups a library can be shared with, contributed at
 * org.midatra.sharing.aclProviders.
 */
public interface IACLProvider {

	public List<IACLItem> getACLList();
}
