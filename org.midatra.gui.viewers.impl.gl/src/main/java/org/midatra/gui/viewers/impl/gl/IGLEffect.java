/*
 * A stepwise animation: doEffect advances it one step, and isDone reports when it has finished.
 */
package org.midatra.gui.viewers.impl.gl;

public interface IGLEffect {

	boolean isDone();

	void doEffect();

}
