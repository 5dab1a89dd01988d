/*
 * Shows the media of the library selected elsewhere in the workbench in tabs, one per view
 * contributed through the "org.midatra.library.view" extension point. Selecting a library moves
 * the content and state listeners to it, sets it as the page's library in ContextService and may
 * schedule a refresh job; selecting a query reloads. Each reload gives the tab at currentView the
 * library and the page query; content, context and size events reload or resize it. Media selected
 * in that tab becomes this part's selection, and a double-click opens the default viewer.
 */
package org.midatra.gui.views.library2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.midatra.gui.libraryviews.ILibraryView;
import org.midatra.gui.viewers.IViewer;
import org.midatra.gui.viewers.ViewerFactory;
import org.midatra.gui.views.AbstractSelectionProviderViewPart;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryContentListener;
import org.midatra.libraries.ILibraryStateListener;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.query.IQuery;
import org.midatra.services.impl.context.ContextService;
import org.midatra.services.impl.context.IContextListener;
import org.midatra.services.impl.context.ISizeListener;

public class LibraryView2 extends AbstractSelectionProviderViewPart implements ILibraryContentListener, ILibraryStateListener, IContextListener, ISizeListener {

	public static final String ID = "ShareMedia.LibraryView2";

	protected static Logger logger = Logger.getLogger(LibraryView2.class);

	LibraryView2 me=null;
	
	TabFolder tabFolder = null;
	
	ILibrary library=null;
	
	/**
	 * Filled in createTabs, one entry per contribution, in the same loop that creates the tabs, so
	 * a tab index from tabFolder also indexes this list.
	 */
	List<ILibraryView> views = null;
	
	/**
	 * Index of the current tab in views; 0 until another tab is selected.
	 */
	int currentView =0;
	
	/**
	 * Returns null only while no view has been loaded.
	 */
	public ILibraryView getCurrentView()
	{
		if(views.size()==0)
			return null;
		return views.get(currentView);
	}

	/**
	 * Republishes the current tab's media selection to the workbench each time it changes.
	 */
	SelectionListener mediaSelectionListener = new SelectionListener()
	{
		public void widgetSelected(SelectionEvent e)
		{
			if(logger.isDebugEnabled())
				logger.debug("Selection changed");
			List<IMedia> selectedMedia = getSelectedMedia();
			sendSelection(new StructuredSelection(selectedMedia.toArray()));
		}

		public void widgetDefaultSelected(SelectionEvent e)
		{
		}
	};

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		me=this;
	}


	MouseListener mediaMouseListener = new MouseListener()
	{
		public void mouseDoubleClick(MouseEvent e)
		{
		// Several selected items open the viewer on just those items; a single item opens it on
		// all media of the current tab, positioned at that item; an empty selection does nothing.
		final List<IMedia> list = getSelectedMedia();
        if (list != null)
		{
			if (list.size() > 1)
			{
				Display.getDefault().syncExec( new Runnable() {
						public void run()
						{
							IViewer viewer = ViewerFactory.getDefaultViewer();
							viewer.open();
                            viewer.setMediaList(list);
						}
					});
			}
			else if (list.size() > 0)
			{
                Display.getDefault().syncExec( new Runnable() {
                        public void run()
                        {
                            IViewer viewer = ViewerFactory.getDefaultViewer();
                            viewer.setMediaList(getCurrentView().getAllMedia());
                            viewer.setCurrentMedia(getSelectedMedia().get(0));
                            viewer.open();
                        }
                    });
			}		
		}
		}

		public void mouseDown(MouseEvent e)
		{
		}

		public void mouseUp(MouseEvent e)
		{
		}
	};

	private ISelectionListener listener = new ISelectionListener(){
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// Selections made by this part itself are ignored so its own media selections do
				// not trigger a library change.
				if(part!=LibraryView2.this)
					librarySelected(part, selection);
			}
		};

	private void librarySelected(IWorkbenchPart part, ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
        {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            // A query selection reloads the current tab with the page's query from ContextService.
            if(obj instanceof IQuery)
            	reloadTable();
            if(obj instanceof ILibrary)
    		{
    			// Selecting the library already shown does nothing, so its listeners are never
    			// added twice.
    			if(library!=null && library.equals(obj))
    				return;
    			// Detach from the previous library so its events no longer reload this view.
    			if(library!=null)
    			{
    				library.removeLibraryContentUpdateListener(this);
    				library.removeLibraryStateListener(this);
    			}
    			logger.debug("Library Selected");
    			library=(ILibrary)obj;
    			ArrayList<ILibrary> libs = new ArrayList<ILibrary>();
    			libs.add(library);
    			// The page's context libraries become exactly this one library.
    			ContextService.getInstance().setLibraries(getViewSite().getPage(), libs);
    			library.addLibraryContentUpdateListener(this);
    			library.addLibraryStateListener(this);
    			// A refresh job is scheduled only for a remote, available library with no recorded
    			// refresh, that is a last refresh of 0 or less.
    			if(!library.isLocal() && library.isAvailable() && library.getLastRefresh() <=0)
    			{
    				RefreshLibraryJob job = new RefreshLibraryJob(library);
    				job.schedule();
    			}
            }
        }
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		createTabs(parent);
		// Registered after the tabs exist because a selection event can reload the current tab.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(listener);
		// This part is the selection provider; getSelection wraps the current tab's selected
		// media.
		getSite().setSelectionProvider(this);
		if(ContextService.getInstance() != null) {
			ContextService.getInstance().addContextListener(this);
			ContextService.getInstance().addSizeListener(this);
		}
	}
	
	/**
	 * Returns null when the current tab reports no selection list.
	 */
	public ISelection getSelection() {
		List<IMedia> list = getSelectedMedia();
		if(list == null)
			return null;
		return new StructuredSelection(list);
	}
	
	/**
	 * Incoming selections are ignored; selection comes only from the tabs.
	 */
	public void setSelection(ISelection sel) {
	}
	
	private Composite createTabs(Composite parent) {
		views = new Vector<ILibraryView>();
		tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				// On a tab switch the old view loses its current flag, hands its selection over
				// and is cleared; the new view is loaded first, then gets the page's thumbnail
				// size, the carried selection and focus.
				public void widgetSelected(SelectionEvent e) {
					int selected = tabFolder.getSelectionIndex();
					ILibraryView oldView = getCurrentView();
					List<IMedia> sel = null;
					if(oldView != null) {
						oldView.setCurrent(false);
						sel = oldView.getSelection();
						oldView.clear();
					}
					currentView = selected;
					reloadTable();
					if(getCurrentView()!=null) {
						getCurrentView().setCurrent(true);
						getCurrentView().setItemSize(ContextService.getInstance().getThumbnailSize(getSite().getPage()));
						getCurrentView().setSelection(sel);
						getCurrentView().setFocus();
					}
				}
			});
		// Each contribution supplies a "className" to instantiate and a "viewName" for the tab
		// text; one that fails to load is logged and skipped.
		IConfigurationElement configElements[] = Platform.getExtensionRegistry().getConfigurationElementsFor("org.midatra.library.view");
		for(int i = 0; i < configElements.length; i++) {
			IConfigurationElement el = configElements[i];
			try {
				ILibraryView libraryView = (ILibraryView)el.createExecutableExtension("className");
				TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
				tabItem.setText(el.getAttribute("viewName"));
				tabItem.setControl(libraryView.createView(tabFolder));
				libraryView.addSelectionListener(mediaSelectionListener);
				libraryView.addMouseListener(mediaMouseListener);
				libraryView.setParentView(this);
				// Each tab gets its own context menu manager.
				libraryView.setMenu(createMenu());
				views.add(libraryView);
			} catch(CoreException e) {
				logger.error(e,e);
			}
		}
		// The first view is marked current, which needs at least one view to have loaded, since
		// getCurrentView returns null otherwise.
		getCurrentView().setCurrent(true);
		return tabFolder;
	}
	
	private MenuManager createMenu()
	{
		MenuManager manager = new MenuManager();
		// Because the menu is emptied each time it opens, the additions marker is added back on
		// every showing.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					manager.add( new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
							}
			});
			// Registered with this part as provider, so contributions see the current media
			// selection.
			getSite().registerContextMenu(manager, this);
			return manager;
	}
		
	/**
	 * Updates the current view without giving it a new library or query.
	 */
	public void refreshTable() {
		if(logger.isDebugEnabled())
			logger.debug("updateTable");
		getCurrentView().update();
	}
	
	/**
	 * Does nothing without a library; otherwise gives the current view the library and the page's
	 * query before updating it.
	 */
	public void reloadTable() {
		ILibrary library = getLibrary();
		if (library == null)
			return;
        if(getCurrentView()!=null)
        {
            getCurrentView().setLibrary(library);
            getCurrentView().setQuery(buildLibraryViewQuery());
            getCurrentView().update();
        }
	}

	private IQuery buildLibraryViewQuery() {
		return ContextService.getInstance().getQuery(getSite().getPage());
	}

	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		getCurrentView().setFocus();
	}

	/**
	 * Every listener added in librarySelected and createPartControl is removed here before
	 * super.dispose.
	 */
	public void dispose() {
		if(library!=null)
		{
			library.removeLibraryContentUpdateListener(this);
			library.removeLibraryStateListener(this);
		}
		getSite().setSelectionProvider(null);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(listener);
		ContextService.getInstance().removeContextListener(this);
		ContextService.getInstance().removeSizeListener(this);
		super.dispose();
	}

	/**
	 * Posted to the display thread with asyncExec, since the reload touches widgets.
	 */
	public void contentChanged(ILibrary lib)
	{
		Display.getDefault().asyncExec( new Runnable()
			{
					public void run() {
						reloadTable();
					}
			});
	}

	public void stateChanged(ILibrary lib)
	{
	}

	public ILibrary getLibrary()
	{
		return library;
	}

	public void setLibrary(ILibrary library)
	{
		this.library = library;
	}

	public List<IMedia> getSelectedMedia()
	{
		return getCurrentView().getSelection();
	}

	/**
	 * Only context changes for this view's own page trigger a reload, run on the display thread.
	 */
	public void contextChanged(IWorkbenchPage updatedPage) {
		if(updatedPage == getSite().getPage())
		Display.getDefault().asyncExec( new Runnable()
			{
				public void run() {
					reloadTable();
				}
			});
	}

	/**
	 * Only size changes for this view's own page apply, and only to the current tab; other tabs
	 * get the size when selected.
	 */
	public void sizeChanged(IWorkbenchPage updatedPage) {
		if(updatedPage == getSite().getPage()) {
			getCurrentView().setItemSize( ContextService.getInstance().getThumbnailSize(getSite().getPage()));
		}
	}
}
