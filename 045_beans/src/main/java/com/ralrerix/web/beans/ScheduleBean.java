/*
 * Declares a deprecated bean contract for setting a schedule and content, saving or deleting it,
 * and managing its triggers, prompts, overwrite, reuse and view options, and regular and mobile
 * duplicate schedules.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSchedule;

@Deprecated
public interface ScheduleBean extends WebBean {

	/**
	 * Every member is marked abstract explicitly, which adds nothing, since interface methods are
	 * implicitly public and abstract.
	 */
	public abstract PromptsBean getPromptsBean();
	public abstract SimpleList getTriggers();
	
	/**
	 * setContent, setSchedule, isPersonalized, save, delete, reprompt, getAvailableTriggers,
	 * getContent and getTarget may throw WebBeanException; the other members declare no checked
	 * exception.
	 */
	public abstract void setContent(String contentID, int contentType) throws WebBeanException;
	public abstract void setSchedule(String scheduleID, String triggerID, int scheduleUsageID) throws WebBeanException;

	public abstract boolean isPersonalized() throws WebBeanException;

	public abstract void save() throws WebBeanException;
	public abstract void delete() throws WebBeanException;
	public abstract void setPromptsEventHandler(WebEventHandler webeventhandler);
	public abstract WebEventHandler getPromptsEventHandler();
	public abstract void cancel();
	public abstract SimpleList getAvailableTriggers() throws WebBeanException;
	public abstract WebObjectInfo getContent() throws WebBeanException;
	public abstract void setOverwrite(boolean overwrite);
	public abstract boolean getOverwrite();
	public abstract void setReuseMessage(boolean reuseMessage);
	public abstract void setExecutionFlags(int flags);
	public abstract int getExecutionFlags();
	public abstract boolean getReuseMessage();
	public abstract int getViewMode();
	public abstract void setViewMode(int viewMode);
	public abstract ObjectBean getTarget() throws WebBeanException;
	public abstract void reprompt() throws WebBeanException;
	public abstract boolean isMobileEnabled();
	public abstract void setMobileEnabled(boolean mobileEnabled);
	/**
	 * Regular and mobile duplicates are separate WebSchedule values, each with its own getter and
	 * setter.
	 */
	public abstract WebSchedule getDuplicate();
	public abstract void setDuplicate(WebSchedule duplicate);
	public abstract WebSchedule getMobileDuplicate();
	public abstract void setMobileDuplicate(WebSchedule mobileDuplicate);

}
