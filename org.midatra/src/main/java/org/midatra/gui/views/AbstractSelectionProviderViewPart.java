/*
 * Keeps the selection listeners of a view and passes them each selection the subclass sends;
 * subclasses still supply getSelection and setSelection.
 */
package org.midatra.gui.views;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that provides its own selection to the workbench.
 */
public abstract class AbstractSelectionProviderViewPart extends ViewPart implements ISelectionProvider {

	/**
	 * A copy-on-write list lets a listener add or remove listeners while sendSelection is looping,
	 * since each loop walks a snapshot; a listener added twice is called twice.
	 */
	private List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of the new selection.
	 */
	protected void sendSelection(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}
}
