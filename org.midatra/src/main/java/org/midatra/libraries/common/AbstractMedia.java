package org.midatra.libraries.common;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IMediaChangeListener;
import org.midatra.libraries.acl.IACLItem;

/**
 * Base of the media: the numbered metadata, the change listeners and the adapters.
 */
public abstract class AbstractMedia implements IMedia {

	protected Map<Integer, Object> meta = new HashMap<Integer, Object>();

	private List<IMediaChangeListener> listeners = new CopyOnWriteArrayList<IMediaChangeListener>();

	public ILibrary getLibrary() {
		return null;
	}

	public Object getMetaData(int metaId) {
		return meta.get(metaId);
	}

	/**
	 * Values that are not strings are given as text, a missing value as null.
	 */
	public String getMetaAsString(int metaId) {
		Object value = meta.get(metaId);
		return value == null ? null : value.toString();
	}

	public Date getMetaAsDate(int metaId) {
		Object value = meta.get(metaId);
		return value instanceof Date ? (Date) value : null;
	}

	/**
	 * Numbers given as text are parsed; a missing value or other text gives null.
	 */
	public Integer getMetaAsInteger(int metaId) {
		Object value = meta.get(metaId);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				return Integer.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	public void setMeta(int metaId, String value) {
		meta.put(metaId, value);
	}

	public void setMeta(int metaId, Date value) {
		meta.put(metaId, value);
	}

	public void setMeta(int metaId, int value) {
		meta.put(metaId, Integer.valueOf(value));
	}

	/**
	 * A null number leaves the meta without value.
	 */
	public void setMeta(int metaId, Integer value) {
		meta.put(metaId, value);
	}

	public List<IACLItem> getACL() {
		return null;
	}

	public void addMediaChangeListener(IMediaChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeMediaChangeListener(IMediaChangeListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners() {
		for (IMediaChangeListener listener : listeners) {
			listener.mediaChanged(this);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		if (adapter.isInstance(this))
			return this;
		return Platform.getAdapterManager().loadAdapter(this, adapter.getName());
	}
}
