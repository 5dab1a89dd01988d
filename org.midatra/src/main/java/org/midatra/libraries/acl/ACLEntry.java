package org.midatra.libraries.acl;

import java.io.Serializable;
import java.util.List;

/**
 * An access control entry, a user or a group of members. Two entries are equal when their ids are.
 */
public class ACLEntry implements IACLItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private List<IACLItem> members;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<IACLItem> getMembers() {
		return members;
	}

	public void setMembers(List<IACLItem> members) {
		this.members = members;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IACLItem && id != null && id.equals(((IACLItem) obj).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
