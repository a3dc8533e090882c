package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Delegate for {@link UpdateManagerTag}.
 */
public class UpdateManagerTagHelper extends AbstractNoBodyTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.UpdateManagerTagHelper";

	/**
	 * Zero is not a case below, so an unset or unparsable scope ends in the default branch and its
	 * warning.
	 */
	private int _scope = 0;

	private String _beanName = null;

	/**
	 * Releases any resources allocated to this helper. Each AbstractTagHelper
	 * implementation should override this method.
	 * 
	 * @see AbstractTagHelper#cleanState()
	 */
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}

		super.cleanState();

		// Resetting the scope and bean name keeps values from one tag use out of the next use of
		// this helper.
		_scope = 0;

		_beanName = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * Gets the markup output for this tag.
	 * 
	 * @return The markup output for this tag.
	 */
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}

		String updateManagerJS = null;
		MarkupOutput htmlOut = WebBeanFactory.getInstance().newMarkupOutput();

		if (null == _mstrPage) {
			return htmlOut;
		}
		/*
		 * Add the inline script
		 */
		ClientSideHelper.addInlineScript(htmlOut, _mstrPage.getAppContext(), generateBasicInfrastructure());

		/*
		 * Decide which .js file to add.
		 */
		switch (_scope) {
		// Scopes are the numeric values from setScope, and each selects one client event script;
		// the default falls back to the document script.
		case 3:
			updateManagerJS = "updateManagerEventsDocument.js";
			break;

		case 2:
			updateManagerJS = "updateManagerEventsReport.js";
			break;

		case 4:
			updateManagerJS = "updateManagerEventsAdmin.js";
			break;

		case 7:
			updateManagerJS = "updateManagerEventsFolderBrowser.js";
			break;

		case 1:
			updateManagerJS = "updateManagerEventsRW.js";
			break;

		case 9:
			updateManagerJS = "updateManagerEventsInbox.js";
			break;

		case 10:
			updateManagerJS = "updateManagerEventsEditSubscriptions.js";
			break;

		case 11:
			updateManagerJS = "updateManagerEventsDS.js";
			break;

		case 12:
			updateManagerJS = "updateManagerEventsImport.js";
			break;

		default:
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent",
					"the ExecutionScope is not valid so we use the default value");
			updateManagerJS = "updateManagerEventsDocument.js";
			break;
		}

		int resourceManagerMode = _mstrPage.getResourceManagerMode();
		String path = _mstrPage.getAppContext().getResourcesFolder("JavaScript") + updateManagerJS;

		// Mode 0 only registers the file with the page's resource manager and writes nothing here;
		// mode 1 registers it and then renders a tag for every script file the manager returns;
		// any other mode renders a tag only for this file.
		if (resourceManagerMode == 0) {
			_mstrPage.getResourceManager().addScriptFile(path, false);
		} else if (resourceManagerMode == 1) {
			_mstrPage.getResourceManager().addScriptFile(path, true);
			Iterator scriptFilesIter = _mstrPage.getResourceManager().getScriptFiles(true);

			while (scriptFilesIter.hasNext()) {
				String filename = (String) scriptFilesIter.next();
				renderScriptTag(htmlOut, filename);
			}
			// End while
		} else {
			renderScriptTag(htmlOut, path);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent");
		}

		return htmlOut;
	}

	/**
	 * Renders a script tag for the specified file name.
	 * 
	 * @param out
	 *            The generated HTML script tag is appended into this buffer
	 * @param filename
	 *            The file name to generate a script tag for
	 */
	private void renderScriptTag(MarkupOutput out, String filename) {
		if (_mstrPage == null) {
			return;
		}
		HTMLHelper.appendScriptTag(out, _mstrPage.getAppContext(), filename);
	}

	/**
	 * Sets the execution scope
	 * 
	 * @param scope
	 *            The scope
	 */
	public void setScope(String scope) {
		// Unparsable input becomes 0, which getContent treats as an invalid scope.
		_scope = HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(scope), 0);
	}

	/**
	 * Sets the bean name.
	 * 
	 * @param beanName
	 *            The bean name
	 */
	public void setBeanName(String beanName) {
		_beanName = beanName;
	}

	/**
	 * Builds the inline script that configures the client-side update manager.
	 */
	private StringBuilder generateBasicInfrastructure() {
		StringBuilder strReturn = new StringBuilder();

		String strInlineScript = "";
		String strWebConstant = "";

		if (null == _mstrPage) {
			return strReturn;
		}

		// Obtain the UpdateManager subscriber
		WebComponent updateManager = (_beanName == null ? _mstrPage : _mstrPage.getRoot().searchChild(_beanName));
		if (updateManager == null) {
			return strReturn;
		}
		WebEventHandler objEventHandler = updateManager.getWebEventHandler();

		// Obtain the separators
		String UNIT_SEPARATOR = ((char) 31) + "";
		String ITEM_SEPARATOR = ((char) 30) + "";

		// Output the infrastructure
		MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();

		// Everything is wrapped in a typeof check so the script does nothing when the update
		// manager script has not loaded; both branches below close this block.
		out.append("if (typeof(mstrUpdateManager) != 'undefined') {\n");
		out.append("mstrUpdateManager.UNIT_SEPARATOR = '");
		out.append(UNIT_SEPARATOR);
		out.append("';\n");
		out.append("mstrUpdateManager.ITEM_SEPARATOR = '");
		out.append(ITEM_SEPARATOR);
		out.append("';\n");

		// Check if we have a multiple column applyChanges event to listen to
		WebEvent ce = objEventHandler.getWebEvent(1024001);
		if (ce != null) {
			out.append("mstrUpdateManager.applyChangesBeanPath = '");
			out.appendHtml(updateManager.getPath());
			out.append("';\n");
			out.append("mstrUpdateManager.multipleEventID = ");
			out.append(String.valueOf(ce.getID()));
			out.append(";\n");
			out.append("mstrUpdateManager.multipleEventSrc = '");
			out.appendHtml(updateManager.getPath());
			out.append(".");
			out.append(Integer.valueOf(ce.getID()));
			out.append("';\n");

			// Add object list specific to the multiple column applyChanges event
			out.append("mstrUpdateManager.multipleEventArgName = ");

			Enumeration argumentsIter = ce.getArguments();
			Object form = null;
			// Argument names are written back to back with no separators between them, so two or
			// more arguments give adjacent string literals.
			while (argumentsIter.hasMoreElements()) {
				WebEvent.Argument arg = (WebEvent.Argument) argumentsIter.nextElement();
				out.append("\"");
				out.appendHtml(arg.getName());
				out.append("\"");
			}

			out.append(";}\n");
		} else {
			// Close the typeof block opened above
			out.append("}\n");
		}

		strReturn.append(out.getCopyAsString());

		return strReturn;
	}
}
