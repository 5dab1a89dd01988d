package org.midatra.gui.views.query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.midatra.gui.images.SharedUIImages;
import org.midatra.gui.views.AbstractSelectionProviderViewPart;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.query.FullTextQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.services.impl.context.ContextService;
import org.midatra.services.impl.context.IQueryProvider;
import org.midatra.utils.QueryUtils;

/**
 * This view is in charge of making selectable a structure that can make
 * a query. This query can be a text search, an advanced search or a media.
 * 
 *
 */
public class QueryView extends AbstractSelectionProviderViewPart implements IQueryProvider {

	public static final String ID = "org.midatra.views.query";
	/**
	 * Size of elements depending on scale and computed using an exponential one
	 */
	Scale scale = null; 
	Text search = null;
	boolean disableSearch = false;
	volatile long searchLastModify = -1;
	protected static Logger logger = Logger.getLogger(QueryView.class);
	/**
	 * Last search text used for a query
	 */
	String currentSearch = null;
	/**
	 * Size of items, choosen by scale
	 */
	int currentItemSize = 0;
	
	/**
	 * Library currently selected in the other views
	 */
	ILibrary current = null;
	
	/**
	 * Listen to the other events : for the moment we listen to libraryselection changes from the other views.
	 */
	private ISelectionListener listener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Ignore selections this view posts itself, such as the NullQuery sent after each
			// search, so they do not reset the search.
			if (part == QueryView.this)
				return;
			if (selection instanceof IStructuredSelection)
			{
				Object o = ((IStructuredSelection) selection).getFirstElement();
				// Only a different library clears the search; choosing the same library again
				// keeps the current text and query.
				if (o instanceof ILibrary && ! o.equals(current)){
					current = (ILibrary)o;
					clearSearch();
				}
			}
		}
	};
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	/**
	 * Compute the size of elements from the scale selection. An exponential
	 * formula is used in order to have elements getting "bigger" faster (as human eyes work)
	 * 
	 * @return the item size
	 */
	private int getItemSize() {
		// Scale runs 1..100. At 100 the exponent is 0, giving 640. The default 6 gives
		// 640*e^-2.538, about 50, and 1 gives about 44.
		return (int)(640*Math.exp((scale.getSelection()*0.027f-2.7f)));
	}
	
	public void createPartControl(Composite parent) {
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		parent.setLayout(parentLayout);
		
		Label rep = null;
			
		// Query widget
		search = createSearch(parent);
		GridData layoutdata = new GridData();
		layoutdata.horizontalAlignment=GridData.FILL;
		layoutdata.grabExcessHorizontalSpace=true;
		search.setLayoutData(layoutdata);
        
        Composite c = new Composite(parent, SWT.NONE);
		layoutdata = new GridData();
		layoutdata.horizontalAlignment=GridData.FILL;
		layoutdata.grabExcessHorizontalSpace=true;
		c.setLayoutData(layoutdata);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
        
		rep = new Label(c, SWT.NONE);
		rep.setImage(SharedUIImages.getInstance().smaller_img_32);
		scale = new Scale(c, SWT.NONE);
		scale.setMaximum(100);
		scale.setMinimum(1);
		scale.setPageIncrement(10);
		// currentItemSize stays 0 and no thumbnail size is pushed until the user moves the scale.
		scale.setSelection(6);
		scale.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				currentItemSize = getItemSize();
				ContextService.getInstance().setThumbnailSize(getSite().getPage(), currentItemSize);
			}
		});
		GridData ldata = new GridData();
		ldata.horizontalAlignment=GridData.FILL;
		ldata.grabExcessHorizontalSpace=true;
		scale.setLayoutData(ldata);
		rep = new Label(c, SWT.NONE);
		rep.setImage(SharedUIImages.getInstance().larger_img_32);
		
		// Removed in dispose().
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(listener);
		
		//add the selection provider interface to share current selection
		getSite().setSelectionProvider(this);
	}
	
	/**
	 * TEXT SEARCH : the search is done when no more key are pressed after a 350ms period.
	 * A Thread named SearchThread is used and triggered each time a key is pressed, if it is not in waiting mode.
	 * 
	 * @param parent
	 * @return the search text widget
	 */
	private Text createSearch(Composite parent) {
		Text text = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
		text.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (disableSearch)
					return;
				// -1 means no SearchThread is waiting. Only the first keystroke starts a thread;
				// later ones just push the idle deadline forward.
				long tmp = searchLastModify;
				searchLastModify = System.currentTimeMillis();
				if (tmp==-1)
				{
					new SearchThread().start();
				}
			}
		});
		return text;
	}
	
	//When another library is selected outside the query view, the search is reset.
	void clearSearch()
	{
		// A null query clears the search in the context service, and in this view's current query.
		currentSearch = null;
		ContextService.getInstance().setQuery(this, null);
		// Stops the empty-text modify event from starting a SearchThread.
		disableSearch = true;
		search.setText("");
		disableSearch = false;
	}

	public Text getSearch()
	{
		return search;
	}

	/**
	 * Compute a IQuery object for the given search string
	 * 
	 * @param search	search string
	 * 
	 * @return	A IQuery corresponding to the search
	 */
	private IQuery getSearchQuery(String search) {
		IQuery query = null;
		if (!StringUtils.isEmpty(search))
		{
			// split drops empty tokens, so extra spaces add no words. A text of only spaces gives
			// no words and a null query.
			String [] words = StringUtils.split(search, ' ');
			for (int i = 0; i<words.length;i++)
			{
				FullTextQuery l = new FullTextQuery();
				l.setValue(words[i]);
				// Every word must match. "cat dog" becomes FullText(cat) AND FullText(dog).
				query = QueryUtils.andQueries(query, l);
			}
		}
		return query;
	}
	
	/**
	 * Builds the query for the current search string
	 * 
	 * @return Returns the current query.
	 */
	public IQuery getCurrentQuery() {
		return getSearchQuery(currentSearch);
	}

	public void setFocus() {
		search.setFocus();
	}

	/**
	 * This class is used to run a search with a delay compared to user input
	 * 
	 *
	 */
	class SearchThread extends Thread
	{
		public SearchThread()
		{
			this.setName("Search");
		}
		public void run() {
			super.run();
			// Polls every 200 ms, so the search fires between 350 and about 550 ms after the last
			// keystroke.
			while (searchLastModify!=-1)
			{
				try {
					sleep(200);
				} catch (InterruptedException e1) {
				}
				long l = System.currentTimeMillis();
				if (l-searchLastModify>350)
				{
					// Reset before running the query. This ends the loop, and the next keystroke
					// starts a fresh thread.
					searchLastModify=-1;
					// Widgets and the context are touched only on the UI thread; syncExec waits
					// for them before the loop re-checks.
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							// The view may have been closed since the last keystroke.
							if (getSearch().isDisposed())
								return;
							// NEW QUERY -> Clear selection
							
							currentSearch = getSearch().getText();
							ContextService.getInstance().setQuery(QueryView.this, getSearchQuery(getSearch().getText()));
							// A new query clears the selection shown in the other views.
							sendSelection(new StructuredSelection(new NullQuery()));
						}
					});
				}
			}
		}
	}

	
	/**
	 * Unregister listeners.
	 */
	public void dispose() {
		getSite().setSelectionProvider(null);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(listener);
		super.dispose();
	}

	public ISelection getSelection() {
		return null;
	}

	public void setSelection(ISelection selection) {
		
	}

}
