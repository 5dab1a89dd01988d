/*
 * Shows a library's media as a grid of square thumbnails under group headers, all painted on one
 * scrolling canvas. update cancels the previous load and runs a system job. The job lets the
 * page's grouping, taken from ContextService, create the groups with this view as container, reads
 * groupNames and groupQueries, and selects the ids of each group. show then swaps the result in on
 * the UI thread and drops cached thumbnails. paint lays out cells from groupIds, itemSize and the
 * scroll offset, and requests missing thumbnails from MediaDownload; mediaLoaded stores each
 * thumbnail and redraws. thumbnails and requested are shared with the download callback and
 * guarded by the thumbnails lock.
 */
package org.midatra.gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.midatra.gallery.groups.AbstractGalleryGroup;
import org.midatra.gallery.groups.DateGroup;
import org.midatra.gallery.groups.EventByDayGroup;
import org.midatra.gallery.groups.EventByMonthGroup;
import org.midatra.gallery.groups.EventByMonthGroup2;
import org.midatra.gallery.groups.HeadlineGroup;
import org.midatra.gallery.groups.IGroupContainer;
import org.midatra.gallery.groups.NoGroup;
import org.midatra.gui.libraryviews.common.AbstractLibraryView;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.query.IQuery;
import org.midatra.services.impl.context.ContextService;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.services.impl.mediadownload.ILoadCallBack;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.utils.ImageUtils;

/**
 * The gallery tab of the Library view: the media of the library as thumbnails, under the groups
 * of the grouping chosen for the page (SetGroupHandler's groupId).
 */
public class GalleryView extends AbstractLibraryView implements IGroupContainer, ILoadCallBack {

	/**
	 * Pixels between cells and at the left edge.
	 */
	private static final int GAP = 6;
	/**
	 * Height in pixels of each group's title row, above its first row of cells.
	 */
	private static final int HEADER = 22;

	/** the groupId of SetGroupHandler for each grouping */
	static final Map<String, Class<? extends AbstractGalleryGroup>> GROUPS = new HashMap<String, Class<? extends AbstractGalleryGroup>>();
	static {
		// A groupId missing from this map, or null, falls back to NoGroup in createGroup.
		GROUPS.put("none", NoGroup.class);
		GROUPS.put("date", DateGroup.class);
		GROUPS.put("headline", HeadlineGroup.class);
		GROUPS.put("eventByMonth", EventByMonthGroup.class);
		GROUPS.put("eventByMonth2", EventByMonthGroup2.class);
		GROUPS.put("eventByDay", EventByDayGroup.class);
	}

	private Canvas canvas;
	/**
	 * Side in pixels of each square cell.
	 */
	private int itemSize = 64;
	/**
	 * While true, paint draws only the loading text; show resets it.
	 */
	private boolean loading = false;
	/**
	 * The latest job, kept so that the next update can cancel it.
	 */
	private Job loadJob = null;

	/**
	 * Index-aligned with groupIds: paint prints groupNames.get(g) above groupIds.get(g).
	 */
	private List<String> groupNames = new ArrayList<String>();
	/**
	 * One query per group; the load job runs the i-th one to get the ids of the i-th group.
	 */
	private List<IQuery> groupQueries = new ArrayList<IQuery>();
	/** the media ids of each group, as shown */
	private List<List<String>> groupIds = new ArrayList<List<String>>();
	/**
	 * Cache of looked-up media filled by getMedia and emptied by show and clear.
	 */
	private Map<String, IMedia> media = new HashMap<String, IMedia>();
	/**
	 * Each image here was acquired from ImageService and is released when it is replaced or when
	 * releaseThumbnails runs.
	 */
	private Map<String, Image> thumbnails = new HashMap<String, Image>();
	/**
	 * the media whose thumbnails are asked for, with their ids here: a library of libraries has its
	 * own; an equal media asked for again is answered with the first one asked for
	 */
	private Map<IMedia, String> requested = new HashMap<IMedia, String>();
	/**
	 * Holds ids rather than media, so a selection can outlive a reload; show prunes it to the ids
	 * still shown.
	 */
	private Set<String> selected = new HashSet<String>();
	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	public Control createView(Composite parent) {
		// With NO_BACKGROUND the canvas does not clear itself, which is why paint fills the whole
		// client area first.
		canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		canvas.addListener(SWT.Paint, e -> paint(e.gc));
		canvas.addListener(SWT.Resize, e -> updateScrollBar());
		// Scrolling only redraws; layout and paint derive every position from the bar's selection.
		canvas.getVerticalBar().addListener(SWT.Selection, e -> canvas.redraw());
		// Disposal releases every acquired thumbnail through clear.
		canvas.addListener(SWT.Dispose, e -> clear());
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				select(e);
			}
		});
		createDragSource(canvas);
		createDragTarget(canvas);
		return canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addMouseListener(MouseListener listener) {
		canvas.addMouseListener(listener);
	}

	public void setMenu(MenuManager menuManager) {
		canvas.setMenu(menuManager.createContextMenu(canvas));
	}

	public void setFocus() {
		canvas.setFocus();
	}

	public void setItemSize(int size) {
		itemSize = size;
		// Requires createView to have run; after the canvas is disposed only the field changes.
		if (!canvas.isDisposed()) {
			updateScrollBar();
			canvas.redraw();
		}
	}

	public void setGroups(List<String> names, List<IQuery> queries) {
		// Copies the lists, so later changes made by the caller do not reach the view.
		groupNames = new ArrayList<String>(names);
		groupQueries = new ArrayList<IQuery>(queries);
	}

	/**
	 * Groups and selects the media of the library in the background, showing the loading text
	 * meanwhile.
	 */
	public void update() {
		// Cancelling only takes effect at the isCanceled check after grouping, so a job that is
		// already past that check still posts its result.
		if (loadJob != null)
			loadJob.cancel();
		final ILibrary lib = getLibrary();
		// The old job is cancelled even when this returns early, but loading and the shown groups
		// stay as they are.
		if (lib == null || canvas.isDisposed())
			return;
		final IQuery q = getQuery();
		final AbstractGalleryGroup group = createGroup();
		// -1 is passed as the sort when the view has no parent view.
		final int sort = getParentView() != null ? ContextService.getInstance().getSort(getParentView().getSite().getPage()) : -1;
		final boolean descending = !isAscendant();
		loading = true;
		canvas.redraw();
		loadJob = new Job(Messages.loading_media) {
			protected IStatus run(IProgressMonitor monitor) {
				final List<List<String>> ids = new ArrayList<List<String>>();
				final List<String> names;
				// a library that holds no media itself, like the date library, has nothing to group
				if (lib.countMedia(q, null) == 0) {
					Display.getDefault().asyncExec(() -> show(lib, new ArrayList<String>(), ids));
					return Status.OK_STATUS;
				}
				// Locking the view keeps two jobs from interleaving createGroups with the reads of
				// the group lists; names is captured inside the lock.
				synchronized (GalleryView.this) {
					group.createGroups(lib, q, GalleryView.this);
					names = groupNames;
					for (IQuery groupQuery : groupQueries) {
						ids.add(lib.selectMedia(groupQuery, null, sort, descending));
					}
				}
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				// show touches the canvas and the fields that paint reads, so it runs on the UI
				// thread.
				Display.getDefault().asyncExec(() -> show(lib, names, ids));
				return Status.OK_STATUS;
			}
		};
		// A system job is not shown to the user as a job of its own.
		loadJob.setSystem(true);
		loadJob.schedule();
	}

	private AbstractGalleryGroup createGroup() {
		// The grouping is chosen per workbench page, and the id is null without a parent view,
		// which gives NoGroup.
		String groupId = getParentView() != null ? ContextService.getInstance().getGrouping(getParentView().getSite().getPage()) : null;
		try {
			// Uses the no-argument constructor of the chosen class; any failure is logged and
			// NoGroup is used instead.
			return GROUPS.containsKey(groupId) ? GROUPS.get(groupId).getDeclaredConstructor().newInstance() : new NoGroup();
		} catch (Exception e) {
			logger.error(e, e);
			return new NoGroup();
		}
	}

	private void show(ILibrary lib, List<String> names, List<List<String>> ids) {
		// Drops a result whose canvas is gone or whose library, compared by identity, is no longer
		// the current one.
		if (canvas.isDisposed() || lib != getLibrary())
			return;
		// Clearing requested along with the images makes paint request thumbnails again for the
		// new ids.
		releaseThumbnails();
		media.clear();
		groupNames = names;
		groupIds = ids;
		List<String> all = getAllIds();
		// Keeps only the selected ids that are still shown; for example, selected {a, b} with new
		// ids [b, c] leaves {b}.
		selected.retainAll(all);
		loading = false;
		updateScrollBar();
		canvas.redraw();
	}

	private List<String> getAllIds() {
		List<String> all = new ArrayList<String>();
		for (List<String> ids : groupIds)
			all.addAll(ids);
		return all;
	}

	private IMedia getMedia(String id) {
		// A null lookup is not cached, so an id that has no media is looked up again on every
		// call.
		IMedia m = media.get(id);
		if (m == null && getLibrary() != null) {
			m = getLibrary().getMedia(id);
			if (m != null)
				media.put(id, m);
		}
		return m;
	}

	public void clear() {
		groupIds = new ArrayList<List<String>>();
		groupNames = new ArrayList<String>();
		media.clear();
		selected.clear();
		releaseThumbnails();
		if (canvas != null && !canvas.isDisposed())
			canvas.redraw();
	}

	private void releaseThumbnails() {
		// mediaLoaded writes these maps from the download side, so the same lock is taken here.
		synchronized (thumbnails) {
			for (Image image : thumbnails.values())
				ImageService.getInstance().release(image);
			thumbnails.clear();
			requested.clear();
		}
	}

	public List<IMedia> getAllMedia() {
		List<IMedia> all = new ArrayList<IMedia>();
		for (String id : getAllIds()) {
			IMedia m = getMedia(id);
			if (m != null)
				all.add(m);
		}
		return all;
	}

	/**
	 * The order is the display order, not the click order; the result is also stored in
	 * currentSelection.
	 */
	public List<IMedia> getSelection() {
		List<IMedia> selection = new ArrayList<IMedia>();
		for (String id : getAllIds()) {
			if (selected.contains(id) && getMedia(id) != null)
				selection.add(getMedia(id));
		}
		currentSelection = selection;
		return selection;
	}

	public void setSelection(List<IMedia> selection) {
		// Only ids are stored and a null list clears the selection; no selection listener is told
		// here.
		selected.clear();
		if (selection != null) {
			for (IMedia m : selection)
				selected.add(m.getId());
		}
		canvas.redraw();
	}

	public void mediaLoaded(IMedia loaded, int definition, Image image) {
		synchronized (thumbnails) {
			// Thumbnails for media not in requested, for example after releaseThumbnails has
			// cleared it, are ignored.
			String id = requested.get(loaded);
			if (id == null)
				return;
			// The view acquires its own reference and releases the one it replaces, so each id
			// holds at most one.
			Image old = thumbnails.put(id, ImageService.getInstance().acquire(image));
			if (old != null)
				ImageService.getInstance().release(old);
		}
		// The callback may arrive off the UI thread, so the redraw is posted and skipped once the
		// canvas is disposed.
		Display.getDefault().asyncExec(() -> {
			if (!canvas.isDisposed())
				canvas.redraw();
		});
	}

	public String getRequesterId() {
		// The identity hash gives each view instance its own requester id.
		return "gallery" + System.identityHashCode(this);
	}

	private int getColumns() {
		// For example a width of 286 with itemSize 64 gives (286 - 6) / 70 = 4 columns; a narrower
		// canvas still gets 1.
		return Math.max(1, (canvas.getClientArea().width - GAP) / (itemSize + GAP));
	}

	private int getGroupHeight(int group) {
		// Ceiling division: 9 ids in 4 columns make 3 rows, so 22 + 3 * 70 = 232 pixels; an empty
		// group is just its 22-pixel header.
		int rows = (groupIds.get(group).size() + getColumns() - 1) / getColumns();
		return HEADER + rows * (itemSize + GAP);
	}

	private void updateScrollBar() {
		int height = 0;
		for (int g = 0; g < groupIds.size(); g++)
			height += getGroupHeight(g);
		ScrollBar bar = canvas.getVerticalBar();
		int visible = canvas.getClientArea().height;
		// The maximum is at least 1, and the thumb covers the visible part or the whole content,
		// whichever is smaller.
		bar.setMaximum(Math.max(height, 1));
		bar.setThumb(Math.max(1, Math.min(visible, height)));
		bar.setPageIncrement(Math.max(1, visible));
		// An arrow step scrolls by one row of cells.
		bar.setIncrement(itemSize + GAP);
	}

	/**
	 * The bounds of each shown media in canvas coordinates, by id.
	 */
	private Map<String, Rectangle> layout() {
		Map<String, Rectangle> bounds = new HashMap<String, Rectangle>();
		// Starting at minus the scroll offset makes every rectangle a canvas coordinate, so the
		// same map serves painting and hit tests.
		int y = -canvas.getVerticalBar().getSelection();
		int columns = getColumns();
		for (int g = 0; g < groupIds.size(); g++) {
			List<String> ids = groupIds.get(g);
			for (int i = 0; i < ids.size(); i++) {
				// For example i = 5 with 4 columns is column 1, row 1, so x = 6 + 70 = 76 and y =
				// group top + 22 + 70.
				bounds.put(ids.get(i), new Rectangle(GAP + (i % columns) * (itemSize + GAP), y + HEADER + (i / columns)
						* (itemSize + GAP), itemSize, itemSize));
			}
			y += getGroupHeight(g);
		}
		return bounds;
	}

	private void paint(GC gc) {
		Rectangle area = canvas.getClientArea();
		gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		if (loading) {
			gc.drawText(Messages.loading_media, GAP, GAP, true);
			return;
		}
		int y = -canvas.getVerticalBar().getSelection();
		for (int g = 0; g < groupIds.size(); g++) {
			// A header is drawn only when its row overlaps the visible area.
			if (y + HEADER > 0 && y < area.height) {
				gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				gc.drawText(groupNames.get(g) + " (" + groupIds.get(g).size() + ")", GAP, y + 3, true);
			}
			y += getGroupHeight(g);
		}
		for (Map.Entry<String, Rectangle> entry : layout().entrySet()) {
			Rectangle r = entry.getValue();
			// Cells wholly outside the client area are skipped, so only visible cells request
			// thumbnails.
			if (r.y + r.height < 0 || r.y > area.height)
				continue;
			String id = entry.getKey();
			if (selected.contains(id)) {
				gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.fillRectangle(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
			}
			Image image;
			synchronized (thumbnails) {
				image = thumbnails.get(id);
				IMedia m = image == null ? getMedia(id) : null;
				// requested keeps a media from being loaded again on every repaint while its
				// thumbnail is pending.
				if (m != null && !requested.containsKey(m)) {
					requested.put(m, id);
					// The view itself is the callback, answered in mediaLoaded.
					MediaDownload.getInstance().load(m, 0, this);
				}
			}
			// A missing or disposed image is drawn as an empty outline instead.
			if (image != null && !image.isDisposed()) {
				Rectangle b = image.getBounds();
				Point size = ImageUtils.getBestSize(b.width, b.height, r.width, r.height);
				// The image is scaled to the size given by getBestSize and centred in the cell by
				// half of the leftover width and height.
				gc.drawImage(image, 0, 0, b.width, b.height, r.x + (r.width - size.x) / 2, r.y + (r.height - size.y) / 2,
						size.x, size.y);
			} else {
				gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				// Width and height minus 1 keep the outline inside the cell.
				gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
	}

	/**
	 * A click selects the media under it; with Ctrl it is added or removed. Listeners are told.
	 */
	private void select(MouseEvent e) {
		String hit = null;
		// The loop keeps the last match, although cells do not overlap.
		for (Map.Entry<String, Rectangle> entry : layout().entrySet()) {
			if (entry.getValue().contains(e.x, e.y))
				hit = entry.getKey();
		}
		// MOD1 is Ctrl, or Command on macOS. Without it, a non-left click on an already selected
		// item returns early, keeping the selection and telling no listener.
		if ((e.stateMask & SWT.MOD1) == 0) {
			if (e.button != 1 && hit != null && selected.contains(hit))
				return;
			selected.clear();
		}
		// Toggles the hit: with MOD1 a selected item is removed, and otherwise the cleared set
		// gets only the hit. A plain click on empty space leaves nothing selected.
		if (hit != null && !selected.remove(hit))
			selected.add(hit);
		canvas.redraw();
		// Listeners get a synthetic event whose widget is the canvas, even when the selection did
		// not change.
		Event event = new Event();
		event.widget = canvas;
		event.display = canvas.getDisplay();
		SelectionEvent selectionEvent = new SelectionEvent(event);
		for (SelectionListener listener : selectionListeners)
			listener.widgetSelected(selectionEvent);
	}
}
