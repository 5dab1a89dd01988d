/*
 * Adapts ITreeItem objects to JFace tree content by delegating children, parent and hasChildren to
 * the item; null input or any other object yields null or false.
 */
package org.midatra.gui.views.libraries;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.midatra.libraries.tree.ITreeItem;

public class LibraryTreeContentProvider implements ITreeContentProvider {
	LibraryTreeContentProvider()
	{
	}
	
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * The item's child collection is copied into an array; null is returned for a null or
	 * non-ITreeItem parent or when the item has no child collection.
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] children;
		if(parentElement == null)
			return null;
		if(ITreeItem.class.isInstance(parentElement))
		{
			ITreeItem item=(ITreeItem)parentElement;
			if(item.getChildren()==null)
				return null;
			children = item.getChildren().toArray();
		}
		else
			return null;
		return children;
	}

	public Object getParent(Object element) {
		if(element==null)
			return null;
		else if(ITreeItem.class.isInstance(element))
			return ((ITreeItem)element).getParent();
		return null;
	}

	public boolean hasChildren(Object element) {		
		if(element == null)
			return false;
		if(ITreeItem.class.isInstance(element))
			return ((ITreeItem)element).hasChildren();
		return false;
	}

	/**
	 * Delegates to getChildren, so the viewer's top level is the input's children.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

}
