/*
 * Serves a constant prompt's answer, reshaping static date answers into the user's locale format.
 * The locale comes lazily from the app context's browser/server locale id, is cached in _locale
 * and falls back to Locale.US. The text box style controller turns off search and incremental
 * fetch. It marks the answer complex when the answer fails validation for the prompt's data type,
 * and caches that result on first use.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ConstantPromptBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebTime;
import com.ralrerix.web.objects.WebTimePrompt;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

class PromptConstantAppBeanImpl extends PromptAppBeanImpl implements PromptConstantAppBean
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptConstantAppBeanImpl"; 
    private WebConstantPrompt _webPrompt;
    private ConstantPromptBean _pb;
    private int _datatype;
    private Locale _locale;
    
    /**
     * The bean must be a ConstantPromptBean whose web prompt is a WebConstantPrompt, or these
     * casts throw ClassCastException.
     */
    public PromptConstantAppBeanImpl(PromptBean pb)
    {
        super(pb);
        _pb = (ConstantPromptBean)pb;
        _webPrompt = (WebConstantPrompt)_pb.getWebPrompt();
        // The data type is read once here, and getAnswer and validData both branch on this
        // captured int.
        _datatype = _webPrompt.getDataType();
    }
    
    /**
     * The locale id string is parsed to an int and converted once, then cached for later calls. A
     * non-numeric id falls back to the default locale preference.
     */
    private Locale getLocale()
    {
        if(Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASS_NAME, "getLocale");
        }
        if (_locale == null)
        {            
            if(getAppContext() != null)
            {
                String lcid = getAppContext().getBrowserServerLocaleId();
                if (StringUtils.isNotEmpty(lcid))
                {
                    try
                    {
                        int lcidInt = Integer.parseInt(lcid);                                 
                        _locale = ErrorMsgLib.convertLCIDToJavaLocale(lcidInt);
                    }
                    catch (NumberFormatException e)
                    {
                    	_locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
                    }
                }
            }            
            
            // Covers a missing context, an empty id, and a conversion that returns null.
            if (_locale == null)
            {
                _locale = Locale.US;
            }
        }
        if(Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.exiting(CLASS_NAME, "getLocale", _locale);
        }
        return _locale;
    }
    
    /**
     * Returns null when the prompt has no answer. Data type 14 requires the prompt to be a
     * WebTimePrompt for the cast below.
     */
    public String getAnswer()
    {
        String dateString = null;

        if(_webPrompt.hasAnswer())
        {
            // data type 14 holds a date/time answer
            if (_datatype == 14)
            {
                WebTime time = ((WebTimePrompt)_webPrompt).getAnswerAsTime();
                boolean isDynamic = time.isDynamicDate();                
                dateString = time.getText();
                // A dynamic date keeps its text and gets its time appended, so text X with time T
                // becomes "X(T)", and this string is never reparsed.
                if (isDynamic)
                {
                    dateString = dateString + "(" + time.getTime() + ")";
                }
                // A static date goes through parse and format with the same locale so the text
                // comes back in that locale's format. On a ParseException or
                // IllegalArgumentException, a warning is logged and the unformatted text is
                // returned.
                if(dateString != null && !isDynamic)
                {
                    try
                    {
                        Locale locale = getLocale();
                        if (locale != null)
                        {                            
                            Date date = FormatUtils.parseDate(dateString, locale);   
                            dateString = FormatUtils.formatDate(date, locale);
                        }
                    }
                    catch (ParseException e)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getAnswer", "Error parsing " + dateString + ":" + e.getMessage());
                    }
                    catch (IllegalArgumentException iae)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getAnswer", "Error processing answer " + dateString + ":" + iae.getMessage());
                    }
                }
            }
            else
            {
                // All other data types return the prompt's stored answer text as it is.
                dateString = _webPrompt.getAnswer();
            }
        }            
        return dateString;
    }  


    protected StyleController getStyleController()
    {
        return new TextBoxStyleController();
    }
    
    /**
     * As an inner class it reads the outer bean's getAnswer, _datatype and getLocale, so
     * validation matches the locale used to format the answer.
     */
    private class TextBoxStyleController extends PromptAppBeanImpl.DefaultStyleController
    {
        private static final String INNER_CLASS_NAME = CLASS_NAME + "$TextBoxStyleController";
        /**
         * Null means not computed yet, and after the first isAnswerComplex call it holds the
         * cached result for this controller.
         */
        private Boolean _isAnswerComplex;
        
        public boolean canSupportSearch() { return false; }
        public boolean canSupportIncrementalFetch() { return false; }
        
        /**
         * A null answer is never complex. Otherwise the answer is complex exactly when validData
         * rejects it; for example, with data type 1 the answer is complex if
         * ValidationHelper.isValidReal turns it down for the locale.
         */
        public boolean isAnswerComplex()
        {
            if(_isAnswerComplex == null)
            {
                _isAnswerComplex = Boolean.FALSE;
                String answer = getAnswer();
                if(answer != null)
                {
                    if(!validData(answer, _datatype))
                    {
                        _isAnswerComplex = Boolean.TRUE;
                    }
                }
            }
            return _isAnswerComplex;
        }
        /**
         * Data type -1 is always invalid. Numeric codes are checked with isValidReal and date/time
         * codes with isValidDate, both in the resolved locale. Any code not listed in the switch
         * is accepted without checks.
         */
        protected boolean validData(String data, int dataType)
        {
            if(Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(INNER_CLASS_NAME, "validData", data);
            }
            
            Boolean result = Boolean.TRUE;
            
            switch(dataType)
            {
                // unknown data type
                case -1:
                    result = Boolean.FALSE;
                    break;
                    
                // numeric data types
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 21:
                case 22:
                    
                    if(!ValidationHelper.isValidReal(data, getLocale()))
                    {
                        result = Boolean.FALSE;
                    }
                    break;
                    
                // date and time data types
                case 14:
                case 15:
                case 16:
                    if(!ValidationHelper.isValidDate(data, getLocale()))
                    {
                        result = Boolean.FALSE;
                    }
                    break;
            }
            
            if(Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(INNER_CLASS_NAME, "validData", result);
            }
            return result;
        }
    }
}
