/*
 * Declares the schedule service. Its calls read schedules and triggers and create or remove
 * schedules from XML, each taking the session first and throwing MSTRWebAPIException on failure.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;

import java.util.List;

/**
 * This is the interface for the schedule service
 */
public interface IDSSXMLScheduleServer
{
	String GetScheduleDetail(String sessionState, String schedID) throws MSTRWebAPIException;
	String GetSchedules(String sessionState, String objectID, int blockBegin, int blockCount) throws MSTRWebAPIException;
	String GetTriggers(String sessionState, int triggerFlags) throws MSTRWebAPIException;
	void   Schedule(String sessionState, String scheduleXML) throws MSTRWebAPIException;
	void   Unschedule(String sessionState, String unscheduleInfo) throws MSTRWebAPIException;
	/**
	 * GetSchedules2 takes GetSchedules' arguments with scheduleFlags inserted before blockBegin
	 * and blockCount.
	 */
	String GetSchedules2(String sessionState, String objectID, int scheduleFlags, int blockBegin, int blockCount) throws MSTRWebAPIException;

	// Each of these sends one XML command; see CDSSXMLScheduleServer.
	String GetTriggerByTimePattern(String sessionID, int type, boolean includeDetails, int minutesOfHour, int hoursOfDay, int daysOfWeek, int weeksOfMonth, int daysOfMonth, int monthsOfYear, int yearsOfEra, int erasOfEternity, int endHourOfDay, int endMinuteOfHour) throws MSTRWebAPIException;
	String getScheduledMaintenance(String sessionID, String userID, String startDate, String endDate, String timezoneID, int offset, int limit) throws MSTRWebAPIException;
	String saveScheduledMaintenance(String sessionID, String maintenanceXML) throws MSTRWebAPIException;
	/**
	 * GetTriggers has three forms: by triggerFlags alone, by owner scope with one folder and
	 * project, or by a list of objects that each carry an id, a type and a project.
	 */
	String GetTriggers(String sessionID, int ownerScope, boolean includeDetails, String folderID, int folderType, String projectID) throws MSTRWebAPIException;
	String GetTriggers(String sessionID, int ownerScope, boolean includeDetails, List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException;
}
