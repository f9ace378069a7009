// Stand-in for the Calendar portlet's CalendarBooking model, which no registry serves.
package com.liferay.calendar.model;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A plain class keyed by the booking ID alone, where Liferay's CalendarBooking is a model
 * interface.
 */
public class CalendarBooking {

	public CalendarBooking(long calendarBookingId) {
		_calendarBookingId = calendarBookingId;
	}

	public boolean getAllDay() {
		return _allDay;
	}

	public long getCalendarBookingId() {
		return _calendarBookingId;
	}

	public long getCalendarId() {
		return _calendarId;
	}

	public Map<Locale, String> getDescriptionMap() {
		return _descriptionMap;
	}

	public long getEndTime() {
		return _endTime;
	}

	public String getLocation() {
		return _location;
	}

	public String getRecurrence() {
		return _recurrence;
	}

	public long getStartTime() {
		return _startTime;
	}

	public Map<Locale, String> getTitleMap() {
		return _titleMap;
	}

	public void setAllDay(boolean allDay) {
		_allDay = allDay;
	}

	public void setCalendarId(long calendarId) {
		_calendarId = calendarId;
	}

	/**
	 * The create and modified dates are stored, but, unlike Liferay's model, no getter reads them
	 * back.
	 */
	public void setCreateDate(Date createDate) {
		_createDate = createDate;
	}

	public void setDescriptionMap(Map<Locale, String> descriptionMap) {
		_descriptionMap = descriptionMap;
	}

	public void setEndTime(long endTime) {
		_endTime = endTime;
	}

	public void setLocation(String location) {
		_location = location;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	public void setRecurrence(String recurrence) {
		_recurrence = recurrence;
	}

	public void setStartTime(long startTime) {
		_startTime = startTime;
	}

	public void setTitleMap(Map<Locale, String> titleMap) {
		_titleMap = titleMap;
	}

	private boolean _allDay;
	private long _calendarBookingId;
	private long _calendarId;
	private Date _createDate;
	private Map<Locale, String> _descriptionMap;
	private long _endTime;
	private String _location;
	private Date _modifiedDate;
	private String _recurrence;
	private long _startTime;
	private Map<Locale, String> _titleMap;

}
