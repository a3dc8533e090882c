package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ProjectStatusBean;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * ProjectStatusTransform is used to render HTML for
 * ProjectStatusBean beans.  Currently, it simply dumps out the
 * the status text.
 *
 *
 */
public class ProjectStatusTransform extends AbstractAppTransform {
	
	/** The CLASS NAME for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ProjectStatusTransform";

	/**
	 * Return the class object of the supported bean.
	 *
	 * @return The supported class.
	 */
	public Class getSupportedBeanType() {
		Class cls = ProjectStatusBean.class;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
							"Property value", cls);

		return cls;
	}
	
	/**
	 * This method should be overridden in the Transform subclass to provide a
	 * one-line description of the functionality of the Transform.
	 *
	 * @return String representing transform description
	 */
	public String getDescription() {
		String desc = "This transform is used to show the project status information";
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
							"Property value", desc);

		return desc;
	}

	/**
	 * This method is called when the bean has all the information it needs to
	 * render successfully. It dumps the status text
	 *
	 * @param out stream to output HTML to
	 */
	public void transformForRequestSuccessful( MarkupOutput out ) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);

		// The cast fails if the bean is not a ProjectStatusBean.
		ProjectStatusBean pBean = (ProjectStatusBean)_bean;

		// dump the status information
        String status = null;
        // Status text is written only when it is shown, not null and not empty; the assignment
        // inside the condition runs only when status is shown.
        if (pBean.isStatusShown() && (status = pBean.getStatus()) != null && status.length() > 0) {
            out.append(status);
        }

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
	}
}
