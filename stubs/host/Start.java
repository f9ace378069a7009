// The start: one short example that does the portal's part and no more. It
// sets up the stand-in with one site, its calendar resource and one calendar,
// sends the import portlet's form for each events URL on the command line (or
// with --wizard steps through the import wizard as its view does), and prints
// the calendar's bookings.
package host;

import ch.weltatra.portlet.importer.portlet.CalendarImporterPortlet;
import ch.weltatra.portlet.importer.wizard.ConfigBean;
import ch.weltatra.portlet.importer.wizard.ImportWizard;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.portlet.PortletException;

import org.primefaces.component.wizard.Wizard;
import org.primefaces.event.FlowEvent;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class Start {

	public static void main(String[] args) throws Exception {
		Calendar calendar = HostPortal.addSiteCalendar("Weltatra");

		if ((args.length > 0) && args[0].equals("--wizard")) {
			wizard(calendar, Arrays.copyOfRange(args, 1, args.length));
		}
		else {
			CalendarImporterPortlet portlet = new CalendarImporterPortlet();

			portlet.init(new MockPortletConfig());

			for (String eventsURL : args) {
				try {
					importEvents(portlet, calendar, eventsURL);
				}
				catch (Exception e) {
					System.out.println("Error: " + e.getMessage());
				}
			}
		}

		for (String booking : getBookings(calendar)) {
			System.out.println(booking);
		}
	}

	/**
	 * Returns the calendar's bookings: title | start - end | location |
	 * description.
	 */
	public static List<String> getBookings(Calendar calendar)
		throws Exception {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<String> bookings = new ArrayList<String>();

		for (CalendarBooking calendarBooking :
				CalendarBookingLocalServiceUtil.getCalendarBookings(
					calendar.getCalendarId())) {

			bookings.add(
				calendarBooking.getTitleMap().values() + " | " +
					format.format(calendarBooking.getStartTime()) + " - " +
						format.format(calendarBooking.getEndTime()) + " | " +
							calendarBooking.getLocation() + " | " +
								calendarBooking.getDescriptionMap().values());
		}

		return bookings;
	}

	/**
	 * Sends the portlet's form, as the portal does, and throws the error that
	 * the portal would show.
	 */
	public static void importEvents(
			CalendarImporterPortlet portlet, Calendar calendar,
			String eventsURL)
		throws Exception {

		MockActionRequest actionRequest = HostPortal.onSite(
			new MockActionRequest("importEvents"), calendar.getGroupId());

		actionRequest.getPortletSession(true);
		actionRequest.setParameter("eventsURL", eventsURL);
		actionRequest.setParameter(
			"calendarId", String.valueOf(calendar.getCalendarId()));

		portlet.processAction(actionRequest, new MockActionResponse());

		// The portal would render these session errors after the action; this loop instead throws
		// the first one found, wrapped in a PortletException, so callers see the failure as an
		// exception.
		for (String key : SessionErrors.keySet(actionRequest)) {
			throw new PortletException(
				(Throwable)SessionErrors.get(actionRequest, key));
		}
	}

	private static void wizard(Calendar calendar, String[] sourceURLs)
		throws Exception {

		MockPortletRequest portletRequest = HostPortal.onSite(
			new MockPortletRequest(), calendar.getGroupId());

		for (int i = 0; i < sourceURLs.length; i++) {
			portletRequest.getPreferences().setValue(
				"source" + (i + 1), sourceURLs[i]);
		}

		HostFaces hostFaces = new HostFaces(portletRequest);
		ImportWizard importWizard = new ImportWizard();
		ConfigBean config = importWizard.getConfig();

		List<Map<String, String>> sources = config.getSources();
		List<Map<String, String>> targets = config.getTargets();

		System.out.println("Sources: " + sources);
		System.out.println("Targets: " + targets);

		config.setSourceURL(sources.get(0).get("url"));
		config.setTargetCalendar(targets.get(0).get("calendarId"));

		String[] steps = {"source", "target", "confirm"};

		for (int i = 0; i < 3; i++) {
			importWizard.setSkip(i == 2);

			System.out.println(
				steps[i % 2] + (importWizard.isSkip() ? ", skip" : "") +
					" -> " +
						importWizard.onFlowProcess(
							new FlowEvent(
								new Wizard(), steps[i % 2],
								steps[i % 2 + 1])));
		}

		System.out.println("Target: " + config.getTargetCalendarName());

		for (String sourceURL : sourceURLs) {
			config.setSourceURL(sourceURL);

			try {
				importWizard.save(null);
			}
			catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
		}

		for (FacesMessage facesMessage : hostFaces.getMessageList()) {
			System.out.println(
				facesMessage.getSeverity() + " " + facesMessage.getSummary());
		}
	}

}
