/*
 * Offers an "add shortcut metric" item on report grid title cells. The metric type comes from the
 * item definition's extended property "shortcutMetricType", which defaults to 0. The type gates
 * the item through the cell's canAddShortcutMetric check and also selects the event whose link the
 * item submits. The action is a submitCM call with the event link and an iframe flag.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.WebEvent;

public class ReportCellAddShortcutMetric extends AbstractReportCellContextMenuItemBuilder {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractReportCellAddShortcutMetric";

	public ReportCellAddShortcutMetric(Shortcut shortcut) {
		super(shortcut);
	}


	/**
	 * Only title cells produce an event; a missing cell or any other cell kind gives null.
	 */
	protected WebEvent getEvent(TransformContext ctx){
		ReportGridDisplayCell c = getCell(ctx);
		if(c == null){
			return null;
		}
		if(c != null && c instanceof ReportGridCellTitle){
			ReportGridCellTitle elCell = (ReportGridCellTitle)c;
			return elCell.getAddShortcutMetricEvent(getShortcutMetricType());
		}
		
		return null;
	}

	/**
	 * With no event the result is an empty string. Otherwise it has the form submitCM('link',1),
	 * where the second argument is 1 when iframes are enabled and 0 when not. A transform that is
	 * not an AbstractAppTransform throws ClassCastException, which is logged as a warning and
	 * rethrown.
	 */
	protected String getJSCode(TransformContext ctx){
		try {
			
			WebEvent event = getEvent(ctx);
			StringBuffer jsCode = new StringBuffer();
			if(event != null){
				jsCode.append("submitCM(");
				jsCode.append("'");
				String linkURL = ((AbstractAppTransform)getTransform(ctx)).getEventManager().getEventLink(event);
				jsCode.append(linkURL);

				jsCode.append("'");
				jsCode.append(",").append(isIframeEnabled(ctx) ? "1" : "0");
				jsCode.append(")");
			}
			return jsCode.toString();
		} catch (ClassCastException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getJSCode", "EXCEPTION", e);
			throw e;
		}
	}

	/**
	 * Without the property the type is 0; otherwise the property value is passed to
	 * HTTPHelper.fixInt with 0 as the fallback.
	 */
	protected int getShortcutMetricType() {

		final int default_ = 0;
		int ret = default_;
		WebBeanProperty value = 
			getDefinition().getExtendedPropertiesList().getWebBeanProperty("shortcutMetricType");
		if (value != null) {
			ret = HTTPHelper.fixInt(value.getValue(), ret);
		}
		
		return ret;
	}

	/**
	 * Enabled only on a title cell that accepts the configured metric type; the instanceof test
	 * already excludes null.
	 */
	protected boolean isActionEnabled(TransformContext context) {
		ReportGridDisplayCell c = getCell(context);
		return 	(c != null) && (c instanceof ReportGridCellTitle) && 
				(((ReportGridCellTitle)c).canAddShortcutMetric(getShortcutMetricType()));
	}

}
