/*
 * Deprecated export transform that writes no markup; its successful-request rendering only traces
 * entry and exit at FINE level. The remaining methods report the supported bean type and a
 * description, logging each value before returning it.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DirectExportBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Transforms the {@link DirectExportBean} object.
 */
@Deprecated()
public class DirectExportTransform extends AbstractAppTransform {
	/**
	 * Fully qualified class name used as the source class in every trace call.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DirectExportTransform";

	// Formal parameters
	@Deprecated()
	protected FormalParameter _reportBeanName = addFormalParameter("reportBeanName", 1, "",
			"Indicates the name (and path) of the report bean to be used"
					+ " when displaying this transform.");

	public DirectExportTransform() {
		// Marks reportBeanName deprecated and points users to DirectExportBean.baseBean instead.
		this.setDeprecated(this._reportBeanName, "Use DirectExportBean.baseBean instead");
		// imgWait comes from the parent class; this transform annotates it NOT_USED.
		setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);

	}

	/**
	 * Renders nothing; only traces entry and exit.
	 */
	public void transformForRequestSuccessful(MarkupOutput out) {
		// Nothing is written to the output between the entry and exit traces, so a successful
		// request yields empty markup.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}

	}

	/**
	 * Return the bean class that this transform supports.
	 */
	public Class getSupportedBeanType() {
		Class retVal = DirectExportBean.class;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", retVal);
		}
		return retVal;
	}

	/**
	 * Return a short English language description of this Transform.
	 */
	public String getDescription() {
		// The description is built from three literal pieces joined into one sentence.
		String retVal = "This transform helps on the export process for" + " updating the report bean state on the parent window with" + " the changes requested if the Options page has been shown.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", retVal);
		}
		return retVal;
	}
}
