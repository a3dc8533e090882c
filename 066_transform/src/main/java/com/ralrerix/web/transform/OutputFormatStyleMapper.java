package com.ralrerix.web.transform;

/**
 * This class checks if the component's output format equals the format of the style.
 * The isHTMLAgent system configuration property or client browser agent does not affect this check.
 */
public class OutputFormatStyleMapper implements StyleMapper {

	public StyleMapperResult mapStyle(String styleName, StyleRequestContext context, String bindingInfo) {
		StyleMapperResultImpl result  = new StyleMapperResultImpl(false, null);
		// With empty or null binding info the format stays -1, so conditions are met only if the
		// component reports -1.
		int format = -1;
		if (bindingInfo != null && !bindingInfo.equals("")) {
		    try {
		        format = Integer.parseInt(bindingInfo);
		    }
		    catch (NumberFormatException e) {
		        // A non-numeric binding info leaves the result unmet rather than throwing.
		        return result;
		    }
		}
		// Without a context or component the result stays unmet.
		if (context != null && context.getWebComponent() != null) {
			result.setWereConditionsMet(context.getWebComponent().getOutputFormat() == format);
		}
		return result;
	}

}
