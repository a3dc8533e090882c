/*
 * Describes one export-format configuration node, keyed by name, with display text, the bean type,
 * view mode and feature it applies to, and MIME, file and page details. View mode, export format
 * type and execution mode may hold either a number or an enumeration name. Number text is returned
 * unchanged, while a name is resolved through ReflectionHelper.getEnumerationValue. The numeric
 * export format type then drives isPlainText, isExcel, isRealPlainText and
 * isCsvOrExcelWithPlaintext. The last of these chooses between the locale's getCharSet/getCodePage
 * values and its getCharSetExcel/getCodePageExcel values in getCharset and getCodepage.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;

import org.w3c.dom.Node;

public class ExportFormat extends AbstractConfigurationElement
{
	public static final String ATT_NAME = "name";
	public static final String ATT_DESC_ID = "desc-id";
	public static final String ATT_DESCRIPTION = "desc";
	public static final String ATT_BEAN_TYPE = "bean-type";
	public static final String ATT_VIEW_MODE = "view-mode";
	public static final String ATT_STYLE = "style";
	public static final String ATT_MIME_TYPE = "mime-type";
	public static final String ATT_FILE_EXTENSION = "file-extension";
	public static final String ATT_EXPORT_FORMAT_TYPE = "export-format-type";
	public static final String ATT_PAGE_NAME = "page-name";
	public static final String ATT_SAVE_REPORT_PROPS = "save-report-props";
	public static final String ATT_FEATURE = "feature-id";
	public static final String ATT_EXECUTION_MODE = "execution-mode";
	public static final String ATT_FORCE_DOWNLOAD = "force-download";
	public static final String ATT_CHARSET = "charset";
	public static final String ATT_CODEPAGE = "codepage";	
	
	public static final String NODE_EXPORT_FORMAT = "export-format";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.ExportFormat";

	public ExportFormat()
	{
		setNodeName(NODE_EXPORT_FORMAT);
	}
  
  protected String getKeyAttribute()
  {
    return ATT_NAME;
  }
  
  protected void initDefaultAttributes()
  {
    // These defaults apply when the XML leaves the attributes out; the type default is an
    // enumeration name, so getExportFormatType resolves it through ReflectionHelper.
    setStrAttribute(ATT_EXPORT_FORMAT_TYPE, "com.ralrerix.web.app.beans.EnumExportFormats.ExportFormatUnkown");
    setStrAttribute(ATT_PAGE_NAME, "export");
  }
  
	public ExportFormat(Node elemNode)
	{
		this();
		initFromXML(elemNode);
	}

	public String getMessage(Messages messages)
	{
		// The desc-id catalog key wins when non-empty; otherwise the literal desc attribute is
		// returned, which may be null.
		if (StringUtils.isNotEmpty(getDescriptorID()))
		{
			return messages.getString(getDescriptorID());
		}
		return getDescription();
	}

	public String getName()
	{
		return getStrAttribute(ATT_NAME);
	}

	public void setName(String name)
	{
		setStrAttribute(ATT_NAME, name);
	}

  public String getPageName()
  {
    return getStrAttribute(ATT_PAGE_NAME);
  }

  public void setPageName(String pageName)
  {
    setStrAttribute(ATT_PAGE_NAME, pageName);
  }
  
	public String getDescriptorID()
	{
		return getStrAttribute(ATT_DESC_ID);
	}

	public void setDescriptorID(String descriptorID)
	{
		setStrAttribute(ATT_DESC_ID, descriptorID);
	}

	public String getDescription()
	{
		return getStrAttribute(ATT_DESCRIPTION);
	}

	public void setDescription(String description)
	{
		setStrAttribute(ATT_DESCRIPTION, description);
	}

	public String getBeanType()
	{
		return getStrAttribute(ATT_BEAN_TYPE);
	}

	public void setBeanType(String beanType)
	{
    setStrAttribute(ATT_BEAN_TYPE, beanType);
	}

	public String getViewMode()
	{
		// Numeric text is returned as is, e.g. "2" stays "2"; any other text is taken as an
		// enumeration name and replaced by the result of ReflectionHelper.getEnumerationValue.
		// Returns null when the attribute is absent.
		String viewMode = getStrAttribute(ATT_VIEW_MODE);
		if (viewMode == null)
		{
			return null;
		}
		if (isInteger(viewMode))
			return viewMode;
		else
			return ReflectionHelper.getEnumerationValue(viewMode);
	}

	public void setViewMode(String viewMode)
	{
		setStrAttribute(ATT_VIEW_MODE, viewMode);
	}
	
	public String getViewModeName()
	{
		// Alias of getViewMode, so it returns the resolved value rather than the stored name.
		return getViewMode();
	}

	public void setViewModeName(String viewModeName)
	{
		setViewMode(viewModeName);
	}

	public String getStyle()
	{
		return getStrAttribute(ATT_STYLE);
	}

	public void setStyle(String style)
	{
		setStrAttribute(ATT_STYLE, style);
	}

	public String getMimeType()
	{
		return getStrAttribute(ATT_MIME_TYPE);
	}

	public void setMimeType(String mimeType)
	{
		setStrAttribute(ATT_MIME_TYPE, mimeType);
	}

	public String getFileExtension()
	{
		return getStrAttribute(ATT_FILE_EXTENSION);
	}

	public void setFileExtension(String fileExtension)
	{
		setStrAttribute(ATT_FILE_EXTENSION, fileExtension);
	}

	public String getExportFormatType()
	{
		// Same number-or-name resolution as getViewMode; the type checks below pass this result to
		// Integer.parseInt, so it must resolve to integer text for them.
		String pageType = getStrAttribute(ATT_EXPORT_FORMAT_TYPE);
		if (pageType == null)
		{
			return null;
		}
		if (isInteger(pageType))
			return pageType;
		else
			return ReflectionHelper.getEnumerationValue(pageType);
	}

	public void setExportFormatType(String pageType)
	{
		setStrAttribute(ATT_EXPORT_FORMAT_TYPE, pageType);
	}

	public boolean getSaveReportProps()
	{
		return getBoolAttribute(ATT_SAVE_REPORT_PROPS);
	}

	public void setSaveReportProps(boolean saveReportProps)
	{
		setBoolAttribute(ATT_SAVE_REPORT_PROPS, saveReportProps);
	}

	public String getFeature()
	{
		return getStrAttribute((ATT_FEATURE));
	}

	public void setFeature(String feature)
	{
		setStrAttribute(ATT_FEATURE, feature);
	}

  public String getExecutionMode()
  {
    // Same number-or-name resolution as getViewMode.
    String mode = getStrAttribute(ATT_EXECUTION_MODE);
    if (mode == null) {
      return null;
    } else if (isInteger(mode)) {
      return mode;
    }
		return ReflectionHelper.getEnumerationValue(mode);
  }

  public void setExecutionMode(String execMode)
  {
      setStrAttribute(ATT_EXECUTION_MODE, execMode);
  }
  
  public boolean getForceDownload()
  {
    return getBoolAttribute(ATT_FORCE_DOWNLOAD);
  }
  
  public void setForceDownload(boolean force)
  {
    setBoolAttribute(ATT_FORCE_DOWNLOAD, force);
  }
  
  public String getCharset(AppContext appContext)
  {
	  // An explicit charset attribute wins. Otherwise, given an appContext whose messages manager
	  // has a MessageInfo for the current locale, formats accepted by isCsvOrExcelWithPlaintext
	  // take getCharSetExcel. The exception is type 10 with the encodeCSVForExportingToExcel
	  // preference set to "1", which takes ISO8859_1. All other formats take getCharSet. With no
	  // MessageInfo, the empty or null attribute value is returned.
	  String strCharset = getStrAttribute(ATT_CHARSET);
	  if ( (StringUtils.isEmpty(strCharset)) && (appContext != null) )
	  {
		  MessageInfo messageInfo = getMsgInfo(appContext);
		  if (messageInfo != null)
		  {
			  if (isCsvOrExcelWithPlaintext(appContext)){
				  if(Integer.parseInt(this.getExportFormatType()) == 10 
						  && "1".equals(appContext.getPreferences().getValue("encodeCSVForExportingToExcel")))
					  strCharset = "ISO8859_1";
				  else
					  strCharset = messageInfo.getCharSetExcel();
			  } else {
				  strCharset = messageInfo.getCharSet();
			  }
		  }
	  }
	  return strCharset;
  }
  
  public void setCharset(boolean returnCharset)
  {
	  setBoolAttribute(ATT_CHARSET, returnCharset);
  }
  
  public int getCodepage(AppContext appContext)
  {
	  // A stored codepage above 0 wins. Otherwise the locale's MessageInfo supplies
	  // getCodePageExcel for formats accepted by isCsvOrExcelWithPlaintext and getCodePage for the
	  // rest. When no MessageInfo is found, the stored value is kept.
	  int codepage = getIntAttribute(ATT_CODEPAGE);
	  if (codepage <= 0 )
	  {
		  MessageInfo messageInfo = getMsgInfo(appContext);
		  if (messageInfo != null)
		  {
			  if (isCsvOrExcelWithPlaintext(appContext)){
				  codepage = messageInfo.getCodePageExcel();
			  } else {
				  codepage = messageInfo.getCodePage();
			  }
		  }
	  }
	  return codepage;
  }
     
  public void setCodepage(boolean returnCodepage)
  {
	  setBoolAttribute(ATT_CODEPAGE, returnCodepage);
  }

	/**
	 * Returns <code>true</code> if the export format<br>
	 * is a plain text format
	 */
	public boolean isPlainText()
	{
		// Types 1, 2, 5, 9, 10 and 11 count as plain text; a type that does not parse as an int,
		// including null, is logged as a warning and gives false.
		boolean bIsPlainText = false;
		try
		{
			int intExportFormatType = Integer
					.parseInt(getExportFormatType());
			bIsPlainText = (intExportFormatType == 2
					|| intExportFormatType == 1	|| intExportFormatType == 5 
          || intExportFormatType == 10 || intExportFormatType == 9 || intExportFormatType == 11);
		}
		catch (NumberFormatException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isPlainText",
					"Export format type is not a number. Value received: '"
							+ this.getStrAttribute(ATT_EXPORT_FORMAT_TYPE) + "'. \n" + e.getMessage());
		}
		return bIsPlainText;
	}
	
	public boolean isExcel()
	{
		// Types 1, 3, 7, 8 and 9 count here, so 1 and 9 also count as plain text in isPlainText; a
		// type that does not parse is logged as a warning and gives false.
		boolean bIsExcel = false;
		try
		{
			int intExportFormatType = Integer
					.parseInt(getExportFormatType());
			bIsExcel = (intExportFormatType == 3
					|| intExportFormatType == 1
					|| intExportFormatType == 9
          || intExportFormatType == 8
          || intExportFormatType == 7);
		}
		catch (NumberFormatException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isExcel",
					"Export format type is not a number. Value received: '"
							+ this.getStrAttribute(ATT_EXPORT_FORMAT_TYPE) + "'. \n" + e.getMessage());
		}
		return bIsExcel;
	}

	private boolean isInteger(String s)
	{
		try
		{
			Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * return true if this export format is valid for the beanType and viewMode
	 * passed in
	 * 
	 * @param beanType
	 *            - a value in EnumBeanType
	 * @param viewMode
	 *            - a value in EnumViewMode
	 */
	public boolean isExportFormatAvailable(String beanType, String viewMode, WebComponent webComponent)
	{
		// if calling with PDF view mode (3), force view mode to 2
		if (String.valueOf(3).equals(viewMode))
		{
			// After this, view mode 3 matches formats configured for view mode 2. Each check
			// passes on empty input: an empty beanType or viewMode matches any format, and a
			// format with no feature, or a null webComponent, skips the feature check.
			viewMode = String.valueOf(2);
		}
		// Compare both ints (numeric attributes stored as String)
		return (StringUtils.isEmpty(beanType) || getBeanType().equals(beanType))
				&& (StringUtils.isEmpty(viewMode) || (getViewMode() != null && getViewMode().equals(viewMode)))
				&& (StringUtils.isEmpty(getFeature()) 
				|| webComponent == null || webComponent.isFeatureAvailable(getFeature()));
				
	}
	
	/*
	 * Return true if it is real plain text depending on user preferences 
	 */
	public boolean isRealPlainText (AppContext appContext)
	{		
		// Parses the type directly, so here a type that is not numeric text throws
		// NumberFormatException instead of being logged. Types 1, 2, 5, 10 and 11 are plain text
		// outright; 9 is plain text only when isExcelVersion2007OrHigher returns false.
		boolean bRet = false;
		switch (Integer.parseInt(this.getExportFormatType()))
		{
		case 1:
		case 2:
		case 5:
		case 10:
		case 11:
			bRet = true;
			break;
    case 9:
			bRet = !isExcelVersion2007OrHigher(appContext);
			break;
		default:
			break;
		}
		return bRet;
	}
		
	/*
	 * Return true if it is real plain text or CSV or Excel depending on user preferences 
	 */
	public boolean isCsvOrExcelWithPlaintext(AppContext appContext)
	{		
		// Types 5 and 11 are not accepted here although isRealPlainText accepts them; type 9
		// defers to isRealPlainText, so it counts only when the exportExcelVersion preference is
		// below 4.
		boolean bRet = false;
		switch (Integer.parseInt(this.getExportFormatType()))
		{
		case 1:
		case 2:
		case 10:
			bRet = true;
			break;
		case 9:
			bRet = isRealPlainText(appContext);
			break;
		default:
			break;
		}
		return bRet;
	}
	
	private boolean isExcelVersion2007OrHigher (AppContext appContext)
	{
		// Starts true, so a context without preferences counts as the higher version; a stored
		// exportExcelVersion below 4, e.g. 3, gives false. The stored value must parse as an int.
		boolean bRet = true;
		Preferences prefs = appContext.getPreferences();
		if (prefs != null)
		{
			int iVersion = Integer.parseInt(prefs.getValue("exportExcelVersion"));
			if (iVersion < 4)
			{
				bRet = false;
			}
		}
		
		return bRet;
	}
	
  private MessageInfo getMsgInfo(AppContext appContext) {
		// Uses the locale id of the context's current Messages; returns null when there is no
		// context or no messages manager.
		MessageInfo ret = null;
		if (appContext != null && appContext.getMessagesManager() != null) {
			String localeId = appContext.getMessages().getLocaleId();
			ret = appContext.getMessagesManager().getMessageInfo(localeId);
		}
		return ret;
	}
}
