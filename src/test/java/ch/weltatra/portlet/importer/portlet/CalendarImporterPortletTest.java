/*
 * Tests the import portlet's action through Start.importEvents, using feeds that FeedServer serves
 * locally, and checks the bookings that land in a fresh site calendar. One test imports two events
 * and reads them back. The other expects each bad URL to raise an error naming its cause and to
 * leave the calendar empty.
 */
package ch.weltatra.portlet.importer.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.weltatra.portlet.importer.FeedServer;

import com.liferay.calendar.model.Calendar;

import host.HostPortal;
import host.Start;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class CalendarImporterPortletTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets its own site and calendar, so bookings that other tests left in the
		// shared in-memory store don't show up in getBookings here.
		_calendar = HostPortal.addSiteCalendar("Portlet");

		_portlet.init(new MockPortletConfig());
	}

	@Test
	public void testImportEvents() throws Exception {
		String url = FeedServer.serve(
			"/portlet/events.json",
			"[{\"SUMMARY\":\"Lecture\",\"DESCRIPTION\":\"First\"," +
				"\"DTSTART\":\"20270105T100000\"," +
					"\"DTEND\":\"20270105T120000\"}," +
			"{\"SUMMARY\":\"Seminar\",\"DTSTART\":\"20270106T140000\"," +
				"\"DTEND\":\"20270106T153000\"}]");

		Start.importEvents(_portlet, _calendar, url);

		// The second event has no DESCRIPTION, so its description map prints as [null]. Neither
		// event has a location, so that field prints as null.
		assertEquals(
			"[[Lecture] | 2027-01-05 10:00 - 2027-01-05 12:00 | null | " +
				"[First], [Seminar] | 2027-01-06 14:00 - 2027-01-06 15:30 " +
					"| null | [null]]",
			Start.getBookings(_calendar).toString());
	}

	@Test
	public void testImportEventsErrors() throws Exception {
		String url = FeedServer.serve(
			"/portlet/backwards.json",
			"[{\"SUMMARY\":\"Backwards\",\"DTSTART\":\"20270105T100000\"," +
				"\"DTEND\":\"20270105T090000\"}]");

		// The first URL fails on its protocol before anything is fetched. The second is fetched,
		// but its end lies an hour before its start, which the booking service rejects.
		String[][] errors = {
			{"file:///etc/hostname", "Unsupported protocol: file"},
			{url, "CalendarBookingDurationException"}
		};

		for (String[] error : errors) {
			try {
				Start.importEvents(_portlet, _calendar, error[0]);

				fail();
			}
			catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(error[1]));
			}
		}

		// Neither failure may leave a booking behind.
		assertTrue(Start.getBookings(_calendar).isEmpty());
	}

	private Calendar _calendar;
	private final CalendarImporterPortlet _portlet =
		new CalendarImporterPortlet();

}
