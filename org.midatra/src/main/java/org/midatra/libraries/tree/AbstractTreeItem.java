/*
 * Base tree node that holds an id, a label, an optional image, a selectable flag, a parent link
 * and a synchronized child list. addChild and removeChild update each child's parent link along
 * with the list, so children and parents stay paired.
 */
package org.midatra.libraries.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractTreeItem implements ITreeItem {

	protected String treeId = null;
	protected List<ITreeItem> treeChildren = null;
	protected ITreeItem treeParent = null;

	protected String label = "";
	protected Image image = null;
	protected boolean selectable = true;

	public boolean isSelectable() {
		return selectable;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Calls the no-argument constructor first so the child list exists before the parent is
	 * stored.
	 */
	public AbstractTreeItem(ITreeItem parent) {
		this();
		this.treeParent = parent;
	}

	public AbstractTreeItem() {
		super();
		treeChildren = new Vector<ITreeItem>();
	}

	/**
	 * Sets the child's parent before adding it; the list does not check for duplicates, so adding
	 * the same child twice stores it twice.
	 */
	public void addChild(ITreeItem treeChild) {
		treeChild.setParent(this);
		treeChildren.add(treeChild);
	}

	public void removeChild(ITreeItem treeChild) {
		treeChildren.remove(treeChild);
		treeChild.setParent(null);
	}

	public void clearChildren() {
		treeChildren.clear();
	}

	/**
	 * Returns a copy, so callers that change the returned list do not change this node's children.
	 */
	public List<ITreeItem> getChildren() {
		return new ArrayList<ITreeItem>(treeChildren);
	}

	public String getId() {
		return treeId;
	}

	public ITreeItem getParent() {
		return treeParent;
	}

	public boolean hasChildren() {

		if (treeChildren != null && treeChildren.size() > 0) {
			return true;
		}

		return false;
	}

	public boolean hasParent() {

		if (getParent() != null) {
			return true;
		}

		return false;
	}

	public void setParent(ITreeItem itemParent) {
		this.treeParent = itemParent;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
