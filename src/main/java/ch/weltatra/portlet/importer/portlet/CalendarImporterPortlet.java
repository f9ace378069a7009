/*
 * Handles a portlet action that downloads a JSON array of events from the request's eventsURL and
 * adds one calendar booking per event to the calendar given by calendarId, owned by the current
 * user. Each event's SUMMARY and DESCRIPTION become US-locale title and description, and DTSTART
 * and DTEND are parsed into epoch milliseconds. Location, recurrence and reminders are left unset.
 * The first failing event stops the loop, so later events are not imported.
 */
package ch.weltatra.portlet.importer.portlet;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.service.ServiceContext;
import com.liferay.portal.service.ServiceContextFactory;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.util.bridges.mvc.MVCPortlet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CalendarImporterPortlet extends MVCPortlet {
	
	private static final Log _log = LogFactoryUtil.getLog(CalendarImporterPortlet.class.getName());

	/**
	 * Only http and https are accepted, so a spec such as a file URL fails here before anything is
	 * read.
	 */
	private static URL _getRemoteURL(String spec) throws MalformedURLException {
		URL url = new URL(spec);
		String protocol = url.getProtocol();
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new MalformedURLException("Unsupported protocol: " + protocol);
		}
		return url;
	}

	public void importEvents(ActionRequest actionRequest, ActionResponse actionResponse) 
			throws PortalException, SystemException, MalformedURLException, IOException, ParseException, java.text.ParseException {
		_log.info("Executing importEvents().");
		
		String eventsURL = ParamUtil.getString(actionRequest, "eventsURL");
		long calendarId = ParamUtil.getLong(actionRequest, "calendarId");
		
		_log.debug("eventsURL = " + eventsURL);
		_log.debug("calendarId = " + calendarId);
		
		// The whole response body is read into memory before parsing.
		String json = IOUtils.toString(_getRemoteURL(eventsURL));
		_log.debug("json = " + json);

		JSONParser parser = new JSONParser();
		// If the top-level JSON value is an object rather than an array, this cast throws
		// ClassCastException.
		JSONArray events = (JSONArray) parser.parse(json);
		_log.debug("events.size() = " + events.size());

		ServiceContext serviceContext = ServiceContextFactory.getInstance(
				CalendarBooking.class.getName(), actionRequest);
		
		// The portal stores the ThemeDisplay under this attribute, and its user becomes the owner
		// of every booking created below.
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		long userId = themeDisplay.getUserId();
		
		// Both formats use the JVM default time zone, so "20140305T143000" becomes
		// "20140305143000" and is read as 5 March 2014 14:30:00 local time.
		SimpleDateFormat in = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		
		// Used only to format dates for trace logging.
		DateFormat out = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

		// Use the JSONObject class to parse the events

		for (int i = 0; i < events.size(); i++) {
			String[] topoiFields = {"UID","SUMMARY","DTSTART","DTEND","TYPE","LAST_MODIFIED","DESCRIPTION","URL","LOCATION"};
			JSONObject event = (JSONObject) events.get(i);
			String summary = (String) event.get("SUMMARY");
			_log.trace("event.SUMMARY = " + summary);
			
			// The child calendar array is empty and the parent booking id is zero, so no extra
			// calendars are passed for the booking.
			long[] childCalendarIds = new long[0];
			
			long parentCalendarBookingId = 0;
			Map<Locale, String> titleMap = new HashMap<Locale, String>();
			Map<Locale, String> descriptionMap = new HashMap<Locale, String>();
			String location = null;
			long startTime = 0;
			long endTime = 0;
			boolean allDay = false;
			String recurrence = null;
			
			long firstReminder = 0;
			String firstReminderType = null;
			long secondReminder = 0;
			String secondReminderType = null;
			
			// A missing SUMMARY puts a null title into the map.
			titleMap.put(Locale.US, (String) event.get("SUMMARY"));
			
			descriptionMap.put(Locale.US, (String) event.get("DESCRIPTION"));
			  
			// A missing DTSTART or DTEND gives null here, and the replace call then throws
			// NullPointerException, ending the import.
			String startTimeStr = (String) event.get("DTSTART");
			startTimeStr = startTimeStr.replace("T", "");
			_log.trace("startTimeStr = " + startTimeStr);
			String endTimeStr = (String) event.get("DTEND");    
			endTimeStr = endTimeStr.replace("T", "");
			_log.trace("endTimeStr = " + endTimeStr);
			
			// Parsing only removes the "T"; any other characters must still match yyyyMMddHHmmss,
			// or a ParseException ends the import.
			startTime = in.parse(startTimeStr).getTime();
			_log.trace("startTime = " + startTime);
			_log.trace("startDate = " + out.format(new Date(startTime)));
			endTime = in.parse(endTimeStr).getTime();
			_log.trace("endTime = " + endTime); 
			_log.trace("endDate = " + out.format(new Date(endTime)));
			
			try {
				CalendarBookingLocalServiceUtil.addCalendarBooking(userId, 
						calendarId, 
						childCalendarIds, 
						parentCalendarBookingId, 
						titleMap, 
						descriptionMap,
						location, 
						startTime, 
						endTime, 
						allDay, 
						recurrence, 
						firstReminder, 
						firstReminderType, 
						secondReminder, 
						secondReminderType, 
						serviceContext);
			} catch (PortalException pe) {
				_log.error(pe);
				// Rethrowing wraps the error, so the remaining events in the array are never
				// processed.
				throw new PortalException(pe);
			}

		}

	}

}
