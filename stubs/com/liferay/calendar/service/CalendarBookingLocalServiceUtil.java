// Stand-in for the Calendar portlet's CalendarBookingLocalServiceUtil, which no registry serves: keeps the bookings in memory.
package com.liferay.calendar.service;

import com.liferay.calendar.CalendarBookingDurationException;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.service.ServiceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CalendarBookingLocalServiceUtil {

	/**
	 * Unlike the Calendar portlet's service, which also books the child calendars, sets dates and
	 * reminders and uses the service context, this stub ignores those arguments. It only checks
	 * the calendar and the duration, then stores the booking in memory.
	 */
	public static CalendarBooking addCalendarBooking(
			long userId, long calendarId, long[] childCalendarIds,
			long parentCalendarBookingId, Map<Locale, String> titleMap,
			Map<Locale, String> descriptionMap, String location,
			long startTime, long endTime, boolean allDay, String recurrence,
			long firstReminder, String firstReminderType, long secondReminder,
			String secondReminderType, ServiceContext serviceContext)
		throws PortalException, SystemException {

		CalendarLocalServiceUtil.getCalendar(calendarId);

		if (endTime < startTime) {
			throw new CalendarBookingDurationException();
		}

		CalendarBooking calendarBooking = createCalendarBooking(
			_counter.incrementAndGet());

		calendarBooking.setCalendarId(calendarId);
		calendarBooking.setTitleMap(titleMap);
		calendarBooking.setDescriptionMap(descriptionMap);
		calendarBooking.setLocation(location);
		calendarBooking.setStartTime(startTime);
		calendarBooking.setEndTime(endTime);
		calendarBooking.setAllDay(allDay);
		calendarBooking.setRecurrence(recurrence);

		_calendarBookings.add(calendarBooking);

		return calendarBooking;
	}

	public static CalendarBooking createCalendarBooking(
		long calendarBookingId) {

		return new CalendarBooking(calendarBookingId);
	}

	public static List<CalendarBooking> getCalendarBookings(long calendarId)
		throws SystemException {

		List<CalendarBooking> calendarBookings =
			new ArrayList<CalendarBooking>();

		for (CalendarBooking calendarBooking : _calendarBookings) {
			if (calendarBooking.getCalendarId() == calendarId) {
				calendarBookings.add(calendarBooking);
			}
		}

		return calendarBookings;
	}

	private static final List<CalendarBooking> _calendarBookings =
		new CopyOnWriteArrayList<CalendarBooking>();
	private static final AtomicLong _counter = new AtomicLong();

}
