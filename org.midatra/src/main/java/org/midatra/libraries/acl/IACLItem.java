package org.midatra.libraries.acl;

/**
 * An access control item, with an id of the form "kind:name".
 */
public interface IACLItem {

	public String getId();
}
