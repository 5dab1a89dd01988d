package org.midatra.tests;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.gallery.groups.AbstractGalleryGroup;
import org.midatra.gallery.groups.DateGroup;
import org.midatra.gallery.groups.EventByDayGroup;
import org.midatra.gallery.groups.EventByMonthGroup;
import org.midatra.gallery.groups.EventByMonthGroup2;
import org.midatra.gallery.groups.HeadlineGroup;
import org.midatra.gallery.groups.NoGroup;
import org.midatra.libraries.query.IQuery;

/**
 * The groups of each grouping of the gallery, with the media of SQLLibraryTest: three dated with
 * headlines differing in case, one undated and untitled.
 */
public class GroupsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		SQLLibraryTest.setUp();
		SQLLibraryTest.library.setLabel("Photos");
	}

	/**
	 * Each group's name with the number of media its query selects.
	 */
	private String groups(AbstractGalleryGroup group) {
		final Map<String, Integer> groups = new LinkedHashMap<String, Integer>();
		group.createGroups(SQLLibraryTest.library, null, (List<String> names, List<IQuery> queries) -> {
			for (int i = 0; i < names.size(); i++)
				groups.put(names.get(i), SQLLibraryTest.library.countMedia(queries.get(i), null));
		});
		return groups.toString();
	}

	@Test
	public void eachGroupingGroupsTheMedia() throws Exception {
		assertEquals("{Photos=4}", groups(new NoGroup()));
		assertEquals("{2008-3=1, 2009-5=1, 2009-6=1, Undated=1}", groups(new DateGroup()));
		assertEquals("{Birthday=1, Holidays=1, holidays=1, Untitled=1}", groups(new HeadlineGroup()));
		String events = "{2008-3 Holidays=1, 2009-5 holidays=1, 2009-6 Birthday=1, Undated untitled=1}";
		assertEquals(events, groups(new EventByMonthGroup()));
		assertEquals("{2008-3-3 Holidays=1, 2009-5-1 holidays=1, 2009-6-9 Birthday=1, Undated untitled=1}",
				groups(new EventByDayGroup()));
		// this one labels with MessageService's words
		assertEquals(events.replace("untitled", "Untitled"), groups(new EventByMonthGroup2()));

		// one event on two days of a month
		SQLLibraryTest.media("e.jpg", new GregorianCalendar(2009, Calendar.MAY, 20).getTime(), "holidays", null);
		assertEquals("{2008-3 Holidays=1, 2009-5 holidays=2, 2009-6 Birthday=1, Undated untitled=1}",
				groups(new EventByMonthGroup()));
		assertEquals("{2008-3-3 Holidays=1, 2009-5-1 holidays=1, 2009-5-20 holidays=1, 2009-6-9 Birthday=1, Undated untitled=1}",
				groups(new EventByDayGroup()));
	}
}
