/*
 * Shows a list of media full screen as an OpenGL scene, with an SWT borderless shell around an
 * LWJGL GLCanvas and a GLPhotoViewer doing the layout and animation. The constructor does all
 * widget and GL setup on the display thread, builds the viewer in init and wires resize, paint and
 * key listeners. Any key press or loaded image calls startEffect, which renders frames on a 25 ms
 * timer while the viewer has pending effects. The viewer calls createImage to fill texture slots,
 * and an image loaded in the background is uploaded on the display thread. Once quit is set and
 * the viewer stops moving, renderGL fades the shell out and disposes it.
 */
package org.midatra.gui.viewers.impl.gl;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.glu.GLU;
import org.midatra.gui.viewers.IViewer;
import org.midatra.gui.viewers.impl.gl.objects.GLPhotoViewer;
import org.midatra.gui.viewers.impl.gl.objects.PhotoObject;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IMediaChangeListener;
import org.midatra.services.impl.imagemanager.WidgetImageCache;
import org.midatra.services.impl.mediadownload.ILoadCallBack;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.ui.sat.SATRunner;
import org.midatra.ui.sat.easing.LinearInOut;
import org.midatra.utils.ImageUtils;
import org.midatra.utils.LWJGLUTils;

public class FullScreen3DViewer implements IMediaChangeListener, IViewer, IGLCallBack {

	Logger logger = Logger.getLogger(FullScreen3DViewer.class);

	Shell shell;
	GLCanvas glCanvas;
	List<IMedia> media;
	
	int position;
	IMedia currentMedia = null;
	int currentDef = -1;
	boolean opened = false;
	Point size = null;
	
	Cursor cursor = null;
	
	/**
	 * Calls with the same argument twice do nothing more: the blank cursor is made only while none
	 * exists, and it is disposed when the pointer is shown again.
	 */
	void setCursorVisible(boolean visible) {
		if(visible & cursor!=null) {
			glCanvas.setCursor(null);
			cursor.dispose();
			cursor = null;
		} else {
			if(!visible && cursor==null) {
				// Fully transparent 16x16 cursor to hide the pointer
				Color c1 = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
				Color c2 = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
				PaletteData palette = new PaletteData(new RGB[]{c1.getRGB(),c2.getRGB()});
				ImageData imageData = new ImageData(16, 16, 1, palette);
				// New ImageData is zero-filled, so every pixel holds palette index 0, and marking
				// that index transparent blanks the whole cursor.
				imageData.transparentPixel = 0;
				cursor = new Cursor(Display.getDefault(), imageData, 0, 0);
				glCanvas.setCursor(cursor);
			}
		}
	}

	/**
	 * Set by Escape, but the close waits until renderGL sees that the viewer has stopped moving,
	 * so the zoom-out animation can finish first.
	 */
	boolean quit = false;
	/**
	 * True while a startEffect timer loop is alive, which stops a second loop from being started
	 * alongside it.
	 */
	boolean effectRunning = false;
	boolean slideshow = false;
	/**
	 * Counts the slideshow's starts; a timer of an earlier start ends its chain.
	 */
	int slideshowStarts = 0;
	
	/**
	 * The viewer must already exist, which the constructor ensures through init, since it is given
	 * the item count and reset here.
	 */
	public void setMediaList(List<IMedia> list) {
		media = list;
		viewer.setNbItems(list.size());
		viewer.reset();
	}
	
	GLPhotoViewer viewer = null;
	
	/**
	 * Everything runs inside syncExec, so the constructor returns only after the shell, the GL
	 * context and the viewer exist.
	 */
	public FullScreen3DViewer() {
		
		Display.getDefault().syncExec( new Runnable() {
			public void run() {
				shell = new Shell(SWT.NO_TRIM);
				shell.setLayout(new FillLayout());
				updateBounds();
				
				GLData data = new GLData();
				data.doubleBuffer = true;
				data.depthSize = 1;
		    
				glCanvas = new GLCanvas(shell,SWT.NONE,data);
				
				// GL calls go to whichever context is current, so the canvas is made current and
				// bound to LWJGL before each group of GL calls, here and in renderGL and the
				// resize listener; a failure is only logged.
				glCanvas.setCurrent();
			    try {
					GLContext.useContext(glCanvas);
				} catch (LWJGLException e) {
					logger.error(e,e);
				}
				
				glCanvas.addListener(SWT.Resize, new Listener() {
					
					public void handleEvent(Event event) {
						
						Rectangle bounds = glCanvas.getBounds();
						// For example, a 1920x1080 canvas gives an aspect of about 1.78, which
						// keeps the perspective from stretching.
						float fAspect = (float) bounds.width / (float) bounds.height;
						glCanvas.setCurrent();
					    try {
							GLContext.useContext(glCanvas);
						} catch (LWJGLException e) {
							logger.error(e,e);
						}
					    
						GL11.glViewport(0, 0, bounds.width, bounds.height);
						GL11.glMatrixMode(GL11.GL_PROJECTION);
						GL11.glLoadIdentity();
						// Uses a 45 degree vertical field of view; anything nearer than 0.5 or
						// farther than 400 units is clipped.
						GLU.gluPerspective(45.0f, fAspect, 0.5f, 400.0f);
						GL11.glMatrixMode(GL11.GL_MODELVIEW);
						GL11.glLoadIdentity();
						
					}
				});
			
				GL11.glEnable(GL11.GL_TEXTURE_2D);								// Enable Texture Mapping
				GL11.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);					// White Background
								
				GL11.glColor3f(1.0f, 0.0f, 0.0f);			// Flat Vertex Color (3f = 3 parameters float)
				GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);	// Really Nice Perspective Calculations
				
				GL11.glClearDepth(1.0f);									// Depth Buffer Setup
				GL11.glLineWidth(2.0f);
				GL11.glEnable(GL11.GL_DEPTH_TEST);
				
				// Must run before the paint and key listeners are added, because both of them use
				// the viewer.
				init();
				
				glCanvas.addPaintListener(new PaintListener() {
					
					public void paintControl(PaintEvent e) {
						renderGL();
					}
				
				});
			
				glCanvas.addTraverseListener(new TraverseListener() {
					
					public void keyTraversed(TraverseEvent e) {
						// Cancelling every traversal makes keys such as Tab, Escape and the arrows
						// arrive as key presses instead of moving focus.
						e.doit = false;
					}
				});

				glCanvas.addKeyListener(new KeyListener() {
					
					public void keyReleased(KeyEvent e) {
						
					}
					
					// The checks are independent, and startEffect runs after every key, including
					// keys that none of the checks handle.
					public void keyPressed(KeyEvent e) {
						if(e.keyCode == SWT.ESC) {
							viewer.zoomOut();
							quit = true;
							setCursorVisible(true);
						}
						if(e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.SPACE)
							viewer.moveRight();
						if(e.keyCode == SWT.ARROW_LEFT)
							viewer.moveLeft();
						if(e.keyCode == 'r')
							viewer.rotateCurrent();
						if(e.keyCode == 'a' || e.keyCode == 'A') {
							// Turning the slideshow off only clears the flag, and the pending
							// timer then ends its chain; turning it on bumps the counter so an
							// older chain stays dead.
							slideshow = !slideshow;
							if(slideshow) {
								slideshowStarts++;
								startSlideshow();
							}
						}
							
						startEffect();
					}
				});
			}
		
		});
	}
	
	/**
	 * Reschedules itself every 2000 ms while slideshow is set; clearing the flag, or starting the
	 * slideshow again, ends the chain at the next tick.
	 */
	private void startSlideshow() {
		// The start count is captured so that each timer can tell whether its own chain is still
		// the current one.
		final int start = slideshowStarts;
		Display.getDefault().timerExec(2000, new Runnable() {
			
			public void run() {
				// For example, start 1 is running, and the slideshow is turned off and on within 2
				// s, making the count 2; the old timer sees 1 != 2 and stops, so only one chain
				// advances.
				if(slideshow && start == slideshowStarts) {
					viewer.moveRight();
					startEffect();
					startSlideshow();
				}
			}
		});
	}

	/**
	 * Only the first call opens the shell at alpha 0. Every call resizes the shell, refreshes the
	 * viewer, goes full screen, animates alpha toward 255 and hides the pointer.
	 */
	public void open() {
		if(!opened) {
			shell.setAlpha(0);
			shell.open();
			opened = true;
		}
		
		updateBounds();
		
		viewer.refresh();
		
		shell.setVisible(true);
		shell.setFullScreen(true);
		shell.setActive();

		new SATRunner().setAlpha(shell, 255, 500, new LinearInOut(), null, null);

		startEffect();
		
		setCursorVisible(false);
		
	}
	
	protected void updateBounds() {
		shell.setBounds(Display.getDefault().getPrimaryMonitor().getBounds());
		// size holds the width and height of the primary monitor.
		size = new Point(Display.getDefault().getPrimaryMonitor().getBounds().width,Display.getDefault().getPrimaryMonitor().getBounds().height);
	}

	void init() {
		// Passing this as the callback lets the viewer request textures through createImage.
		viewer = new GLPhotoViewer(this);
		viewer.setPosition(0);
		startEffect();
	}
	
	public void clear() {
		currentDef = -1;
		currentMedia = null;
	}

	/**
	 * The media passed in is not inspected; the whole viewer is refreshed on the display thread.
	 */
	public void mediaChanged(IMedia media) {

		Display.getDefault().syncExec( new Runnable() {
			public void run() {
				viewer.refresh();		
				}
		});

	}

	public void setBusyIndicator(boolean recentlyAdded) {

	}

	public Image createGalleryImage(IMedia media) {

		return null;
	}

	public WidgetImageCache getImageCache() {

		return null;
	}
	
	/**
	 * Ties a photo object to the media at a position and fills its texture slot later. The size
	 * stays 0x0 until the image arrives.
	 */
	public void createImage(final PhotoObject photoObject, int number, final IntBuffer textures, final int texid) {
		
		if(logger.isDebugEnabled())
			logger.debug("createImage : "+photoObject+"pos "+number+"tex "+texid);
		
		if(media==null)
			return;
		
		// Wrap the position around the media list, also for negative positions
		int index = number%media.size();
		if(index<0)
			index+=media.size();
		if(media.size()>index) {
			final IMedia m = media.get(index);
			photoObject.setTexture(textures,texid);
			photoObject.setSize(0, 0);
			// The media is set before the load so that the callback can detect whether a later
			// call has reassigned this object.
			photoObject.setMedia(m);
			MediaDownload.getInstance().load(m, 1, new ILoadCallBack() {

				public String getRequesterId() {
					return "viewer.mediaflow";
				}

				public void mediaLoaded(final IMedia media, int definition, Image image) {

					// A texture id of -1 makes the callback drop the image and leave the slot
					// alone.
					if(photoObject.getTextureId()==-1)
						return;

					if(!media.equals(photoObject.getMedia())) {
						return;
					}

					Rectangle imageBounds = image.getBounds();
					
					// Uploaded at 1024x1024, but the object keeps the original size from imageBounds.
					final Image textureImage = ImageUtils.resize(image, 1024, 1024);
					
					final Rectangle bounds = textureImage.getBounds();
					
					// Resizing and reading the pixels take time, so the texture id and the media
					// are checked again afterwards.
					final ByteBuffer bb = LWJGLUTils.glGetData(textureImage);
					
					if(photoObject.getTextureId()==-1) {
						textureImage.dispose();
						return;
					}
					
					if(media.equals(photoObject.getMedia())) {

						Display.getDefault().syncExec(new Runnable() {
							
							public void run() {
					
								// Checked once more on the display thread, right before the
								// texture is uploaded.
								if(photoObject.getTextureId()==-1)
									return;

								// textures maps the object's slot index to the GL texture name.
								GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures.get(photoObject.getTextureId()));
								// The data is stored as 3-component RGB bytes at the resized
								// 1024x1024 size.
								GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, 3, bounds.width, bounds.height, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, bb);
								GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);		// Linear Filtering
								GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);		// Linear Filtering
								
							}
						});

						// The original bounds are kept, so a 3000x2000 photo keeps its 3:2 shape
						// even though its texture is square.
						photoObject.setSize(imageBounds.width,imageBounds.height);
						photoObject.setTextureInUse(true);
					}
					
					// Reached on every path after the resize, so textureImage is always released.
					textureImage.dispose();
					// Starts the render loop so that the new texture gets drawn.
					startEffect();
				}
			});
		}

	}

	void close() {
		// Fades the shell to alpha 0 and then clears and disposes it; after that, renderGL returns
		// at its isDisposed check.
		new SATRunner().setAlpha(shell, 0, 500, new LinearInOut(), new Runnable() {
			
			public void run() {
				clear();
				shell.dispose();
			}
		}, null);
	}

	public void renderGL() {

		if(glCanvas.isDisposed())
			return;
				
		glCanvas.setCurrent();
		try {
			GLContext.useContext(glCanvas);
		} catch (LWJGLException e) {
			logger.error(e,e);
		}
		
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		// The first clear uses the white set in the constructor, and every later frame clears to
		// black.
		GL11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		viewer.render();
		glCanvas.swapBuffers();
		
		// Clearing effectRunning makes the timer loop stop at its next tick.
		if(quit && !viewer.isMoving()) {
			close();
			effectRunning = false;
			clear();
		}
	}

	/**
	 * The first tick runs at once through syncExec, and later ticks every 25 ms. The decision to
	 * reschedule comes before the frame is drawn, so the last frame still renders after the
	 * effects run out.
	 */
	private void startEffect() {
		
		if(effectRunning)
			return;
		
		effectRunning = true;
		Runnable runnable = new Runnable() {

			public void run() {
				if(viewer.getEffects().size()>0 && effectRunning)
					Display.getCurrent().timerExec(25, this);
				else {
					effectRunning = false;
					viewer.logStatus();
				}
				if(glCanvas!=null && !glCanvas.isDisposed()) {
					// While the canvas is hidden, the effects are still stepped without drawing,
					// so the animations still reach their end.
					if(!glCanvas.isVisible())
						viewer.getEffects().doEffects();
					else
					if(!glCanvas.isDisposed())
						renderGL();
						
				}
			}
		};
		glCanvas.getDisplay().syncExec(runnable);
	}

	public void setCurrentMedia(IMedia media) {
		// The position is the index of the media in the list, found by equals; media that is not
		// in the list gives -1.
		viewer.setPosition(this.media.indexOf(media));
	}

}
