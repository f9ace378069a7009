// Stand-in for the Calendar portlet's CalendarBookingDurationException, which no registry serves.
package com.liferay.calendar;

import com.liferay.portal.kernel.exception.PortalException;

public class CalendarBookingDurationException extends PortalException {
}
