package org.midatra.libraries.tree;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * This interface represents an item in a tree. Each item, no matter where it will be shown in the tree view, has all of
 * those values and functions available.
 * 
 */
public interface ITreeItem {

    /**
     * Return the id of the element. The Id should be unique.
     * 
     * @return String, the unique id of the element.
     */
    public String getId();

    /**
     * Return the list of all the children of this element.
     * 
     * @return List<ITreeItem>, the list of all the children of this element.
     */
    public List<ITreeItem> getChildren();

    /**
     * Returns true or false to the question "Do you have children?".
     * 
     * @return boolean, true if the element has children, false otherwise.
     */
    public boolean hasChildren();

    /**
     * Add an itemTreeNode as a sub element of the current item.
     * 
     * @param ITreeItem
     *            , the elemement to be added to the list of sub elements.
     */
    public void addChild(ITreeItem itemTreeNodeChild);

    /**
     * Remove an itemTreeNode from the sub element of the current item.
     * 
     * @param ITreenode
     *            , the elemement to be removed from the list of sub elements.
     */
    public void removeChild(ITreeItem itemTreeNodeChild);

    /**
     * Set the parent of this item in the tree.
     * 
     * @param ITreeItem
     *            , the parent of the item in the tree.
     */
    public void setParent(ITreeItem itemParent);

    /**
     * Return the parent of this item in the tree.
     * 
     * @return ITreeItem, the parent of the item in the tree.
     */
    public ITreeItem getParent();

    /**
     * Return true if the parent of the item has been set. False otherwise.
     * 
     * @return boolean, true if the parent has been set, false otherwise.
     */
    public boolean hasParent();

    /**
     * Clears the list of the children elements of an item node
     */
    public void clearChildren();

    /**
     * Return the label of the item node.
     * 
     * @return String, the label of the item node.
     */
    public String getLabel();

    /**
     * Return the image of an item node.
     * 
     * @return Image, if the image exist, null otherwise.
     */
    public Image getImage();

    /**
     * Function that return true or false to the question "Is the current node selectable ?"
     * 
     * @return, boolean, true if the item can be selected, false otherwise.
     */
    public boolean isSelectable();

    /**
     * Change the current label of the node for the value set as the input.
     * 
     * @param String
     *            , label of the item node.
     */
    public void setLabel(String label);
}
