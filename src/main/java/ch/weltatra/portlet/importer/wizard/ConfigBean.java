/*
 * Holds the import wizard's chosen source URL and target calendar id as strings, and supplies the
 * option lists the wizard offers for each. Sources come from the current portlet request's
 * preferences. Targets come from the calendars of the current page group's calendar resource. Each
 * list entry is a map with a "name" key plus either "url" or "calendarId". The target is stored as
 * a decimal id string, so getTargetCalendarName parses it back and looks the calendar up, yielding
 * null on any failure.
 */
package ch.weltatra.portlet.importer.wizard;

import ch.weltatra.portlet.importer.util.CalendarResourceUtil;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.theme.ThemeDisplay;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

/**
 * Provides supporting data for the import-wizard.
 *
 */

@ManagedBean(name = "configBean")
public class ConfigBean {

    private String sourceURL;
    /**
     * Calendar id as a decimal string, in the form produced by the "calendarId" entries of
     * getTargets; it is parsed back with Long.parseLong.
     */
    private String targetCalendar;

    /**
     * Return the sourceURL
     * 
     * 
     */
    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    /**
     * Return the targetCalendar
     * 
     * 
     */
    public String getTargetCalendar() {
        return targetCalendar;
    }

    public String getTargetCalendarName() {

        // The locale is taken from the JSF view root, while getTargets uses the portlet request
        // locale, so names are resolved against two different locale sources.
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        String calendarName = null;
        // Every exception is swallowed, so a null or non-numeric targetCalendar
        // (NumberFormatException) or a failed lookup returns null rather than a name.
        try {
            long calendarId = Long.parseLong(targetCalendar);
            Calendar calendar = CalendarLocalServiceUtil.getCalendar(calendarId);
            calendarName = calendar.getName(locale);

        } catch (Exception e) {
            // Fail silently
        }
        return calendarName;
    }

    public void setTargetCalendar(String targetCalendar) {
        this.targetCalendar = targetCalendar;
    }

    /**
     * Retrieve the configured sources from the portlet preferences.
     * 
     * @return A list with each Map holding the name and url of a source.
     */
    public List<Map<String, String>> getSources() {

        FacesContext facesContext = FacesContext.getCurrentInstance();
        PortletRequest portletRequest = (PortletRequest) facesContext.getExternalContext().getRequest();
        PortletPreferences portletPreferences = portletRequest.getPreferences();
        // Each preference name becomes a source's display name, e.g. a preference "news" whose
        // first value is "u" yields {name=news, url=u}.
        Enumeration<String> names = portletPreferences.getNames();
        Map preferencesMap = portletPreferences.getMap();
        List<Map<String, String>> sources = new ArrayList<Map<String, String>>();

        while (names.hasMoreElements()) {
            String name = names.nextElement();
            HashMap<String, String> source = new HashMap<String, String>();
            // Preference values are string arrays; only the first value of a multi-valued
            // preference is used as the URL.
            String[] settings = (String[]) preferencesMap.get(name);
            source.put("name", name);
            source.put("url", settings[0]);
            sources.add(source);
        }

        return sources;
    }

    /**
     * Retrieve the available calendars.
     * 
     * @return An arraylist with each Map representing a calendar.
     */
    public List<Map<String, String>> getTargets() {

        List<Map<String, String>> targets = new ArrayList<Map<String, String>>();

        try {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            PortletRequest portletRequest = (PortletRequest) facesContext
                    .getExternalContext().getRequest();
            ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest
                    .getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
            // The group is that of the page (layout) the portlet sits on, taken from the theme
            // display the portal stores under this request attribute.
            long groupId = themeDisplay.getLayout().getGroupId();
            Locale locale = portletRequest.getLocale();

            // The group's calendar resource is resolved first, because calendars are listed per
            // resource and group.
            CalendarResource calendarResource = CalendarResourceUtil
                    .getGroupCalendarResource(portletRequest, groupId);
            List<Calendar> calendars = CalendarServiceUtil
                    .getCalendarResourceCalendars(groupId,
                            calendarResource.getCalendarResourceId());
            

            for (int i = 0; i < calendars.size(); i++) {
                HashMap<String, String> target = new HashMap<String, String>();
                target.put("name", calendars.get(i).getName(locale));
                // The id is kept as a string so it can be bound back into targetCalendar and later
                // parsed by getTargetCalendarName and the wizard's save.
                target.put("calendarId", String.valueOf(calendars.get(i).getCalendarId()));
                targets.add(target);
            }
        } catch (SystemException se) {
            se.printStackTrace();
        } catch (PortalException pe) {
            pe.printStackTrace();
        }

        return targets;

    }

}
