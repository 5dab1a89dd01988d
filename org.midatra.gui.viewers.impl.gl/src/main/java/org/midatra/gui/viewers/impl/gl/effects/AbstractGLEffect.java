/*
 * Time-based animation step: each doEffect call measures the milliseconds since its first call,
 * capped at length, and marks the effect done once that span is passed.
 */
package org.midatra.gui.viewers.impl.gl.effects;

import org.midatra.gui.viewers.impl.gl.IGLEffect;

public abstract class AbstractGLEffect implements IGLEffect{
	boolean done = false;
	long startTime = 0;
	long length = 0;
	long currentTime = 0;
	
	public AbstractGLEffect(long length){
		done = false;
		this.length = length;
	}
	
	public void doEffect(){
		long now = System.currentTimeMillis();
		// A zero startTime means not started yet, so the clock starts on the first call rather
		// than at construction.
		if ( startTime == 0 ){
			startTime = now;
		}
		
		currentTime = now - startTime;
		
		if ( currentTime > length ){
			currentTime = length;
			done = true;
		}
	}

	public boolean isDone() {
		return done;
	}
}
