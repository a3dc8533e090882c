package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.CustomThresholdsHelper;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.SystemPickerList;
import com.ralrerix.web.app.Widget;
import com.ralrerix.web.app.Widgets;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.BaseGraphStylePropertiesCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.Parameter;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.platform.ParameterBuilderConfig;
import com.ralrerix.web.platform.Parameters;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ValueTagHelper extends AbstractNoBodyTagHelper {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.ValueTagHelper";
	private final static String USER_AGENTS_OBJECT = "USER_AGENTS";

	/*
	 * Name of file containing regular expressions for browser-css matching.
	 */
	private final static String BROWSER_CSS_PROPERTIES = "browserCSS.properties";

	/*
	 * Separator to use within regular expression file.
	 */
	private final static String CSS_FILE_SEPARATOR = ",";
	
	/*
	 * Value to use when default rules are applied in case user agent was not 
	 * found in dictionary. NOTE: This value is initialized to be the name of 
	 * the stylesheet used for Internet Explorer.
	 */
	private final static String DEFAULT_CSS_FILE = "mstr/ie7.css";

	private String			_name			= null;
	private String			_type			= null;
	private String			_attribute		= null;
	private String			_preContent		= null;
	private String			_postContent		= null;
	private boolean			_encode			= false;
	private String			_propsetName		= null;

	/** 
	 * Indicates if a picker name to filter types of object when searching/browsing.
	 */
	private static final String SEARCH_OBJECT_TYPES_PICKER_NAME = "searchObjectTypesPicker";
    
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		 _name    = null;
		 _type      = null;
		_attribute = null;
		_preContent      = null;
		_postContent      = null;
		 _encode = false;
		_propsetName = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}

		String returnString = "";
		
		MarkupOutput outputs = WebBeanFactory.getInstance().newMarkupOutput();

		if (_mstrPage == null) {
			return outputs;
		}

		try {
			AppContext appContext = _mstrPage.getAppContext();
			
			if (_type.equals("requestKey")){
				returnString = appContext.getRequestKeys().getValue(_name);
				// encode this param because this value can be set by end user,
				// we need to validate this value to ensure it does not include xss code
				if ("mstrwid".equalsIgnoreCase(_name)		||
					"device".equalsIgnoreCase(_name)		||
					"configid".equalsIgnoreCase(_name)	||
					"cubename".equalsIgnoreCase(_name))
				{
					returnString = HTMLHelper.encode(returnString);
				} else if ("share".equalsIgnoreCase(_name)) {
					returnString = "1".equalsIgnoreCase(returnString) ? "true":"false";					
				} else if ("isHomePage".equalsIgnoreCase(_name)) {	
					returnString =  "1".equalsIgnoreCase(returnString) ? "true":"false";
				} else {
					returnString = HTMLHelper.encode(returnString);
				}
			}
                        else if (_type.equals("requestKeyEncoded")){
                            //encode this param for some user input value
                            returnString = appContext.getRequestKeys().getValue(_name);
                            returnString = HTMLHelper.encode(returnString);
                        }
			else if (_type.equals("browserSetting")) {
				returnString = appContext.getBrowserSettings().getValue(_name);
				if(returnString == null)
					returnString = appContext.getBrowserSettings().getHttpSessionValue(_name);
			}
			else if (_type.equals("browserSettingJSEncoded")) {
				returnString = appContext.getBrowserSettings().getValue(_name);
				if(returnString == null)
					returnString = appContext.getBrowserSettings().getHttpSessionValue(_name);

				// encode the returned value to avoid java script injection
				returnString = JavaScriptHelper.encodeJSCode(returnString);
			}
			else if (_type.equals("beanState")) {
				RWBean wbtmp = ((RWBean)_mstrPage.getChild(_name));
				if (wbtmp != null){
					returnString = wbtmp.saveState(0);
				}
			}
			else if (_type.equals("systemPreference")) {
				Preferences prefs = null;
				prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
				if (prefs != null) {
					returnString = prefs.getValue(_name);
					if (_encode) {
						returnString = HTMLHelper.encode(returnString);
					}
				}
			}
			else if (_type.equals("preference")) {
				if (appContext.getPreferences() != null) {
					returnString = appContext.getPreferences().getValue(_name);
				}
			}
			else if (_type.equals("features")) {
				returnString = resolveFeatures(_name);
			}
			else if(_type.equals("htmlPreference")) {   
				returnString = HTMLHelper.encode(appContext.getPreferences().getValue(_name));
			} 
			else if (_type.equals("enum")) {
				String name = _name;
				returnString = ReflectionHelper.getEnumerationValue(name);
			}
			else if (_type.equals("config")) {
				returnString = appContext.getConfigParameter(_name);
			}
			else if (_type.equals("persistParameters")){
				ContainerServices cs = appContext.getContainerServices();
				
				Parameters pp = ParameterBuilderConfig.getInstance().getPersistParameters(cs);
				GenericJsonGenerator jsonGenr = new GenericJsonGenerator();
				ContentEncoderChain encoderChain = new ContentEncoderChain();
				encoderChain.add("JSON");
				jsonGenr.setEncoderChain(encoderChain);
				
				if (pp != null) {
					Iterator i = pp.getIterator();
					while (i.hasNext()) {
						Parameter p = (Parameter) i.next();
						jsonGenr.setProperty(p.getKey(), p.getValue());
					}
				}
				
				StringBuilder output = new StringBuilder();
				jsonGenr.serializeInto(output);
				returnString = output.toString();
			}
			else if (_type.equals("misc")){
				if(_name.equals("unitsLabel")) {	// deal with units labels in the desired language
					if (appContext.getPreferences() != null) {
						returnString = getUnitsLabel(LocaleInfo.getInstance(appContext.getMessages().getLocale()).resolveMeasurementUnits(appContext.getPreferences().getValue("units")));
					}
				} else if(_name.equals("usherQRCodeLife")){
				    returnString = UsherPropertiesBuilder.getUsherQRCodeLifeParam();
				} else if (_name.equals("units")) {
					if (appContext.getPreferences() != null) {
						returnString = LocaleInfo.getInstance(appContext.getMessages().getLocale()).resolveMeasurementUnits(appContext.getPreferences().getValue("units"));
					}
				} else if (_name.equals("browserSpecificCSS")) {
					returnString = generateBrowserSpecificCSS();
				} else if (_name.equals("userAgent")) { // Retrieve User Agent 
					//encode this because user agent could be modified by malicious user who could inject html/js code from this value if it is not encoded
					returnString = HTMLHelper.encode(_mstrPage.getAppContext().getBrowserSettings().getUserAgent());
				} else if(_name.equals("officeSetup")) {
					returnString = HTMLHelper.encode(HTMLHelper.getOfficeLink(appContext));
				} else if(_name.equals("Image")){
					returnString = appContext.getResourcesFolder("Image");
				} else if(_name.equals("decimalSeparator")) {
					returnString = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getDecimalSeparatorString();
				} else if (_name.equals("thousandSeparator")) {
					String separator = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getGroupingSeparatorString();

					// encode the separator to avoid being parsed in javascript
					returnString = JavaScriptHelper.encodeJSCode(separator);
				} else if(_name.equals("listSeparator")) {
					returnString = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getListSeparator();
				} else if(_name.equals("dateOutputFormat")) {
					returnString = FormatUtils.getDateOutputFormatPattern(_mstrPage.getWebIServerSession().getLocale());
				} else if (_name.equals("FlashExportFileFormat")){
					returnString = getProjectLevelProperty("ExportProperties", "FlashExportFileFormat", appContext);                 
				} else if (_name.equalsIgnoreCase("adminInfo")) {
					if(appContext.getPreferences() != null && StringUtils.isNotEmpty(appContext.getPreferences().getValue(_name))){
						returnString = HTMLHelper.encode(appContext.getPreferences().getValue(_name).replaceAll("\r\n", " "));
					}
				} else if (_name.equals("firstDayOfWeek")) {
					returnString = String.valueOf(Calendar.getInstance(_mstrPage.getWebIServerSession().getLocale()).getFirstDayOfWeek());
				} else if (_name.equals("searchObjectTypes")) {
					if (appContext.getPreferences() != null) {
						returnString = filterSearchObjectTypes(appContext.getPreferences().getValue(_name));
					}
				} else if (_name.equals("webVersion")) {
					if((_mstrPage.getDebugFlags() & 0x20) == 0) {
						returnString = HTMLHelper.getWebVersionHashCode(appContext);
					} else {
						returnString = "";
					}
				} else if (_name.equals("cssClass")) {
					returnString = getWebCssClass(); 
				}
				else if(_name.equals("maxSessionIdleTime")){

					int maxSessionIdleTime = BeanHelper.getMaxSessionIdleTime(appContext, appContext.getAppSessionManager().getActiveSession());
					returnString = String.valueOf(maxSessionIdleTime);
				}else if( _name.equals("VIGalleryVisList")){
					returnString = this.getPluginsVisList(appContext, 16);
				}else if( _name.equals("pluginsVisList")){
					returnString = this.getPluginsVisList(appContext, -1);
				}else if( _name.equals("pluginsVisBuilder")){
                    returnString = this.getPluginsVisList(appContext, -1, true);
                }else if( _name.equals("pluginsWidgetVisMap")){
					returnString = getPluginsWidgetVisMap(appContext);
				}else if( _name.equals("baseGraphStyleProperties")){
					returnString = getBaseGraphStyleProperties(appContext);
				}else if(_name.equals("showRecoverLink")){
					returnString = String.valueOf(_mstrPage.getPageInfo().getShowRecoverLink());
				}else if(_name.equals("paletteThemes")){
					returnString = getAllPalettesAndThemes(appContext);
				}else if(_name.equals("customThresholds")){
					returnString = CustomThresholdsHelper.generateCustomThresholdsJSON(appContext);
				}
			}
			else if (_type.equals("projectPropertySet")) {
				returnString = getProjectLevelProperty(_propsetName, _name, appContext);
			}
			else if (_type.equals("httpSession")) {
				Object context = appContext.getContainerServices().getSessionAttribute(_name);
				if (context != null && context instanceof String) {
				    returnString = (String) context;
				}
			}
			else if (_type.equals("session")) {
				returnString = appContext.getBrowserSettings().getSessionValue(_name);
			}
			else if ("custom".equals(_type)) {
			    returnString = HTMLHelper.encode(HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), _name));
			}
			else if ("helpUser".equals(_type)) {
				returnString = HTMLHelper.encode(HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), _name));
			} else if ("helpAdmin".equals(_type)) {
				returnString = HTMLHelper.encode(HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), _name));
			} else if (_type.equals("flashResURL")) {
				String boolLangId = appContext.getBrowserLocaleId();
				//Build the file's name provided by the user, the locale and the suffix
				String fileName = _name+ boolLangId +".xml";
				
				String fullPath = FileLoader.getRealPath(fileName, appContext.getContainerServices());
				//File does not exist, default to 1033
				if (!new File(fullPath).exists()) {
					fileName = _name + "1033" + ".xml";
					if (Log.logger.isLoggable(Level.WARNING)) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceBundleURL", "The resource bundle :" + fullPath + " does not exist.");
					}
				}
				returnString = "../" + fileName;
			}else if(_type.equals("meta")) {
				if (_name.equals("XUAComptabile")) {
				    returnString = generateMetaXUATag();
				}
			}else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "CUSTOMIZATION: "+ _type +" is not a valid type for a value tag. Please review the documentation and assign an appropriate value for it.");
			}
		}
		catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Could not obtain content for value tag (" + _name + ") successfully (" + ex.getMessage() + ").");
		}

		if (_attribute != null && _attribute.length() > 0) {
			outputs.append(_attribute);
			outputs.append("=\"");
		}

		if (_preContent != null && _preContent.length() > 0) {
			outputs.append(_preContent);
		}
		

		boolean validateRandNumEnabled  = "1".equals(ControllerHelper.getAdminPrefs().getValue("validateRandNum"));

		if(returnString != null && validateRandNumEnabled && "config".equals(_type) && 
			(_attribute != null) && 
				 ( ("src".compareToIgnoreCase(_attribute.trim()) ==0) || 
				   ("href".compareToIgnoreCase(_attribute.trim()) ==0) ||
				   ("action".compareToIgnoreCase(_attribute.trim()) ==0) )){

			// build the URL through the page's URI builder
			ParameterBuilder pb = super.newURIBuilder();

			pb.setTargetBase(returnString);
			if(!StringUtils.isEmpty(_postContent)){
				pb.addFragment(_postContent);
			}
			outputs.append(pb.toString());
		} else{
			if (returnString != null) {
			    outputs.append(returnString);
			}
			if (_postContent != null && _postContent.length() > 0) {
				outputs.append(_postContent);
			}
		}


		if (_attribute != null && _attribute.length() > 0) {
			outputs.append("\"");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent", outputs);
		}

		return outputs;
	}
	private String getVIGalleryVisList(AppContext appContext) {
		// first fetch the styles visible to ajax clients
		VisualizationList ajaxVisList = appContext.getPageManager().getVisualizations().getVisualizationList("ajax");
		
		StringBuilder styleSendToClient = new StringBuilder("[");
		 for(int index = 0; index < ajaxVisList.size(); ++index) {
			 Visualization vis = ajaxVisList.getVisualization(index);
			 if (vis.isValid(-1, 16, appContext.getAppSessionManager().getActiveSession())) {
				 JsonGenerator jsonGenr = new JsonGenerator();
				 jsonGenr.setProperty("style", vis.getStyleName());
				 
				 // Try to resolve the description from the Descriptor Id using message file.
				 String visDescription = vis.getDescriptor();
				 if (StringUtils.isNotEmpty(vis.getDescriptorId())){
					 visDescription = appContext.getMessages().getString(vis.getDescriptorId());
				 }  
				 jsonGenr.setProperty("desc", visDescription);
				 if (StringUtils.isNotEmpty(vis.getDropZones())) {
					 jsonGenr.setProperty("dropZones", vis.getDropZones());
				 }
				 jsonGenr.serializeInto(styleSendToClient);
				 if (index < ajaxVisList.size() - 1)
					 styleSendToClient.append(",");
			 }
		 }		
		 styleSendToClient.append("]");
		return styleSendToClient.toString();
	}
	
	private String getPluginsVisList(AppContext appContext, int visType) {
	    return getPluginsVisList(appContext, visType, false);
	}

	private String getPluginsVisList(AppContext appContext, int visType, boolean includeScope) {
		Visualizations vis = appContext.getPageManager().getVisualizations();
		
		VisualizationList ajaxVisList = vis.getVisualizationList("ajax");
		VisualizationList iPhoneVisList = vis.getVisualizationList("iphone");
		VisualizationList iPadVisList = vis.getVisualizationList("ipad");
		VisualizationList aPhoneVisList = vis.getVisualizationList("android");
		VisualizationList aTabletVisList = vis.getVisualizationList("androidTablet");
		StyleCatalog styleCatalog = this._mstrPage.getBeanContext().getStyleCatalog();

		
		 GenericJsonGenerator stylesJsonGeneratorToSendToClient = new GenericJsonGenerator(true); 
		 for(int index = 0; index < ajaxVisList.size(); ++index) {
			 Visualization vi = ajaxVisList.getVisualization(index);
			 if (this.isPluginsValidMojoVis(appContext, vi, visType)) {
				 String styleName = vi.getStyleName();
				 Style style = styleCatalog.getStyles().getStyle(styleName);
				 String visDescription = vi.getDescriptor();
				if (StringUtils.isNotEmpty(vi.getDescriptorId())){
					visDescription = appContext.getMessages().getString(vi.getDescriptorId());
				 }  

				if (style != null) {
					ActualParameter styleMojoClassName = style.getActualParams().getActualParameter("mojoClassName");
					if (styleMojoClassName != null) {
						String className = styleMojoClassName.getValue().toString();
						if (StringUtils.isNotEmpty(className)) {
							JsonGenerator mstrStyleWrapper = new JsonGenerator();
							mstrStyleWrapper.setProperty("c", className);
							mstrStyleWrapper.setProperty("s", styleName);
							mstrStyleWrapper.setProperty("d", visDescription);

							if (includeScope) {
							    mstrStyleWrapper.setProperty("scp", vi.getScope());
							}

							if (StringUtils.isNotEmpty(vi.getDropZones())) {
								 mstrStyleWrapper.setProperty("dz", vi.getDropZones());
							 }
							 if (StringUtils.isNotEmpty(vi.getEditorModel())) {
								 mstrStyleWrapper.setProperty("em", vi.getEditorModel());
							 }
							 if (StringUtils.isNotEmpty(vi.getAttributeMinimum())) {
								 mstrStyleWrapper.setProperty("ma", vi.getAttributeMinimum());
							 }
							 if (StringUtils.isNotEmpty(vi.getMetricMinimum())) {
								 mstrStyleWrapper.setProperty("mm", vi.getMetricMinimum());
							 }
							ActualParameter styleMojoModelClassName = style.getActualParams().getActualParameter("mojoModelClassName");
							if (styleMojoModelClassName != null) {
								String classMojoModelName = styleMojoModelClassName.getValue().toString();
								if (StringUtils.isNotEmpty(classMojoModelName)) {
									mstrStyleWrapper.setProperty("m", classMojoModelName);
								}
							}
							ActualParameter styleMojoDocClassName = style.getActualParams().getActualParameter("mojoDocClassName");
							if (styleMojoDocClassName != null) {
								String classMojoDocName = styleMojoDocClassName.getValue().toString();
								if (StringUtils.isNotEmpty(classMojoDocName)) {
									mstrStyleWrapper.setProperty("dc", classMojoDocName);
								}
							}
							if (StringUtils.isNotEmpty(vi.getWidgetType())) {
								mstrStyleWrapper.setProperty("wtp", vi.getWidgetType());
							}
							if (StringUtils.isNotEmpty(vi.getSubtypes())) {
								String[] subtypes = vi.getSubtypes().split(",");
								mstrStyleWrapper.setProperty("st", subtypes);
							}

							if (vi.isCustomized()) {
								JsonGenerator mobileStylesJsonGenr = new JsonGenerator();
								for (int i = 0; i < iPhoneVisList.size(); i++) {
									Visualization mvi = iPhoneVisList.getVisualization(i);
									if (mvi.getId().equals(vi.getId())) {
										mobileStylesJsonGenr.setProperty("IPhoneVisualization", mvi.getStyleName());
										break;
									}
								}
								for (int i = 0; i < iPadVisList.size(); i++) {
									Visualization mvi = iPadVisList.getVisualization(i);
									if (mvi.getId().equals(vi.getId())) {
										mobileStylesJsonGenr.setProperty("IPadVisualization", mvi.getStyleName());
										break;
									}
								}
								for (int i = 0; i < aPhoneVisList.size(); i++) {
									Visualization mvi = aPhoneVisList.getVisualization(i);
									if (mvi.getId().equals(vi.getId())) {
										mobileStylesJsonGenr.setProperty("APhoneVisualization", mvi.getStyleName());
										break;
									}
								}
								for (int i = 0; i < aTabletVisList.size(); i++) {
									Visualization mvi = aTabletVisList.getVisualization(i);
									if (mvi.getId().equals(vi.getId())) {
										mobileStylesJsonGenr.setProperty("ATabletVisualization", mvi.getStyleName());
										break;
									}
								}

								mstrStyleWrapper.setProperty("mobileVIStyles", mobileStylesJsonGenr);
							}
							
							stylesJsonGeneratorToSendToClient.setProperty(styleName, mstrStyleWrapper);
						}
					}
				}
			}
		}
						
		 StringBuilder styleSendToClient = new StringBuilder();
		 stylesJsonGeneratorToSendToClient.serializeInto(styleSendToClient);
		
		return styleSendToClient.toString();
	}
	
	private boolean isPluginsValidMojoVis(AppContext appContext, Visualization vis, int visType) {
		if (!vis.isMojo()) {
			return false;
		}
		if (!vis.isCustomized() && visType != 16) {
			return false;
		}
		if (!vis.isValid(-1, visType,
				appContext.getAppSessionManager().getActiveSession())) {
			return false;
		}
		return true;
	}

	private String getPluginsWidgetVisMap(AppContext appContext) {
		Visualizations vis = appContext.getPageManager().getVisualizations();

		VisualizationList ajaxVisList = vis.getVisualizationList("ajax");
		Widgets widgets = appContext.getPageManager().getWidgets();
		StyleCatalog styleCatalog = this._mstrPage.getBeanContext().getStyleCatalog();
		GenericJsonGenerator pluginsVisJson = new GenericJsonGenerator();

		for(int index = 0; index < ajaxVisList.size(); ++index) {
			Visualization vi = ajaxVisList.getVisualization(index);
			if (this.isPluginsValidMojoVis(appContext, vi, -1)) {
				Style style = styleCatalog.getStyles().getStyle(vi.getStyleName());
				if (style != null) {
					ActualParameter styleMojoClassName = style.getActualParams().getActualParameter("mojoClassName");
					String className = "";
					if (styleMojoClassName != null) {
						className = styleMojoClassName.getValue().toString();
					}
					if (StringUtils.isNotEmpty(className)) {
						Widget widget = widgets.getWidget(vi.getId().toString());
						if(widget != null) {	// widget may have been filtered out
							pluginsVisJson.setProperty(widget.getJavaClass(), vi.getStyleName());
						}
					}
				}
			}
		}

		StringBuilder sendBackPluginsVis = new StringBuilder();
		pluginsVisJson.serializeInto(sendBackPluginsVis);

		return sendBackPluginsVis.toString();
	}

	private String getBaseGraphStyleProperties(AppContext appContext){
		WebIServerSession sess = appContext.getAppSessionManager().getActiveSession();
		String styleProperties = null;
		try {

			styleProperties = (String) BaseGraphStylePropertiesCache.getInstance().get(sess);

		} catch (CacheException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getBaseGraphStyleProperties", "Base graph style properties could not be obtained: " + e.getMessage());
		}
		
		return styleProperties;
	}

	private String getAllPalettesAndThemes(AppContext appContext){
		String returnPalettesAndStylesString = "";
		String emptyPalettesAndStylesString="{'palettes': [], 'themes': []}";
		try {
			returnPalettesAndStylesString = DSSXMLClassFactory.getServerSessionInstance().getObjectServer().getAllPalettes(appContext.getAppSessionManager().getActiveSession().getSessionID());
		} catch (MSTRWebAPIException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes", "Cannot retrieve palettes from iserver: " + e.getMessage());
			return emptyPalettesAndStylesString;
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes", "Cannot retrieve palettes from iserver: " + e.getMessage());
			return emptyPalettesAndStylesString;
		}
		return returnPalettesAndStylesString;
	}

	private String generateMetaXUATag(){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateMetaXUATag");
		}
		
		String meta = "";
		if (_mstrPage != null) {
		    if (_mstrPage.getAppContext().getBrowserSettings().isEdgeModeEnabled()) {
		        meta =  "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />";
		    }
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateMetaXUATag");
		}
		return meta;
	}

	/**
	 * Generates the value to be used for the class attribute of the body tag.
	 * @return the CSS class list
	 */
 	private String getWebCssClass() {
		StringBuilder cssClass = new StringBuilder();

		if (_mstrPage == null) {
			return "";
		}
		
		// allow the extension of the class for a desired theme
		String theme;
		AppContext context = _mstrPage.getAppContext();
		
		String page = null;
		Preferences prefs = context.getPreferences();
		// Fall back to the default theme when the preferred one is missing or not valid.
		ShortcutList list = null;
		SystemPickerList syspickerlist = context.getPageManager().getSystemPickerList();
		list = (syspickerlist == null? null:syspickerlist.getPicker("colorThemePicker"));
		final String DEFAULT_THEME = "Red";
		theme  = DEFAULT_THEME;
		if( prefs != null ) {
			theme = (String)prefs.getValue("colorTheme");
			if( StringUtils.isEmpty(theme) ) {
				theme = context.getBrowserSettings().getValue("colorTheme");
			}						
		}
		if( !StringUtils.isEmpty(theme) && 
				BaseTagHelper.isValidTheme(list, theme) )  
		{
			cssClass.append("mstrWeb " + " " + theme);
		}else {
			theme = DEFAULT_THEME;
			cssClass.append("mstrWeb " + " " + theme);
		}
		
		cssClass.append(resolveFeatures("dhtml").length() > 0 ? " mstrDHTML" : " mstrHTML");

		// Accessibility
		String acc = null;
		if (prefs != null) {
			acc = prefs.getValue("accessibility");
		}
		if (StringUtils.isEmpty(acc)) {
			acc = context.getBrowserSettings().getValue("acc");
		}
		
		cssClass.append("1".equals(acc) ? " mstr508" : "");

		if (resolveFeatures("page-full-screen-mode").length() > 0) {
			cssClass.append(" mstrFullScreen");			
		}
		
		page = _mstrPage.getPageInfo().getName();
		if(StringUtils.isNotEmpty(page))
			cssClass.append(" mstr-page-").append(page);
		
		cssClass.append(" mstr-" + context.getBrowserSettings().getBrowserName());
		
		String browserCompatName = context.getBrowserSettings().getBrowserCompatName();
		cssClass.append(StringUtils.isEmpty(browserCompatName) ? "" : " mstr-" + browserCompatName);		
		cssClass.append(context.isDoubleByte() ? " mstrDB" : "");

 		//	Use the light icon set on every page except Html5Vi
		
		if (!page.equals("Html5Vi")) {
			cssClass.append(" mojo-theme-light");
		}
		
		return cssClass.toString();
	}
 	
 	private String getProjectLevelProperty(String propertySetName, String propertyName, AppContext appContext) {
 		if(appContext != null) {
 			WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
 			try {
				WebPropertySet webpropertyset = session.getFactory().getProjectSource().getProjectProperties(propertySetName);
				if (webpropertyset == null) {
					return null;
				} else {
					WebProperty webproperty = webpropertyset.findItemByName(propertyName);
					if(webproperty == null) {
						return null;
					} else
						return webproperty.getValue();
				}
 			} catch(WebObjectsException exception) {
 				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getProjectLevelProperty", "Error retrieving project property: " + propertySetName + " - " + propertyName);
 			}
 		}
 		
 		return null;
 	}

	/**
	 * Returns a JSON array representing the list of valid object types to be used for searching/browsing
	 * EG: [{t: 1, d: 'Report'}, {t: 3. d: 'Document'}]
	 * 
	 * @param typeList
	 * @return JSON array
	 */
	private String filterSearchObjectTypes(String typeList) {
		if (_mstrPage == null) {
			return "";
		}

		String returnString = "";
		SystemPickerList syspickerlist = _mstrPage.getAppContext().getPageManager().getSystemPickerList();
		ShortcutList list = syspickerlist.getPicker(SEARCH_OBJECT_TYPES_PICKER_NAME);
		
		if(list != null && list.size() > 0) {
			Shortcut item = null;
			
			if(StringUtils.isEmpty(typeList)){
				return "[]";
			}

			// filter the allowed types of object
			if(typeList.equals("-1")) {
				for(int i=0; i<list.size(); i++) {
					item = (Shortcut) list.get(i);
					if(item.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
						returnString += "{t: " + item.getName() + ", d:'" + HTMLHelper.encode(_mstrPage.getAppContext().getMessages().getString(item.getDescriptorID())) + "'},";
					}
				}
			} else {
				String[] types = typeList.split(",");
				for(int i=0; i<types.length; i++) {
					item = list.getShortcut(types[i]);
					if(item != null && item.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
						returnString += "{t: " + item.getName() + ", d:'" + HTMLHelper.encode(_mstrPage.getAppContext().getMessages().getString(item.getDescriptorID())) + "'},";
					}
				}
			}
			int lastComma = returnString.lastIndexOf(",");
			returnString = "[" + (lastComma >= 0 ? returnString.substring(0, lastComma) : "") + "]";
		}
		
		return returnString;
	}
	
	/**
	 * Used to set the name of the setting whos value needs to be added to the output
	 * @param name the name of the setting
	 */
	public void setName ( String name ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setName", name);
		}

		this._name = name;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setName");
		}
	}

	/**
	 * Used to set the type of the setting whos value needs to be added to the output
	 * @param type the type of the setting. Valid values in _type are: <br><br>
	 * <ul>
	 * 	<li> "requestKey": parameter passed to the page via the query string (see RequestKeys).
	 *  <li> "browserSetting": setting got from browser settings
	 *  <li> "systemPreference": setting got from system preferences.
	 *  <li> "features": lists the enabled features for the current configuration.
	 *  <li> "htmlPreference": setting got from preferences and HTML encoded.
	 *  <li> "enum": localized string got from string table. F.Ex. "CREATE_REPORT".
	 *  <li> "config": configuration setting from AppContext.
	 *  <li> "persistParameters": list of parameters to be persisted throughout the session.
	 *  <li> "misc": any other setting that does not fall into any of the previous categories.
	 *  <li> "custom": Same as helpAdmin or helpUser, but applies for custom help links.
	 *  <li> "helpUser": URL to the End User Guide help manual customized for the corresponding 
	 *  deployment. This is configured in Deployment Setup page.
	 *  <li> "helpAdmin": URL to the Administrator Guide help manual customized for the corresponding 
	 *  deployment. This is configured in Deployment Setup page.
	 * </ul>
	 */
	public void setType ( String type ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setType", type);
		}
		
		this._type = type;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setType");
		}
	}

	/**
	 * Used to set the name of the attribute to which this value will be added
	 * @param attribute the name of the attribute
	 */
	public void setAttribute ( String attribute ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAttribute", attribute);
		}
		
		this._attribute = attribute;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAttribute");
		}
	}

	/**
	 * Used to set the pre-content that preceeds the setting value
	 * @param content
	 */
	public void setPreContent ( String content ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPreContent", content);
		}

		this._preContent = content;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPreContent");
		}
	}

	/**
	 * Used to set the post-content that follows the setting value
	 * @param content
	 */
	public void setPostContent ( String content ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPostContent", content);
		}

		this._postContent = content;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPostContent");
		}
	}
	
	/**
	 * Used to specify whether the content will be encoded
	 * @param encode
	 */
	/**
	 * Sets the project property set the property named by the name is read from (type
	 * "projectPropertySet").
	 */
	public void setPropsetName ( String propsetName ) {
		this._propsetName = propsetName;
	}

	public void setEncode ( String encode ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setEncode", "Property value", String.valueOf(encode));
		}

		_encode = Boolean.valueOf(encode);
	}

	/**
	 * Returns a string having all the browser specific CSS code declared as URLs ready 
	 * to be inserted to the head section of the HTML document. Returns a new line with 
	 * relative address of the css per rule in the regexp definition file.
	 */
	private String generateBrowserSpecificCSS() {
		String rule = "";
		String[] files = null;

		StringBuilder cssCode = new StringBuilder();
		String userAgent = _mstrPage.getAppContext().getBrowserSettings().getBrowserName();
		if (null != _type && _type.length() > 0){
			//get definitions list for each user agent
			Properties regexp = getRegExpDefinitions();
			
			if (regexp != null){
				rule = getCSSForUserAgent(regexp,userAgent);
				files = rule.split(CSS_FILE_SEPARATOR);
				//construct new lines with correct css path, so that they can be added to html
				for (String cssPath:files){
					cssCode.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" +
					HTMLHelper.getResourcePathWithVersion(cssPath,_mstrPage.getAppContext()) + "\" /> \n");
				}
			}
		}
		return cssCode.toString();
	}
	
	/**
	 * Returns the set of user agent regular expressions to be 
	 * applied to determine the best CSS styles set for browser detected.
	 * @return Properties of user agent regular expressions:CSS set
	 */
	protected Properties getRegExpDefinitions(){

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getRegExpDefinitions");
		}

		Properties props = PropertiesCache.getProperties(BROWSER_CSS_PROPERTIES);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getRegExpDefinitions",props);
		}
		
		return props;
	}

	/**
	 * Returns the CSS to be applied for a UserAgent. First verifies 
	 * if the value exits in the user agent dictionary, if it doesn't, looks 
	 * for a rule whose key equals the user agent name.
	 * In case it doesn't find a rule, it returns the default stylesheet.
	 * 
	 * @param rules list of rules keyed by user agent name
	 * @param userAgent name of user agent be analyzed
	 * @return CSSForUserAgent name of the CSS stylesheet to be applied
	 */
	private String getCSSForUserAgent(Properties rules, String userAgent){
		String rule = DEFAULT_CSS_FILE;
		String regExp = "";
		
		boolean hasDefaultRule = false;
		boolean regExpFound = true;
		
		HashMap userAgents = null;
		
		//retrieve list of user agents already seen
		userAgents = (HashMap)_mstrPage.getAppContext().getContainerServices().getApplicationAttribute(USER_AGENTS_OBJECT);
		if(userAgents == null){
			userAgents = new HashMap();
			
		}else{
			//get userAgent rule should the user agent exist already in the dictionary
			rule = (String)userAgents.get(userAgent);
			if(rule != null){
				regExpFound = false;
				hasDefaultRule = true;
			}
		}
		
		if(regExpFound){
			//User agent never seen before; look it up in the rules
			for (Enumeration e1 = rules.propertyNames();e1.hasMoreElements();) {
				regExp = (String)e1.nextElement();
				rule = rules.getProperty(regExp);
				if(regExp.equals(userAgent)){
					//remember the rule found for this user agent
					userAgents.put(userAgent, rule);
					_mstrPage.getAppContext().getContainerServices().setApplicationAttribute(USER_AGENTS_OBJECT,userAgents);
					hasDefaultRule = true;
					break;
				}
			}
		}

		if(!hasDefaultRule){
			//no rule found for this user agent, use the default stylesheet
			rule = DEFAULT_CSS_FILE;
		}
		String resourcePrefix = _mstrPage.getAppContext().getResourcesFolder("Style");
		String CSSForUserAgent = resourcePrefix + rule;
		int index = CSSForUserAgent.indexOf(",");
		if (index != -1) {
			// Prefix every listed file with the resources folder.
			CSSForUserAgent = CSSForUserAgent.replace(",", "," + resourcePrefix);
		}
		return CSSForUserAgent;
	}
	
	/**
	 * Returns true if pattern is found within userAgent. If pattern is invalid, 
	 * prints a warning into log files and returns false.
	 */
	private boolean patternMatch(String expression, String userAgent){
		Perl5Compiler compiler = new Perl5Compiler();
		//regular expression
		//example: MSIE 7.0; | Windows NT 5.1
		Perl5Matcher pm = new Perl5Matcher();
		Pattern pattern = null;
		boolean result = false;
		try {
			pattern = compiler.compile(expression);
			result = pm.contains(userAgent, pattern);
		} catch (MalformedPatternException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "patternMatch", 
					expression + " is not a valid regular expression. Check " +
					BROWSER_CSS_PROPERTIES + " to review this expression.",e);
		}
		return result;		
	}
	
	private String getUnitsLabel(String units){
		if(units == null) {
			return "";
		}
		
		String unitsLabel = "";
		Messages message = _mstrPage.getAppContext().getMessages();

		if (units.equals("1")) {
			unitsLabel = message.getString("mstrWeb.3707");
		} else if (units.equals("2")) {
			unitsLabel = message.getString("mstrWeb.3710");
		} else if (units.equals("3")) {
			unitsLabel = message.getString("mstrWeb.3703");
		} else if (units.equals("4")) {
			unitsLabel = message.getString("mstrWeb.3704");
		} else if (units.equals("5")) {
			unitsLabel = message.getString("mstrWeb.3705");
		} else if (units.equals("6")) {
			unitsLabel = message.getString("mstrWeb.3706");
		}
		
		return unitsLabel;
	}

	private String resolveFeatures(String requested) {
		StringTokenizer stFeatures = new StringTokenizer(requested, ",");
		StringBuilder enabled = new StringBuilder();
		while ( stFeatures.hasMoreTokens() ) {
			String strFeature = stFeatures.nextToken();
			if ( _mstrPage.isFeatureAvailable(strFeature) ) {
				enabled.append("\"");
				enabled.append(strFeature);
				enabled.append("\":true,");
			}
		}
		
		// remove the last comma if there is any feature enabled
		String strResult = enabled.toString();
		if ( strResult.length() > 0 ) {
			strResult = strResult.substring(0, strResult.length() - 1);
		}
		
		return strResult;
	}
}
