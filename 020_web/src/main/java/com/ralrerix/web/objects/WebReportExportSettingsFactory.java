/*
 * Creates export settings objects of the right subclass, either from an execution mode or from an
 * export format, and copies existing settings into a fresh object. One lazily created shared
 * instance serves all callers, and getInstance is synchronized so that concurrent first calls get
 * the same object.
 */
package com.ralrerix.web.objects;

class WebReportExportSettingsFactory 
{
  private static WebReportExportSettingsFactory _theInstance = null;
  static synchronized WebReportExportSettingsFactory getInstance() {
    if (_theInstance == null)
      _theInstance = new WebReportExportSettingsFactory();
    return _theInstance;
  }
  
  private WebReportExportSettingsFactory(){}
  
  WebReportExportSettingsImpl createNewExportSettings(WebObjectsFactory factory,
												      int mode, 
												      WebReportInstanceImpl inst ) {
	// Defaults isCompleteReportCopying to false.
	return createNewExportSettings(factory,mode,inst,false);														      	
  }
  
  WebReportExportSettingsImpl createNewExportSettings(WebObjectsFactory factory,
      int mode, WebReportInstanceImpl inst, boolean isCompleteReportCopying) {
    
    WebReportExportSettingsImpl result = null;
    
    switch (mode) {
      case 3:
        result = new WebReportExcelExportSettingsImpl(factory, inst);
        break;
      case 2:
        result = new WebReportPDFExportSettingsImpl(factory, inst);
        break; 
      case 5:
        // Flash settings are built without the report instance.
        result = new WebReportFlashExportSettingsImpl(factory);
        break;
      case 4:
        // Plain text receives the inverse of isCompleteReportCopying, and its format comes from
        // getFormatFromExecMode(4), which is 3.
        result = new WebReportPlainTextExportSettingsImpl(factory, inst, !isCompleteReportCopying);
        //HACK to store the format type for the new settings object.
        ((WebReportPlainTextExportSettingsImpl)result).setExportFormat(getFormatFromExecMode(mode));
        break;
      default:
        throw new IllegalArgumentException ("Invalid execution mode " + mode);
    }
    
    return result;
  }
    
  WebReportExportSettingsImpl createNewExportSettings(
      	  										WebObjectsFactory factory,
                                                int format) 
  {
    
    WebReportExportSettingsImpl result = null;
    switch (format) 
    {
    // Format codes differ from execution modes: Excel is 1 here but 3 above, and both 3 and 5
    // produce plain text stored with format 3.
    case 1:  
      result = new WebReportExcelExportSettingsImpl(factory);
      break;
    case 2:  
        result = new WebReportPDFExportSettingsImpl(factory);
        break;
    case 7:
        result = new WebReportFlashExportSettingsImpl(factory);
        break;
    case 3:
    case 5:
        result = new WebReportPlainTextExportSettingsImpl(factory);
        //HACK to store the format type for the new settings object.
        ((WebReportPlainTextExportSettingsImpl)result).setExportFormat(3);
        break;
    case 4:
        result = new WebReportDefaultExportSettingsImpl(factory); 
        break;
    default:
        throw new IllegalArgumentException ("Invalid export format : " + format);
    }
    
    return result;
  }
  
  WebReportExportSettingsImpl copySettings(
      						  			WebObjectsFactory factory,
                                        WebReportExportSettingsImpl source) 
  {
    WebReportExportSettingsImpl result = null;
    
    // A null source gives null; otherwise a new object is built from the source's execution mode
    // with no report instance, so an Excel source reporting mode 3 yields a new Excel settings
    // object, which copyTo then fills.
    if(source != null) {
      result = createNewExportSettings(factory, source.getExecutionMode(), null, false);
      source.copyTo(result);
    }
    return result;
  }                  
  /**
   * Maps 4 to 3 and 3 to 1, and throws for anything else.
   */
  private int getFormatFromExecMode(int execMode) {
      
      switch (execMode) {
      case 4:
        return 3;
      case 3:
        return 1;
      default:
            throw new IllegalArgumentException ("Invalid execution mode " + execMode);
      }      
  }
  }
