/*
 * Renders the descriptors of one or more named JavaScript bundles by running a getDescriptors
 * task. setName stores a comma-separated list of bundle names. getContent joins each bundle's
 * descriptor keys into one comma-separated string and passes it, with the browser locale, to
 * TaskInvoker. cleanState clears the name between uses.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.TaskInvoker;
import com.ralrerix.web.app.utils.JavaScriptBundles;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

public class BundleDescriptorTagHelper extends AbstractNoBodyTagHelper 
{
	private static String CLASS_NAME = "com.ralrerix.web.app.taglibs.BundleDescriptorTagHelper";
	/**
	 * Comma-separated bundle names from setName; it must be set before getContent, which splits
	 * it.
	 */
	private String bundleName;


	@Override
	public void cleanState() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		bundleName = null;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * This method retrieves descriptors of the bundles specified and returns them as a JSON object
	 */
	@Override
	public MarkupOutput getContent() throws IOException
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		// Without a page there is no app context for container services or locale, so an empty
		// output is returned.
		if (_mstrPage == null)
		{
			return output;
		}
		
		StringBuffer buf =  new StringBuffer();
		String[] bundleList = bundleName.split(",");
		int len = bundleList.length;
		for(int i = 0 ; i < len; i++) {
			JavaScriptBundles jsBundle = JavaScriptBundles.getInstance();
			String ids = jsBundle.getDescriptors(bundleList[i]);
			buf.append(ids);
			// drop a trailing line break before adding the separator
			if(buf.length() > 1 && buf.charAt(buf.length()-1) == '\n'){
				buf.deleteCharAt(buf.length()-1);
			}
			buf.append(",");
		}
		
		// Each pass of the loop leaves a trailing comma; removing the last one turns, for example,
		// descriptors "x\n" and "y" into "x,y".
		if(buf.length() > 1 && buf.charAt(buf.length()-1) == ','){
			buf.deleteCharAt(buf.length()-1);
		}
		
		TaskInvoker.Context ctx = new TaskInvoker.Context();
		ctx.containerServices = _mstrPage.getAppContext().getContainerServices();
		// The success and failure templates hold only the placeholder tokens, with no markup
		// around them.
		ctx.successTemplate = new StringBuilder();
		ctx.successTemplate.append("@TASK-CONTENT@");
		ctx.failureTemplate = new StringBuilder();
		ctx.failureTemplate.append("@TASK-ERROR-MSG@");

		TaskInvoker.TaskInfo appTaskInfo = new TaskInvoker.TaskInfo("getDescriptors", "json", "xhr");
		// The joined keys go as one parameter, and prefix is sent empty.
		appTaskInfo.addTaskParam("keys", buf.toString());
		appTaskInfo.addTaskParam("prefix", "");
		appTaskInfo.addTaskParam("localeID", _mstrPage.getAppContext().getBrowserLocaleId());
		
		output.append(TaskInvoker.invokeTask(appTaskInfo, ctx));
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getContent");
		}
		
		return output;
	}

	/**
	 * Sets the bundles whose descriptors are added to the page.
	 * 
	 * @param name - A comma delimited list of bundle names.
	 */
	public void setName(String name)
	{
		bundleName = name;
	}
	
	public String getName(){
		return bundleName;
	}
	
	@Deprecated
	public void setContentType(String type){
		
	}
}
