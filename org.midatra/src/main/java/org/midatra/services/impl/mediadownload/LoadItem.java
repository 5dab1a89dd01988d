/*
 * Holds one pending image load, a media and definition, with the callbacks waiting for it and a
 * count of failed attempts. Two items are equal when their definitions match and their media are
 * equal or both null, so MediaDownload finds an existing request by comparing a new probe item
 * against its lists. The callback list is created on the first add and dropped when the last one
 * is removed.
 */
package org.midatra.services.impl.mediadownload;

import java.util.ArrayList;
import java.util.Vector;

import org.midatra.libraries.IMedia;

public class LoadItem {
	private IMedia media;
	private int definition;
	private Vector<ILoadCallBack> callbacks;
	/**
	 * Raised by MediaDownload.retry on each failed attempt. MediaDownload stops retrying once this
	 * reaches 3.
	 */
	private int failures = 0;

	public int getFailures() {
		return failures;
	}

	public void setFailures(int failures) {
		this.failures = failures;
	}

	/**
	 * Returns a copy, or an empty list when no callback is stored. It never returns null, and
	 * callers can iterate while callbacks are removed.
	 */
	public ArrayList<ILoadCallBack> getCallbacks() {		
		if (callbacks == null)
			return new ArrayList<ILoadCallBack>();
		return new ArrayList<ILoadCallBack>(callbacks);
	}

	public void addCallback(ILoadCallBack callback) {
		if (callbacks == null)
			callbacks = new Vector<ILoadCallBack>();
		
		callbacks.add(callback);		
	}

	/**
	 * Removal goes by equals and takes only the first match. Emptying the list sets it back to
	 * null, so the next add starts a new list.
	 */
	public void removeCallback(ILoadCallBack callback) {
		if (callbacks == null)
			return;
		callbacks.remove(callback);
		
		if (callbacks.size() == 0)
			callbacks = null;
	}
	
	public IMedia getMedia() {
		return media;
	}

	public void setMedia(IMedia media) {
		this.media = media;
	}

	public int getDefinition() {
		return definition;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LoadItem) {
			LoadItem item = (LoadItem) obj;
			
			if (definition == item.definition && (( this.media == null && item.media == null ) || ( media != null && media.equals(item.media)))) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}
}
