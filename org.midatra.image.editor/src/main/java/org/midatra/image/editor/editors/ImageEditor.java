/*
 * Shows one image on a scrollable, zoomable canvas, loaded either from media through MediaDownload
 * or from workbench storage, and turns it by quarters from a tool bar action. zoom counts image
 * pixels per screen pixel, offsetX and offsetY are scroll positions in screen pixels, and
 * visibleArea is the matching source rectangle in image pixels that drawCanvas copies. Zoom keys,
 * setImageZoom and resizes clamp the offsets, rebuild visibleArea and resync the scroll bars.
 * Turns reach the media file only on save, through a RotateJob.
 */
package org.midatra.image.editor.editors;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ImageUtilities;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.midatra.image.editor.adapters.MediaEditorInput;
import org.midatra.jobs.RotateJob;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.services.impl.mediadownload.ILoadCallBack;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.utils.ImageUtils;

public class ImageEditor extends EditorPart{
	/**
	 * Both names are fired with empty old and new values, so listeners must call getImage or
	 * getVisibleArea again.
	 */
	public static final String PROP_IMAGE = "image";
	public static final String PROP_VISIBLE_AREA = "visibleArea";
	static final String ROTATE = "org.midatra.image.editor.rotate";
	Logger logger=Logger.getLogger(ImageEditor.class);

	Canvas canvas = null;
	Color background = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	Image currentImage = null;
	ScrollBar hb = null;
	ScrollBar vb = null;
	/**
	 * Image pixels per screen pixel: at 2.0 a 2000 pixel wide image shows 1000 pixels wide, so
	 * larger values shrink the view.
	 */
	double zoom = 1.0;
	/**
	 * While true, each resize recomputes zoom so the whole image fits; zooming by key or through
	 * setImageZoom clears it.
	 */
	boolean zoomFit = true;
	/**
	 * Scroll position in scaled screen pixels, clamped by ensureValidOffset to at most the scaled
	 * image size minus the client size.
	 */
	int offsetX = 0;
	int offsetY = 0;
	int canvasOffsetX = 0;
	int canvasOffsetY = 0;
	
	Rectangle selection;

	/**
	 * Source rectangle in image pixels for drawImage; null while no image is loaded.
	 */
	Rectangle visibleArea = null; 
	
	boolean dirty=false;
	
	/**
	 * Quarters turned clockwise since the last save.
	 */
	int turns = 0;
	
	// IEditorPart
	public void dispose() {
		// An image built here from storage is disposed, while a media image is released to
		// ImageService, matching the acquire in loadFile or in the Rotate action.
		if(currentImage != null){
			if(getEditorInput() instanceof IStorageEditorInput)
				currentImage.dispose();
			else if(getEditorInput() instanceof MediaEditorInput)
				ImageService.getInstance().release(currentImage);
		}
	}

	/**
	 * Turns the media's file by the quarters turned here, in a RotateJob.
	 */
	public void doSave(IProgressMonitor monitor) {
		// Four quarters make a full circle, so only the remainder is sent: six turns give a list
		// with two copies of the media. The counter and dirty flag are reset for any input, even
		// when no job is scheduled.
		if(turns % 4 > 0 && getEditorInput() instanceof MediaEditorInput)
			new RotateJob(1, Collections.nCopies(turns % 4, ((MediaEditorInput)getEditorInput()).getMedia())).schedule();
		turns = 0;
		dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	public void doSaveAs() {}

	public void init(IEditorSite site, IEditorInput input)	throws PartInitException {
		setSite(site);
		setInput(input);
		setTitleToolTip("Test");
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * The client size is capped at the scaled image size, then it and the offsets are multiplied
	 * by zoom. With a client area 800 wide, an image 1000 wide and zoom 2, w is capped at 500 and
	 * the visible width becomes 1000, the whole image.
	 */
	void updateVisibleRectangle(){
		if(currentImage == null){
			visibleArea = null;
			return;
		}
		int w = canvas.getClientArea().width;
		int h = canvas.getClientArea().height;
		if(w >= (currentImage.getBounds().width/zoom))
			w = (int) (currentImage.getBounds().width/zoom);
		if(h >= (currentImage.getBounds().height/zoom))
			h = (int) (currentImage.getBounds().height/zoom);
		visibleArea = new Rectangle((int)Math.round(offsetX*zoom), (int)Math.round(offsetY*zoom),
				(int)Math.round(w*zoom), (int)Math.round(h*zoom));
		firePartPropertyChanged(PROP_VISIBLE_AREA, "", "");
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED
				| SWT.H_SCROLL | SWT.V_SCROLL);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				drawCanvas(e.gc);
			}
		});
		canvas.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {}

			public void controlResized(ControlEvent e) {
				// A resize can leave the offset past its new limit, so it is clamped before
				// visibleArea and the scroll bars are rebuilt from it.
				if(zoomFit && currentImage != null)
					zoom = calculateBestZoom(currentImage);
				ensureValidOffset();
				updateVisibleRectangle();
				updateScrollBars();
			}

		});
		this.hb = canvas.getHorizontalBar();

		hb.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				offsetX = canvas.getHorizontalBar().getSelection();
				canvas.redraw();
				updateVisibleRectangle();
			}

		});
		
		canvas.getVerticalBar().addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) { }

			public void widgetSelected(SelectionEvent e) {
				offsetY = canvas.getVerticalBar().getSelection();
				canvas.redraw();
				updateVisibleRectangle();
			}

		});
		
		canvas.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});

		createMenu();
		loadFile();
	}
	
	void onKeyPressed(KeyEvent e){
		switch(e.character){
		// Dividing zoom enlarges the image; '-' multiplies it and shrinks it.
		// The image pixel at the offset stays at the top left corner.
		case '+':		
			// From zoom 1.5 and offsetX 100 the image column is 150; after '+' zoom is 1.0 and
			// offsetX becomes 150, while '-' gives zoom 2.25 and offsetX 66 after truncation.
			double imageOffsetX = offsetX * zoom;
			double imageOffsetY = offsetY * zoom;
			
			zoom = zoom/1.5;
			zoomFit = false;
			
			offsetX = (int)(imageOffsetX / zoom);
			offsetY = (int)(imageOffsetY / zoom);
			
			break;
		case '-':
			double oldOffsetX = offsetX * zoom;
			double oldOffsetY = offsetY * zoom;
			
			zoom = zoom*1.5;
			zoomFit = false;
			
			offsetX = (int)(oldOffsetX / zoom);
			offsetY = (int)(oldOffsetY / zoom);
		}
		
		ensureValidOffset();
		updateScrollBars();
		updateVisibleRectangle();
		canvas.redraw();
	}
	
	double calculateBestZoom(Image img){
	    Rectangle ib = img.getBounds();
	    Rectangle cb = canvas.getClientArea();
	    return ImageUtils.getBestRatio(ib.width,ib.height,cb.width,cb.height);
	}
	
	private void loadFile(){
		zoomFit = true;
		if(getEditorInput() instanceof MediaEditorInput){
			// The part name comes from a meta value of the media; the image itself arrives later
			// through the callback.
			setPartName(((MediaEditorInput)getEditorInput()).getMedia().getMetaAsString(254));
			MediaDownload.getInstance().load(((MediaEditorInput)getEditorInput()).getMedia(),
					4,new ILoadCallBack() {
				
				public void mediaLoaded(IMedia media, int mediaSize, final Image img) {
					// Nothing is kept for an editor closed while its image was loading.
					if(canvas.isDisposed())
						return;
					ImageService.getInstance().acquire(img);
					currentImage = img;
					dirty = false;					
					
					// Zoom, scroll bars and repaint touch the canvas, so they are posted to the
					// display thread, where the canvas is checked once more.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(canvas.isDisposed())
								return;
							zoom = calculateBestZoom(currentImage);
							updateVisibleRectangle();
							updateScrollBars();
							canvas.redraw();
							firePartPropertyChanged(PROP_IMAGE, "", "");
						}
					});
				}
				
				public String getRequesterId() {
					return "image edit";
				}
			});
		}
		else if(getEditorInput() instanceof IStorageEditorInput){
			IStorageEditorInput siei = (IStorageEditorInput)getEditorInput();		
			InputStream is = null;
			// Storage images load at once; a CoreException is only logged, leaving no image and a
			// black canvas, and the stream is closed either way.
			try{
				is = siei.getStorage().getContents();
				setPartName(siei.getName());
				currentImage = new Image(Display.getDefault(), is);
				dirty = false;
				
				zoom = calculateBestZoom(currentImage);
				updateVisibleRectangle();
				updateScrollBars();
				canvas.redraw();
				
				firePartPropertyChanged(PROP_IMAGE, "", "");
			} catch (CoreException e) {
				logger.error(e,e);
			}finally{
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each bar spans one side of the image divided by zoom and is given the matching offset.
	 */
	void updateScrollBars(){
		if(currentImage == null){
			return;
		}
		int iw = (int)(currentImage.getBounds().width/zoom);
		hb = canvas.getHorizontalBar();
		updateScrollBar(hb, canvas.getClientArea().width, iw, offsetX);		
		
		int ih = (int)(currentImage.getBounds().height/zoom);
		vb = canvas.getVerticalBar();
		updateScrollBar(vb, canvas.getClientArea().height, ih, offsetY);
	}
	
	private void updateScrollBar(ScrollBar b, int cw, int iw, int offset){
		// When the client area holds the whole scaled side, the bar is disabled, its thumb covers
		// the full range and the selection returns to zero.
		if(cw >= iw){
			b.setEnabled(false);
			b.setMinimum(0);
			b.setMaximum(iw);

			b.setSelection(0);
			b.setThumb(iw);
			b.setPageIncrement(iw);
		}
		else{
			b.setEnabled(true);
			b.setMinimum(0);
			b.setMaximum(iw);

			b.setSelection(offset);
			b.setThumb(cw);
			b.setPageIncrement(b.getThumb());
			// One arrow step is ceil(1/zoom) screen pixels, for example 2 at zoom 0.5; a page is
			// one client length.
			b.setIncrement((int)Math.ceil(1/zoom));
		}
	}

	/**
	 * The background is filled first, so the margins around a centered image stay black, then
	 * visibleArea is scaled by 1/zoom: a 1000 wide source at zoom 2 draws 500 wide.
	 */
	void drawCanvas(GC gc){
		gc.setBackground(background);
		gc.fillRectangle(gc.getClipping());
		if(currentImage != null){
			
			// Advanced drawing is requested except on GTK; smoothing is set only if the GC then
			// reports advanced mode.
			if (!SWT.getPlatform().equals("gtk")) gc.setAdvanced(true);
			
			if (gc.getAdvanced()) {
				gc.setAntialias(SWT.ON);
				gc.setInterpolation(SWT.HIGH);
			}
						
			int scaledImageWidth = (int)(currentImage.getBounds().width/zoom);
			int scaledImageHeight = (int)(currentImage.getBounds().height/zoom);
			// A scaled image 500 wide in a client area 800 wide starts at x 150.
			if(scaledImageWidth < canvas.getClientArea().width){
				canvasOffsetX = (canvas.getClientArea().width - scaledImageWidth)/2;
			} else
				canvasOffsetX = 0;
			if(scaledImageHeight < canvas.getClientArea().height){
				canvasOffsetY = (canvas.getClientArea().height - scaledImageHeight)/2;
			} else
				canvasOffsetY = 0;
			
			if(visibleArea != null)
				gc.drawImage(currentImage, visibleArea.x, visibleArea.y,
						visibleArea.width, visibleArea.height,
						canvasOffsetX, canvasOffsetY,
                        (int)(visibleArea.width/zoom), (int)(visibleArea.height/zoom));
		}
	}

	public void setFocus() {
		if(canvas != null)
			canvas.setFocus();
		createMenu();
	}

	public double getImageZoom() {		
		return zoom;
	}

	public void setImageZoom(double zoom) {
		zoomFit = false;
		
		// The offsets are rescaled with the old zoom before it is overwritten, keeping the same
		// image pixel at the top left as the zoom keys do.
		offsetX = (int)(offsetX * this.zoom / zoom);
		offsetY = (int)(offsetY * this.zoom / zoom);
		
		this.zoom = zoom;
		ensureValidOffset();
		updateVisibleRectangle();
		updateScrollBars();
		canvas.redraw();
	}
	
	/**
	 * Clamps each offset to the scaled image size minus the client size, or sets it to zero when
	 * the image is smaller. With a scaled width of 1000 and a client width of 600, offsetX stays
	 * at most 400.
	 */
	void ensureValidOffset(){		
		if(currentImage == null)
			return;
		int iw = (int)(currentImage.getBounds().width/zoom);
		int cw = canvas.getClientArea().width;
		if(iw-cw < 0)
			offsetX = 0;
		else if(offsetX > iw-cw)
			offsetX = iw-cw;
		
		int ih = (int)(currentImage.getBounds().height/zoom);
		int ch = canvas.getClientArea().height;
		if(ih-ch < 0)
			offsetY = 0;
		else if(offsetY > ih-ch)
			offsetY = ih-ch;
	}

	public Image getImage() {
		return currentImage;
	}

	public Rectangle getVisibleArea() {
		return visibleArea;
	}
	
	/**
	 * The editors share their tool bar: its Rotate turns the one that has the focus.
	 */
	private void createMenu() {
		IToolBarManager manager = getEditorSite().getActionBars().getToolBarManager();
		// Removing by id first keeps a single Rotate entry, since each call adds a new action
		// bound to the calling editor.
		manager.remove(ROTATE);
		fillLocalPullDown(manager);
		manager.update(true);
	}
	
	private void fillLocalPullDown(IToolBarManager manager) {
		Action act = new Action(){
			public void run() {
				// The clockwise copy becomes the shown image and turns counts it for doSave. For
				// media input the new image is acquired before the old one is released to
				// ImageService; for a FileEditorInput the old image is disposed.
				Image rotateMe = new Image(currentImage.getDevice(), ImageUtilities.rotate(currentImage.getImageData(), SWT.RIGHT));
				Image oldImg = currentImage;
				currentImage = rotateMe;
				turns++;
				dirty = true;
				updateVisibleRectangle();
				canvas.redraw();
				ImageEditor.this.firePropertyChange(PROP_DIRTY);
				firePartPropertyChanged(PROP_IMAGE, "", "");
				if(getEditorInput() instanceof MediaEditorInput) {
					ImageService.getInstance().acquire(rotateMe);
					ImageService.getInstance().release(oldImg);
				}
				else if(getEditorInput() instanceof FileEditorInput)
					oldImg.dispose();
			}
		};
		act.setId(ROTATE);
		act.setText("Rotate");
		act.setToolTipText("Rotate");
		manager.add(act);
	}
}
