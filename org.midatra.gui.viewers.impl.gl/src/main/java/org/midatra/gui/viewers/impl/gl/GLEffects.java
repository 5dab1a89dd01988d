/*
 * Holds active IGLEffect animations; doEffects steps each of them once and then removes those that
 * report done.
 */
package org.midatra.gui.viewers.impl.gl;

import java.util.ArrayList;

public class GLEffects {

	ArrayList<IGLEffect> effects = new ArrayList<IGLEffect>();
	
	public void doEffects() {

		// Finished effects are removed after the loop because removing them during the for-each
		// would throw a ConcurrentModificationException.
		ArrayList<IGLEffect> list= new ArrayList<IGLEffect>();
		
		for (IGLEffect effect : effects) {
			effect.doEffect();
			if(effect.isDone())
				list.add(effect);
		}
		
		if(list.size()>0)
			effects.removeAll(list);

	}

	public void add(IGLEffect effect) {
		effects.add(effect);
	}

	public void clear() {
		effects.clear();
	}

	public int size() {
		return effects.size();

	}


}
