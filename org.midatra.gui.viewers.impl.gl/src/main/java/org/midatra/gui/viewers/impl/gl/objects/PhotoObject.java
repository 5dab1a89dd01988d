/*
 * Draws one photo as a flat quad in the z = 0 plane, tinted white at the object's alpha and
 * textured only when it has a texture index marked in use. setSize fits the image into a box 2.72
 * wide and 2 tall, with its bottom edge at y = 0 and centred on x. Until setSize runs, all bounds
 * are zero and the quad has no area.
 */
package org.midatra.gui.viewers.impl.gl.objects;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.midatra.libraries.IMedia;

public class PhotoObject extends AbstractGLObject{
	IntBuffer textures = null;
	int idTexture = -1;
	boolean textureInUse = false;
	
	int width;
	int height;
	
	float xMin,xMax,yMin,yMax = 0;
	float xTextureRatio,yTextureRatio;
	
	IMedia media;
	
	public IMedia getMedia() {
		return media;
	}

	public void setMedia(IMedia media) {
		this.media = media;
	}

	public void setTexture(IntBuffer textures,int idTexture){
		this.textures = textures;
		this.idTexture = idTexture;
	}
	
	public int getTextureId(){
		return idTexture;
	}
	
	public PhotoObject() {
		super();
		xMin = 0;
		xMax = 0;
		yMin = 0;
		yMax = 0;
		
		xTextureRatio = 1;
		yTextureRatio = 1;
	}

	public void render() {
		if ( visible ){
			GL11.glEnable(GL11.GL_BLEND);		// Active le fondu
			
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glColor4f(1, 1, 1, alpha);
			
			
			// textures.get(idTexture) maps the pool index to the GL texture name.
			if ( idTexture != -1  && textureInUse){
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures.get(idTexture));
			}
			
			GL11.glBegin(GL11.GL_QUADS);
				if ( idTexture != -1  && textureInUse){
					GL11.glTexCoord2f(0, 0);
				}
				// Texture coordinate (0, 0) goes to the top-left corner, so image rows run
				// downward.
				GL11.glVertex3f(xMin, yMax, 00);

				if ( idTexture != -1  && textureInUse){
					GL11.glTexCoord2f(1, 0);
				}
				GL11.glVertex3f(xMax, yMax, 00);
				
				if ( idTexture != -1  && textureInUse){
					GL11.glTexCoord2f(1, 1);
				}
				GL11.glVertex3f(xMax, yMin, 00);
				
				if ( idTexture != -1  && textureInUse){
					GL11.glTexCoord2f(0, 1);
				}
				GL11.glVertex3f(xMin, yMin, 00);
			GL11.glEnd();
			
			if ( idTexture != -1  && textureInUse){
				// Binding 0 afterwards keeps later draws from picking up this photo's texture.
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
			}
			GL11.glDisable(GL11.GL_BLEND);
		}
	}
	
	public void setSize(int width,int height){
		this.width = width;
		this.height = height;
		
		float widthZoom,heightZoom,zoom;
		// Example: 800x600 gives zooms of 0.0034 and 0.00333, so height limits and x spans ±1.333.
		// 1600x600 gives 0.0017, so width limits and yMax = 1.02.
		widthZoom = 2.72f/(float)width;
		heightZoom = 2f/(float)height;
		
		if ( widthZoom < heightZoom ){
			zoom = widthZoom;
			xMin = -1.37f;
			xMax = -xMin;
			float scaledHeight = (float)height * zoom;
			yMin = 0;
			yMax = scaledHeight;
		}else{
			zoom = heightZoom;
			yMin = 0;
			yMax = 2;
			float scaledWidth = (float)width * zoom;
			xMin = -scaledWidth / 2;
			xMax = -xMin;
		}
	}

	public boolean isTextureInUse() {
		return textureInUse;
	}

	public void setTextureInUse(boolean textureInUse) {
		this.textureInUse = textureInUse;
	}
}
