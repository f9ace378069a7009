/*
 * Drives a view-scoped PrimeFaces import wizard whose settings live in one ConfigBean: the chosen
 * source URL and the target calendar id. Because the bean is view scoped, that config and the skip
 * flag persist across the wizard's steps within the same view. onFlowProcess decides the next step
 * and jumps straight to "confirm" once when skip is set. save reads the config, runs
 * ImportUtil.importEvents, and turns the returned counts into a localized faces message. It needs
 * the target calendar to hold a numeric id before it is called.
 */
package ch.weltatra.portlet.importer.wizard;

import ch.weltatra.portlet.importer.util.ImportUtil;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.portlet.PortletRequest;

import org.json.simple.parser.ParseException;
import org.primefaces.event.FlowEvent;

/**
 * Provides supporting data for the import-wizard.
 *
 */

@ManagedBean(name = "importWizard")
@ViewScoped
public class ImportWizard {

    private boolean skip;
    /**
     * Created directly with new, so the settings bound through getConfig live in this instance,
     * not in a separately managed "configBean".
     */
    private ConfigBean config = new ConfigBean();

    // Logging
    private static Logger logger = Logger.getLogger(ImportWizard.class.getName());

    public ImportWizard() {
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Return the ConfigBean, containing all settings of the wizard.
     */
    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    /**
     * Import the events from the configured source into the target calendar
     * and report the result as a faces message.
     */
    public void save(ActionEvent actionEvent) throws PortalException,
            SystemException, MalformedURLException, IOException,
            ParseException, java.text.ParseException {

        logger.info("Executing save().");

        try {

            FacesContext facesContext = FacesContext.getCurrentInstance();
            PortletRequest portletRequest = (PortletRequest) facesContext
                    .getExternalContext().getRequest();

            // A null or non-numeric target id throws NumberFormatException here, and it is not
            // caught by this method.
            long calendarId = Long.valueOf(config.getTargetCalendar());
            Calendar calendar = CalendarLocalServiceUtil.getCalendar(calendarId);

            String calendarName = calendar.getName(portletRequest.getLocale());

            // The result is read by the keys "numEvents", "numImports" and "numIgnoredEvents".
            Map<String, Integer> importStats = ImportUtil.importEvents(
                    calendarId, portletRequest, config.getSourceURL());

            ResourceBundle rb = ResourceBundle.getBundle("Language",
                    portletRequest.getLocale());

            // Positions are fixed: {0} to {2} are the counts, {3} the source URL and {4} the
            // calendar name, matching the placeholders of the Language bundle messages.
            Object[] params = new Object[5];
            params[0] = importStats.get("numEvents");
            params[1] = importStats.get("numImports");
            params[2] = importStats.get("numIgnoredEvents");
            params[3] = config.getSourceURL();
            params[4] = calendarName;

            // The value is auto-unboxed. For example, 12 events found with 10 imported and 2
            // ignored gives the success message, while 0 found gives the warning.
            if (importStats.get("numEvents") > 0) {
                String message = MessageFormat.format(
                        rb.getString("successfully-imported-x-events-from-x-to-x"),
                        params);
                // Without an explicit severity, the message uses FacesMessage's default info
                // severity.
                FacesMessage msg = new FacesMessage(message, null);
                FacesContext.getCurrentInstance().addMessage(null, msg);
            } else {
                String message = MessageFormat.format(
                        rb.getString("nothing-found-to-import-at-x"), params);
                FacesMessage msg = new FacesMessage(
                        FacesMessage.SEVERITY_WARN, message, null);
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        } catch (UnknownHostException uhe) {
            ResourceBundle rb = ResourceBundle.getBundle("Language",
                    FacesContext.getCurrentInstance().getViewRoot().getLocale());
            FacesMessage error = new FacesMessage(
                    FacesMessage.SEVERITY_ERROR,
                    rb.getString("a-network-error-occurred"),
                    null);
            FacesContext.getCurrentInstance().addMessage(null, error);
        }
    }

    /**
     * Handle the event onFlowProcess.
     * 
     * @param event
     * @return The new step of the wizard.
     */
    public String onFlowProcess(FlowEvent event) {
        logger.info("Current wizard step:" + event.getOldStep());
        logger.info("Next step:" + event.getNewStep());
        // Skip works once: it is cleared before jumping to "confirm", so later navigation follows
        // the normal step order.
        if (skip) {
            skip = false;
            return "confirm";
        } else {
            // Without skip, the step PrimeFaces requested is accepted unchanged.
            return event.getNewStep();
        }
    }

}
