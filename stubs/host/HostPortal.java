// Stand-in for the run-time part of Liferay Portal 6.2 that loads the plugin:
// fills portal-service's holders with proxies that answer plain defaults, keeps
// expando values in memory, and makes the requests the portal hands a portlet.
package host;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.service.CalendarResourceLocalServiceUtil;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.model.Company;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.User;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.PortletPreferencesFactory;
import com.liferay.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portlet.expando.util.ExpandoBridgeFactory;
import com.liferay.portlet.expando.util.ExpandoBridgeFactoryUtil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.portlet.PortletRequest;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class HostPortal implements InvocationHandler {

	public static final long COMPANY_ID = 10154;

	public static final long USER_ID = 10198;

	static {
		// The portal runs in GMT (user.timezone)

		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

		// Any call on these proxies that has no stored value returns a plain default.
		// PortalUtil.getClassNameId therefore gives 0 for every class, unlike the portal, which
		// returns the ID stored for that class name.
		new PortalUtil().setPortal(proxy(Portal.class));
		PortalBeanLocatorUtil.setBeanLocator(proxy(BeanLocator.class));
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			proxy(PortletPreferencesFactory.class));
		new ExpandoBridgeFactoryUtil().setExpandoBridgeFactory(
			proxy(ExpandoBridgeFactory.class));
	}

	/**
	 * Adds a site, without calendar resource, and returns its group ID.
	 */
	public static long addSite(String name) {
		long groupId = _counter.incrementAndGet();

		_groups.put(
			groupId, model(Group.class, "groupId", groupId, "name", name));

		return groupId;
	}

	/**
	 * Adds a site with its calendar resource and returns its calendar, as the
	 * portal does for a new site.
	 */
	public static Calendar addSiteCalendar(String name) throws Exception {
		long groupId = addSite(name);

		Map<Locale, String> nameMap = new HashMap<Locale, String>();

		nameMap.put(LocaleUtil.getDefault(), name);

		long calendarResourceId =
			CalendarResourceLocalServiceUtil.addCalendarResource(
				USER_ID, groupId, PortalUtil.getClassNameId(Group.class),
				groupId, null, null, nameMap, nameMap, true, null
			).getCalendarResourceId();

		return CalendarServiceUtil.getCalendarResourceCalendars(
			groupId, calendarResourceId).get(0);
	}

	/**
	 * Puts the theme display of the site on the request, as the portal does.
	 */
	public static <T extends MockPortletRequest> T onSite(
			T portletRequest, long groupId)
		throws Exception {

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			model(Company.class, "companyId", COMPANY_ID));
		themeDisplay.setUser(model(User.class, "userId", USER_ID));
		themeDisplay.setLayout(
			model(
				Layout.class, "groupId", groupId, "group",
				_groups.get(groupId)));
		themeDisplay.setScopeGroupId(groupId);
		themeDisplay.setSiteGroupId(groupId);
		themeDisplay.setLocale(portletRequest.getLocale());

		portletRequest.setAttribute(
			"LIFERAY_SHARED_THEME_DISPLAY", themeDisplay);

		return portletRequest;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {

		String name = method.getName();

		if (name.startsWith("get") && (name.length() > 3)) {
			String property =
				Character.toLowerCase(name.charAt(3)) + name.substring(4);

			if (_values.containsKey(property)) {
				return _values.get(property);
			}
		}

		if (name.equals("locate")) {
			return proxy(Class.forName((String)args[0]));
		}
		else if (name.equals("getSiteDefaultLocale")) {
			return LocaleUtil.getDefault();
		}
		else if (name.equals("getHttpServletRequest")) {
			MockHttpServletRequest request = new MockHttpServletRequest();

			request.setAttribute(
				"LIFERAY_SHARED_THEME_DISPLAY",
				((PortletRequest)args[0]).getAttribute(
					"LIFERAY_SHARED_THEME_DISPLAY"));

			return request;
		}
		else if (name.equals("getGroup") && (args != null)) {
			// A group ID that was never added gives null here, whereas the portal's
			// GroupLocalService.getGroup throws NoSuchGroupException.
			return _groups.get(args[0]);
		}
		else if (name.equals("addValue")) {
			_expandoValues.add(_expandoKey(args, args[5]));

			return null;
		}
		else if (name.equals("getColumnValuesCount")) {
			return Collections.frequency(
				_expandoValues, _expandoKey(args, args[4]));
		}

		return _default(method.getReturnType());
	}

	private static Object _default(Class<?> type) {
		if (type.isPrimitive()) {
			return (type == void.class) ? null :
				Array.get(Array.newInstance(type, 1), 0);
		}
		else if (type == List.class) {
			return new ArrayList<Object>();
		}
		else if (type == Map.class) {
			return new HashMap<Object, Object>();
		}
		else if (type.isInterface()) {
			return proxy(type);
		}

		return null;
	}

	private static String _expandoKey(Object[] args, Object data) {
		return args[0] + "/" + args[1] + "/" + args[2] + "/" + args[3] + "=" +
			data;
	}

	private static <T> T model(Class<T> type, Object... values) {
		HostPortal hostPortal = new HostPortal();

		for (int i = 0; i < values.length; i += 2) {
			hostPortal._values.put((String)values[i], values[i + 1]);
		}

		return type.cast(
			Proxy.newProxyInstance(
				type.getClassLoader(), new Class<?>[] {type}, hostPortal));
	}

	private static <T> T proxy(Class<T> type) {
		return model(type);
	}

	private static final AtomicLong _counter = new AtomicLong(20000);
	private static final List<String> _expandoValues =
		new CopyOnWriteArrayList<String>();
	private static final Map<Long, Group> _groups =
		new ConcurrentHashMap<Long, Group>();

	private final Map<String, Object> _values = new HashMap<String, Object>();

}
