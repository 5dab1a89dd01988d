package org.midatra.core;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryContentListener;
import org.midatra.libraries.ILibraryStateListener;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.libraries.tree.TreeRootItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The tree of the libraries. Observers are told of each change, with the changed item or null for
 * the whole tree; a library's new content is one, as its count shows in the tree. The persistent
 * libraries are saved with their mementos, each after its parent, and restored in that order.
 */
public class LibraryTree extends Observable implements ILibraryStateListener, ILibraryContentListener {

	static Logger logger = Logger.getLogger(LibraryTree.class);

	private TreeRootItem tree = new TreeRootItem();

	public ITreeItem getTree() {
		return tree;
	}

	public ITreeItem getTreeItem(String id) {
		return find(tree, id);
	}

	/**
	 * The item with this id, or null when there is none or it is not of the given type.
	 */
	public ITreeItem getTreeItem(String id, Class<?> type) {
		ITreeItem item = getTreeItem(id);
		return type.isInstance(item) ? item : null;
	}

	private ITreeItem find(ITreeItem item, String id) {
		if (id == null)
			return null;
		if (id.equals(item.getId()))
			return item;
		for (ITreeItem child : item.getChildren()) {
			ITreeItem found = find(child, id);
			if (found != null)
				return found;
		}
		return null;
	}

	public void addLibrary(ITreeItem parent, ILibrary library) {
		parent.addChild(library);
		library.addLibraryStateListener(this);
		library.addLibraryContentUpdateListener(this);
		fire(parent);
	}

	public void removeLibrary(ILibrary library) {
		ITreeItem parent = library.getParent();
		library.removeLibraryStateListener(this);
		library.removeLibraryContentUpdateListener(this);
		if (parent != null)
			parent.removeChild(library);
		fire(parent);
	}

	public void changed() {
		fire(null);
	}

	public void stateChanged(ILibrary library) {
		fire(library);
	}

	/**
	 * Told later on the UI thread, as the thread that changes the library may hold its lock.
	 */
	public void contentChanged(final ILibrary library) {
		Display.getDefault().asyncExec(() -> fire(library));
	}

	private void fire(Object item) {
		setChanged();
		notifyObservers(item == tree ? null : item);
	}

	/**
	 * All the libraries of the tree, each after its parent.
	 */
	public List<ILibrary> getLibraries() {
		List<ILibrary> libraries = new ArrayList<ILibrary>();
		collect(tree, libraries);
		return libraries;
	}

	private void collect(ITreeItem item, List<ILibrary> libraries) {
		for (ITreeItem child : item.getChildren()) {
			if (child instanceof ILibrary)
				libraries.add((ILibrary) child);
			collect(child, libraries);
		}
	}

	public void save(File file) throws IOException {
		XMLMemento root = XMLMemento.createWriteRoot("libraries");
		for (ILibrary library : getLibraries()) {
			if (!(library instanceof IPersistantLibrary))
				continue;
			IMemento node = root.createChild("library");
			node.putString("class", library.getClass().getName());
			Bundle bundle = FrameworkUtil.getBundle(library.getClass());
			if (bundle != null)
				node.putString("bundle", bundle.getSymbolicName());
			node.putString("parent", library.getParent() != null ? library.getParent().getId() : null);
			for (Map.Entry<String, String> entry : ((IPersistantLibrary) library).saveMemento().entrySet()) {
				if (entry.getValue() != null) {
					IMemento property = node.createChild("property");
					property.putString("key", entry.getKey());
					property.putString("value", entry.getValue());
				}
			}
		}
		Writer writer = new FileWriter(file);
		root.save(writer);
		writer.close();
	}

	/**
	 * Adds the saved libraries to the tree and returns them; a library that cannot be restored is
	 * left out.
	 */
	public List<ILibrary> restore(File file) throws Exception {
		List<ILibrary> restored = new ArrayList<ILibrary>();
		if (!file.exists())
			return restored;
		Reader reader = new FileReader(file);
		XMLMemento root = XMLMemento.createReadRoot(reader);
		reader.close();
		for (IMemento node : root.getChildren("library")) {
			try {
				String bundle = node.getString("bundle");
				Class<?> type = bundle != null && Platform.getBundle(bundle) != null ? Platform.getBundle(bundle)
						.loadClass(node.getString("class")) : Class.forName(node.getString("class"));
				IPersistantLibrary library = (IPersistantLibrary) type.getDeclaredConstructor().newInstance();
				Map<String, String> memento = new HashMap<String, String>();
				for (IMemento property : node.getChildren("property")) {
					memento.put(property.getString("key"), property.getString("value"));
				}
				library.loadMemento(memento);
				ITreeItem parent = getTreeItem(node.getString("parent"));
				addLibrary(parent != null ? parent : tree, library);
				restored.add(library);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return restored;
	}
}
