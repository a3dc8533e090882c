/*
 * Writes the base URL of a task controller fetched from ObjectRegistry, optionally wrapped as
 * attribute="url". _type picks the admin controller or the processor controller. If the controller
 * or the page is missing, nothing is written between the quotes.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.TaskAdminController;
import com.ralrerix.web.controller.TaskProcessorController;

import java.io.IOException;

public class TaskProcessorNameTagHelper extends AbstractNoBodyTagHelper {

	private String _attribute = null;
    /**
     * cleanState does not reset this, so a value set earlier persists into later uses.
     */
    private String _type = "user"; //Defaults to "user".

	@Override
	public MarkupOutput getContent() throws IOException {
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        
		if (StringUtils.isNotEmpty(_attribute)) {
            out.appendHtml(_attribute);
            out.append("=\"");
        }
		
		Object controller = null;
		// Only an exact "admin" match picks the admin controller.
		if (StringUtils.isEqual(_type,"admin")) {
            controller = (TaskAdminController)ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskAdmin");
        } else {
        	controller = (TaskProcessorController)ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
        }
		
		// The base URL is built from the page's container services, so both the controller and the
		// page must be present.
		if(controller != null && _mstrPage != null) {
            out.appendHtml(((AppController) controller).getBaseURL(_mstrPage.getAppContext().getContainerServices()));
        }
		
		if (StringUtils.isNotEmpty(_attribute)) {
                out.append("\"");
        }
		
		return out;
	}
	
	public void setAttribute(String attribute) {
		this._attribute = attribute;
	}

    /**
     * Sets the type of Task Processor controller to invoke.  "admin" selects
     * the task admin controller; any other value, including the default
     * "user", selects the task processor controller.
     */
	public void setType(String type) {
        this._type = type;
    }

    /**
     * Resets only _attribute and leaves _type at its current value.
     */
    @Override
	public void cleanState() {
		super.cleanState();
		_attribute = null;
	}
}
