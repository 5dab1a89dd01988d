package org.midatra.libraries;

import java.util.List;

import org.midatra.libraries.acl.IACLItem;

/**
 * A library that can be shared with friends: share 0 not shared, 1 shared with the ACL, 2 shared
 * with everybody, its children included.
 */
public interface IShareableLibrary extends ILibrary {

	public int getShare();

	public void setShare(int share);

	public String getShareType();

	public List<IACLItem> getACL();

	public void setACL(List<IACLItem> acl);
}
