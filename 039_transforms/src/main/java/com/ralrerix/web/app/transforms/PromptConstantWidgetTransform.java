package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptConstantAppBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebTimePrompt;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Transform for rendering constant prompt based on Web Blocks.
 */
public class PromptConstantWidgetTransform extends AbstractPromptWidgetTransform
		implements LayoutTransform {

	/** Prompt Constant Bean associated with the transform. **/
	private PromptConstantAppBean _promptConstantAppBean;

	/** Class name of this class, used in logging. **/
	private static final String CLASSNAME = PromptConstantWidgetTransform.class.getName();
	
	/**
	 * Formal parameter representing if default answer should be marked as complex or not.
	 */
	public FormalParameter markDefaultAnswerAsComplex = addFormalParameter("markDefaultAnswerAsComplex",
			4, Boolean.FALSE,
			"Enforce application to mark given default answer, if exists, as complex.");
	
	/**
     * Formal parameter specifies whether the viewer will display the dynamic date as a static date.
     */
    public FormalParameter displayDynamicDateAsStatic = addFormalParameter("displayDynamicDateAsStatic",
            4, Boolean.FALSE,
            "Enforces application to display the dynamic date as a static date.");

	/**
	 * Only markDefaultAnswerAsComplex is annotated USABLE here; displayDynamicDateAsStatic is
	 * added without an annotation.
	 */
	public PromptConstantWidgetTransform() {
		super();
		setAnnotation(markDefaultAnswerAsComplex, FormalParameterAnnotation.USABLE);
	}

	@Override
	public void initializeWebComponent(Transformable component) {
		super.initializeWebComponent(component);
		// The cast assumes the component is a PromptConstantAppBean, the type returned by
		// getSupportedBeanType; any other bean fails here with a ClassCastException.
		_promptConstantAppBean = (PromptConstantAppBean) component;
	}

	/**
	 * Returns whether the answer is complex. If markDefaultAnswerAsComplex is
	 * set and the prompt has a default answer, returns true. Otherwise the bean
	 * decides, unless the dynamic date is to be displayed as a static date.
	 *
	 * @return boolean
	 */
	public boolean isAnswerComplex() {
		// A default answer forces a complex answer only when markDefaultAnswerAsComplex is set,
		// and this check wins even when displayDynamicDateAsStatic is set.
		if (isTrue(markDefaultAnswerAsComplex)) {
			if (_prompt.getWebPrompt().hasDefaultAnswer()) {
				return true;
			}
		}
		// Showing a dynamic date as static always makes the answer non-complex, so getAnswerOption
		// then returns 2.
		return _promptConstantAppBean.isAnswerComplex() && !isTrue(displayDynamicDateAsStatic);
	}
	
	/**
	 * Returns the answer of the prompt. When the dynamic date is displayed as a
	 * static date, the resolved time is used. Date answers are formatted for
	 * the current locale.
	 *
	 * @return String
	 */
	public String getAnswer() {
		String answer;
		if(isTrue(displayDynamicDateAsStatic)) {
		    // This cast assumes a time prompt whenever displayDynamicDateAsStatic is set; a prompt
		    // of another type throws a ClassCastException here.
		    answer = ((WebTimePrompt)_promptConstantAppBean.getPromptBean().getWebPrompt()).getAnswerAsTime().getTime();
        } else {
            answer = _promptConstantAppBean.getAnswer();
        }
		// Empty answers skip formatting and are returned unchanged.
		if(StringUtils.isNotEmpty(answer) && isDatePrompt()) {
			answer = formatDateTimeForLocale(answer);
		}
		return answer;
	}

	/**
     * Checks if this prompt is time prompt and answer source is set to "Dynamic Date".
     * @return true if this prompt is time prompt and answer source is set to "Dynamic Date"; otherwise false
     */
    public boolean isDynamicDatePrompt() {
        // The cast below is guarded by isDatePrompt, so non-date prompts report false without
        // touching the time answer.
        if (isDatePrompt()) {
            WebTimePrompt webTimePrompt = (WebTimePrompt) _promptConstantAppBean.getPromptBean().getWebPrompt();
            return webTimePrompt.getAnswerAsTime().isDynamicDate();
        } else {
            return false;
        }
    }

    /**
     * Returns resolved dynamic date.
     * @return String representing resolved dynamic date
     */
    public String getResolvedDynamicDate() {
        // Returns an empty string, never null, when the prompt is not a dynamic date.
        String dynamicDate = "";
        if (isDynamicDatePrompt()) {
            WebTimePrompt webTimePrompt = (WebTimePrompt) _promptConstantAppBean.getPromptBean().getWebPrompt();
            dynamicDate = webTimePrompt.getAnswerAsTime().getTime();
            if(StringUtils.isNotEmpty(dynamicDate)) {
                dynamicDate = formatDateTimeForLocale(dynamicDate);
            }
        }
        return dynamicDate;
    }
    /**
	 * Gets the DataType from the prompt. A data type of 14 with the ShowTime
	 * property set to "-1" is reported as 16 (date and time).
	 *
	 * @return int
	 */
	public int getPromptDataType() {
		int proptype = ((WebConstantPrompt) _prompt.getWebPrompt()).getDataType();
		// Type 14 with ShowTime "-1" is reported as 16, so isDatePrompt and
		// formatDateTimeForLocale treat it as date and time.
		if (proptype == 14) {
			String showTime = getPropertyValue("ShowTime");
			if ("-1".equals(showTime)) {
				proptype = 16;
			}
		}
		return proptype;
	}

	/**
	 * Returns AnswerFormat for Prompt, for constant prompts always returns 2.
	 * */
	@Override
	public String getAnswerFormat() {
		return String.valueOf(2);
	}

	/**
	 * Returns prompt Answer Option against which corresponding answer is
	 * serialized: empty for a complex answer that is not a dynamic date,
	 * otherwise 2.
	 *
	 * @return String
	 */
	@Override
	public String getAnswerOption() {
		String ao = "";
    // Simple answers and dynamic dates serialize with option 2; a complex answer that is not a
    // dynamic date gets an empty option.
    if (!isAnswerComplex() || isDynamicDatePrompt()) {
      ao = String.valueOf(2);
    }
		return ao;
	}

	/**
	 * Checks if this prompt is constant prompt and data type is "Time", "Date" or "Date Time".
	 * @return true if prompt is constant prompt and data type is "Time", "Date" or "Date Time"; otherwise false
	 */
	public boolean isDatePrompt() {
	    // Type 15 counts as a date prompt, but formatDateTimeForLocale has no case for it, so
	    // those values are returned unformatted.
	    int dt = getPromptDataType();
        return dt == 14 ||
        dt == 16 ||
        dt == 15;
	}

	/**
	 * This method will return maximum range value for a prompt, maximum range
	 * only applies to time and numeric data types.
	 *
	 * @return String
	 */
	public String getMax() {
	    String max = _prompt.getWebPrompt().getMax();
	    if(StringUtils.isNotEmpty(max) && isDatePrompt()) {
	        max = formatDateTimeForLocale(max);
	    }
		return max;
	}

    /**
     * Only types 14 and 16 are reformatted. Input that fails to parse is returned as given,
     * because both exceptions are swallowed.
     */
    private String formatDateTimeForLocale(String input) {
        Locale locale = getLocale();
        String formattedDate = input;
        int proptype = getPromptDataType();
        try {
            if(proptype == 14) {
                    formattedDate = FormatUtils.formatDate(FormatUtils.parseAnyDate(input, locale), locale);
            } else if(proptype == 16) {
                    // Type 16 gives the locale date, one space, then the locale time, both taken
                    // from the same parsed value.
                    formattedDate = FormatUtils.formatDate(FormatUtils.parseAnyDate(input, locale), locale) +
                        " " + FormatUtils.formatTime(FormatUtils.parseAnyDate(input, locale), locale);
            }
        } catch (IllegalArgumentException e) {
            /*do nothing on illegal arg exception*/
        } catch (ParseException e) {
          /*do nothing on parse exception*/

        }
        return formattedDate;
    }

	/**
	 * This method will return minimum range value for a prompt, minimum range
	 * only applies to time and numeric data types.
	 *
	 * @return String
	 */
	public String getMin() {
	    String min = _prompt.getWebPrompt().getMin();
	    if(StringUtils.isNotEmpty(min) && isDatePrompt()) {
	        min = formatDateTimeForLocale(min);
	    }
		return min;
	}

	/**
	 * This method overrides the restriction property to process time and date prompts
	 * to make sure that the locale specific date and time formats are used.
	 *
	 * Also, the property would only get used if it is a constant prompt.
	 */
	@Override
    public String getRestriction() {
	    WebPrompt prompt = _prompt.getWebPrompt();
	    // Only prompt type 1 with data type 14 or 16 builds its own range text; every other case
	    // uses the superclass restriction.
	    if(prompt != null && prompt.getPromptType() == 1) {
	        int promptDataType = getPromptDataType();

	        if(promptDataType != 14 && promptDataType != 16) {
	            return super.getRestriction();
	        }

	        String range = "";
          Locale locale = getLocale();
          String max = "";
          String min = "";
          // With no locale, or with neither max nor min set, the restriction is an empty string
          // rather than the superclass value.
          if (locale != null ) {
              if (prompt.getMax() != null || prompt.getMin() != null) {
                  // The order matters: "###" must be replaced before "##", or the max placeholder
                  // would be partly consumed by the min value.
                  if (((max = getMax()) != null) && ((min = getMin()) != null)) {
                      range = StringUtils.replaceString(StringUtils.replaceString(getDescriptor(731), "###", max), "##", min);
                  } else if ((max = getMax()) != null) {
                      range = StringUtils.replaceString(getDescriptor(734), "##", max);
                  } else if ((min = getMin()) != null) {
                      range = StringUtils.replaceString(getDescriptor(735), "##", min);
                  }
              }
          }
          return range;
	    }
	   return super.getRestriction();
	}

	/**
	 * Constant prompts do not show the link for Incremental Fetch.
	 *
	 * @return boolean
	 */
	public boolean showIncrementalFetch() {
		return false;
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription() {
		return "Transform for rendering constant prompt using Web Blocks.";
	}

	/**
	 * Returns the class that this transform supports.
	 * @return The supported bean class
	 */
	@Override
	public Class getSupportedBeanType() {
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp(Level.FINE, CLASSNAME, "getSupportedBeanType",
	                "Property value", PromptConstantAppBean.class);
	    }
	    return PromptConstantAppBean.class;
	}

	/**
	 * Gets the decimal separator for numeric prompt based on locale.
	 */
	public String getDecimalSep() {
	   // The decimal and grouping separators both come from the locale's number output format, so
	   // they always match each other.
	   DecimalFormat numformat = getNumberFormat();

	   return String.valueOf(numformat.getDecimalFormatSymbols().getDecimalSeparator()); 
	}

	/**
	 * Gets the grouping separator for numeric prompt based on locale.
	 */
	public String getThousandSep() {
	   DecimalFormat numformat = getNumberFormat();
         
	   return String.valueOf(numformat.getDecimalFormatSymbols().getGroupingSeparator()); 
	}

	private DecimalFormat getNumberFormat() {
	
    DecimalFormat numformat = FormatUtils.getNumberOutputFormat(getLocale());	
	  
		return numformat;
	}

}
