/*
 * Finds the calendar resource that belongs to a site's group, and creates one named after the
 * group when the lookup finds none. The request is needed only when a resource is created: it
 * builds the service context, and that context's user ID becomes the resource's owner.
 */
package ch.weltatra.portlet.importer.util;

import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarResourceLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.model.Group;
import com.liferay.portal.service.GroupLocalServiceUtil;
import com.liferay.portal.service.ServiceContext;
import com.liferay.portal.service.ServiceContextFactory;
import com.liferay.portal.util.PortalUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletRequest;

public class CalendarResourceUtil {

	private static final Log _log = LogFactoryUtil.getLog(CalendarResourceUtil.class.getName());

	/**
	 * Returns the calendar resource of the site, adding it when the site has
	 * none yet.
	 * 
	 * @param portletRequest the current request
	 * @param groupId the group of the site
	 * @return the calendar resource of the site
	 * @throws PortalException
	 * @throws SystemException
	 */
	public static CalendarResource getGroupCalendarResource(
			PortletRequest portletRequest, long groupId) 
			throws PortalException, SystemException {

		// The lookup and the add use the same key: this class name ID, with the group ID as class
		// primary key. A later call therefore finds the resource an earlier call added.
		long classNameId = PortalUtil.getClassNameId(Group.class);

		CalendarResource calendarResource = CalendarResourceLocalServiceUtil
				.fetchCalendarResource(classNameId, groupId);

		if (calendarResource != null) {
			return calendarResource;
		}

		_log.info("Adding the calendar resource of group " + groupId);

		ServiceContext serviceContext = ServiceContextFactory.getInstance(
				CalendarResource.class.getName(), portletRequest);

		Group group = GroupLocalServiceUtil.getGroup(groupId);

		Map<Locale, String> nameMap = new HashMap<Locale, String>();
		// Only the default locale gets a name, and the description map passed below is empty.
		nameMap.put(LocaleUtil.getDefault(), group.getName());

		// groupId serves both as the owning group and as the class primary key. The two nulls are
		// the class UUID and code, and true makes the resource active.
		return CalendarResourceLocalServiceUtil.addCalendarResource(
				serviceContext.getUserId(), groupId, classNameId, groupId, 
				null, null, nameMap, new HashMap<Locale, String>(), true, 
				serviceContext);
	}

}
