package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This transform is used to render JSON data for use in the timeline visualization as part of Mojo.
 * It renders the report grid rows to JSON: a "dateTimeFormat" property and an "events" array.
 */

public class TimelineMojoVisualizationDataTransform extends AbstractBasicMojoVisualizationDataTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TimelineMojoVisualizationDataTransform";

	private static final int ATTRIBUTE_EVENT = 1;
	private static final int ATTRIBUTE_START_TIME = 2;
	private static final int ATTRIBUTE_END_TIME = 3;
	
	private static final int ATTRIBUTE_FORM_EVENT_TITLE = 1;
	private static final int ATTRIBUTE_FORM_EVENT_DESCRIPTION = 2;
	private static final int ATTRIBUTE_FORM_EVENT_IMAGE = 3;
	private static final int ATTRIBUTE_FORM_EVENT_COLOR = 4;
	private static final int ATTRIBUTE_FORM_EVENT_ICON = 5;
	
	public FormalParameter _imagesLocation;
	private Locale _locale = null;
	private int _minYear = 9999;
	private int _maxYear = 0;
	private final SimpleDateFormat ISO8601FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	public TimelineMojoVisualizationDataTransform()
	{
		
		super();
		
		_imagesLocation = addFormalParameter("imagesLocation", 1,
				"../VisFramework/timeline/images/","The location of the images used for the popup");
        setAnnotation(_imagesLocation, FormalParameterAnnotation.USABLE);
        
	}	
	
	/**
	 * @param block <code>Block</code> object representing output from Data transform and input from Component.
	 */

	@Override
	public void populateGridBlock(Block block)
	{
		String json = renderJSON();
		
		BlockProperty _tempBlockProp = block.setOrCreateProperty("json", "String", json);
		
		if(json != null)
		{
			_tempBlockProp.getAnnotationGroups(true).getGroup("json", true).getAnnotation("expression", true).setValue("true");
		}
		
		//the year range is collected while the dates are formatted in renderJSON
		block.setOrCreateProperty("minYear", "String", String.valueOf(_minYear));
		block.setOrCreateProperty("maxYear", "String", String.valueOf(_maxYear));
	}

	/**
	 * Creates JSON string (from members - title, desc, etc)
	 * @return JSON string.
	 */
	private String renderJSON()
	{
		StringBuilder jsonString = new StringBuilder();

		JsonGenerator json = new JsonGenerator();
		
		json.setProperty("dateTimeFormat", "iso8601");
		
		try{
		
			JsonGenerator[] data = renderJSONforRows();
			
			json.setProperty("events", data);
					
		}catch(WebObjectsException e){
			
			json.setProperty("error", "WebObjectsException encountered: " + HTMLHelper.encode(e.toString()));
		}catch(WebAppRuntimeException wae){
			json.setProperty("eg", HTMLHelper.encode(wae.getMessage()));
		}
		
		json.serializeInto(jsonString);
		
		return jsonString.toString(); 
	}
	
	/**
	 * Render JSON for all the rows
	 * @return array of {@code JsonGenerator} objects (one for each row).
	 * @throws WebObjectsException if an error is produced by a server
	 */
	private JsonGenerator[] renderJSONforRows() throws WebObjectsException 
	{
		JsonGenerator[] data_list = new JsonGenerator[getWebReportGrid().getGridRows().size()];
				
		for (int r = 0 ; r < getWebReportGrid().getGridRows().size() ; ++r)
		{
			JsonGenerator json = new JsonGenerator();
			WebRow row = getWebReportGrid().getGridRows().get(r);

			WebHeaders headers = row.getHeaderElements();
			
			if(headers.size() < 2){
				throw new WebAppRuntimeException("This visualization requires a report with at least 2 attributes on the rows axis"); 
			}
			
			//Detect attribute change 
			int attributeChanged = ATTRIBUTE_EVENT;
			String currentAttributeId = headers.get(0).getWebElement().getAttribute().getID();
			
			boolean isDuration = false;
			
			for(int i = 0; i< headers.size(); i++){
				
				if(!currentAttributeId.equals(headers.get(i).getWebElement().getAttribute().getID())){
					++attributeChanged; 
				}
				
				switch(attributeChanged){
				
					case ATTRIBUTE_EVENT:
						switch(i + 1){
							case ATTRIBUTE_FORM_EVENT_TITLE:
							{
								//title
								json.setProperty("title", headers.get(i).getDisplayName());
								
								break;
							}
							case ATTRIBUTE_FORM_EVENT_DESCRIPTION:
							{
								//description
								StringBuilder sb = new StringBuilder(headers.get(i).getDisplayName());
								sb.append("<br>");
								
								for(int jj = 0; jj < row.size(); jj++){
									sb.append(row.get(jj).getColumnHeader().getDisplayName()).append(": ");
									sb.append(row.get(jj).getValue()).append("<br>");
								}
								
								json.setProperty("description", sb.toString());
								
								break;
							}
							case ATTRIBUTE_FORM_EVENT_IMAGE:
							{
								//image
								String imgName = headers.get(i).getDisplayName();
								if(StringUtils.isNotEmpty(imgName))
									json.setProperty("image", _imagesLocation.getValue().toString() + imgName);
								
								break;
							}
							case ATTRIBUTE_FORM_EVENT_COLOR:
							{
								//color
								json.setProperty("color", "#" + headers.get(i).getDisplayName());
								
								break;
							}
							case ATTRIBUTE_FORM_EVENT_ICON:
							{
								//icon
								json.setProperty("icon", headers.get(i).getDisplayName());
								
								break;
							}
						}
					break;
					case ATTRIBUTE_START_TIME:
						//start time
						json.setProperty("start", getFormatedDate(headers.get(i).getDisplayName()));
					
						break;
					case ATTRIBUTE_END_TIME:
						//end time is optional 
						String endTime = headers.get(i).getDisplayName();
						
						if(StringUtils.isNotEmpty(endTime)){
							json.setProperty("end", getFormatedDate(headers.get(i).getDisplayName()));
							isDuration = true; 
						}
						
						break;
				}
			}
			if(isDuration){
				json.setProperty("isDuration", "true");		
			}
			
			data_list[r] = json;
		}
		return data_list;
	}

	
	/**
	 * Gets formated date string.
	 * @param dateStr - date to format
	 * @return returns in ISO 8601 format 
	 */
	protected String getFormatedDate(String dateStr) 
	{
		try
		{			
			Date d = FormatUtils.parseAnyDate(dateStr, getLocale());	
			String fd = ISO8601FORMAT.format(d);
			
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			int year = c.get(Calendar.YEAR);
			if(year < _minYear)
			{
				_minYear = year;
			
			}
			if(year > _maxYear)
			{
				_maxYear = year;
			}	
			
			return fd;
		}
		catch(IllegalArgumentException | ParseException e)	//if we cannot parse the date, the original string is returned.
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
						"getFormatedDate", e.getLocalizedMessage());
		}
		
		return dateStr;			
	}	
	
	/**
	 * Gets locale from the App context
	 * @return <code>Locale</code> object
	 */
	private Locale getLocale()
	{
		if(_locale == null)
		{
			if(getAppContext() != null)
			{
				String lcid = getAppContext().getBrowserServerLocaleId();
				if(StringUtils.isNotEmpty(lcid))
				{
					try
					{
						_locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(lcid));
					}
					catch(NumberFormatException e)
					{
						//fall back to the default locale preference.
						_locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
					}
				}				
			}
			
			if(_locale == null)
				_locale = Locale.US;
		}
		
		return _locale;
	}
	
}
