/*
 * Base for library views: it holds the shown library, query, sort direction, parent view, a
 * "current" flag and a selection list, and builds the SWT drag source and drop target for a view's
 * control. On a drag, the view's getSelection() list is turned into either file paths or
 * MediaDescriptor pairs of library id and media id, depending on the data type the drop side asks
 * for. Drops go through the inner LibraryViewDND, which takes the library from this view and
 * allows only copy, and only into a writable library. Calling setLibrary empties currentSelection.
 */
package org.midatra.gui.libraryviews.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.midatra.gui.dnd.MediaAndFileDropTarget;
import org.midatra.gui.dnd.MediaDescriptor;
import org.midatra.gui.dnd.MediaTransfer;
import org.midatra.gui.libraryviews.ILibraryView;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.libraries.query.IQuery;

public abstract class AbstractLibraryView implements ILibraryView {

	@SuppressWarnings("hiding")
	protected static Logger logger = Logger
			.getLogger(AbstractLibraryView.class);

	public ILibrary library = null;

	protected IQuery query = null;

	protected IWorkbenchWindow window = null;

	protected boolean ascendant = true;

	protected IViewPart parentView=null;
	
	/**
	 * Emptied by setLibrary whenever the library changes.
	 */
	public List<IMedia> currentSelection = new ArrayList<IMedia>();

	public IViewPart getParentView() {
		return parentView;
	}
	
	public void setParentView(IViewPart parentView) {
		this.parentView = parentView;
	}	
	
	/**
	 * @return Returns the query.
	 */
	public IQuery getQuery() {
		return query;
	}

	/**
	 * @param query
	 *          The query to set.
	 */
	public void setQuery(IQuery query) {
		this.query = query;
	}

	/**
	 * @return Returns the library.
	 */
	public ILibrary getLibrary() {
		return library;
	}

	/**
	 * @param library
	 *          The library to set.
	 */
	public void setLibrary(ILibrary library) {
		this.library = library;
		// The null check is needed because the field is public and may have been set to null from
		// outside.
		if (currentSelection!=null) {
			currentSelection.clear();
		}
	}

	/**
	 * @return Returns the ascendant.
	 */
	public boolean isAscendant() {
		return ascendant;
	}

	/**
	 * @param ascendant
	 *          The ascendant to set.
	 */
	public void setAscendant(boolean ascendant) {
		this.ascendant = ascendant;
	}

	/**
	 * The source offers copy only and two data types, so the drop side decides which one
	 * dragSetData must fill.
	 */
	public DragSource createDragSource(final Control control) {
		int operations = DND.DROP_COPY;
		Transfer[] types = new Transfer[] { MediaTransfer.getInstance(),
				FileTransfer.getInstance() };
		DragSource source = new DragSource(control, operations);
		source.setTransfer(types);

		source.addDragListener(new DragSourceAdapter() {
			// Held per listener, that is per control, across calls, so a data request that comes
			// when the selection has already been emptied still sends the last non-empty
			// selection.
			List<IMedia> lastSelection = null;
			@SuppressWarnings("unchecked")
			public void dragSetData(DragSourceEvent event) {
				if (logger.isDebugEnabled()) {
					logger.debug("dragSetData");
				}
				List<IMedia> selection = getSelection();
				// A null selection cancels the drag.
				if (selection==null) {
					event.doit=false;
					return;
				}
				// Example: the user drags three items, then the selection is emptied before the
				// data is asked for; the three remembered items are sent instead.
				if (selection.size() == 0) {
					selection = lastSelection;
					// nor is there any when no earlier selection was seen
					if (selection==null) {
						event.doit=false;
						return;
					}
				} else {
					lastSelection = selection;
				}
				if (FileTransfer.getInstance().isSupportedType(event.dataType)) {
					if (logger.isDebugEnabled()) {
						logger.debug("File transfer");
					}
					// Index i in this array matches index i in the selection; media of type
					// IRemoteMedia get the literal "dummy" and not getAbsolutePath().
					String[] fileNames = new String[selection.size()];
					for (int i = 0; i < selection.size(); i++) {
						IMedia media = selection.get(i);
						if (media instanceof IRemoteMedia) {
							fileNames[i] = "dummy";
						} else {
							fileNames[i] = media.getAbsolutePath();
						}
					}
					event.data = fileNames;
				} else if (MediaTransfer.getInstance().isSupportedType(
						event.dataType)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Media transfer");
					}
					// Each descriptor holds only the two ids, so the receiving side must look the
					// media up again through its library.
					MediaDescriptor[] mediaData = new MediaDescriptor[selection.size()];
					for (int i = 0; i < selection.size(); i++) {
						IMedia media = selection.get(i);
						if (logger.isDebugEnabled()) {
							logger.debug("Media " + selection + " "
									+ media.getLibrary().getId() + "  "
									+ media.getId());
						}
						mediaData[i] = new MediaDescriptor();
						mediaData[i].setLibraryId(media.getLibrary().getId());
						mediaData[i].setMediaId(media.getId());
					}
					event.data = mediaData;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("done");
				}
			}
		});
		return source;
	}

	/**
	 * Accepts the same two transfer types as the drag source, copy only. Drop handling is done by
	 * LibraryViewDND.
	 */
	public DropTarget createDragTarget(Control control) {
		int operations = DND.DROP_COPY;
		DropTarget target = new DropTarget(control, operations);

		MediaTransfer mt = MediaTransfer.getInstance();
		FileTransfer ft = FileTransfer.getInstance();
		Transfer[] types = new Transfer[] { mt, ft };
		target.setTransfer(types);
		// A new listener is made for each target; it is an inner instance, so it reads this view's
		// library at drop time rather than at creation.
		target.addDropListener(new LibraryViewDND());
		return target;
	}

	protected boolean current;

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}


	public void dispose() {
		
	}
	
	/**
	 * Fits the shared media and file drop handling to this view: the target library is whatever
	 * the enclosing view holds when the drop happens.
	 */
	public class LibraryViewDND extends MediaAndFileDropTarget {

		@Override
		protected ILibrary getLibrary(DropTargetEvent event) {
			return AbstractLibraryView.this.getLibrary();
		}
		
		@Override
		protected void doFeedBack(DropTargetEvent event) {
			if (logger.isDebugEnabled())
				logger.debug("Do feedback");
			ILibrary lib = getLibrary(event);
			// With no library set there is nothing to copy into, so the drop is refused before lib
			// is used.
			if (AbstractLibraryView.this.library==null) {
				event.detail = DND.DROP_NONE;
				return;
			}
			if (logger.isDebugEnabled())
				logger.debug("Library"+lib);
			if (!lib.isReadOnly()) {
				// A null result means that none of the offered data types can be used, so the drop
				// is refused.
				event.currentDataType = getBestTransferData(event);
				if (event.currentDataType != null) {
					event.detail = DND.DROP_COPY;
				} else {
					// no transfer was found, so drop not allowed
					event.detail = DND.DROP_NONE;
				}
			} else {
				// read-only library, so drop not allowed
				event.detail = DND.DROP_NONE;
			}
		}		
	}

}
