/*
 * Shows the shared library tree in a workbench view and keeps it in step with the tree model. init
 * fetches the ShareMedia singleton, which createPartControl needs to build a TreeViewer fed by the
 * content and label providers. It then publishes the viewer as the site's selection provider,
 * registers a context menu for contributions and accepts media or file drops. The view observes
 * the LibraryTree, so update refreshes the viewer on the display thread, and dispose removes both
 * registrations.
 */
package org.midatra.gui.views.libraries;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.midatra.core.LibraryTree;
import org.midatra.core.ShareMedia;
import org.midatra.gui.dnd.MediaAndFileDropTarget;
import org.midatra.gui.dnd.MediaTransfer;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryGroup;
import org.midatra.libraries.tree.ITreeItem;

public class LibrariesView extends ViewPart implements Observer{
	public static final String ID = "ShareMedia.LibrariesView";
	static Logger logger = Logger.getLogger(LibrariesView.class);

	private TreeViewer treeViewer = null;
	private ShareMedia shareMedia=null;
	/**
	 * Set in init; the rest of the class reaches the site through getSite() instead.
	 */
	IViewSite site = null;
	
	public LibrariesView() {
		super();
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Must be set here because the workbench calls init before createPartControl, which reads
		// the library tree from it.
		shareMedia=ShareMedia.getInstance();
		this.site = site;
	}


	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.NONE);
		treeViewer.setContentProvider(new LibraryTreeContentProvider());
		treeViewer.setLabelProvider(new LibraryTreeLabelProvider(treeViewer));
		treeViewer.setSorter( new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object obj1, Object obj2) {
				// Items of different classes group by fully qualified class name; items of one
				// class compare by label ignoring case, with a null label treated as empty, so
				// "alpha" sorts before "Beta". Objects that are not ITreeItem use the default
				// sorter order.
				if(obj1 instanceof ITreeItem && obj2 instanceof ITreeItem) {
					int comp = obj1.getClass().getName().compareTo(obj2.getClass().getName());
					if(comp == 0) {
						String s1 = ((ITreeItem)obj1).getLabel();
						String s2 = ((ITreeItem)obj2).getLabel();
						if(s1 == null)
							s1 = "";
						if(s2 == null)
							s2 = "";
						comp = s1.toLowerCase().compareTo(s2.toLowerCase());
					}
					return comp;
				}
				return super.compare(viewer, obj1, obj2);
			}
		});
		// The root is only the input: getElements returns its children, so the root itself is not
		// shown as a row.
		treeViewer.setInput(shareMedia.getLibraryTree().getTree());
		getSite().setSelectionProvider(treeViewer);
		MenuManager menuManager = new MenuManager();
		// Because the menu is emptied each time it opens, the listener adds the additions marker
		// back so contributions registered below have a place to go.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener( new IMenuListener() {
				@Override
				public void menuAboutToShow(IMenuManager manager) {
					if(manager.isEmpty())
					manager.add(new GroupMarker(
								IWorkbenchActionConstants.MB_ADDITIONS));
						}
		});
		getSite().registerContextMenu(menuManager, treeViewer);
		Menu menu = menuManager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		MediaTransfer mediaTransfer = MediaTransfer.getInstance ();
		FileTransfer fileTransfer = FileTransfer.getInstance ();
		Transfer[] types = new Transfer[] {mediaTransfer, fileTransfer};
		// Drops offer either media or file data as a copy; LibrariesDND decides per hovered item
		// whether the drop is allowed.
		treeViewer.addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, types, new LibrariesDND());
		// Registered last, once treeViewer exists, since update refreshes it.
		shareMedia.getLibraryTree().addObserver(this);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	/**
	 * May be called on a non-UI thread; syncExec runs the refresh on the display thread and blocks
	 * the notifier until it ends. A null parameter refreshes the whole tree, otherwise only that
	 * element and its subtree.
	 */
	public void update(Observable o, final Object parameter) {
		if(logger.isDebugEnabled())
			logger.debug("update( "+o+", "+parameter+")");
		
		// Notifications from any other observable are ignored.
		if(LibraryTree.class.isInstance(o))
		{
			logger.debug("Before syncExec()");
			Display.getDefault().syncExec(new Runnable(){
					public void run()
					{
						logger.debug("Before treeViewer.refresh()");
						if(parameter == null)
							treeViewer.refresh();
						else
							treeViewer.refresh(parameter);
						logger.debug("After treeViewer.refresh()");
					}
			});
			logger.debug("After syncExec()");
		}	
	}
	
	@Override
	public void dispose() {
		// Both registrations are undone before super.dispose so a later tree notification does not
		// refresh a disposed viewer.
		getSite().setSelectionProvider(null);
		shareMedia.getLibraryTree().deleteObserver(this);
		super.dispose();
	}

	/**
	 * Drop target that works out the target library from the tree item under the cursor.
	 */
	public class LibrariesDND extends MediaAndFileDropTarget
	{
		/**
		 * Returns the library behind the hovered item, or null over empty space or over a
		 * non-library item such as a group.
		 */
		protected ILibrary getLibrary(DropTargetEvent event) {
			if(logger.isDebugEnabled())
				logger.debug("getLibrary");
			if(TreeItem.class.isInstance(event.item)) {
				TreeItem item = (TreeItem) event.item;
				if(ILibrary.class.isInstance(item.getData()))
					return (ILibrary) item.getData();
			}
			return null;
		}

		/**
		 * Writable library: copy if an acceptable data type is offered, otherwise none, with
		 * expand feedback when it has children. Group: expand feedback but no drop. Read-only
		 * library or anything else: no drop.
		 */
		protected void doFeedBack(DropTargetEvent event) {
			if(logger.isDebugEnabled())
				logger.debug("doFeedBack");
			if(TreeItem.class.isInstance(event.item)) {
				TreeItem item = (TreeItem) event.item;
				if(ILibrary.class.isInstance(item.getData()))
				{
					ILibrary library = (ILibrary) item.getData();
					if(library.isReadOnly()) {
						if(logger.isDebugEnabled())
							logger.debug("Read Only library");
					}
					else
					{
						// A null result means none of the offered transfer types fits, which turns
						// into DROP_NONE below.
						event.currentDataType=getBestTransferData(event);
						if(logger.isDebugEnabled())
							logger.debug("Datatype : "+event.currentDataType);
						if(event.currentDataType!=null)
							event.detail = DND.DROP_COPY;
						else
							event.detail=DND.DROP_NONE;
						if(library.hasChildren())
							event.feedback =DND.FEEDBACK_EXPAND ;
						return;
					}
				}
				else if(ILibraryGroup.class.isInstance(item.getData()))
				{
					event.feedback =DND.FEEDBACK_EXPAND ;
					event.detail = DND.DROP_NONE;
					return;
				}
			}
			// Read-only libraries, groups excluded, and non-library items all end here.
			event.detail = DND.DROP_NONE;
		}
	}
}
