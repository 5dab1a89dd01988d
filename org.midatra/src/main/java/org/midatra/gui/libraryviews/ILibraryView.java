/*
 * Sets the contract between the Library view and each of its tabs: the tab builds its control,
 * takes the view's listeners and context menu, is told which library and query to show and whether
 * it is the current tab, and reports or sets the selected media.
 */
package org.midatra.gui.libraryviews;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.query.IQuery;

/**
 * One tab of the Library view, contributed at org.midatra.library.view: shows the media of the
 * current library matching the current query.
 */
public interface ILibraryView {

	public Control createView(Composite parent);

	public void addSelectionListener(SelectionListener listener);

	public void addMouseListener(MouseListener listener);

	public void setParentView(IViewPart parentView);

	public void setMenu(MenuManager menuManager);

	public void setCurrent(boolean current);

	public List<IMedia> getSelection();

	public void setSelection(List<IMedia> selection);

	public void clear();

	public void setItemSize(int size);

	public void setFocus();

	public void update();

	public void setLibrary(ILibrary library);

	public void setQuery(IQuery query);

	public List<IMedia> getAllMedia();
}
