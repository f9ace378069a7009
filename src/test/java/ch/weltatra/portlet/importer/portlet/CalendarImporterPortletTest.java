package ch.weltatra.portlet.importer.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.weltatra.portlet.importer.FeedServer;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;

import host.HostPortal;
import host.Start;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class CalendarImporterPortletTest {

	@Before
	public void setUp() throws Exception {
		_calendar = HostPortal.addSiteCalendar("Portlet");

		_portlet.init(new MockPortletConfig());
	}

	@Test
	public void testImportEvents() throws Exception {
		String url = FeedServer.serve(
			"/portlet/events.json",
			"[{\"UID\":\"1\",\"SUMMARY\":\"Lecture\"," +
				"\"DTSTART\":\"20270105T100000\"," +
					"\"DTEND\":\"20270105T120000\"}," +
			"{\"UID\":\"2\",\"SUMMARY\":\"Seminar\"," +
				"\"DTSTART\":\"20270106T140000\"," +
					"\"DTEND\":\"20270106T153000\"}]");

		Start.importEvents(_portlet, _calendar, url);

		List<CalendarBooking> calendarBookings = _getCalendarBookings();

		assertEquals(2, calendarBookings.size());
		assertEquals(
			"[Lecture]",
			calendarBookings.get(0).getTitleMap().values().toString());
		assertEquals(
			_format.parse("2027-01-05 10:00").getTime(),
			calendarBookings.get(0).getStartTime());
		assertEquals(
			_format.parse("2027-01-05 12:00").getTime(),
			calendarBookings.get(0).getEndTime());
		assertEquals(
			"[Seminar]",
			calendarBookings.get(1).getTitleMap().values().toString());
		assertEquals(
			_format.parse("2027-01-06 15:30").getTime(),
			calendarBookings.get(1).getEndTime());
	}

	@Test
	public void testImportEventsRefusesFileURL() throws Exception {
		try {
			Start.importEvents(_portlet, _calendar, "file:///etc/hostname");

			fail();
		}
		catch (Exception e) {
			assertTrue(
				e.getMessage(),
				e.getMessage().contains("Unsupported protocol: file"));
		}

		assertTrue(_getCalendarBookings().isEmpty());
	}

	private List<CalendarBooking> _getCalendarBookings() throws Exception {
		return CalendarBookingLocalServiceUtil.getCalendarBookings(
			_calendar.getCalendarId());
	}

	private Calendar _calendar;
	private final SimpleDateFormat _format = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm");
	private final CalendarImporterPortlet _portlet =
		new CalendarImporterPortlet();

}
