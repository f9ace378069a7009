/*
 * Tests the import wizard bean with a mock portlet request placed on a fresh site, and with
 * HostFaces as the faces context so that the messages the wizard adds can be read back. Each setUp
 * makes a new site calendar and points the wizard's target at it. The save tests serve a JSON feed
 * with FeedServer, set it as the source URL and call save, then check the stored bookings or the
 * last faces message. The feeds use two layouts: lowercase keys with ISO-8601 offsets, and
 * uppercase keys with compact local times.
 */
package ch.weltatra.portlet.importer.wizard;

import static org.junit.Assert.assertEquals;

import ch.weltatra.portlet.importer.FeedServer;

import com.liferay.calendar.model.Calendar;

import host.HostFaces;
import host.HostPortal;
import host.Start;

import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.component.wizard.Wizard;
import org.primefaces.event.FlowEvent;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class ImportWizardTest {

    @Before
    public void setUp() throws Exception {
        calendar = HostPortal.addSiteCalendar("Wizard");
        portletRequest = HostPortal.onSite(
                new MockPortletRequest(), calendar.getGroupId());
        // HostFaces makes itself the current faces context, so it must exist before any wizard
        // call; the messages the wizard adds are collected here for assertMessage.
        hostFaces = new HostFaces(portletRequest);
        importWizard.getConfig().setTargetCalendar(
                String.valueOf(calendar.getCalendarId()));
    }

    @Test
    public void testGetSources() throws Exception {
        // A preference whose key is Lectures and whose value is a URL comes back as one source,
        // with the key as name and the value as url.
        portletRequest.getPreferences().setValue("Lectures", "http://a/b");

        assertEquals("[{name=Lectures, url=http://a/b}]",
                importWizard.getConfig().getSources().toString());
    }

    @Test
    public void testGetTargets() throws Exception {
        ConfigBean config = importWizard.getConfig();

        assertEquals("[{calendarId=" + calendar.getCalendarId()
                + ", name=Wizard}]", config.getTargets().toString());
        assertEquals("Wizard", config.getTargetCalendarName());

        // The new site has no calendar resource yet, yet it must still give a target named after
        // it. The second getTargets call must return the same list rather than add another entry.
        HostPortal.onSite(portletRequest, HostPortal.addSite("New"));

        List<Map<String, String>> targets = config.getTargets();

        assertEquals("New", targets.get(0).get("name"));
        assertEquals(targets, config.getTargets());
    }

    @Test
    public void testOnFlowProcess() {
        Wizard wizard = new Wizard();

        assertEquals("target", importWizard.onFlowProcess(
                new FlowEvent(wizard, "source", "target")));

        importWizard.setSkip(true);

        // With skip set, the step after source becomes confirm instead of target.
        assertEquals("confirm", importWizard.onFlowProcess(
                new FlowEvent(wizard, "source", "target")));
        // No setSkip(false) comes between these calls, so the flow returning to target shows that
        // skip lasts for one step only.
        assertEquals("target", importWizard.onFlowProcess(
                new FlowEvent(wizard, "source", "target")));
    }

    @Test
    public void testSaveFU() throws Exception {
        save("/fu-berlin/events.json", "[{\"uid\":\"1\",\"summary\":\"Talk\","
                + "\"dtstart\":\"2027-01-05T10:00:00+01:00\","
                + "\"dtend\":\"2027-01-05T11:30:00+01:00\"},"
                + "{\"uid\":\"2\",\"summary\":\"Open day\","
                + "\"dtstart\":\"2027-01-07T09:00:00+01:00\"}]");

        // The +01:00 times are stored as instants and printed in GMT, the default zone HostPortal
        // sets, so 10:00+01:00 prints as 09:00. Open day has no dtend and ends 30 minutes after
        // its start, 08:00 to 08:30.
        assertEquals("[[Talk] | 2027-01-05 09:00 - 2027-01-05 10:30 | null"
                + " | [null], [Open day] | 2027-01-07 08:00 - 2027-01-07 "
                + "08:30 | null | [null]]",
                Start.getBookings(calendar).toString());
    }

    @Test
    public void testSaveHUTwice() throws Exception {
        String url = save("/hu/events.json", "[{\"UID\":\"1\","
                + "\"SUMMARY\":\"Lecture\",\"LOCATION\":\"Hall\","
                + "\"DTSTART\":\"20270105T100000\","
                + "\"DTEND\":\"20270105T120000\"}]");

        importWizard.getConfig().setSourceURL(url);
        // Saving the same feed a second time adds no second booking: the message reports 0 of 1
        // imported and 1 ignored.
        importWizard.save(null);

        assertEquals("[[Lecture] | 2027-01-05 10:00 - 2027-01-05 12:00 | "
                + "Hall | [null]]", Start.getBookings(calendar).toString());
        assertMessage(FacesMessage.SEVERITY_INFO, "Successfully imported 0 "
                + "of 1 events from " + url + " to Wizard; 1 were already "
                + "imported and ignored.");
    }

    @Test
    public void testSaveEmptyFeed() throws Exception {
        // An empty JSON array gives a warning naming the URL, not an error.
        String url = save("/empty.json", "[]");

        assertMessage(FacesMessage.SEVERITY_WARN,
                "Nothing found to import at " + url + ".");
    }

    /**
     * A DTSTART that doesn't parse makes save throw the ParseException instead of reporting it as
     * a faces message.
     */
    @Test(expected = java.text.ParseException.class)
    public void testSaveBadDate() throws Exception {
        save("/bad.json", "[{\"UID\":\"1\",\"DTSTART\":\"soon\","
                + "\"DTEND\":\"20270105T120000\"}]");
    }

    @Test
    public void testSaveUnknownHost() throws Exception {
        // The reserved .invalid domain never resolves, so the fetch fails, and save reports that
        // as an error message instead of throwing.
        importWizard.getConfig().setSourceURL("http://feed.invalid/e.json");
        importWizard.save(null);

        assertMessage(FacesMessage.SEVERITY_ERROR, "A network error occurred.");
    }

    /**
     * Only the most recent message is checked; an empty list makes get(-1) throw.
     */
    private void assertMessage(FacesMessage.Severity severity, String text) {
        List<FacesMessage> messages = hostFaces.getMessageList();
        FacesMessage message = messages.get(messages.size() - 1);

        assertEquals(severity, message.getSeverity());
        assertEquals(text, message.getSummary());
    }

    /**
     * Serves the feed, saves it into the target calendar set in setUp, and returns the URL for the
     * message checks.
     */
    private String save(String path, String json) throws Exception {
        String url = FeedServer.serve(path, json);

        importWizard.getConfig().setSourceURL(url);
        importWizard.save(null);

        return url;
    }

    private Calendar calendar;
    private HostFaces hostFaces;
    /**
     * JUnit makes a new test instance for each method, so every test starts with a fresh wizard
     * and config.
     */
    private final ImportWizard importWizard = new ImportWizard();
    private MockPortletRequest portletRequest;

}
