<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>

<portlet:actionURL name="importEvents" var="importEventsURL" />

<form action="${importEventsURL}" method="post">
	<label>Events URL <input name="<portlet:namespace />eventsURL" type="url" /></label>
	<label>Calendar ID <input name="<portlet:namespace />calendarId" type="number" /></label>
	<input type="submit" value="Import" />
</form>
