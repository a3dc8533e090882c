package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.objects.WebRowValue;

import java.util.ArrayList;

public abstract class AbstractWritebackControl implements WritebackControl {

	public ArrayList getProperties() {
		return new ArrayList();
	}

	/**
	 * Use this method to get the value of property considering macros
	 * Replace any macros that were in the value with static data if required. Returns empty string if the property
	 * has no value
	 * 
	 * @param propertyName
	 *            The name of the property in the properties collection whose value you want macro-enabled
	 * @param point
	 *            The data point that determines what the value for that macro should be. Can be <code>null</code>
	 * @return The string representation of the property with all macros resolved to static data. Empty string ("")
	 *         if the property has no value
	 * @throws WritebackMacroException 
	 *             If the value for a macro could not be found
	 */
	protected String getMacroEnabledParam(WebRowValue point, WritebackMetricInfo metric, String propertyName) throws WritebackMacroException {
		
		String macroEnabledValue = metric.getPropertyValue(propertyName);

		if (macroEnabledValue == null) {

			return "";
		}

		return (WritebackUtils.replaceTextWithMacros(macroEnabledValue, point));

	}

	/**
	 * Append the data point of the form [pointValue1]:[pointValue2]:...[pointValueN]:[separator][metricId]
	 * to the buffer.  The point values are those of the metric's required macros
	 * @param buffer The buffer to append the data point to
	 * @param point The data point
	 * @param metric The WritebackMetricInfo for the metric this point belongs to
	 * @throws WritebackMacroException If the value for one of the macros in the data point could not be found
	 */
	protected void addPointInfo(StringBuffer buffer, WebRowValue point, WritebackMetricInfo metric) throws WritebackMacroException {
		
		ArrayList macroPoints = metric.getRequiredMacros();
		String pointValueSeparator = WritebackUtils.getSafeStringProperty("PointValueSeparator");
		StringBuffer pointString = buffer;
		
		if (macroPoints == null) {
			
			return;
		}
		
		for (int i=0; i < macroPoints.size(); i++) {
			
			pointString.append(WritebackUtils.getMacroValue(point, (String)macroPoints.get(i)));
			pointString.append(":");
		}
		
		//Append the metric's GUID
		pointString.append(pointValueSeparator);
		pointString.append(metric.getGuid());
		
	}

	/**
	 * generate the html with the error message in it
	 */
	protected String generateErrorHtml(Exception e) {
		StringBuffer html = new StringBuffer();
		html.append("<i>Error:").append(e.getMessage()).append("</i>");
		return html.toString();
	}

}
