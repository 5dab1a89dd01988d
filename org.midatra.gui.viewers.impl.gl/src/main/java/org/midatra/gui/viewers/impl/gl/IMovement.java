/*
 * init takes a from value, a to value and a time; getValue returns the value for a given time.
 */
package org.midatra.gui.viewers.impl.gl;

public interface IMovement {

	void init(float from, float to, int time);

	float getValue(int time);
	
}
