package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebRowValue;

import java.util.Locale;

/**
 * Metric cell for Excel export: values are not encoded, cells have no links and drilling is off.
 * Optionally a text marker or a number format is added.
 */
public class ReportGridExcelCellMetricValueImpl extends ReportGridCellMetricValueImpl {

	/**
	 * For reusing, same as generating a new one.
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Indicate if the metric value should be encoded or not. For the Excel
	 * transform, we don't try to encode the metric value.
	 */
	@Override
	protected boolean encodeMetricValue() {
		return false;
	}

	@Override
	protected void initRowValueInformation(WebRowValue value) {
		// The base class sets the text first; the space replacement and Excel info are applied to
		// that result.
		super.initRowValueInformation(value);
		// Replace non-breaking spaces with regular spaces.
		if (this.getText() != null)
			this.setText(StringUtils.replaceString(this.getText(), "\u00A0", " "));
		// Forcing text wins over format info; when both flags are set, only the text marker is
		// added.
		if (isFPTrue("forceMetricValuesAsTextForExcel")) {
			this.setExtraInfo(this.getExtraInfo() + " x:str ");
		} else if (isFPTrue("addExcelFormatInfo")) {
			// Retrieve the locale to be able to format properly the numbers
			// inside the template
			WebComponent component = getBaseBean();
			Locale locale = null;
			// The locale stays null when the base bean is not a WebBean, including when it is
			// null.
			if (component instanceof WebBean) {
				locale = ((WebBean) component).getSessionInfo().getLocale();
			}
			ReportTransformHelper.renderMetricCellFormat(this, value, locale);
		}
	}

	@Override
	protected boolean cellNeedsLink() {
		return false;
	}

	@Override
	public boolean canDrill() {
		return false;
	}

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridExcelCellMetricValueImpl";
}
