package ch.weltatra.portlet.importer.util;

import com.liferay.calendar.CalendarBookingDurationException;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.Time;
import com.liferay.portal.service.ServiceContext;
import com.liferay.portal.service.ServiceContextFactory;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.expando.service.ExpandoValueLocalServiceUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletRequest;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ImportUtil {

	private static final Log _log = LogFactoryUtil.getLog(ImportUtil.class.getName());

	private static URL _getRemoteURL(String spec) throws MalformedURLException {
		URL url = new URL(spec);
		String protocol = url.getProtocol();
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new MalformedURLException("Unsupported protocol: " + protocol);
		}
		return url;
	}
	
	/**
	 * Returns a map containing the number of json events in field "numEvents",
	 * the imported events in field "numImports" and the already imported,
	 * ignored events in field "numIgnoredEvents".
	 * 
	 * @param calendarId the calendar the events are added to
	 * @param portletRequest the current request
	 * @param resourceURL the url of the json events
	 * @return the import statistics
	 * @throws PortalException
	 * @throws SystemException
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParseException
	 */
	public static Map<String, Integer> importEvents(long calendarId, 
			PortletRequest portletRequest, String resourceURL) 
			throws PortalException, SystemException, MalformedURLException, 
			IOException, ParseException, java.text.ParseException {

		Map<String, Integer> importStats = new HashMap<String,Integer>();
		
		String json = IOUtils.toString(_getRemoteURL(resourceURL));
		
		// Number of events found in json
		int numEvents = 0;
		// Number of events in json imported as calendar events
		int numImports = 0;
		
		int numIgnoredEvents = 0;

		try {

			JSONParser parser = new JSONParser();
			JSONArray events = (JSONArray) parser.parse(json);
			numEvents = events.size();

			// TODO: 
			// * Filter events older than the last import and ignore them
			// * For a simple url check for eid and add it as resourceId,
			// if it does not yet exist

			ServiceContext serviceContext = ServiceContextFactory.getInstance(
					CalendarBooking.class.getName(), portletRequest);

			ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest
					.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
			long userId = themeDisplay.getUserId();
			long companyId = themeDisplay.getCompanyId();

			// Parse the JSONArray events
			for (int i = 0; i < events.size(); i++) {
				
				JSONObject event = (JSONObject) events.get(i);
				CalendarBooking newBooking = null;
				String uid = null;
				String eventURL = null;
				// Events can be imported from several sources
				boolean isJSONFromFU = false;
				
				if (resourceURL.indexOf("fu-berlin") > 0) {
					// TODO: Find a better solution for the decision, how to parse the json
					// than checking the domain-name of the source
					isJSONFromFU = true;
				}
				
				if (isJSONFromFU) {
					newBooking =  parseJSONFromFU(event); 
					uid = (String) event.get("uid");
					eventURL = (String) event.get("url");
				} else {
					newBooking = parseJSONFromHU(event);
					uid = (String) event.get("UID");
					eventURL = (String) event.get("URL");
				}
				
				// Use this "resourceUid" as the key in an expando
				// to check for already imported booking and to store 
				// some import meta-data.
				// TODO: check for collisions...
				URL url = new URL(resourceURL);
				String resourceUid =  url.getAuthority() + url.getPath() 
						+ "/" + uid + "/" + themeDisplay.getScopeGroupId();
				
				// Check the expandovalues for matching resourceUid
				String className = CalendarBooking.class.getName();
				String tableName = "CUSTOM_FIELDS";
				
				int numResourceIds = ExpandoValueLocalServiceUtil.getColumnValuesCount(
						companyId, className, 
						tableName, "resourceUid", resourceUid);
				
				if (numResourceIds == 0) {
					  
					try {
	
						long[] childCalendarIds = new long[0];
						// TODO: Check if we can add a parent to the CalendarBooking just in 
						// order to exclude these events from searches in the calendar...
						long parentCalendarBookingId = 0;
										
						long firstReminder = 0;
						String firstReminderType = null;
						long secondReminder = 0;
						String secondReminderType = null;
						
						CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.addCalendarBooking(
								userId, 
								calendarId, 
								childCalendarIds, 
								parentCalendarBookingId, 
								newBooking.getTitleMap(), 
								newBooking.getDescriptionMap(), 
								newBooking.getLocation(), 
								newBooking.getStartTime(), 
								newBooking.getEndTime(), 
								newBooking.getAllDay(), 
								newBooking.getRecurrence(), 
								firstReminder, 
								firstReminderType, 
								secondReminder, 
								secondReminderType, 
								serviceContext);
						
						// TODO: Check if we can find a better solution to 
						// store our import metadata
						long calendarBookingId = calendarBooking.getCalendarBookingId();
						Date now = new Date();
						ExpandoValueLocalServiceUtil.addValue(companyId, className, tableName, "eventURL", 
								calendarBookingId, eventURL);	
						ExpandoValueLocalServiceUtil.addValue(companyId, className, tableName, "resourceUid", 
								calendarBookingId, resourceUid);	
						ExpandoValueLocalServiceUtil.addValue(companyId, className, tableName, "lastImport", 
								calendarBookingId, now);
						numImports++;
						
					} catch (CalendarBookingDurationException cbde) {
						_log.error(cbde);
					} catch (PortalException pe) {
						_log.error(pe);
						throw new PortalException(pe);
					}
				} else {
					numIgnoredEvents++;
				}
			}

		} catch (Exception e) {
			_log.error(e);
			throw e;
		}
		
		importStats.put("numEvents", numEvents);
		importStats.put("numImports", numImports);
		importStats.put("numIgnoredEvents", numIgnoredEvents);

		return importStats;

	}
	
	private static CalendarBooking parseJSONFromFU(JSONObject event) 
			throws java.text.ParseException, SystemException {
		
		CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.createCalendarBooking(0);
		
	    boolean allDay = false;
		Map<Locale, String> titleMap = new HashMap<Locale, String>();
		Map<Locale, String> descriptionMap = new HashMap<Locale, String>();
		String location = null;
		long startTime = 0;
		long endTime = 0;
		Locale defaultLocale = Locale.US;
		
		try {
			defaultLocale = PortalUtil.getSiteDefaultLocale(0);
		} catch (PortalException pe) {
			_log.error(pe);
		}
		
		titleMap.put(defaultLocale, (String) event.get("summary"));
		
		descriptionMap.put(defaultLocale,(String) event.get("description"));
		
		location = (String) event.get("location");
		
		SimpleDateFormat in = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ssXXX");
		  
		String startTimeStr = (String) event.get("dtstart");
		if (startTimeStr != null) {
			startTimeStr = startTimeStr.replace("T", " ");
			startTime = in.parse(startTimeStr).getTime();
		}
		
		String endTimeStr = (String) event.get("dtend");    
		if (endTimeStr != null) {
			endTimeStr = endTimeStr.replace("T", " ");
			endTime = in.parse(endTimeStr).getTime();
			
		} else {
			// Set 30 minutes from start-date, if we do not have an end-date
			endTime = startTime + 30 * Time.MINUTE;
		}
		
		Date now = new Date();	
		
		calendarBooking.setAllDay(allDay);
		calendarBooking.setCreateDate(now);
		calendarBooking.setDescriptionMap(descriptionMap);
		calendarBooking.setEndTime(endTime);
		calendarBooking.setLocation(location);
		calendarBooking.setModifiedDate(now);
		calendarBooking.setStartTime(startTime);
		calendarBooking.setTitleMap(titleMap);
		
		return calendarBooking;
		
	}
	
	private static CalendarBooking parseJSONFromHU(JSONObject event)
			throws java.text.ParseException, SystemException {
		
		CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.createCalendarBooking(0);
		
	    boolean allDay = false;
		Map<Locale, String> titleMap = new HashMap<Locale, String>();
		Map<Locale, String> descriptionMap = new HashMap<Locale, String>();
		String location = null;
		long startTime = 0;
		long endTime = 0;
		Locale defaultLocale = Locale.US;
		
		try {
			defaultLocale = PortalUtil.getSiteDefaultLocale(0);
		} catch (PortalException pe) {
			_log.error(pe);
		}
		
		titleMap.put(defaultLocale, (String) event.get("SUMMARY"));
		
		descriptionMap.put(defaultLocale,(String) event.get("DESCRIPTION"));
		
		location = (String) event.get("LOCATION");
		
		SimpleDateFormat in = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		  
		String startTimeStr = (String) event.get("DTSTART");
		startTimeStr = startTimeStr.replace("T", "");
		
		String endTimeStr = (String) event.get("DTEND");    
		endTimeStr = endTimeStr.replace("T", "");
		
		startTime = in.parse(startTimeStr).getTime();
		endTime = in.parse(endTimeStr).getTime();
		
		Date now = new Date();	
		
		calendarBooking.setAllDay(allDay);
		calendarBooking.setCreateDate(now);
		calendarBooking.setDescriptionMap(descriptionMap);
		calendarBooking.setEndTime(endTime);
		calendarBooking.setLocation(location);
		calendarBooking.setModifiedDate(now);
		calendarBooking.setStartTime(startTime);
		calendarBooking.setTitleMap(titleMap);
		
		return calendarBooking;
		
	}
	

}
