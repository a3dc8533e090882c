/*
 * Renders one prompt as a text box, or as separate date and time fields with a calendar button,
 * and writes its restriction text below it. initializePromptContent must run first. It copies the
 * three formal parameters into private flags and then calls getAnswer, which caches the answer in
 * _answer and reformats it for the locale. renderPromptContent reads that cached answer, clears it
 * when isAnswerComplex decides it cannot be shown, and otherwise refills it from the request. It
 * then delegates to the renderInputText, renderCalendar and renderTimeField helpers. validData
 * decides, per data type, whether a stored answer can be parsed back in the current locale.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebTime;
import com.ralrerix.web.objects.WebTimePrompt;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class PromptConstantTransform extends AbstractPromptObjectTransform implements LayoutTransform 
{
	private static final String CLASS_NAME = PromptConstantTransform.class.getName();
                
	/**
	 * When true, a prompt that has a default answer is always treated as complex, whatever that
	 * answer holds.
	 */
	public FormalParameter markDefaultAnswerAsComplex;
    /**
     * Copied from markDefaultAnswerAsComplex in initializePromptContent; it stays false until
     * then.
     */
    private boolean _markDefaultAnswerAsComplex;
	
	public FormalParameter displayDynamicDateAsStatic;
	/**
	 * When true, getAnswer takes the stored time value of the answer instead of its text and never
	 * sets _isDynamicDate.
	 */
	private boolean _useDynamicDateAsStatic;
	
	public FormalParameter timeFieldFormat;
	/**
	 * The three values timeFieldFormat may hold; only the two non-zero values turn on the separate
	 * time field.
	 */
	public static final int TIME_FORMAT_NONE = 0;
	public static final int TIME_FORMAT_HOUR_MINUTES = 1;
	public static final int TIME_FORMAT_HOUR_MINUTES_SECONDS = 2;
	/**
	 * Set by getAnswer: true only when the time format is 1 or 2 and the prompt data type is 14.
	 */
	private boolean _displayTimeField;
	
	/**
	 * A null value means not yet computed; isAnswerComplex fills it once and then returns the
	 * cached value.
	 */
	private Boolean _isAnswerComplex = null;
	/**
	 * Holds the answer text after getAnswer has run. A null value makes getAnswer recompute, while
	 * any non-null value, even "", is returned as is.
	 */
	private String _answer = null;
	/**
	 * Taken from the prompt's max for data types 8, 9 and 10 and written as the maxlength
	 * attribute of the text box.
	 */
	private String _maxLength = null;
	/**
	 * Set only when the answer is read as text; a dynamic answer is not reformatted and the text
	 * box is rendered empty.
	 */
	private boolean _isDynamicDate;
	/**
	 * The date and time parts of a data type 14 answer, filled only when the time field is
	 * displayed; renderDateField and renderTimeField read them.
	 */
	private String dateAnswer;
	private String timeAnswer;
	private int _timeDisplayFormat;
	/**
	 * Loaded on first use in getNumberandDateFormatDescriptor for the current locale and reused
	 * for every later lookup.
	 */
	private Messages numberDateFormatMessages;

	
	/**
	 * Registers the three formal parameters, with defaults false, false and TIME_FORMAT_NONE, and
	 * marks each one usable.
	 */
	public PromptConstantTransform() {
		 markDefaultAnswerAsComplex = addFormalParameter(
		            "markDefaultAnswerAsComplex", 4,
		            Boolean.FALSE,
		            "Enforce application to mark given default answer, if exists, as complex.");
	        displayDynamicDateAsStatic = addFormalParameter("displayDynamicDateAsStatic",
	            4, Boolean.FALSE,
	            "Enforces application to display the dynamic date as a static date.");
	        timeFieldFormat = addFormalParameter("timeFieldFormat",
		            2, TIME_FORMAT_NONE,
		            "Enforces application to display the date with time field.");
	        setAnnotation(markDefaultAnswerAsComplex,
		            FormalParameterAnnotation.USABLE);
	        setAnnotation(displayDynamicDateAsStatic,
		            FormalParameterAnnotation.USABLE);
	        setAnnotation(timeFieldFormat, FormalParameterAnnotation.USABLE);
	}
	
	public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        super.initializeCss();
        // Overrides the class name set by the parent so that the outer div is styled with
        // _cssPrefix plus this name.
        _globalCss = "prmConstant";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }	}
	public void initializePromptContent() throws WebObjectsException 
	{
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializePromptContent");
        }

        // The flags must be copied before super.initializePromptContent and getAnswer run, because
        // getAnswer reads _timeDisplayFormat and _useDynamicDateAsStatic.
        _markDefaultAnswerAsComplex = isTrue(markDefaultAnswerAsComplex);
        _useDynamicDateAsStatic = isTrue(displayDynamicDateAsStatic);
        _timeDisplayFormat = getIntValue(timeFieldFormat);
        super.initializePromptContent();
        // Called for its side effects: it fills _answer, _maxLength, _displayTimeField, dateAnswer
        // and timeAnswer, which the render methods read later.
        getAnswer();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializePromptContent");
        }
	}

    public boolean isAnswerComplex() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isAnswerComplex");
        }

        // Computed once per instance. A prompt that is null or not of type 1 stays not complex.
        if (_isAnswerComplex == null) {
            _isAnswerComplex = Boolean.FALSE;

            WebPrompt prompt = getPrompt().getWebPrompt();

            if (prompt != null) {
                if (prompt.getPromptType() == 1) {
                    WebConstantPrompt constantPrompt = (WebConstantPrompt) prompt;
                    // With the flag set, any default answer is enough. Otherwise the answer is
                    // complex only if it is non-null and fails validData for the prompt's data
                    // type.
                    if (_markDefaultAnswerAsComplex &&
                        constantPrompt.hasDefaultAnswer()) {
                        _isAnswerComplex = Boolean.TRUE;
                    } else {
                        String answer = getAnswer();
                        int dataType = constantPrompt.getDataType();
                        if (answer != null && !validData(answer, dataType)) {
                            _isAnswerComplex = Boolean.TRUE;
                        }
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
        }

        return _isAnswerComplex.booleanValue();
    }

	/**
	 * Accepts only what the parent accepts and whose prompt is of type 1. The cast assumes the
	 * parent check has already made sure the object is a PromptObject.
	 */
	public boolean canTransform(Transformable even) {
 		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "canTransform", new Object[] {even});
		}

		boolean ok = false;

		if (super.canTransform(even)) {
			WebPrompt prompt = ((PromptObject)even).getWebPrompt();
			ok = prompt.getPromptType() == 1;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(ok));
		}

		return ok;
	}

	/**
	 * Always reports that selections are available, since the user types the answer instead of
	 * choosing it.
	 */
	public boolean areThereAvailableSelections() 
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "areThereAvailableSelections");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "areThereAvailableSelections", Boolean.TRUE);
		}

		return true;
	}
	
	protected String getAnswer() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "getAnswer");
		}

		// Runs only while _answer is null. Once it holds any value, including "", the cached value
		// is returned without parsing or reformatting it again.
		if (_answer == null && getPrompt().getWebPrompt() != null && getPrompt().getWebPrompt() instanceof WebConstantPrompt) {
			WebConstantPrompt prompt = (WebConstantPrompt) getPrompt().getWebPrompt();
			_dataTypeForCalendar = prompt.getDataType();
			// For example, a format of 2 with data type 14 turns the time field on, while a format
			// of 2 with data type 8 leaves it off.
			_displayTimeField = (_timeDisplayFormat == TIME_FORMAT_HOUR_MINUTES || _timeDisplayFormat == TIME_FORMAT_HOUR_MINUTES_SECONDS) && _dataTypeForCalendar == 14;
			if (prompt.hasAnswer()) {
				if (_dataTypeForCalendar == 14) {
					
					WebTime currentTime = ((WebTimePrompt) prompt).getAnswerAsTime();					
					// A type 14 answer is read through WebTimePrompt. Static mode takes getTime,
					// while the other branch takes getText and records whether the date is
					// dynamic.
					if (_useDynamicDateAsStatic) {
						_answer = currentTime.getTime();	
					}
					else {
						_isDynamicDate = currentTime.isDynamicDate();
						_answer = currentTime.getText();
					}
				}
				else
					_answer = prompt.getAnswer();
			}
			
			String maxExpression = null;
			
			// Reuses the prompt data type. Types 8 to 10 only pick up the max length, and type 14
			// reformats the answer; any other type keeps the raw answer.
			switch (_dataTypeForCalendar) {
			case 8:
			case 9:
			case 10:
				// The max length is read only once; later calls keep the first non-null value.
				if (_maxLength == null) {
					maxExpression = prompt.getMax();
					if (maxExpression != null) {
						_maxLength = maxExpression;
					}
				}				
				break;
			case 14:
				// Dynamic dates and missing answers are left untouched. With no locale the raw
				// answer is also kept.
				if (_answer != null && !_isDynamicDate) {					
					try {
						Locale locale = getLocale();
						if (locale != null) {

							// The answer is parsed twice, so that the date part and the time part
							// are each formatted in the locale and then joined with one space.
							if (_displayTimeField) {
								dateAnswer = FormatUtils.formatDate(FormatUtils.parseAnyDate(_answer, locale), locale);
								timeAnswer = FormatUtils.formatTime(FormatUtils.parseAnyDate(_answer, locale), locale);
								_answer = dateAnswer + " " + timeAnswer;
							}
							else {
							    _answer = FormatUtils.formatDate( FormatUtils.parseAnyDate(_answer, locale), locale);
							}	
						}
					} 
					catch (java.text.ParseException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "getAnswer", 
								"Error parsing " + _answer + ":" + e.getMessage());						
					}
					catch (IllegalArgumentException iae) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "getAnswer", 
								"Error processing answer " + _answer + ":" + iae.getMessage());
					}					
				}	
				break;
				
			}
		}
		
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "getAnswer", _answer);
		}

		return _answer;
	}
	
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String description = "For this transform the ser must type the answer using a textbox. This style also supports date prompts.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}

		return description;
	}

	/**
	 * Render the answer as a text box.
	 * 
	 * @param output the markup output used to render the output in the
	 * browser.
	 */
    public void renderPromptContent(MarkupOutput output) 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPromptContent", output);
        }
        
        // Both ids come from getArgumentName: one names the text box, the other is passed on as
        // the calendar button name.
        String inputId = getArgumentName(8214);
        String maxLengthId = getArgumentName(8236);
		
        // A complex answer can't be correctly formatted in this transform,
        // so the text box starts out empty
        if (isAnswerComplex()) {
            // Because the value is "" and not null, the request value below is not restored and
            // later getAnswer calls return "".
            _answer = "";
        }
        
		// With no answer yet, a non-empty value already posted under inputId is shown again. The
		// value is used only when the prompt has validation info and the app context supplies
		// request keys.
		if (_answer == null && getPrompt().getValidationInfo() != null && getPromptsAppContext() != null &&
	            getPromptsAppContext().getRequestKeys() != null &&
	            getPromptsAppContext().getRequestKeys().getValue(inputId) != null) 
		{
	            String answer = getPromptsAppContext().getRequestKeys().getValue(inputId);
	            if (answer.length() > 0) {
	                _answer = answer;
	            }
	    }

		// The default markup is built only when renderLayout reports that it rendered nothing.
		if (!renderLayout(output)) {
			Tag divTag = getTagsFactory().newDivTag();
            divTag.setCssClass(_cssPrefix + _globalCss);
			// In DHTML mode with the time field on, the full-answer text box is kept but hidden.
			// The visible date box, calendar and time selects are written outside the outer div.
			if (_displayTimeField && isDhtmlMode()) {
				// render invisible input text for date field
				Tag dummyTag = getTagsFactory().newDivTag();
				dummyTag.setStyle("visibility:hidden");
				renderInputText(dummyTag.getContent(), inputId);
				dummyTag.render(output);
				renderDateField(output);
				renderCalendarForDateField(output);
				renderTimeField(output);
			}
			else {
				renderInputText(divTag.getContent(), inputId);
				if (isDhtmlMode())
					renderCalendar(divTag.getContent(), inputId , maxLengthId);
			}
			divTag.render(output);
		}		 

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPromptContent");
        }
    }

	/*
	 * Method to render the text box holding the date part of the answer
	 * 
	 */	
	public void renderDateField(MarkupOutput out) {
		// Named after the main input id with "_date" appended. Its value is dateAnswer, which
		// stays null unless getAnswer split the answer.
		InputTag tag =  HTMLHelper.newInputText(getArgumentName(8214) + "_date", dateAnswer, "", "", newNamespaceEncoder());
		if (tag != null) {
			tag.setCssClass(_cssPrefix + "txtDate");
			tag.render(out);
		}
	}

	/*
	 * Method to render hidden element named inputId and then render InputText
	 * 
	 */
	public void renderInputText(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderInputText", out);
		}
		
        // A label with zero font size and transparent colour carries the prompt title for the
        // input id; it is written before the text box.
        String inputId = getArgumentName(8214);

		Tag tag = getTagsFactory().newTag("label");
		tag.setStyle("font-size:0px; color:transparent;");
		tag.addTextChild(getPrompt().getWebPrompt().getTitle());
		tag.setAttribute("for", inputId);
		tag.render(out);
		
		if (inputId != null) {
			renderInputText(out, inputId);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderInputText");
		}
	}
	
	/*
	 * Method to render the answer text box named inputId
	 * 
	 */
	public void renderInputText(MarkupOutput out, String inputId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderInputText", new Object[] { out, inputId });
		}
		// A dynamic date shows an empty box. Otherwise getAnswer supplies the cached,
		// locale-formatted answer.
		InputTag tag = HTMLHelper.newInputText(inputId, _isDynamicDate? "" : getAnswer(), "", "", newNamespaceEncoder());
		if (tag != null) {
			tag.setCssClass(_cssPrefix + "mstrInputText");
			// The maxlength attribute is added only for a non-empty _maxLength, which getAnswer
			// sets only for data types 8 to 10.
			if (_maxLength != null && _maxLength.length() > 0)
				tag.setAttribute("maxlength", _maxLength);
			tag.render(out);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderInputText");
		}
	}
  
	
    public void renderTimeField(MarkupOutput out)
    {
        String inputId = getArgumentName(8214);
        // -1 matches no option index, so nothing is preselected when timeAnswer is missing or
        // fails to parse.
        int hrs = -1;
        int mins = -1;
        int secs = -1;

        if (timeAnswer != null)
        {
              try {
              Calendar cal = Calendar.getInstance();
              // Parsing timeAnswer back in the same locale that getAnswer formatted it with yields
              // the hour, minute and second to preselect. A failure is only logged.
              cal.setTime(FormatUtils.parseTime(timeAnswer, getLocale()));
              hrs = cal.get(Calendar.HOUR_OF_DAY);
              mins = cal.get(Calendar.MINUTE);
              secs = cal.get(Calendar.SECOND);
              } catch (IllegalArgumentException | ParseException e)
              {
                     Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTimeField", e
                                  .getMessage());
              }
        }
        // Both a 12-hour and a 24-hour list are written hidden, each with its own id, and the
        // script at the end receives both ids.
        SelectTag hourListTag_12Hour = getTagsFactory().newSelectTag();
        hourListTag_12Hour.setId(inputId + "_timeHour12");
        hourListTag_12Hour.setAttribute("name", inputId + "_timeHour12");
        hourListTag_12Hour.setStyle("display:none");

        generateHourOptions(hourListTag_12Hour, false, hrs);
        hourListTag_12Hour.render(out);

        SelectTag hourListTag_24Hour = getTagsFactory().newSelectTag();
        hourListTag_24Hour.setId(inputId + "_timeHour24");
        hourListTag_24Hour.setAttribute("name", inputId + "_timeHour24");
        hourListTag_24Hour.setStyle("display:none");

        generateHourOptions(hourListTag_24Hour, true, hrs);
        hourListTag_24Hour.render(out);

        // The time separator comes from the locale messages. It is written between the lists and
        // also stored in a hidden input.
        String timeSep = getNumberandDateFormatDescriptor(4682);
        out.append(timeSep);

        SelectTag minsListTag = getTagsFactory().newSelectTag();
        minsListTag.setAttribute("name", inputId + "_timeMins");
        minsListTag.setId(inputId + "_timeMins");
        generateMinutesOrSecondsOptions(minsListTag, mins);
        minsListTag.render(out);

        // The seconds list is written only for TIME_FORMAT_HOUR_MINUTES_SECONDS, so format 1 shows
        // hours and minutes only.
        if (_timeDisplayFormat == TIME_FORMAT_HOUR_MINUTES_SECONDS)
        {
              out.append(timeSep);
              SelectTag secsListTag = getTagsFactory().newSelectTag();
              secsListTag.setAttribute("name", inputId + "_timeSecs");
              secsListTag.setId(inputId + "_timeSecs");
              generateMinutesOrSecondsOptions(secsListTag, secs);
              secsListTag.render(out);
        }

        InputTag hiddenTimeSep = getTagsFactory().newInputHiddenTag();
        hiddenTimeSep.setId(inputId + "_timeSep");
        hiddenTimeSep.setValue(timeSep);
        hiddenTimeSep.setAttribute("name", inputId + "_timeSep");
        hiddenTimeSep.render(out);

        Tag scriptTag = getTagsFactory().newScriptTag();
        scriptTag.addTextChild("adjustTimeFormat('" + inputId + "_timeHour12','" + inputId + "_timeHour24');");
        scriptTag.render(out);
  }

     /**
      * Writes an empty "--" option and then 24 options. Each value is the padded 24-hour number,
      * while the label is either that number or a locale AM/PM descriptor; the hour equal to
      * selectedVal is marked selected.
      */
     private void generateHourOptions(SelectTag hourSelectTag, boolean is24Hour, int selectedVal)
     {
           String prevDescription;
           Tag advancedOption = hourSelectTag.addOption();
           advancedOption.setAttribute("value", "");
           advancedOption.addTextChild("--");
           for (int j = 0; j < 24; j++)
           {
                  Tag optionTag = hourSelectTag.addOption();
                  prevDescription = is24Hour ? getPaddedString(j) : getHourDescriptor(j);
                  optionTag.setAttribute("value", getPaddedString(j));
                  if (j == selectedVal)
                  {
                         optionTag.setAttribute("selected", "true");
                  }
                  optionTag.addTextChild(prevDescription);
           }
     }

     /**
      * Maps a 24-hour value to a 12-hour label. For example, 0 gives "12" in message 4680 and 13
      * gives "01" in message 4681, with "##" replaced by the padded hour.
      */
     private String getHourDescriptor(int hour)
     {
           int hourToDisplay = hour % 12;
           hourToDisplay = hourToDisplay == 0 ? 12 : hourToDisplay;
           String hourDisplayFormat = getPaddedString(hourToDisplay);
           if (hour < 12)
           {
                  return StringUtils.replaceString(getNumberandDateFormatDescriptor(4680), "##", hourDisplayFormat);
           } else
           {
                  return StringUtils.replaceString(getNumberandDateFormatDescriptor(4681), "##", hourDisplayFormat);
           }
     }

     /**
      * Looks up the key with "mstrWeb." prefixed, from the messages loaded once for getLocale().
      */
     private String getNumberandDateFormatDescriptor(int key)
     {
           if (numberDateFormatMessages == null)
           {
                  numberDateFormatMessages = MessagesManager.getInstance().getMessages(getLocale());
           }
           return numberDateFormatMessages.getString("mstrWeb." + key);
     }

     /**
      * Writes an empty "--" option and then options 00 to 59, with matching value and label; the
      * one equal to selectedVal is marked selected.
      */
     private void generateMinutesOrSecondsOptions(SelectTag tag, int selectedVal)
     {
           Tag defualtOptionTag = tag.addOption();
           defualtOptionTag.setAttribute("value", "");
           defualtOptionTag.addTextChild("--");
           for (int x = 0; x < 60; x++)
           {
                  Tag opTag = tag.addOption();
                  String minToDisplay = getPaddedString(x);
                  opTag.setAttribute("value", minToDisplay);
                  if (x == selectedVal)
                  {
                         opTag.setAttribute("selected", "true");
                  }
                  opTag.addTextChild(minToDisplay);
           }
     }

     /**
      * Pads to two digits, for example 7 gives "07" and 12 gives "12".
      */
     private String getPaddedString(int number)
     {
           if (number < 10)
           {
                  return "0" + String.valueOf(number);
           }
           return String.valueOf(number);
     }
	
	/*
	 * Method to render calendar button
	 * 
	 */
	public void renderCalendar(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCalendar", out);
		}
		String inputId = getArgumentName(8214);
		String maxLengthId = getArgumentName(8236);
		
		// Renders the calendar only when both argument names were found.
		if (inputId != null && maxLengthId != null)
			renderCalendar(out, inputId, maxLengthId);
	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCalendar");
		}
	}
	
	public void renderCalendarForDateField(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCalendarForDateField", out);
		}
		
		// Points the calendar at the separate date box whose id renderDateField uses, instead of
		// at the main text box.
		String inputId = getArgumentName(8214) + "_date";
		String maxLengthId = getArgumentName(8236);
		
		if (inputId != null && maxLengthId != null)
			renderCalendar(out, inputId, maxLengthId);
	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCalendarForDateField");
		}
	}

	/*
	 * Method to render calendar button
	 * 
	 */
	public void renderCalendar(MarkupOutput out, String inputId, String maxLengthId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCalendar", new Object[] { out, inputId, maxLengthId });
		}

		GGCalendar cal = getCalendar();
		if (cal != null) {
			// The button takes the maxLengthId name. Its limits are the prompt's max and min,
			// registered under names suffixed with the prompt position so that several prompts on
			// one page do not clash.
			cal.setCalendarButtonName(maxLengthId);
			WebPrompt prompt = getPrompt().getWebPrompt();
			cal.setCalendarRestrictions(prompt.getMax(), prompt.getMin(),
					"maxDateRestriction_" + getPrompt().getPromptPosition(),
					"minDateRestriction_" + getPrompt().getPromptPosition());

			// The stored data type, set in getAnswer, is passed on so that the calendar can match
			// the prompt's type.
			cal.showCalendar(out, inputId, _dataTypeForCalendar); 
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCalendar");
		}

	}

    public void renderPromptRestrictions(MarkupOutput output) {
            if (Log.logger.isLoggable(Level.FINE))
                  Log.logger.entering(CLASS_NAME, "renderPromptRestrictions",
                               output);

            WebPrompt prompt = getPrompt().getWebPrompt();

            // Prompts that are missing, not of type 1, or of a data type other than 14 use the
            // parent's restriction text. Only data type 14 gets the formatted date limits.
            if (prompt == null
                         || prompt.getPromptType() != 1) {
                  super.renderPromptRestrictions(output);
            } else {
                  int dataType = ((WebConstantPrompt) prompt).getDataType();

                  if (dataType != 14) {
                         super.renderPromptRestrictions(output);
                  } else {
                         String
                         txtRestrict = "",
                         txtMax = "",
                         txtMin = "";

                         Locale locale = getLocale();
                         Tag divTag = getTagsFactory().newDivTag();
                         divTag.setCssClass(_cssPrefix + "restrictions");

                         // Descriptor 2456 is used when there is no locale, or when the prompt is
                         // optional and has neither limit.
                         if (locale == null ||
                               (!prompt.isRequired() &&
                                prompt.getMax() == null && prompt.getMin() == null)) { 
                           txtRestrict = getDescriptor(2456);
                         } else {
                            try {
                                  if (prompt.getMax() != null) {
                                         txtMax = prompt.getMax();
                                         txtMax = FormatUtils.formatDate(FormatUtils.parseAnyDate(txtMax, locale), locale);

                                         if (prompt.getMin() != null) {
                                                txtMin = prompt.getMin();
                                                txtMin = FormatUtils.formatDate(FormatUtils.parseAnyDate(txtMin, locale), locale);

                                                // "###" is replaced with the max before "##" with
                                                // the min. In the other order, the "##" inside "###"
                                                // would be overwritten by the min.
                                                txtRestrict = StringUtils.replaceString(getDescriptor(731), "###", txtMax);
                                                txtRestrict = StringUtils.replaceString(txtRestrict, "##", txtMin);
                                         } else {
                                                txtRestrict = StringUtils.replaceString(getDescriptor(734), "##", txtMax);
                                         }
                            } else {
                                  // With no max, a min alone fills descriptor 735. With neither
                                  // limit on a required prompt, descriptor 987 is used.
                                  if (prompt.getMin() != null) {
                                         txtMin = prompt.getMin();
                                         txtMin = FormatUtils.formatDate(FormatUtils.parseAnyDate(txtMin, locale), locale);
                                         txtRestrict = StringUtils.replaceString(getDescriptor(735), "##", txtMin);
                                  } else {
                                         txtRestrict = getDescriptor(987);
                                  }
                            }
                  } catch (ParseException pe) {
                         // A bad max or min is logged, and the text falls back to descriptor 2456,
                         // so the restrictions div is still rendered.
                         Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPromptRestrictions", "EXCEPTION", pe);
                         txtRestrict = getDescriptor(2456);
                  } catch (IllegalArgumentException ia) {
                         Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPromptRestrictions", "EXCEPTION", ia);
                         txtRestrict = getDescriptor(2456);
                  }                          
            }

            divTag.addTextChild(txtRestrict);
            divTag.render(output);
            }
            }

            if (Log.logger.isLoggable(Level.FINE))
                  Log.logger.exiting(CLASS_NAME, "renderPromptRestrictions");
      }
   
	/**
	 * Reflects the value set by getAnswer, so it is false until initializePromptContent has run.
	 */
	public boolean isDisplayTimeEnabled()
	{
		return _displayTimeField;
	}
	/**
	 * Checks that an answer data matches a certain datatype
	 * 
	 * @param data The data to be be evaluated
	 * @param dataType The datatype with which the data must match.
	 * @return True if there is a match, false otherwise.
	 */

	protected boolean validData(String data, int dataType) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "validData", data);
        }

		Boolean rc = Boolean.TRUE;
		switch (dataType) {
		case 14:
		case 15:
		case 16:
			if (!ValidationHelper.isValidDate(data, getLocale()))
				rc = Boolean.FALSE;
			break;
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
		case 21:
		case 22: {
			if (!ValidationHelper.isValidReal(data, getLocale()))
				rc = Boolean.FALSE;
			break;
		}
		case -1:
			rc = Boolean.FALSE;
			break;
		default:
			break;
		}
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "validData", rc);
        }

		return rc;
	}
}
