// Stand-in for the Calendar portlet's CalendarResource model, which no registry serves.
package com.liferay.calendar.model;

/**
 * A plain class holding three IDs; Liferay's CalendarResource is a model interface.
 */
public class CalendarResource {

	public CalendarResource(
		long calendarResourceId, long classNameId, long classPK) {

		_calendarResourceId = calendarResourceId;
		_classNameId = classNameId;
		_classPK = classPK;
	}

	public long getCalendarResourceId() {
		return _calendarResourceId;
	}

	public long getClassNameId() {
		return _classNameId;
	}

	public long getClassPK() {
		return _classPK;
	}

	private long _calendarResourceId;
	private long _classNameId;
	private long _classPK;

}
