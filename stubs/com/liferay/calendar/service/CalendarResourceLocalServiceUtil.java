// Stand-in for the Calendar portlet's CalendarResourceLocalServiceUtil, which no registry serves: keeps the resources in memory.
package com.liferay.calendar.service;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.service.ServiceContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CalendarResourceLocalServiceUtil {

	/**
	 * Adds the resource and, as the host does, its default calendar.
	 */
	public static CalendarResource addCalendarResource(
			long userId, long groupId, long classNameId, long classPK,
			String classUuid, String code, Map<Locale, String> nameMap,
			Map<Locale, String> descriptionMap, boolean active,
			ServiceContext serviceContext)
		throws PortalException, SystemException {

		// Unlike the Calendar portlet's service, this stub drops userId, classUuid, code,
		// descriptionMap, active and serviceContext.
		CalendarResource calendarResource = new CalendarResource(
			_counter.incrementAndGet(), classNameId, classPK);

		_calendarResources.add(calendarResource);

		long calendarId = _counter.incrementAndGet();

		CalendarLocalServiceUtil._calendars.put(
			calendarId,
			new Calendar(
				calendarId, groupId, calendarResource.getCalendarResourceId(),
				nameMap));

		return calendarResource;
	}

	public static CalendarResource fetchCalendarResource(
			long classNameId, long classPK)
		throws SystemException {

		for (CalendarResource calendarResource : _calendarResources) {
			if ((calendarResource.getClassNameId() == classNameId) &&
				(calendarResource.getClassPK() == classPK)) {

				return calendarResource;
			}
		}

		return null;
	}

	private static final List<CalendarResource> _calendarResources =
		new CopyOnWriteArrayList<CalendarResource>();
	private static final AtomicLong _counter = new AtomicLong();

}
