/*
 * Top tree node with no parent and the fixed id "root".
 */
package org.midatra.libraries.tree;

public class TreeRootItem extends AbstractTreeItem {

	public TreeRootItem() {
		super(null);
		this.treeId = "root";
	}

}
