/*
 * Shows a seven-slot carousel of photos in which slot 3 is the centre. Slot i shows item position
 * - 3 + i, and the arrays give each slot's target pose and alpha. Each slot is a GLReflection
 * wrapping a PhotoObject. The slots draw their images with textures taken from a fixed pool of
 * seven GL texture names. moveLeft and moveRight drop the slot at one end, add a fresh object at
 * the other end and queue effects that glide every slot to its new layout. render draws the slots,
 * then the floor, then advances the effects.
 */
package org.midatra.gui.viewers.impl.gl.objects;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.midatra.gui.viewers.impl.gl.GLEffects;
import org.midatra.gui.viewers.impl.gl.IGLCallBack;
import org.midatra.gui.viewers.impl.gl.IGLObject;
import org.midatra.gui.viewers.impl.gl.effects.AlphaEffect;
import org.midatra.gui.viewers.impl.gl.effects.GLRotationEffect;
import org.midatra.gui.viewers.impl.gl.effects.GLTranslationEffect;
import org.midatra.gui.viewers.impl.gl.movements.ExponentialMovement;
import org.midatra.libraries.IMedia;

public class GLPhotoViewer implements IGLObject{
	protected static Logger logger = Logger.getLogger(GLPhotoViewer.class);
	
	/**
	 * Target layout per slot index: the side slots sit farther back, turn 80 degrees inward and
	 * fade toward the edges.
	 */
	float[] x = {-5,-3.5f,-2,0,2,3.5f,5};
	float[] y = {-1,-1,-1,-1,-1,-1,-1};
	float[] z = {-6,-6,-6,-3,-6,-6,-6};
	float[] xr = {0,0,0,0,0,0,0};
	float[] yr = {80,80,80,0,-80,-80,-80};
	float[] zr = {0,0,0,0,0,0,0};
	float[] alphas = {0.1f,0.3f,0.6f,1f,0.6f,0.3f,0.1f};
	
	// drawing order of the objects, center item first
	int[] order = {3,2,4,1,5,0,6};
	
	/**
	 * Index of the item shown in the centre slot.
	 */
	int position = 0;
	/**
	 * Effect duration in milliseconds for moves and rotations.
	 */
	int effectSpeed = 3500;
	int currentRotation = 0;
	
	LinkedList<IGLObject> objects = new LinkedList<IGLObject>();
	GLEffects effects = new GLEffects();
	
	IntBuffer textures = null;
	/**
	 * Indices into textures that are not held by any slot. Each visible slot takes one entry, and
	 * clearing a slot returns its entry.
	 */
	ArrayList<Integer> freeTextures = new ArrayList<Integer>();
	
	IGLCallBack parent = null;
	Floor floor;
	
	int nbItems;

	public GLPhotoViewer(IGLCallBack parent) {
		// glGenTextures needs a current GL context on this thread when the viewer is built.
		initTextures();
		
		this.parent = parent;
		// nbItems is still zero here, so every slot starts hidden until setNbItems is followed by
		// moveTo or refresh. The objects start stacked at (0, 0, 1) so that createEffects fans
		// them out to their slots.
		for (int i=0;i<7;i++){
			PhotoObject po = new PhotoObject();
			po.setPosition(0, 0, 1);
			po.setRotation(0, 0, 0);
			createImage(po,i-3);
			objects.add(new GLReflection(po));
		}
		floor = new Floor();
		
		currentRotation = 0;
		createEffects();
	}

	private void initTextures() {
		textures = BufferUtils.createIntBuffer(7);
		GL11.glGenTextures(textures);
		for (int i=0;i<7;i++){
			freeTextures.add(i); 
		}
	}
	
	public boolean isMoving(){
		if ( effects.size() > 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	public void zoomOut(){
		effects.clear();
		for (int i=0;i<7;i++){
			IGLObject o = objects.get(i);
			// Pulls every slot to (0, 0, 1) in a quarter of effectSpeed, 875 ms with the default.
			GLTranslationEffect e = new GLTranslationEffect(o,0,0,1f , effectSpeed/4,new ExponentialMovement());
			effects.add(e);
		}
	}
	
	private void createImage(PhotoObject po, int i){
			// Items outside 0 to nbItems - 1 get no texture and are hidden, so the ends of the
			// list leave empty slots.
			if ( i < 0  || i >= nbItems){
				if ( po != null ){
					po.setVisible(false);
				}
				return;
			}else{
				// The parent fills the object using the item index, the texture buffer and the
				// first free texture index. If the pool is empty, remove(0) throws
				// IndexOutOfBoundsException.
				parent.createImage(po,i,textures,freeTextures.remove(0));
				if ( po != null ){
					po.setVisible(true);
				}
			}
		}
	
	public void render() {
		for (int i=0;i<objects.size();i++){
			IGLObject o = objects.get(order[i]);
			o.transform();
			o.render();
		}
		
		floor.render();
		
		// Effects advance after drawing, so each frame shows the pose from the previous step.
		effects.doEffects();
	}

	public void reset() {
		if ( logger.isDebugEnabled() ){
			logger.debug("reset");
		}
		moveTo(0);
	}
	
	public void moveTo(int position){
		if ( logger.isDebugEnabled() ){
			logger.debug("moveTo "+position);
		}
		// All seven textures are released before any is reassigned, so the pool is full when the
		// new items claim their indices.
		for (int i=0;i<7;i++){
			GLReflection r = (GLReflection)objects.get(i);
			int id = ((PhotoObject) r.getObject()).getTextureId();
			
			if ( id != -1){
				((PhotoObject) r.getObject()).setTextureInUse(false);
				((PhotoObject) r.getObject()).setTexture(null,-1);
				freeTextures.add(id);
			}
		}
		this.position = position;

		for (int i=0;i<7;i++){
			GLReflection r = (GLReflection)objects.get(i);
			createImage((PhotoObject)r.getObject(),this.position - 3 + i);
		}
	}
	
	public void refresh(){
		if ( logger.isDebugEnabled() ){
			logger.debug("refresh");
		}
		for (int i=0;i<7;i++){
			GLReflection r = (GLReflection)objects.get(i);
			
			int id = ((PhotoObject) r.getObject()).getTextureId();
			
			if ( id != -1){
				((PhotoObject) r.getObject()).setTextureInUse(false);
				((PhotoObject) r.getObject()).setTexture(null,-1);
				freeTextures.add(id);
			}

			createImage((PhotoObject)r.getObject(),this.position - 3 + i);
		}
	}
	
	public void moveLeft(){
		if ( position > 0 ){
			effects.clear();
			GLReflection r = (GLReflection) objects.removeLast();
			int id = ((PhotoObject) r.getObject()).getTextureId();
			if ( id != -1){
				((PhotoObject) r.getObject()).setTextureInUse(false);
				((PhotoObject) r.getObject()).setTexture(null,-1);
				freeTextures.add(id);
			}
			
			PhotoObject o = new PhotoObject();
			// The pose is set before wrapping because GLReflection copies it at construction; this
			// makes the new slot enter from the left-edge layout.
			o.setPosition(x[0], y[0], z[0]);
			o.setRotation(xr[0], yr[0],zr[0]);
			o.setAlpha(alphas[0]);
			// Example: at position 5 the slots show items 2 to 8, and after the move they show 1
			// to 7, so the new left item is 5 - 4 = 1.
			createImage(o,position - 4);
			r = new GLReflection(o);
			objects.addFirst(r);
			
			createEffects();
			position--;
			currentRotation = 0;
		}
	}
	
	public synchronized void moveRight(){
		if ( position < nbItems - 1  ){
			effects.clear();
			
			GLReflection r = (GLReflection) objects.removeFirst();
			
			int id = ((PhotoObject) r.getObject()).getTextureId();
			if ( id != -1){
				freeTextures.add(id);
				((PhotoObject) r.getObject()).setTextureInUse(false);
				((PhotoObject) r.getObject()).setTexture(null,-1);
			}
			
			PhotoObject o = new PhotoObject();
			o.setPosition(x[6], y[6], z[6]);
			o.setRotation(xr[6], yr[6],zr[6]);
			o.setAlpha(alphas[6]);
			// Mirrors moveLeft: the new right-edge slot gets item position + 4, which becomes slot
			// 6 once position is incremented.
			createImage(o,position + 4);
			r = new GLReflection(o);
			objects.addLast(r);
			
			createEffects();
			position++;
			currentRotation = 0;
		}
	}
	
	void createEffects(){
		// create alpha & rotation & translation effects
		for (int i=0;i<7;i++){
			IGLObject o = objects.get(i);
			
			// Three effects per slot, 21 in all, each easing the wrapper from its current pose to
			// the target for its new index.
			GLTranslationEffect te = new GLTranslationEffect(o,x[i],y[i],z[i] , effectSpeed,new ExponentialMovement());
			effects.add(te);
			
			GLRotationEffect re = new GLRotationEffect(o,xr[i],yr[i],zr[i] , effectSpeed,new ExponentialMovement());
			effects.add(re);
			
			AlphaEffect ae = new AlphaEffect(o,alphas[i],effectSpeed,new ExponentialMovement());
			effects.add(ae);
		}
	}
	
	public float getX() {
		return 0;
	}

	public float getXr() {
		return 0;
	}

	public float getY() {
		return 0;
	}

	public float getYr() {
		return 0;
	}

	public float getZ() {
		return 0;
	}

	public float getZr() {
		return 0;
	}

	public void setPosition(float x, float y, float z) {
		
	}

	public void setRotation(float xr, float yr, float zr) {
		
	}

	public void setX(float x) {
		
	}

	public void setXr(float xr) {
		
	}

	public void setY(float y) {
		
	}

	public void setYr(float yr) {
		
	}

	public void setZ(float z) {
		
	}

	public void setZr(float zr) {
		
	}

	public void transform() {
		
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void rotateCurrent(){
		// Each call turns the centre slot a further 90 degrees about z, keeping its x and y
		// angles; the turn count resets to 0 on every move.
		currentRotation += 90;
		IGLObject o = objects.get(3);
		
		GLRotationEffect re = new GLRotationEffect(o,o.getXr(),o.getYr(),currentRotation,effectSpeed,new ExponentialMovement());
		effects.add(re);
	}

	public boolean isVisible() {
		return true;
	}

	public void setVisible(boolean v) {
		
	}

	public int getNbItems() {
		return nbItems;
	}

	public void setNbItems(int nbItems) {
		this.nbItems = nbItems;
	}

	public float getAlpha() {
		return 1;
	}

	public void setAlpha(float alpha) {
		
	}

	public GLEffects getEffects() {
		return effects;
	}

	public void logStatus(){
		if ( logger.isDebugEnabled() ){
			logger.debug("--Viewer : ");
			for (int i=0;i<7;i++){
				PhotoObject po = (PhotoObject) ((GLReflection)objects.get(i)).getObject();
				IMedia m = null;
				if ( po != null ){
					m = po.getMedia(); 
				}
				logger.debug(i+" M: "+(m==null?"null":m.getMetaAsString(254))+" Tex: "+(po==null?"none":po.getTextureId()));
			}
		}
	}
}
