// Stand-in for the Calendar portlet's CalendarServiceUtil, which no registry serves.
package com.liferay.calendar.service;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;

import java.util.ArrayList;
import java.util.List;

public class CalendarServiceUtil {

	/**
	 * Unlike the portal's service, this stub filters the calendars by no view permission.
	 */
	public static List<Calendar> getCalendarResourceCalendars(
			long groupId, long calendarResourceId)
		throws PortalException, SystemException {

		List<Calendar> calendars = new ArrayList<Calendar>();

		for (Calendar calendar :
				CalendarLocalServiceUtil._calendars.values()) {

			if ((calendar.getGroupId() == groupId) &&
				(calendar.getCalendarResourceId() == calendarResourceId)) {

				calendars.add(calendar);
			}
		}

		return calendars;
	}

}
