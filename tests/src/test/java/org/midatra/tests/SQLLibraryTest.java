/*
 * Fills one Derby library with four photos before any test runs, then checks which names each kind
 * of query selects and in what order. The media helper saves a path, a name under key 254 and any
 * non-null date, headline and caption. The names helper maps the ids that selectMedia returns back
 * to those names. The shared library is only read after setUp, and the last test works on a second
 * library of its own.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.common.NullValue;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.libraries.impl.local.derby.DerbyLocalMedia;
import org.midatra.libraries.query.AndQuery;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.FullTextQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.InQuery;
import org.midatra.libraries.query.LikeQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.libraries.query.OrQuery;

/**
 * Each kind of query against a library kept in Derby, with sorting and its direction.
 */
public class SQLLibraryTest {

	static DerbyLocalLibrary library;

	/**
	 * A null argument leaves that key unset, so d.jpg keeps only its path and name and is what the
	 * null and missing-value queries find.
	 */
	static DerbyLocalMedia media(String name, Date date, String headline, String caption) throws Exception {
		DerbyLocalMedia media = new DerbyLocalMedia();
		media.setAbsolutePath("/photos/" + name);
		media.setMeta(254, name);
		if (date != null)
			media.setMeta(1, date);
		if (headline != null)
			media.setMeta(42, headline);
		if (caption != null)
			media.setMeta(43, caption);
		library.saveMediaToDerby(media, true);
		return media;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
		library = new DerbyLocalLibrary();
		library.startup();
		// a.jpg has the earliest date and c.png the latest, and b.jpg's headline differs from
		// a.jpg's only by its capital letter.
		media("a.jpg", new GregorianCalendar(2008, Calendar.MARCH, 3).getTime(), "Holidays", "Sea and sun");
		media("b.jpg", new GregorianCalendar(2009, Calendar.MAY, 1).getTime(), "holidays", null);
		media("c.png", new GregorianCalendar(2009, Calendar.JUNE, 9).getTime(), "Birthday", "Cake");
		media("d.jpg", null, null, null);
	}

	/**
	 * sort is a metadata key or -1. With -1 the assertions expect the order in which the media
	 * were saved.
	 */
	private List<String> names(IQuery query, int sort, boolean descending) {
		List<String> names = new ArrayList<String>();
		for (String id : library.selectMedia(query, null, sort, descending))
			names.add(library.getMedia(id).getMetaAsString(254));
		return names;
	}

	private FullTextQuery word(String value) {
		FullTextQuery query = new FullTextQuery();
		query.setValue(value);
		return query;
	}

	@Test
	public void equalsQueryIgnoresCaseUnlessAskedAndNullMeansNoValue() {
		// HOLIDAYS matches both Holidays and holidays, so an EqualsQuery ignores case unless its
		// third argument is true.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(new EqualsQuery(42, "HOLIDAYS"), -1, false));
		assertEquals(Arrays.asList("b.jpg"), names(new EqualsQuery(42, "holidays", true), -1, false));
		assertEquals(Arrays.asList("d.jpg"), names(new EqualsQuery(42, null, true), -1, false));
		// the year, month and day are kept from the date
		assertEquals(Arrays.asList("b.jpg", "c.png"), names(new EqualsQuery(2, 2009, true), -1, false));
		// Key 6 holds the month counted from one: c.png, saved with Calendar.JUNE, gives 6.
		assertEquals(Arrays.asList("c.png"), names(new EqualsQuery(6, 6), -1, false));
		assertEquals(Arrays.asList("d.jpg"), names(new EqualsQuery(7, null), -1, false));
	}

	@Test
	public void likeFullTextAndInQueries() {
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(new LikeQuery(42, "OLI"), -1, false));
		// Full text reaches the caption (SUN), the name (.png) and the date: only a.jpg is dated
		// in March, and no text holds Mar.
		assertEquals(Arrays.asList("a.jpg"), names(word("SUN"), -1, false));
		assertEquals(Arrays.asList("c.png"), names(word(".png"), -1, false));
		assertEquals(Arrays.asList("a.jpg"), names(word("Mar"), -1, false));
		// Key 255 matches the ids that selectMedia returns. An empty id list matches nothing.
		List<Object> ids = new ArrayList<Object>(library.selectMedia(new EqualsQuery(254, "d.jpg"), null, -1, false));
		assertEquals(Arrays.asList("d.jpg"), names(new InQuery(255, ids), -1, false));
		assertEquals(0, library.countMedia(new InQuery(255, new ArrayList<Object>()), null));
	}

	@Test
	public void andOrAndNullQueriesWithSortAndDirection() {
		// Sorting descending by the date under key 1 gives c.png, then b.jpg, then a.jpg.
		assertEquals(Arrays.asList("c.png", "b.jpg", "a.jpg"), names(new OrQuery(new EqualsQuery(42, "holidays"), word("cake")),
				1, true));
		assertEquals(Arrays.asList("b.jpg"), names(new AndQuery(new EqualsQuery(42, "holidays"), new EqualsQuery(2, 2009)), -1,
				false));
		assertEquals(4, library.countMedia(new NullQuery(), null));
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.png", "d.jpg"), names(null, 254, false));
		assertEquals(Arrays.asList("d.jpg", "c.png", "b.jpg", "a.jpg"), names(null, 254, true));
		// The first argument is a position in the sorted list: descending by name gives d, c, b,
		// a, so position 1 is c.png, and 9 is past the end, which gives null.
		IMedia second = library.getMedia(1, null, null, 254, true);
		assertEquals("c.png", second.getMetaAsString(254));
		assertNull(library.getMedia(9, null, null, 254, true));
	}

	@Test
	public void distinctValuesKeepTheMissingOne() {
		// The missing year of d.jpg comes last, as a NullValue rather than null.
		List<Object> years = library.getDistinctMeta(null, 2, null, true);
		assertEquals(Arrays.asList(2008, 2009), years.subList(0, 2));
		assertTrue(years.get(2) instanceof NullValue);
		assertEquals(Arrays.asList(5, 6), library.getDistinctMeta(new EqualsQuery(2, 2009), 6, null, true));
	}

	@Test
	public void aRefreshDeletesTheMediaItDidNotSaveAgain() throws Exception {
		DerbyLocalLibrary other = new DerbyLocalLibrary();
		other.startup();
		DerbyLocalMedia kept = new DerbyLocalMedia();
		other.saveMediaToDerby(kept, true);
		other.saveMediaToDerby(new DerbyLocalMedia(), true);
		// Only kept is saved again after the marking, so deleteMarkedEntries drops the other entry
		// and kept keeps its new headline.
		other.markEntriesForUpdate();
		kept.setMeta(42, "kept");
		other.saveMediaToDerby(kept, false);
		other.deleteMarkedEntries();
		assertEquals(Arrays.asList(kept.getId()), other.selectMedia(null, null, -1, false));
		assertEquals("kept", other.getMedia(kept.getId()).getMetaAsString(42));
		other.delete();
	}
}
