/*
 * Renders the admin page header as a single div. The div holds a title chosen by who invoked the
 * task processor, a list of tabs linking to each interface page, the current date and time, and,
 * when CSRF checking is on, a script carrying the session's validation value. Page names and tab
 * names come from two parallel iterators that are consumed in step.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.TaskProcessor;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * 
 * AdminNavBarTagHelper provides functions to render navigation bar in HTML
 * 
 */
public class AdminNavBarTagHelper extends AdminContextTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminNavBarTagHelper";

	@Override
	public MarkupOutput getContent() throws IOException {

		boolean isDebug = Log.logger.isLoggable(Level.FINE);
		if (isDebug)
			Log.logger.entering(CLASS_NAME, "getContent");

		MarkupOutput retval = WebBeanFactory.getInstance().newMarkupOutput();
		
		String currentPage = tpaContext.getCurrentPage();

		Iterator<String> interfacePageNames = tpaContext.getInterfacePageNames();
		Iterator<String> interfaceTabNames = tpaContext.getInterfaceTabNames();

		Tag divEl = getTagsFactory().newDivTag();
		divEl.setCssClass("header");
		
		Tag h1El = getTagsFactory().newTag("h1");
		// The title is Task Viewer only for the USER invoker; any other invoker gets Task
		// Administrator.
		h1El.addTextChild(tpaContext.getTaskInvoker().equals(TaskProcessor.TaskInvoker.USER)?"Task Viewer":"Task Administrator");
		divEl.addChild(h1El);
		
		Tag ulEl = getTagsFactory().newTag("ul");
		ulEl.setCssClass("navbar");
		divEl.addChild(ulEl);
		
		// The loop stops as soon as either iterator runs out, so any surplus page or tab names are
		// dropped.
		while (interfacePageNames.hasNext() && interfaceTabNames.hasNext()) {
			
			String pageName = interfacePageNames.next();
			String tabName = interfaceTabNames.next();
			
			Tag liEl = getTagsFactory().newTag("li");
			ulEl.addChild(liEl);
			
			Tag aEl = getTagsFactory().newAnchorTag();
			liEl.addChild(aEl);
			
			// The current page's tab gets a # link and the selected and current classes. Every
			// other tab links to the base URL with pg set; for example, base URL /admin and page
			// tasks give /admin?pg=tasks.
			if (currentPage.equals(pageName)) {
				liEl.setCssClass("selected");
				
				aEl.setAttribute("href", "#");
				aEl.setCssClass("current");
			}
			else {
				StringBuilder hrefValue = new StringBuilder(tpaContext.getInterfaceBaseURL());
				hrefValue.append("?pg=").append(pageName);
				
				aEl.setAttribute("href", hrefValue.toString());
			}
			aEl.addTextChild(tabName);
		}
		
		Tag dateSpan = getTagsFactory().newSpanTag();
		dateSpan.setCssClass("date");
		divEl.addChild(dateSpan);
		// Uses the FULL date and time style in the JVM's default locale and time zone, taken at
		// the moment of rendering.
		dateSpan.addTextChild(DateFormat.getDateTimeInstance(java.text.DateFormat.FULL, java.text.DateFormat.FULL).format(new Date()));
		
		if(CSRFHelper.isCSRFEnabled()) {
			Tag scriptEl = getTagsFactory().newScriptTag();
			String randomNumber = (String)tpaContext.getContainerServices().getSessionAttribute("validateRandNum");
			scriptEl.addTextChild("var mstrConfig={" + "validateRandNum:'"+ randomNumber + "'};");
			divEl.addChild(scriptEl);
		}
		
		divEl.render(retval);

		if (isDebug)
			Log.logger.exiting(CLASS_NAME, "getContent", retval);

		return retval;
	}
}
