// Stand-in for the Calendar portlet's Calendar model, which no registry serves.
package com.liferay.calendar.model;

import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.Locale;
import java.util.Map;

/**
 * A plain class filled only by its constructor, where Liferay's Calendar is a model interface.
 */
public class Calendar {

	public Calendar(
		long calendarId, long groupId, long calendarResourceId,
		Map<Locale, String> nameMap) {

		_calendarId = calendarId;
		_groupId = groupId;
		_calendarResourceId = calendarResourceId;
		_nameMap = nameMap;
	}

	public long getCalendarId() {
		return _calendarId;
	}

	public long getCalendarResourceId() {
		return _calendarResourceId;
	}

	public long getGroupId() {
		return _groupId;
	}

	public String getName(Locale locale) {
		String name = _nameMap.get(locale);

		if (name == null) {
			name = _nameMap.get(LocaleUtil.getDefault());
		}

		return name;
	}

	private long _calendarId;
	private long _calendarResourceId;
	private long _groupId;
	private Map<Locale, String> _nameMap;

}
