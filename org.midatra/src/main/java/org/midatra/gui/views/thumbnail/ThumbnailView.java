package org.midatra.gui.views.thumbnail;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.midatra.gui.viewers.IViewer;
import org.midatra.gui.viewers.ViewerFactory;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IMediaChangeListener;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.services.impl.mediadownload.ILoadCallBack;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.utils.ImageUtils;

/**
 * This "View" is used to display a thumbnail of the current selected Media
 * 
 *
 */
public class ThumbnailView extends ViewPart implements IMediaChangeListener {
	public static final String ID = "ShareMedia.ThumbnailView";
	
	private static Logger logger = Logger.getLogger(ThumbnailView.class);

	/**
	 * SWT canvas the thumbnail is drawn in
	 */
	private Canvas canvas = null;
	
	/**
	 * The current displayed media, may be different from the selected one
	 */
	IMedia currentMedia = null;
	
	/**
	 * Current displayed image
	 */
	Image currentImage = null;
	
	/**
	 * Current displayed media definition
	 */
	int currentDefinition = -1;
	
	/**
	 * Background color
	 */
	Color background = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	
	/**
	 * Listen the WB for choose the displayed media
	 */
	private ISelectionListener listener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if (part == ThumbnailView.this)
				return;
			WBSelectionChanged(part, selection);
		}
	};	
	
	/**
	 * Creates the necessary objects for this view
	 */
	public void createPartControl(Composite parent) {
		// Double buffering avoids flicker on repaint.
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				if (currentMedia != null)
				{
					Vector l = new Vector();
					l.add(currentMedia);
					IViewer v = ViewerFactory.getDefaultViewer();
					v.setMediaList(l);
					v.open();
				}
			}
			public void mouseDown(MouseEvent e) {
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		canvas.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				drawCanvas(e.gc);
			}});
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(listener);
	}

	/**
	 * Draw canvas method
	 * 
	 * @param gc	Graphic context
	 */
	private void drawCanvas(GC gc) {
		gc.setBackground(background);
		// Paints the whole clip first so areas not covered by the image stay black.
		gc.fillRectangle(gc.getClipping());

		//draw 
		if (currentImage != null)
		{
			//activate advanced graphics
			if (!SWT.getPlatform().equals("gtk"))
				gc.setAdvanced(true);
			if (gc.getAdvanced())
			{
				gc.setAntialias(SWT.ON);
				gc.setInterpolation(SWT.HIGH);
			}
			
			//compute image target size
			Point p = ImageUtils.getBestSize(currentImage.getBounds().width, currentImage.getBounds().height,canvas.getSize().x, canvas.getSize().y);
			// Centres the scaled image. A 400x300 canvas with a 400x200 target is drawn at (0,50).
			gc.drawImage(currentImage, 0, 0, currentImage.getBounds().width,
					 currentImage.getBounds().height,
					 (canvas.getSize().x-p.x)/2, (canvas.getSize().y-p.y)/2,p.x,p.y);

			// Each repaint may request a better image. Only a definition above the displayed one
			// starts a load.
			startHighDefJob(canvas, currentMedia);
		}
	}
	
	/**
	 * Starts loading the best size thumbnail image for the given media
	 * 
	 * @param canvas	Canvas on which the image is loaded
	 * @param media		media in question
	 * 
	 */
	private void startHighDefJob(Canvas canvas, IMedia media) {
		// Starts from definition 1. It is raised to 4 for local media, or for remote media whose
		// definition 4 image is already downloaded.
		int def = 1;
		if (media.getLibrary().isLocal() || (media instanceof IRemoteMedia && ((IRemoteMedia)media).isImageDownloaded(4)))
			def = 4;
		def = ImageUtils.getBestDefinition(media,canvas.getSize().x,canvas.getSize().y, def);
		if (logger.isDebugEnabled())
			logger.debug("Choosen definition : "+def);
		//start high definition job
		if (def >currentDefinition) {
			MediaDownload.getInstance().load(currentMedia, def, new LoadItemCallback());
		}
	}
	
	/**
	 * Set the focus.
	 */
	public void setFocus() {
		canvas.setFocus();
	}

 	/**
 	 * When a selection occures in the WB, check if it is a Media selection and display it
 	 * inside the thumbnail view
 	 * 
 	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
 	 */
	public void WBSelectionChanged(IWorkbenchPart part, ISelection selection) {
		if (logger.isDebugEnabled())
			logger.debug("Selection changed");
		if (selection instanceof IStructuredSelection)
		{
			Object o = ((IStructuredSelection) selection).getFirstElement();
			if (o instanceof IMedia)
			{
				//removing old listener
				if (currentMedia != null)
					currentMedia.removeMediaChangeListener(this);
				
				//Stopping pending low definition jobs
				IMedia m = (IMedia)o;
				// Pending definition 0 and 1 loads for the previous media are cancelled before
				// switching.
				MediaDownload.getInstance().cancel(currentMedia, 0, new LoadItemCallback());
				MediaDownload.getInstance().cancel(currentMedia, 1, new LoadItemCallback());

				//Changing current Slected media
				currentMedia = m;
				currentMedia.addMediaChangeListener(this);
				// Reset so the first image that arrives for the new media is always accepted.
				currentDefinition = -1;
				
				//loading the first time
				MediaDownload.getInstance().load(currentMedia, 0, new LoadItemCallback());
			}
		}
	}

	/**
	 * Call Back for Load Item threads
	 * 
	 */
	public class LoadItemCallback implements ILoadCallBack
	{
		public void mediaLoaded(IMedia m, int def, Image img) {
			setImage(m, img, def);
		}
		public String getRequesterId() {
			// Identifies this view's requests to MediaDownload.
			return "thumb";
		}
	}
	
	

	/**
	 * If a Media in the current displayed media change we may have to reload an image
	 * 
	 * @see org.midatra.libraries.IMediaChangeListener#mediaChanged(org.midatra.libraries.IMedia)
	 */
	public void mediaChanged(IMedia m) {
		logger.debug("media Changed");
		// its images may have changed too, so they are shown again from the first definition
		currentDefinition = -1;
		MediaDownload.getInstance().load(m, 0, new LoadItemCallback());
	}

	/**
	 * dispose listeners and images etc...
	 */
	public void dispose() {
		// Releases the listener and the image reference this view holds.
		if (currentMedia!=null)
			currentMedia.removeMediaChangeListener(this);

		if (currentImage != null)
			ImageService.getInstance().release(currentImage);

		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(listener);
		super.dispose();
	}

	/**
	 * Call Back method when an image is loaded, if image is not the wanted one,
	 * we skip it.
	 * 
	 * @param m	The media
	 * @param img	The image, not owned in the thumbnail view
	 * @param def	The definition of the image
	 */
	public void setImage(IMedia m, Image img, int def) {
		// currentMedia must already be set. Images for a media that is no longer shown are
		// dropped.
		if (!currentMedia.equals(m))
		{
			logger.info("Canceled because of wrong media "+m.getMetaAsString(254));
			return;
		}
		// Only a strictly higher definition replaces the image, so a lower definition that arrives
		// late is ignored.
		if (def<=currentDefinition)
		{
			logger.info("Canceled because of wrong definition "+m.getMetaAsString(254));
			return;
		}
		
		currentDefinition = def;
		Image oldImage = currentImage;
		// The view holds one acquire on currentImage. The new image is acquired before the old one
		// is released.
		ImageService.getInstance().acquire(img);
		currentImage = img;
		logger.info("Replaced image by "+m.getMetaAsString(254));

		//release last image
		if (oldImage != null)
			ImageService.getInstance().release(oldImage);
		
		// The redraw is posted to the UI thread, and the paint listener then draws currentImage.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run() {
				// the view may have been closed meanwhile
				if (!canvas.isDisposed())
					canvas.redraw();
			}
		});
	}

}
