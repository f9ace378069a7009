// Stand-in for the Calendar portlet's CalendarLocalServiceUtil, which no registry serves: keeps the calendars in memory.
package com.liferay.calendar.service;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class CalendarLocalServiceUtil {

	public static Calendar getCalendar(long calendarId)
		throws PortalException, SystemException {

		Calendar calendar = _calendars.get(calendarId);

		if (calendar == null) {
			throw new PortalException(
				"No Calendar exists with the primary key " + calendarId);
		}

		return calendar;
	}

	static final Map<Long, Calendar> _calendars =
		new ConcurrentSkipListMap<Long, Calendar>();

}
