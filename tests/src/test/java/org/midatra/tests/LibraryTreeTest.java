package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.core.LibraryTree;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.impl.multi.MultiLibrary;
import org.midatra.libraries.impl.playlist.PlaylistLibrary;

/**
 * The library tree: adding, removing, and saving and restoring the libraries in an order where each
 * comes after the library it is built on.
 */
public class LibraryTreeTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Registry.install();
	}

	private PlaylistLibrary playlist(String id, String label, ILibrary base) {
		PlaylistLibrary playlist = new PlaylistLibrary();
		playlist.setId(id);
		playlist.setLabel(label);
		playlist.setLibrary(base);
		return playlist;
	}

	@Test
	public void addAndRemoveTellObservers() {
		LibraryTree tree = new LibraryTree();
		final List<Object> told = new ArrayList<Object>();
		tree.addObserver((o, item) -> told.add(item));
		PlaylistLibrary a = playlist("a", "A", null);
		PlaylistLibrary b = playlist("b", "B", a);
		tree.addLibrary(tree.getTree(), a);
		tree.addLibrary(a, b);
		assertSame(b, tree.getTreeItem("b", ILibrary.class));
		assertNull(tree.getTreeItem("b", LibraryTree.class));
		assertSame(a, b.getParent());
		tree.removeLibrary(b);
		assertNull(tree.getTreeItem("b"));
		assertNull(b.getParent());
		// the root is told as null (the whole tree), a library as itself
		assertEquals(java.util.Arrays.asList(null, a, a), told);
	}

	@Test
	public void restoresEachPlaylistAfterItsBaseLibrary() throws Exception {
		LibraryTree tree = ShareMedia.getInstance().getLibraryTree();
		// a library that is not saved, which the restored playlists find in the tree
		MultiLibrary multi = new MultiLibrary() {
			{
				treeId = "multi";
			}
		};
		tree.addLibrary(tree.getTree(), multi);
		PlaylistLibrary base = playlist("base", "Base", multi);
		PlaylistLibrary child = playlist("child", "Child", base);
		tree.addLibrary(tree.getTree(), base);
		tree.addLibrary(base, child);
		File file = Files.createTempFile("libraries", ".xml").toFile();
		tree.save(file);
		multi.removeChild(base);

		List<ILibrary> restored = tree.restore(file);
		assertEquals(2, restored.size());
		PlaylistLibrary restoredChild = (PlaylistLibrary) tree.getTreeItem("child");
		// the child found its base library in the tree while it was restored
		assertSame(tree.getTreeItem("base"), restoredChild.getLibrary());
		assertSame(restoredChild.getLibrary(), restoredChild.getParent());
		assertEquals("Child", restoredChild.getLabel());
		assertSame(multi, ((PlaylistLibrary) tree.getTreeItem("base")).getLibrary());
		tree.removeLibrary(multi);
	}
}
