package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;

import java.util.Locale;

/**
 * Reads and updates the page setup properties used when generating HTML.
 */
public class PageSetupHTMLEditorBeanImpl extends AbstractPersistableFrameElement
                                         implements PageSetupHTMLEditorBean
                                          {
  /** Class name   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl";

  /** Strict check type */
  private static final int TYPE_INT    = 0;
  private static final int TYPE_DOUBLE = 1;

  private RWBean _rwb = null;

  private HashList _propertyList = null;

  private StringBuffer _validationMessage = null;


  /**
   * This bean should only be enabled for HTML outputs
   * @return true if the HTML output format is selected 
   */
  public boolean isEnabled() {
    // Output format 1 is the only format for which this editor is enabled.
    return (getOutputFormat() == 1);
  }

  /**
   *  This bean is an editor
   *  @return true
   */
  public boolean isEditor() {
    return true;
  }

  /*
   * Helper method to get the RWBean
   *
   * @return the RWBean handling the current document manipulation
   */
  private RWBean getRWBean() {
    if (_rwb == null) {
       _rwb = (RWBean)getTargetBean();
    }

     return _rwb;
  }

  /**
   * Default event handler creator
   *
   * Overrides the method which is called when no event handler has been set.
   *
   * @return the newly created event handler
   * @see AbstractEditorEventHandler
   */
  protected WebEventHandler newDefaultEventHandler() {
    PageSetupHTMLEditorEventHandler peh = new PageSetupHTMLEditorEventHandler();
    return peh;
  }

  /**
   * Returns the display value of a property
   * @param   propName  the name of the property to return
   * @return  the display value of the property
   */
  public String getPropertyDisplayValue(String propName) {
    String displayValue = "";
    // Only names registered in getPropertyList() are accepted; any other name throws.
    RWProperty property = (RWProperty)getPropertyList().get(propName);
    if(property == null) {
      throw new IllegalArgumentException("Property not initialized: " + propName);
    }
    displayValue = property.getDisplayValue();

    return displayValue;
  }


  /**
   * Saves all properties
   */
  public void saveAllProperties() {
    for(int i=0; i<getPropertyList().size(); i++) {
      RWProperty property = (RWProperty)getPropertyList().get(i);
      property.save();
    }
  }

  public String getValidationErrors() {
    // Messages are built once per bean instance. Later calls return the cached text even if values
    // change.
    if(_validationMessage == null) {
      _validationMessage = new StringBuffer();
      for(int i=0; i<getPropertyList().size(); i++) {
        RWProperty property = (RWProperty)getPropertyList().get(i);
        if(!property.isValid()) {
          addValidationMessage(property.getValidationMessage());
        }
      }
    }
    return _validationMessage.toString();
  }
  
  /**
   * Entries are separated by HTML breaks, so the result is meant to be rendered as markup.
   */
  private void addValidationMessage(String errorMessage){
    if (_validationMessage.length() == 0) {
      _validationMessage.append(" - " + errorMessage);
    } else {
      // The first entry has no leading break, which keeps the list from starting with a blank
      // line.
      _validationMessage.append("</br> - " + errorMessage);
    }    
  }

  private HashList getPropertyList() {
    // The list is built lazily and only once. Insertion order sets the order of saves and
    // validation messages, and PaperType comes last.
    if(_propertyList == null) {
      _propertyList = new HashList();
      _propertyList.put("Orientation",                new RWProperty("FormattingPage",  "Orientation")); 
      _propertyList.put("Scaling",                    new RWProperty("FormattingPage",  "Scaling"));
      // The scale percentage must be between 10 and 1000. Pages tall and wide need at least 1 and
      // have no maximum.
      _propertyList.put("ScalePercentage",            new RWProperty("FormattingPage",  "ScalePercentage",              getDescriptor(3309), TYPE_INT, 10, 1000)); 
      _propertyList.put("ScalePagesTall",             new RWProperty("FormattingPage",  "ScalePagesTall",               getDescriptor(3202), TYPE_INT, 1, -1)); 
      _propertyList.put("ScalePagesWide",             new RWProperty("FormattingPage",  "ScalePagesWide",               getDescriptor(3201), TYPE_INT, 1, -1));
      _propertyList.put("ScalePageHeaderFooter",      new BooleanRWProperty("FormattingPage",  "ScalePageHeaderFooter")); 
      // Margins are doubles with no range of their own; the paper-size check limits their total
      // instead.
      _propertyList.put("MarginLeft",                 new LocalizableRWProperty("FormattingPage",  "MarginLeft",                   getDescriptor(3204), TYPE_DOUBLE, -1, -1)); 
      _propertyList.put("MarginRight",                new LocalizableRWProperty("FormattingPage",  "MarginRight",                  getDescriptor(3205), TYPE_DOUBLE, -1, -1)); 
      _propertyList.put("MarginTop",                  new LocalizableRWProperty("FormattingPage",  "MarginTop",                    getDescriptor(3206), TYPE_DOUBLE, -1, -1)); 
      _propertyList.put("MarginBottom",               new LocalizableRWProperty("FormattingPage",  "MarginBottom",                 getDescriptor(3207), TYPE_DOUBLE, -1, -1)); 
      _propertyList.put("PaperType",                  new PaperSizeRWProperty ("FormattingPage",  "PaperType")); 
    }

    return _propertyList;
  }

  private String getPreferenceValue(String key) {
    return getAppContext().getPreferences().getValue(key);
  }
  
  /**
   * Utility class to abstract the reading and saving of a document property
   */
  public class RWProperty {
    static private final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl$RWProperty";

    protected String _propertyName      = "";
    protected String _propertySetName   = "";
    protected String _value             = null;
    protected int    _type              = -1;
    protected int    _min               = -1;
    protected int    _max               = -1;
    protected String _displayName       = "";

    /**
     * Constructor
     */
    protected RWProperty(String propertySetName, String propertyName) {
      _propertySetName = propertySetName;
      _propertyName    = propertyName;
    }

    /**
     * Constructor
     *
     * @param propertySetName   The property set to save this property to
     * @param propertyName      The name of the property to save
     * @param displayName   Error display name for local error checking
     * @param type          Validation type for the property value (-1,0,1)
     * @param min           Minimum range value (-1 for none)
     * @param max           Maximum range value (-1 for none)
     */
    protected RWProperty(String propertySetName, String propertyName, String displayName, int type, int min, int max) {
      _propertySetName = propertySetName;
      _propertyName    = propertyName;
      _displayName     = displayName;
      _type            = type;
      _min             = min;
      _max             = max;
    }

    /**
     * Retrieves the value of the property and writes it to the RWBean
     */
    protected void save() {
      try {
        if (StringUtils.isNotEmpty(_propertyName) && StringUtils.isNotEmpty(_propertySetName)) {
          // An invalid value is skipped without notice. Callers should read getValidationErrors()
          // to learn why.
          if(isValid()) {
            getRWBean().getRWInstance().setDocumentProperty(_propertySetName, _propertyName, getValue());
          }
        }
      } catch (IllegalArgumentException iae) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, iae);
      } catch (WebObjectsException woe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, woe);
      } catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, wbe);
      }
    }

    /**
     * Retrieves the current property value
     * 
     * @return
     *  property value
     */
    protected String getValue() {
      // The value is resolved once and then cached: request first, then document. Later calls
      // never see changes. An empty string from the request counts as found, but null falls
      // through to the document.
      if(_value == null) {
        _value = getValueFromRequest();
        if(_value != null) {
          return _value;
        }
        
        _value = getValueFromDocument();
        if(_value != null) {
          return _value;
        }
      }
      return _value;
    }

    /**
     * Returns the display value
     * By default, the value is returned as is. Child classes may override this
     * method as appropriate.
     * @return  the value
     */
    protected String getDisplayValue() {
      return getValue();
    }

    /**
     * Retrieves the value of the property from request. Returns null or empty string if
     * not found in request.
     *
     * @return
     *  property value from request
     */
    protected String getValueFromRequest() {
      String value = null;
      String requestValue = getAppContext().getRequestKeys().getValue(_propertyName);
      
      // map the property value
      value = mapRequestProperty(requestValue);
      
      return value;
    }
    
    /**
     * Retrieves the value of the property from document.
     *
     * @return
     *  property value from document
     */
    protected String getValueFromDocument() {
      String value = null;
      if (StringUtils.isNotEmpty(_propertyName) && StringUtils.isNotEmpty(_propertySetName)) {
        try {
          // Get the list of document properties
          WebProperty property = null;
          WebPropertySet propertySet = getRWBean().getRWInstance().getDocumentProperties().findItemByName(_propertySetName);
          if (propertySet != null) {
            property = propertySet.findItemByName(_propertyName);
            if (property != null) {
              value = property.getValue();
            }
          }
        } catch (IllegalArgumentException iae) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, iae);
        } catch (WebObjectsException woe) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, woe);
        } catch (WebBeanException wbe) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, wbe);
        }
      }

      // map the property value
      value = mapDocumentProperty(value);
      
      return value;
    }
    
    protected String mapRequestProperty(String value) {
      // By default return the request value
      return value;
    }
    
    protected String mapDocumentProperty(String value) {
      // By default return the document value
      return value;
    }
    
    protected boolean isValid() {
      if(StringUtils.isEmpty(getValidationMessage())) {
        return true;
      }
      return false;
    }
    
    String validationMessage = null;
    /**
     * @return error message. Returns non-empty string if input is not valid otherwise returns empty string
     */
    protected String getValidationMessage() {
      
      // The message is cached after the first check, so edits made later in the same request are
      // not revalidated. An empty string means the value is valid.
      if(validationMessage == null) {
        switch(_type) {
          case TYPE_INT: 
            validationMessage = validateInteger(_displayName, getValue(),_min, _max);
            break;
          case TYPE_DOUBLE: 
            validationMessage = validateDouble(_displayName, getValue(),_min, _max);
            break;
          // Types other than TYPE_INT and TYPE_DOUBLE, including the default -1, are never
          // checked, so they are always valid.
          default: validationMessage = ""; 
        }
      }
      return validationMessage;
    }
    
    private String validateInteger(String displayName, String value, int min, int max) {
      String errorMsg = validateInteger(displayName, value);
      if(errorMsg == null) {
        int intValue = Integer.parseInt(value);
        // -1 means "no bound". A real bound of -1 cannot be expressed.
        if(min != -1 && intValue < min) {
          String message = getDescriptor(3039);
          message = StringUtils.replaceString(message, "###", String.valueOf(min));
          errorMsg = StringUtils.replaceString(message, "##", displayName);
        }
        // Only the first failing rule is reported; the max check is skipped once the min check has
        // already failed.
        if(errorMsg == null && max != -1 && intValue > max) {
          String message = getDescriptor(3041);
          message = StringUtils.replaceString(message, "###", String.valueOf(max));
          errorMsg = StringUtils.replaceString(message, "##", displayName);
        }
      }
      return errorMsg;
    }
    
    private String validateInteger(String displayName, String value) {
      String errorMsg = null;
      try{
        Integer.parseInt(value);
      } catch(NumberFormatException ex) {
        errorMsg = getDescriptor(3037) + " " + displayName;
      }
      return errorMsg;
    }
    
    private String validateDouble(String displayName, String value, double min, double max) {
      String errorMsg = validateDouble(displayName, value);
      if(errorMsg == null) {
        double dblValue = getDouble(value);
        // min and max arrive as ints widened to double. The tolerance check treats only -1 as "no
        // limit".
        if(Math.abs(min+1.0) > 1.0E-7) { // Do not validate -1, which means no limit
          if((dblValue < min)) {
            String message = getDescriptor(3039);
            message = StringUtils.replaceString(message, "###", String.valueOf(min));
            errorMsg = StringUtils.replaceString(message, "##", displayName);
          }
        }
        if((errorMsg == null) && (Math.abs(max+1.0) > 1.0E-7)) { // Do not validate -1, which means no limit
          if(dblValue > max) {
            String message = getDescriptor(3041);
            message = StringUtils.replaceString(message, "###", String.valueOf(max));
            errorMsg = StringUtils.replaceString(message, "##", displayName);
          }
        }
      }
      return errorMsg;
    }
    
    private String validateDouble(String displayName, String value) {
      String errorMsg = null;
      Double dblValue = getDouble(value);
      if (dblValue == null) {
        errorMsg = getDescriptor(3037) + " " + displayName;
      }
      
      return errorMsg;
    }
    
    /**
     * Returns the value as a Double. If the parse is unsuccessful, null is returned.
     * @param  
     *  value   the potential double value
     * @return  <code>Double</code> 
     *  Returns a double that can be used in calculations, or null if the parse is unsuccessful
     */
    protected Double getDouble(String value) {
      Double result = null;
      
      //try default parsing first
      try{
        // A null value throws a NullPointerException here, which is not caught.
        result = Double.parseDouble(value);
      } catch(NumberFormatException ex) {
        //do nothing
      }
      
      //default parsing fails, try localized parse.
      if (result == null) {
        try {
          // This is a fallback for separators in the user's locale, for example a decimal comma
          // such as "1,5".
          result = Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(value));
        } catch(NumberFormatException ex) {
        //do nothing
        }
      }
        
      return result;
    }
  }
  
  /** utility class for document properties whose values are converted between display units and stored units */
  protected class LocalizableRWProperty extends RWProperty {


    private Locale locale = null;
    private String unitPref = "";
    private int dpi = 0;
    private String localeID = "";
    /**
     * Constructor
     *
     * @param propertySetName   The property set to save this property to
     * @param propertyName      The name of the property to save
     */
    protected LocalizableRWProperty(String propertySetName, String propertyName) {
      super( propertySetName, propertyName);
      init();
    }


    /**
     * Constructor
     *
     * @param propertySetName   The property set to save this property to
     * @param propertyName      The name of the property to save
     * @param displayName   Error display name for local error checking
     * @param type          Validation type for the property value (-1,0,1)
     * @param min           Minimum range value (-1 for none)
     * @param max           Maximum range value (-1 for none)
     */
    protected LocalizableRWProperty(String propertySetName, String propertyName, String displayName, int type, int min, int max) {
      super(propertySetName, propertyName, displayName, type, min, max);
      init();
    }

    private void init() {

      if( getAppContext() != null &&  getAppContext().getMessagesManager() != null ) {
        // The check is on getMessagesManager(), but the locale is read through getMessages().
        locale = getAppContext().getMessages().getLocale();
      }
      else {
        locale = Locale.ENGLISH;
      }

      // getAppContext() is dereferenced here without the null guard used above.
      unitPref = getAppContext().getPreferences().getValue("units");
      // The conversion falls back to 96 DPI when the preference is missing or is not an integer.
      dpi = HTTPHelper.fixInt(getAppContext().getPreferences().getValue("dpiConversion"), 96);
      localeID = getAppContext().getBrowserServerLocaleId();
    }

    /**
     * Converts the request value from the user's units to US units before it is stored.
     * @see com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl.RWProperty#mapRequestProperty(java.lang.String)
     */
    protected String mapRequestProperty(String value) {
      String localizedValue = value;

      if (localizedValue != null){
        try {
          // Request values arrive in the user's unit and are converted to US units, then
          // localized, before they are stored. A value that does not parse is kept as typed, so
          // validation can report it.
          localizedValue = OptionsHelper.convertUnitsToUS(localizedValue, locale, unitPref, dpi);
          localizedValue = OptionsHelper.localizeDouble(localizedValue, localeID);
        } catch (NumberFormatException ex) {
          //do nothing
        }
      }
      return localizedValue;
    }

    /**
     * In the case where this property requires localization, we must localize for display.
     */
    protected String getDisplayValue() {
      String localizedValue = getValue();
      try {
        localizedValue = OptionsHelper.convertUnits(localizedValue, locale, unitPref, dpi);
        // The value is localized only when a locale ID is present. Otherwise the converted value
        // is shown as is.
        if (localeID != null && localeID.length() > 0){
          localizedValue = OptionsHelper.localizeDouble(localizedValue, localeID);
        }
      } catch (NumberFormatException ex) {
        //do nothing
      }

      return localizedValue;

    }

  }

  /**
   * Utility class for boolean properties
   */
  private class BooleanRWProperty extends RWProperty {
    static private final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl$BooleanRWProperty";
    
    /**
     * Constructor
     */
    protected BooleanRWProperty(String reportID, String propertyName) {
      super(reportID, propertyName);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl.RWProperty#mapRequestProperty(java.lang.String)
     */
    protected String mapRequestProperty(String value) {
      String mappedValue = "0";
      // A checkbox can post "1" or the combined values "1,0" and "0,1", and each of these means
      // checked. Anything else, including an absent key, becomes "0". Because of that, the request
      // never yields null, so the document value is never consulted.
      if((value != null) && (value.equals("1") || value.equals("1,0") || value.equals("0,1"))) {
        mappedValue = "1";
      }

      return mappedValue;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl.RWProperty#mapDocumentProperty(java.lang.String)
     */
    protected String mapDocumentProperty(String value) {
      String mappedValue = value;
      if (mappedValue != null) {
        mappedValue = OptionsHelper.booleanPropertyPreferenceMapping(mappedValue);
      }      
      return mappedValue;
    }
    
    /**
     * Retrieves the value of the property and writes it to the RWBean
     */
    protected void save() {
      try {
        if (StringUtils.isNotEmpty(_propertyName) && StringUtils.isNotEmpty(_propertySetName)) {
           // Boolean values are saved without validation and are mapped back to the document's
           // representation.
           getRWBean().getRWInstance().setDocumentProperty(_propertySetName, _propertyName, OptionsHelper.booleanPreferencePropertyMapping(getValue()));
        }
      } catch (IllegalArgumentException iae) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, iae);
      } catch (WebObjectsException woe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, woe);
      } catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, wbe);
      }
    }
  }
  
  private class PaperSizeRWProperty extends RWProperty {
    static private final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.PageSetupHTMLEditorBeanImpl$PaperSizeRWProperty";

    private String paperType = "";
    private String paperWidth = "";
    private String paperHeight = "";
    
    /**
     * Constructor
     *
     * @param propertySetName   The property set to save this property to
     * @param propertyName      The name of the property to save
     */
    protected PaperSizeRWProperty(String propertySetName, String propertyName) {
      super(propertySetName, propertyName);
    }
    
    private void initPaperDimensions() {
      
      // This is a fresh instance with its own cache, so it reads Orientation from the request
      // first and then from the document. Changing the order of those two sources would change
      // which orientation wins.
      RWProperty propertyOrientation = new RWProperty(_propertySetName, "Orientation");
      
      // The first string is the stored paper type and the next two are the width and height in
      // portrait order. Landscape swaps which of them becomes the width.
      String[] values = OptionsHelper.getDesktopPaperSize(getAppContext().getPageManager().getSystemPickerList().getPicker("paperTypesPicker"), getValue());
      paperType = values[0]; 
      String currentLocale = getAppContext().getBrowserServerLocaleId();

      // Landscape is applied only when Orientation is "1" and the request also carries an
      // Orientation key. A "1" that comes only from the stored document keeps the portrait
      // dimensions.
      if (propertyOrientation.getValue().equals("1") && getAppContext().getRequestKeys().getValue("Orientation") != null) {
        // landscape
        paperWidth = OptionsHelper.localizeDouble(values[2],currentLocale);  
        paperHeight = OptionsHelper.localizeDouble(values[1],currentLocale);
      } else {
        //portrait
        paperWidth = OptionsHelper.localizeDouble(values[1],currentLocale);
        paperHeight = OptionsHelper.localizeDouble(values[2],currentLocale);
      }
      
    }
        
    /**
     * Retrieves the value of the property and writes it to the RWBean
     */
    protected void save() {
      try { 
        initPaperDimensions();        
        
        // The paper type is written first, then the width and the height. A failure partway
        // through leaves the earlier writes in place.
        getRWBean().getRWInstance().setDocumentProperty(_propertySetName, _propertyName, paperType);
        
        String currentLocale = getAppContext().getBrowserServerLocaleId();
        String localizedWidth = OptionsHelper.localizeDouble(paperWidth,currentLocale);
        String localizedHeight = OptionsHelper.localizeDouble(paperHeight,currentLocale);
        
        getRWBean().getRWInstance().setDocumentProperty(_propertySetName, "PageWidth", localizedWidth);  
        getRWBean().getRWInstance().setDocumentProperty(_propertySetName, "PageHeight", localizedHeight);
         
      } catch (WebObjectsException woe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, woe);
      } catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "save", "Error saving property: " + _propertyName, wbe);
      }
    }
    
    /**
     * Retrieves the value of the property from document.
     *
     * @return
     *  property value from document
     */
    protected String getValueFromDocument() {
      
      if(_propertyName != null && _propertyName.length() > 0) {
        try {
          // Get the list of document properties
          WebPropertySet propertySet = getRWBean().getRWInstance().getDocumentProperties().findItemByName(_propertySetName);
          if (propertySet != null) {
            // findItemByName is called on the result without a null check, so a missing entry
            // makes this line throw. Only the exceptions listed below are logged; anything else
            // propagates.
            paperType = propertySet.findItemByName(_propertyName).getValue();
            paperWidth = propertySet.findItemByName("PageWidth").getValue();
            paperHeight = propertySet.findItemByName("PageHeight").getValue();
          }
        } catch (IllegalArgumentException iae) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, iae);
        } catch (WebObjectsException woe) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, woe);
        } catch (WebBeanException wbe) {
          Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValueFromDocument", "Error reading property: " + _propertyName, wbe);
        }
      }
      
      // The stored type and its dimensions are combined into a single web-side value, and that
      // value is cached by getValue().
      String value = OptionsHelper.getWebPaperSize(getAppContext().getPageManager().getSystemPickerList().getPicker("paperTypesPicker"), paperType, paperHeight, paperWidth);
      return value;
    }
    
    protected String getValidationMessage() {
      
      if(validationMessage == null) {
        validationMessage = "";
        
        // These are fresh instances, so the margins are read again from the request or the
        // document rather than from the cached list entries.
        RWProperty propertyMarginLeft   = new LocalizableRWProperty(_propertySetName, "MarginLeft");
        RWProperty propertyMarginRight  = new LocalizableRWProperty(_propertySetName, "MarginRight");
        RWProperty propertyMarginTop    = new LocalizableRWProperty(_propertySetName, "MarginTop");
        RWProperty propertyMarginBottom = new LocalizableRWProperty(_propertySetName, "MarginBottom");
        
        try {
        // The paper size is measured from the same dimensions that save() writes, so the margin
        // check agrees with what is stored.
        initPaperDimensions(); 
        
        Double width = getDouble(paperWidth);
        Double height = getDouble(paperHeight);
        Double marginL = getDouble(propertyMarginLeft.getValue());
        Double marginR = getDouble(propertyMarginRight.getValue());
        Double marginT = getDouble(propertyMarginTop.getValue());
        Double marginB = getDouble(propertyMarginBottom.getValue());

        /* Validation:
         *    at least 0.5 must remain after subtracting left and right margins from the width,
         *    and after subtracting top and bottom margins from the height
         */
        double min = 0.5;
        boolean isValid = true;
        // If any value fails to parse, the margin check is skipped and the property counts as
        // valid, because the message stays "". The margin fields then report their own parse
        // errors.
        if( (marginL != null) && (marginR != null) && (marginT != null) && (marginB != null) && (width != null) && (height != null)) {
          // With width 8.5, left margin 4 and right margin 4, 0.5 remains and the check passes. A
          // right margin of 4.1 leaves 0.4 and the check fails.
          double marginWidth = width - marginL - marginR;
          double marginHeight = height - marginT - marginB;
          isValid = !((marginWidth < min) || (marginHeight < min));
        } 
        
        if(!isValid) {

          Locale loc = getBeanContext().getMessages().getLocale(); //User's locale

          String unitPref = getPreferenceValue("units");          
          //the units preference may need resolving to an actual unit for the label.
          LocaleInfo localeInfo = LocaleInfo.getInstance(loc);
          String units = localeInfo.resolveMeasurementUnits(unitPref);
          int intDPI = HTTPHelper.fixInt(getPreferenceValue("dpiConversion"), 96); //get the DPI conversion
          String selectedUnits = getUnitsLabel(units); 
          // The 0.5 limit is compared in stored units, and this line converts it into the user's
          // unit so the message matches what the user typed.
          String minLabel = OptionsHelper.convertUnits("0.5",loc,unitPref,intDPI);
          String message = getDescriptor(3203);
          message = StringUtils.replaceString(message, "###", (selectedUnits));
          validationMessage = StringUtils.replaceString(message, "##", (minLabel));
        }
        
        } catch(NumberFormatException ex) {
          //do nothing
        }
      }
      return validationMessage;
    }
    
    private String getUnitsLabel(String selected_units) {
      String units = "";
      // Codes outside 1 to 6 give an empty label.
      if (selected_units.equals("1")) {
        units = getDescriptor(3707);
      } else if (selected_units.equals("2")) {
        units = getDescriptor(3710);
      } else if (selected_units.equals("3")) {
        units = getDescriptor(3703);
      } else if (selected_units.equals("4")) {
        units = getDescriptor(3704);
      } else if (selected_units.equals("5")) {
        units = getDescriptor(3705);
      } else if (selected_units.equals("6")) {
        units = getDescriptor(3706);
      }
      
      return units;
    }
  }


}
