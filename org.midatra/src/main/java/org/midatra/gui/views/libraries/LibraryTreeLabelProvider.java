/*
 * Labels tree items with their own text and image and appends a library's item count once it is
 * known. If the count is not yet calculated, getText starts a CountCalculator thread that calls
 * getCount and then asks the viewer, on the display thread, to refresh that library, whose next
 * getText shows the count.
 */
package org.midatra.gui.views.libraries;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.tree.ITreeItem;

public class LibraryTreeLabelProvider extends LabelProvider {
	static Logger logger = Logger.getLogger(LibraryTreeLabelProvider.class);
	final TreeViewer treeViewer;

	/**
	 * Background thread that computes one library's count and then triggers a refresh of its row.
	 */
	public class CountCalculator extends Thread
	{

		private ILibrary lib;

		public CountCalculator()
		{
			this.setName("Count Calculator");
		}

		public CountCalculator(ILibrary lib)
		{
			this.lib=lib;
		}

		@Override
		public void run()
		{
			// Called off the UI thread only to compute the count; the value is read again in
			// getText.
			lib.getCount();
			Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						// The viewer must be touched on the display thread, hence asyncExec; the
						// refresh makes getText run again for this library.
						treeViewer.refresh(lib);
					}
				});
		}
	}

	public LibraryTreeLabelProvider(TreeViewer viewer)
	{
		treeViewer=viewer;
	}

	@Override
	public Image getImage(Object element) {
		if(element==null)
			return null;
		if(ITreeItem.class.isInstance(element))
		{
			ITreeItem item=(ITreeItem)element;
			return item.getImage();
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if(element==null)
			return "";
		if(ITreeItem.class.isInstance(element))
		{
			ITreeItem item=(ITreeItem)element;
			String label=item.getLabel();
			if(item instanceof ILibrary)
			{
				if(logger.isDebugEnabled())
					logger.debug("instanceof Library : "+item.getLabel());
				ILibrary lib=(ILibrary)item;
				// A library labelled "Music" whose count is 42 shows "Music (42)"; every call made
				// while the count is not yet calculated starts another thread.
				if(lib.isCountCalculated())
					label += " ("+lib.getCount()+ ")";
				else
					new CountCalculator(lib).start();
			}
			return label;
		}
		return "";
	}

}
