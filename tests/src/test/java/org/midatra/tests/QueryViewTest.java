/*
 * Checks how QueryView turns its search text into a query, by setting its private currentSearch
 * through reflection and calling getCurrentQuery, and how QueryUtils combines queries with null or
 * NullQuery.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.junit.Test;
import org.midatra.gui.views.query.QueryView;
import org.midatra.libraries.impl.playlist.PlaylistLibrary;
import org.midatra.libraries.query.AndQuery;
import org.midatra.libraries.query.FullTextQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.utils.QueryUtils;
import org.midatra.libraries.query.NullQuery;

/**
 * How the words typed in the Query view combine into one query.
 */
public class QueryViewTest {

	private IQuery queryFor(String text) throws Exception {
		QueryView view = new QueryView();
		Field search = QueryView.class.getDeclaredField("currentSearch");
		search.setAccessible(true);
		search.set(view, text);
		return view.getCurrentQuery();
	}

	private FullTextQuery word(String value) {
		FullTextQuery query = new FullTextQuery();
		query.setValue(value);
		return query;
	}

	@Test
	public void noWordsGiveNoQuery() throws Exception {
		// Empty and all-blank text give no query at all.
		assertNull(queryFor(""));
		assertNull(queryFor("   "));
	}

	@Test
	public void oneWordIsOneFullTextQuery() throws Exception {
		// Surrounding spaces are dropped, and the check relies on FullTextQuery's equals.
		assertEquals(word("cat"), queryFor(" cat "));
	}

	@Test
	public void severalWordsMustAllMatch() throws Exception {
		// A double space makes no empty word: the first word lands on the left of the AndQuery and
		// the second on the right.
		AndQuery and = (AndQuery) queryFor("cat  dog");
		assertEquals(word("cat"), and.getLeft());
		assertEquals(word("dog"), and.getRight());
	}

	@Test
	public void anotherLibrarySelectedClearsTheSearch() throws Exception {
		Home.start();
		QueryView view = new QueryView();
		Field search = QueryView.class.getDeclaredField("search");
		search.setAccessible(true);
		// The search field gets a real Text on a new shell, since the view is never created as a
		// part here.
		search.set(view, new Text(new Shell(Display.getDefault()), SWT.SEARCH));
		Field current = QueryView.class.getDeclaredField("currentSearch");
		current.setAccessible(true);
		current.set(view, "cat");
		((ISelectionListener) ViewerTest.field(view, "listener")).selectionChanged(null, new StructuredSelection(new PlaylistLibrary()));
		// Selecting another library through the view's private listener must leave no current
		// query.
		assertNull(view.getCurrentQuery());
	}

	@Test
	public void nullAndNullQueryAreNeutral() {
		// NullQuery and null both drop out of and and or, leaving the other query; two nulls give
		// null.
		assertEquals(word("a"), QueryUtils.andQueries(new NullQuery(), word("a")));
		assertEquals(word("a"), QueryUtils.orQueries(word("a"), null));
		assertTrue(QueryUtils.andQueries(null, null) == null);
	}
}
