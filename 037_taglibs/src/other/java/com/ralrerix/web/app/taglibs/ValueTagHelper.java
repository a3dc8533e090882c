/*
 * Renders the output of a no-body page tag that prints one value picked by a type and a name, such
 * as request keys, browser settings, preferences, config parameters, session attributes, locale
 * data, help links or JSON built from the visualization catalog. The tag's setters store the type,
 * name, optional wrapping attribute and pre and post content; getContent then reads them,
 * dispatches on the type (and, for "misc", on the name), and writes into a fresh MarkupOutput. The
 * private helpers each build one kind of value, mostly as strings, and rely on the page object set
 * by the parent helper. Lookup failures are logged and do not stop the wrapping text from being
 * written.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.utils.Customizations;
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
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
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
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.owasp.encoder.Encode;

public class ValueTagHelper extends AbstractNoBodyTagHelper {
	private static final String CLASS_NAME="com.ralrerix.web.app.taglibs.ValueTagHelper";
	/**
	 * Application-wide attribute key under which the map from browser name to CSS file list is
	 * cached by getCSSForUserAgent.
	 */
	private static final String USER_AGENTS_OBJECT = "USER_AGENTS";
	/**
	 * Properties file whose keys are browser names and whose values are comma separated CSS file
	 * paths relative to the Style resources folder.
	 */
	private static final String BROWSER_CSS_PROPERTIES = "browserCSS.properties";
	private static final String CSS_FILE_SEPARATOR = ",";
	/**
	 * Used whenever no key in the browser CSS properties matches the browser name.
	 */
	private static final String DEFAULT_CSS_FILE = "mstr/ie7.css";
    /**
     * Name of the system picker whose shortcuts define the selectable search object types for
     * filterSearchObjectTypes.
     */
    private static final String SEARCH_OBJECT_TYPES_PICKER_NAME = "searchObjectTypesPicker";
	
	public ValueTagHelper(){
		super();
	}
	
	/**
	 * Resets name, type, attribute and pre and post content so a reused helper does not print the
	 * previous tag's values; the parent's state is cleared first.
	 */
	public void cleanState() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"cleanState");
		super.cleanState();
		_name = null;
		_type = null;
		_attribute = null;
		_preContent = null;
		_postContent = null;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"cleanState");
	}
	
	/**
	 * Writes, in order, an optional opening attribute name and quote, the pre content, the value
	 * for the tag type, the post content and the closing quote. Any exception while resolving the
	 * value is caught and logged, so the wrapping text is still written and an opened attribute is
	 * still closed.
	 */
	public MarkupOutput getContent() throws IOException {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getContent");
		
		String value = "";
		MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();
		
		// Without a page nothing can be resolved, so even the pre and post content are left out.
		if (_mstrPage == null) {
			return markup;
		}

			// Set only by the "config" branch when the URI builder has already added the post
			// content as a fragment; it stops that content from being appended a second time.
			boolean requestAlteredByTag = false;
			
			// With attribute "href" the output takes the form href="...value...", and the closing
			// quote is added at the end of the method.
			if (_attribute != null && _attribute.length() > 0) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContent", "ATTRIBUTE attribute is deprecated and it will be removed in a future release");
				markup.append(_attribute);
				markup.append("=\"");
			}
			
			if (_preContent != null && _preContent.length() > 0) {
				markup.appendHtml(_preContent);
			}
			
			// Read once per call; it decides whether "config" values for src, href or action
			// attributes go through the URI builder.
			boolean isValidateRandNum = "1".equals(ControllerHelper.getAdminPrefs().getValue("validateRandNum"));

			try {
				
				AppContext appContext = _mstrPage.getAppContext();
				
				if (_type.equals("requestKey")) {
					value = appContext.getRequestKeys().getValue(_name);
					// Both flags come in as "1" or something else; "1" prints "true" and any other
					// value, null included, prints "false".
					if ("share".equalsIgnoreCase(_name)) {
						value = "1".equalsIgnoreCase(value) ? "true" : "false";
					}else if("isHomePage".equalsIgnoreCase(_name)){
						value = "1".equalsIgnoreCase(value) ? "true" : "false";
					}
					// Escaping follows the encoding given after a colon in the type, or HTML
					// escaping when none was given; a null or empty value writes nothing.
					appendEncoded(markup, value);
				}
				else if (_type.equals("requestKeyEncoded")) {
					markup.appendHtml(appContext.getRequestKeys().getValue(_name));
				}
				else if (_type.equals("browserSetting")) {
					// The browser settings value is tried first and the HTTP session value is the
					// fallback, so a value set in both places prints the first.
					value = appContext.getBrowserSettings().getValue(_name);
					if (value == null) {
						value = appContext.getBrowserSettings().getHttpSessionValue(_name);
					}
					appendEncoded(markup, value);
				}
				else if (_type.equals("browserSettingJSEncoded")) {
					value = appContext.getBrowserSettings().getValue(_name);
					if (value == null) {
						value = appContext.getBrowserSettings().getHttpSessionValue(_name);
					}
					markup.appendJS(value);
				}
				else if (_type.equals("beanState")) {
					// A missing child bean prints nothing; a found one prints its saved state
					// string.
					RWBean bean = (RWBean) _mstrPage.getChild(_name);
					if (bean != null)
						markup.append(bean.saveState(0));
				}
				else if (_type.equals("systemPreference")) {
					Preferences sysPreferences = null;
					sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
					
					if (sysPreferences != null) {
						// When help is located locally (helpLocation "0"), the help URL becomes
						// the Help resources folder instead of the stored preference.
						if (_name.equals("helpUrl") && "0".equals(sysPreferences.getValue("helpLocation"))) {
							value = appContext.getResourcesFolder("Help");
						}
						else {
							value = sysPreferences.getValue(_name);
						}
						// optimize Fit to page needs a server version that supports graph coordinates
						if("optimizeFitToPage".equals(_name) && value.equals("1") && !isValidVersionForGraphCoordinates(_mstrPage.getWebIServerSession())){
							// "1":true => "0":false
							value = "0";
						}
						// For example a server version "10.11" makes optimizeFitToPage print "0"
						// even when the preference is "1"; version "11.1" keeps "1".
						appendEncoded(markup, value);
					}
				}
				else if (_type.equals("systemPreferenceEncoded")) {
					Preferences sysPreferences = null;
					sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
					
					 // Same lookup as "systemPreference", but the value goes through appendHtml
					 // rather than the encoder and has no fit-to-page version check.
					 if (sysPreferences != null) {
						if (_name.equals("helpUrl") && "0".equals(sysPreferences.getValue("helpLocation"))) {
							value = appContext.getResourcesFolder("Help");
						}
						else {
							value = sysPreferences.getValue(_name);
						}
						markup.appendHtml(value);
					}
				}
                else if (_type.equals("systemPreferenceSessionEncoded")) {
                    Preferences sysPreferences = null;

                    // Session-specific system defaults are used when the page has a server
                    // session; otherwise the global defaults are read.
                    if (_mstrPage != null && _mstrPage.getWebIServerSession() != null) {
                          sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences(_mstrPage.getWebIServerSession());
                    } else {
                          sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    }
                    
                     if (sysPreferences != null) {
                             markup.appendHtml(sysPreferences.getValue(_name));
                    }
                }
				else if (_type.equals("preferenceEncoded")) {
					if (appContext.getPreferences() != null) {
		    			markup.appendHtml(appContext.getPreferences().getValue(_name));
		    		}
				}
				else if (_type.equals("preference")) {
	    			if (appContext.getPreferences() != null) {
	    				markup.append(appContext.getPreferences().getValue(_name));
	    			}
				}
				else if (_type.equals("features")) {
					// The name holds a comma separated feature list; see resolveFeatures for the
					// output shape.
					markup.append(resolveFeatures(_name));
				}
				else if (_type.equals("htmlPreference")) {
	    			if (appContext.getPreferences() != null) {
	    				markup.appendHtml(appContext.getPreferences().getValue(_name));
	    			}
	    		}
	            else if (_type.equals("enum")) {
	            	markup.append(ReflectionHelper.getEnumerationValue(_name));
	            }
				else if (_type.equals("config")) {
					// A null config parameter writes nothing in either path below.
					value = appContext.getConfigParameter(_name);
					// use the uri builder for url attributes
					if (value != null 
							&&  isValidateRandNum
							&& _attribute != null
							&& ("src".compareToIgnoreCase(_attribute.trim())== 0 
							|| "href".compareToIgnoreCase(_attribute.trim())==0 
							|| "action".compareToIgnoreCase(_attribute.trim())==0
							)) {
					    // The config value becomes the builder's target base and the post content,
					    // if any, its fragment, so the whole URL is written in one piece.
					    ParameterBuilder paramBuilder=newURIBuilder(); 
						paramBuilder.setTargetBase(value);
						if (!StringUtils.isEmpty(_postContent)) {
							paramBuilder.addFragment(_postContent);
						}
						markup.append(paramBuilder.toString());
							
						requestAlteredByTag = true; // special condition for value tag, handled postContent already
					}else if (value != null) {
					    markup.appendHtml(value);
                    }
				}
                else if (_type.equals("persistParameters")){
                    ContainerServices cs = appContext.getContainerServices();
                    // Builds a JSON object with one property per persisted parameter, key to
                    // value, with values passed through the JSON encoder chain; without parameters
                    // the object has no properties.
                    Parameters params = ParameterBuilderConfig.getInstance().getPersistParameters(cs);
                    GenericJsonGenerator json = new GenericJsonGenerator();
                    ContentEncoderChain jsonEncoderChain = new ContentEncoderChain();
                    jsonEncoderChain.add("JSON");
                    json.setEncoderChain(jsonEncoderChain);
                    if (params != null){
                        Iterator<Parameter> iter = params.getIterator();
                        while(iter.hasNext()){
                            Parameter param = iter.next();
                            json.setProperty(param.getKey(), param.getValue());
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    json.serializeInto(stringBuilder);
                    markup.append(stringBuilder.toString());
                }
				else if (_type.equals("misc")) {
					if (_name.equals("unitsLabel")) {
						if (appContext.getPreferences() != null) {
							// The "units" preference is first resolved for the message locale,
							// then turned into a localized label by getUnitsLabel.
							markup.append(getUnitsLabel(LocaleInfo.getInstance(appContext.getMessages().getLocale()).resolveMeasurementUnits(appContext.getPreferences().getValue("units"))));
						}
					}
                                        else if(_name.equals("usherQRCodeLife")){
                                            markup.appendHtml(UsherPropertiesBuilder.getUsherQRCodeLifeParam());
                                        }
					else if (_name.equals("units")) {
						if (appContext.getPreferences() != null) {
							markup.append(LocaleInfo.getInstance(appContext.getMessages().getLocale()).resolveMeasurementUnits(appContext.getPreferences().getValue("units")));
						}
					}
		    		else if (_name.equals("browserSpecificCSS")) {
		    			markup.append(generateBrowserSpecificCSS());
		    		}
                                else if (_name.equals("userAgent")) {
		    			markup.appendHtml(_mstrPage.getAppContext().getBrowserSettings().getUserAgent());
                                }
                                else if (_name.equals("officeSetup")) {
                                        markup.appendHtml(HTMLHelper.getOfficeLink(appContext));
                                }
                                else if (_name.equals("Image")) {
                                    markup.appendHtml(appContext.getResourcesFolder("Image"));
                                }
				else if (_name.equals("decimalSeparator")) {
					// Decimal, thousand and list separators come from the server session locale,
					// not the browser locale; only the thousand separator is written through
					// appendJS.
					LocaleInfo info = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale());						
					markup.append(info.getDecimalSeparatorString());
				}
				else if (_name.equals("thousandSeparator")) {
					LocaleInfo info = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale());						
					markup.appendJS(info.getGroupingSeparatorString());
				}
				else if (_name.equals("listSeparator")) {
					LocaleInfo info = LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale());						
					markup.append(info.getListSeparator());
				}
				else if (_name.equals("dateOutputFormat")) {
					markup.append(FormatUtils.getDateOutputFormatPattern(_mstrPage.getWebIServerSession().getLocale()));
				}
                                else if (_name.equals("FlashExportFileFormat")) {
                                    markup.appendHtml(getProjectLevelProperty("ExportProperties","FlashExportFileFormat",appContext));
                                }
				else if (_name.equalsIgnoreCase("adminInfo")) {
	    			if (appContext.getPreferences() != null && StringUtils.isNotEmpty(appContext.getPreferences().getValue(_name))) {
	    				// Only CRLF pairs become spaces; a lone line feed or carriage return is
	    				// kept.
	    				markup.appendHtml(appContext.getPreferences().getValue(_name).replaceAll("\r\n", " "));
	    			}
	    		}
				else if (_name.equals("firstDayOfWeek")) {
					// Calendar numbers days from Sunday = 1 to Saturday = 7, so a locale whose
					// week starts on Monday prints "2".
					Calendar cal = Calendar.getInstance(_mstrPage.getWebIServerSession().getLocale());
					markup.append(String.valueOf(cal.getFirstDayOfWeek()));
				}
                
                                else if (_name.equals("searchObjectTypes")) {
                                        // the internal values of search folder types are saved in "searchObjectTypes" preference
                                    	if (appContext.getPreferences() != null) {
                                    		// The stored preference holds a comma separated list
                                    		// of search type names or "-1";
                                    		// filterSearchObjectTypes turns it into a JSON-like
                                    		// array.
                                    		markup.append(filterSearchObjectTypes(appContext.getPreferences().getValue(_name)));
                                    	}
                                }
                
				else if (_name.equals("webVersion")) {
					// the version hash is skipped when debug flag 0x20 is set
		    		int debugFlags = _mstrPage.getDebugFlags();
		    		// When the flag is set an empty string is written instead of the version hash.
		    		if ((debugFlags & 0x20) == 0) {
		    			value = HTMLHelper.getWebVersionHashCode(appContext);
		    		}
		    		else {
		    			// Ignore the value
		    			value = "";
		    		}
		    		
		    		markup.append(value);
				}
		        else if (_name.equals("pluginRoot")) {
		            // plug-ins folder, start with "../"
		            String str = Customizations.getInstance().getBaseFolder();
		            // Normalizes the base folder to a relative path with slashes on both ends,
		            // e.g. "plugins" becomes "plugins/", then "/plugins/", then "../plugins/"; an
		            // empty folder ends as "../".
		            if (!str.endsWith("/")) {
		                str += "/";
		            }
		            if (str.charAt(0) != '/') {
		                str = "/" + str;
		            }
		            str = ".." + str;
		            markup.appendHtml(str);
		        }
        		else if (_name.equals("cssClass")) {
        			markup.append(getWebCssClass());
        		}
                else if (_name.equals("maxSessionIdleTime")) {
                		// Idle time is computed for the active server session of this application
                		// session and written as a plain number.
                		markup.append(String.valueOf(BeanHelper.getMaxSessionIdleTime(appContext,appContext.getAppSessionManager().getActiveSession())));
                }
                else if (_name.equals("VIGalleryVisList")) {
                	// 16 for the VI gallery
                	markup.append(getPluginsVisList(appContext, 16));
                }
                else if (_name.equals("pluginsVisList")) {
                	// With -1 only customized mojo visualizations are listed; the three-argument
                	// form with true also adds each entry's scope.
                	markup.append(getPluginsVisList(appContext, -1));
                }
                else if (_name.equals("pluginsVisBuilder")) {
                	markup.append(getPluginsVisList(appContext, -1, true));
                }
                else if (_name.equals("pluginsWidgetVisMap")) {
                	markup.append(getPluginsWidgetVisMap(appContext));
                }
                else if (_name.equals("baseGraphStyleProperties")) {
                	// A cache failure yields null from the helper and is only logged there.
                	markup.append(getBaseGraphStyleProperties(appContext));
                }
                else if (_name.equals("showRecoverLink")) {
                    markup.append(String.valueOf(_mstrPage.getPageInfo().getShowRecoverLink()));
                }
                else if (_name.equals("paletteThemes")) {
                	markup.append(getAllPalettesAndThemes(appContext));     
                }
                else if (_name.equals("customThresholds")) {
                	markup.append(CustomThresholdsHelper.generateCustomThresholdsJSON(appContext));
                }
                else if (_name.equals("useNamespaceInCookie")) {
                    markup.append(Boolean.valueOf(AbstractConfigurableContainerServices.useNamespaceInCookie()));
                }
			}
			else if (_type.equals("httpSession")) {
				// Only String session attributes are printed; other types and missing attributes
				// write nothing.
				Object obj = appContext.getContainerServices().getSessionAttribute(_name);
				if (obj != null && obj instanceof String) {
					markup.appendHtml((String) obj);
				}
			}
            else if (_type.equals("session")) {
                    markup.appendHtml(appContext.getBrowserSettings().getSessionValue(_name));
            }
			else if ("custom".equals(_type) 
					|| "helpUser".equals(_type) 
					|| "helpAdmin".equals(_type)) {
				// The three help types share one helper, which receives the type so it can tell
				// them apart.
				value = HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), _name);
				markup.appendHtml(value);
			}
			else if (_type.equals("flashResURL")) {
				// Builds a file name from the tag name plus the browser locale id plus ".xml", for
				// example name "strings_" and id "1036" give "strings_1036.xml".
				String res = _name;
				String locale = appContext.getBrowserLocaleId(); //locale ID
				res += locale;
				res += ".xml";

				if (_mstrPage != null) {										
					String fileName = FileLoader.getRealPath(res, appContext.getContainerServices());
					File file = new File(fileName);
					// When the localized file is absent on disk, the name falls back to the "1033"
					// variant without checking that it exists.
					if (!file.exists()) {
						res = _name;
						res += "1033";
						res += ".xml";
						if (Log.logger.isLoggable(Level.WARNING))
							Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceBundleURL", "The resource bundle :" + fileName + " does not exist.");
					}
				}
				// The path is written relative to the page, one level up.
				markup.appendHtml("../" + res);			
			}
			else if (_type.equals("meta")) {
				if (_name.equals("XUAComptabile")) {
					value = generateMetaXUATag();
					markup.append(value);
				}
			}
			else {
				// An unknown type writes no value but still lets the pre and post content and any
				// attribute quotes through.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "CUSTOMIZATION: " + _type + " is not a valid type for a value tag. Please review the documentation and assign an appropriate value for it.");
			}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Could not obtain content for value tag (" + _name + ") successfully (" + e.getMessage() + ").");
			}
			
			if(!requestAlteredByTag) {
				if (_postContent != null && _postContent.length() > 0) {
					markup.append(_postContent);
				}
			}
			
			if (_attribute != null && _attribute.length() > 0) {
				markup.append("\"");
			}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"getContent",markup);
		
		return markup;
	}

	/**
	 * Escapes with the OWASP encoder chosen by _encoding: "css", "html" or "javaScript"; with no
	 * encoding HTML escaping is used. Any other non-empty encoding leaves encodedValue empty, so
	 * an empty string is appended.
	 */
	private void appendEncoded(MarkupOutput markup, String value) {
		if (StringUtils.isNotEmpty(value)) {
			String encodedValue = "";
			
			if (StringUtils.isNotEmpty(_encoding)) {
				switch(_encoding) {
				case "css":
					encodedValue = Encode.forCssString(value);
					break;
				case "html":
					encodedValue = Encode.forHtml(value);
					break;
				case "javaScript":
					encodedValue = Encode.forJavaScript(value);
					break;
				}
			} else {
				encodedValue = Encode.forHtml(value);
			}
			markup.append(encodedValue);
		}
	}
	
        @SuppressWarnings("unused")
        private String getVIGalleryVisList(AppContext appContext) {
                // Builds a JSON array with one object per ajax visualization valid for product 16,
                // holding style, description and optional drop zones.
                VisualizationList list = appContext.getPageManager().getVisualizations().getVisualizationList("ajax");
                StringBuilder str = new StringBuilder("[");
                Visualization vis = null;
                for ( int i = 0; i < list.size(); i++ ) {
                        vis =  list.getVisualization(i);
                        if ( vis.isValid(-1, 16, appContext.getAppSessionManager().getActiveSession())){
                                JsonGenerator json = new JsonGenerator();
                                json.setProperty("style", vis.getStyleName());
                                String desc = vis.getDescriptor();
                                if (StringUtils.isNotEmpty(vis.getDescriptorId())){
                                    // A descriptor id takes priority over the plain descriptor and
                                    // is resolved through the localized messages.
                                    desc = appContext.getMessages().getString(vis.getDescriptorId());
                                }
                                json.setProperty("desc", desc);
                                if (StringUtils.isNotEmpty(vis.getDropZones())){
                                    json.setProperty("dropZones", vis.getDropZones());
                                }
                                json.serializeInto(str);
                                // The comma test uses the list index, not a count of written
                                // entries, so a skipped last item can leave a comma before the
                                // closing bracket.
                                if ( i < list.size() - 1 ) {
                                    str.append(",");
                                 }
                        }
                }

                str.append("]");
                return str.toString();
        }
        
    /**
     * Convenience form that leaves out the builder-only scope property.
     */
    private String getPluginsVisList(AppContext appContext, int fromProd) {
    	return getPluginsVisList(appContext, fromProd, false);
    }
    
    /**
     * Builds one JSON object keyed by style name whose values describe each plugin mojo
     * visualization in the ajax list, using short property names. The mobile lists are fetched up
     * front because customized visualizations also report their mobile style names.
     */
    private String getPluginsVisList(AppContext appContext, int fromProd, boolean builderOnly) {
        Visualizations vsCatalog = appContext.getPageManager().getVisualizations();
        VisualizationList list = vsCatalog.getVisualizationList("ajax");
        // for customized mojos, need to collect all customized styleNames for mobile platform
        VisualizationList iPhoneList = vsCatalog.getVisualizationList("iphone");
        VisualizationList iPadList = vsCatalog.getVisualizationList("ipad");
        VisualizationList androidList = vsCatalog.getVisualizationList("android");
        VisualizationList androidTabletList = vsCatalog.getVisualizationList("androidTablet");
        StyleCatalog smartCatalog = _mstrPage.getBeanContext().getStyleCatalog();
        Style style = null;
        GenericJsonGenerator mojoJson = new GenericJsonGenerator(true);
        Visualization vis = null;
        for ( int i = 0; i < list.size(); i++ ) {
            vis = list.getVisualization(i);
            // The product id filters entries; with -1 only customized visualizations pass, with 16
            // built-in ones pass too.
            if ( isPluginsValidMojoVis(appContext, vis, fromProd) ) {
                String styleName = vis.getStyleName();
                
                // ESRI map visualizations are left out of the list entirely.
                if (Visualization.isESRIMapVisualization(styleName)) {
                	continue;
                }

                style = smartCatalog.getStyles().getStyle(styleName);
                
                String desc = vis.getDescriptor();
                if (StringUtils.isNotEmpty(vis.getDescriptorId())){
                    desc = appContext.getMessages().getString(vis.getDescriptorId());
                }
                
                // An entry needs a style in the style catalog and a mojoClassName parameter on it;
                // lacking either, it is skipped.
                if ( style == null ) {
                    continue;
                }
                ActualParameter p = style.getActualParams().getActualParameter("mojoClassName");
                if ( p == null ) {
                	continue;
                }
                
                String mojoClassName = p.getValue().toString();
                // An empty class name skips the entry, so only visualizations with a client class
                // are listed.
                if (StringUtils.isNotEmpty(mojoClassName)){
                	JsonGenerator json = new JsonGenerator();
                	json.setProperty("c", mojoClassName);
                	json.setProperty("s", styleName);
                	json.setProperty("d", desc);
                	
                	if (builderOnly) {
                		// Scope is included only for the builder variant of the list.
                		json.setProperty("scp", vis.getScope());
                	}

                	if (StringUtils.isNotEmpty(vis.getDropZones())){
                		json.setProperty("dz", vis.getDropZones());
                	}
                	
                	if (StringUtils.isNotEmpty(vis.getEditorModel())) {
                		json.setProperty("em", vis.getEditorModel());
                	}
                	
                	if (StringUtils.isNotEmpty(vis.getAttributeMinimum())) {
                		json.setProperty("ma", vis.getAttributeMinimum());
                	}
                	
                	if (StringUtils.isNotEmpty(vis.getMetricMinimum())) {
                		json.setProperty("mm", vis.getMetricMinimum());
                	}
                
                	p = style.getActualParams().getActualParameter("mojoModelClassName");
                	if (p != null) {
                		String mojoModelClassName = p.getValue().toString();
                		if (StringUtils.isNotEmpty(mojoModelClassName)){
                					json.setProperty("m", mojoModelClassName);
                		}
                	}

                	p = style.getActualParams().getActualParameter("mojoDocClassName");
                	if (p != null) {
                		String mojoDocClassName = p.getValue().toString();
                		if (StringUtils.isNotEmpty(mojoDocClassName)){
                					json.setProperty("dc", mojoDocClassName);
                		}
                	}

                	if (StringUtils.isNotEmpty(vis.getWidgetType())) {
                		json.setProperty("wtp", vis.getWidgetType());
                	}

                	if (StringUtils.isNotEmpty(vis.getSubtypes())) {
                		// Subtypes are stored as one comma separated string and sent as an array,
                		// e.g. "bar,line" becomes ["bar","line"].
                		String[] tokens = vis.getSubtypes().split(",");
                		json.setProperty("st", tokens);
                	}
                	
                	// For customized visualizations, each of the four mobile lists is searched for
                	// the same visualization id and the first match's style name is recorded;
                	// platforms with no match are left out.
                	if (vis.isCustomized()) {
                		JsonGenerator jstyles = new JsonGenerator();
                		
                		for (int j = 0; j < iPhoneList.size(); j++) {
                			Visualization v = iPhoneList.getVisualization(j);
                			if (v.getId().equals(vis.getId())) {
                				jstyles.setProperty("IPhoneVisualization", v.getStyleName());
                				break;
                			}
                		}
                		
                		for (int j = 0; j < iPadList.size(); j++) {
                			Visualization v = iPadList.getVisualization(j);
                			if (v.getId().equals(vis.getId())) {
                				jstyles.setProperty("IPadVisualization", v.getStyleName());
                				break;
                			}
                		}
                		
                		for (int j = 0; j < androidList.size(); j++) {
                			Visualization v = androidList.getVisualization(j);
                			if (v.getId().equals(vis.getId())) {
                				jstyles.setProperty("APhoneVisualization", v.getStyleName());
                				break;
                			}
                		}
                		
                		for (int j = 0; j < androidTabletList.size(); j++) {
                			Visualization v = androidTabletList.getVisualization(j);
                			if (v.getId().equals(vis.getId())) {
                				jstyles.setProperty("ATabletVisualization", v.getStyleName());
                				break;
                			}
                		}
                		
                		json.setProperty("mobileVIStyles", jstyles);
                	}

                	// Style names are the keys, so two visualizations with the same style name end
                	// as one entry.
                	mojoJson.setProperty(styleName, json);
                }
            }
        }
        
        StringBuilder str = new StringBuilder();
        mojoJson.serializeInto(str);
        
        return str.toString();
    }

    /**
     * A visualization counts when it is a mojo, is either customized or requested for product 16,
     * and is valid for the active session and product.
     */
    private boolean isPluginsValidMojoVis(
    								AppContext appContext, 
    								Visualization vis, 
    								int fromProd) {
    	return vis.isMojo() 
    			&& ( vis.isCustomized() || fromProd == 16  ) 
                && vis.isValid(-1, fromProd, appContext.getAppSessionManager().getActiveSession());
    }
    
    /**
     * Maps each widget's Java class to the style name of its customized mojo visualization, built
     * as one JSON object. Only visualizations that have a catalog style, a non-empty mojoClassName
     * and a widget registered under the visualization id take part.
     */
    private String getPluginsWidgetVisMap(
            AppContext appContext) {
        VisualizationList visList = appContext.getPageManager().getVisualizations().getVisualizationList("ajax");
        Widgets widgets = appContext.getPageManager().getWidgets();
        StyleCatalog smartCatalog = _mstrPage.getBeanContext().getStyleCatalog();
        Style style = null;
        GenericJsonGenerator gjson = new GenericJsonGenerator();
        for (int i = 0; i < visList.size(); i++) {
            Visualization vis = visList.getVisualization(i);
            if ( isPluginsValidMojoVis(appContext, vis, -1) ) {
                style = smartCatalog.getStyles().getStyle(vis.getStyleName());
                if ( style == null ) {
                    continue;
                }
                ActualParameter p = style.getActualParams().getActualParameter("mojoClassName");
                if ( p == null ) {
                	continue;
                }
                
                // Despite its name this holds the mojo class name; it serves only to skip entries
                // without one.
                String json = p.getValue().toString();
                if (StringUtils.isNotEmpty(json)){
                	Widget widget = widgets.getWidget(vis.getId().toString());
                	if (widget != null ) {
                		gjson.setProperty(widget.getJavaClass(), vis.getStyleName());
                	}
                }
            }
        }
        StringBuilder str = new StringBuilder();
        gjson.serializeInto(str);
        return str.toString();
    }
    
    /**
     * Reads the base graph style properties for the active server session from a shared cache; on
     * a cache error the warning is logged and null is returned.
     */
    private String getBaseGraphStyleProperties(AppContext appContext) {
    	String baseGraphStyle = null;
    	WebIServerSession serverSession = appContext.getAppSessionManager().getActiveSession();
    	try {
    		baseGraphStyle = (String) BaseGraphStylePropertiesCache.getInstance().get(serverSession);
        } catch (CacheException exc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBaseGraphStyleProperties", 
                            "Base graph style properties could not be obtained: " + exc.getMessage());
        }    
    	
    	return baseGraphStyle;
    }

    /**
     * Asks the server for all palettes of the active session; on an API or objects error the
     * default with empty palette and theme arrays is returned.
     */
    private String getAllPalettesAndThemes(AppContext appContext) {
    	String palettes = "{'palettes': [], 'themes': []}";

		try {
			palettes = DSSXMLClassFactory.getServerSessionInstance().getObjectServer().getAllPalettes(appContext.getAppSessionManager().getActiveSession().getSessionID());
		} catch (MSTRWebAPIException exc) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes", 
					"Cannot retrieve palettes from iserver: " + exc.getMessage()); 
		} catch (WebObjectsException exc) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes", 
					"Cannot retrieve palettes from iserver: " + exc.getMessage()); 
		}

    	return palettes;
    }
    
	/**
	 * Returns the X-UA-Compatible meta element only when the browser settings have edge mode
	 * enabled; otherwise an empty string.
	 */
	private String generateMetaXUATag(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"generateMetaXUATag");
		
		String tag="";
        if (_mstrPage != null &&_mstrPage.getAppContext().getBrowserSettings().isEdgeModeEnabled()) {
            tag += "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />";
        }
        
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"generateMetaXUATag");
		
        return tag;
	}
	


	/**
	 * Builds the space separated class list for the page body from theme, DHTML or HTML mode,
	 * accessibility, full screen, page name, browser name and compatibility mode, double-byte flag
	 * and light theme. For example theme "Blue" with DHTML and nothing else gives "mstrWeb  Blue
	 * mstrDHTML" followed by the page and browser classes.
	 */
	private String getWebCssClass() {
	       // <mstr:value type="cssClass" />	 
		if (_mstrPage == null)
			return "";
		
		AppContext appContext = _mstrPage.getAppContext();
		// Get the color theme
		String theme = null;
		String mstr508 = null;
		SystemPickerList pickers = appContext.getPageManager().getSystemPickerList();
		// Without a color theme picker, any theme name is accepted as is.
		ShortcutList themes = pickers == null ? null : pickers.getPicker("colorThemePicker");
		
	    String result = "mstrWeb ";
		// get the preferences object
		Preferences pref = appContext.getPreferences();
		
		if (pref != null) {
			theme = pref.getValue("colorTheme");
		}
		
		// The preference wins over the browser settings value; the browser setting is read only
		// when the preference is empty or absent.
		if (StringUtils.isEmpty(theme)) {
			// at this point, if it's null means we're dealing with dynamic css and therefore we should read the cookie
			theme = appContext.getBrowserSettings().getValue("colorTheme");
		}

		// Both a missing theme and a theme not offered by the picker fall back to "Red".
		if (StringUtils.isEmpty(theme) || (themes != null && !BaseTagHelper.isValidTheme(themes, theme))) { // check if the theme is no longer available.
				String defaultTheme = "Red";
				theme = defaultTheme;
		}
		
	    result  += " " + theme;
	    
		// resolveFeatures returns an empty string when the feature is off, so any non-empty result
		// means DHTML.
		String isDHTML = resolveFeatures("dhtml");
		
		if (isDHTML.length() > 0) {
		    result += " mstrDHTML";
		}
		else {
		    result += " mstrHTML";
		}
	    
		if (pref != null) {
			mstr508 = pref.getValue("accessibility");
		}
		
		if (StringUtils.isEmpty(mstr508)) {
			// at this point, if it's null means we're dealing with dynamic css and therefore we should read the cookie
			mstr508 = appContext.getBrowserSettings().getValue("acc");
		}
		
		// Accessibility is on only for the exact value "1", from the preference or, when that is
		// empty, from the browser setting "acc".
		result += "1".equals(mstr508) ? " mstr508" : "";
		
		if (resolveFeatures("page-full-screen-mode").length() > 0) {
		    result += " mstrFullScreen";
		}
		
		// CSS class named "mstr-page-xxxx" where xxxx is the page name
		// e.g: mstr-page-Employee_Doc
		String name = _mstrPage.getPageInfo().getName();
		if (StringUtils.isNotEmpty(name)) {
			result += " mstr-page-" + name;
		}
		// introduce CSS class for Browser Type and Mode
		result += " mstr-" + appContext.getBrowserSettings().getBrowserName();
		String browserCompatMode = appContext.getBrowserSettings().getBrowserCompatName();
		// browserCompatMode may be empty
		result += StringUtils.isEmpty(browserCompatMode) ? "" : " mstr-" + browserCompatMode;

		result += (appContext.isDoubleByte() ? " mstrDB" : "");

		// Every page except the one named "Html5Vi" gets the light mojo theme class.
		if (!name.equals("Html5Vi")) {
			result += " mojo-theme-light";
		}
		return result;
	}

        /**
         * Looks up one property in a named project property set of the active session's project
         * source; returns null when there is no context, set or property, or when the lookup
         * throws.
         */
        private String getProjectLevelProperty(String propSetName,String propertyName,AppContext appContext) {
            if (appContext == null) {
                return null;
            }
            WebIServerSession serverSession = appContext.getAppSessionManager().getActiveSession();
            String propertyValue = null;
            try {
                WebPropertySet props = serverSession.getFactory().getProjectSource().getProjectProperties(propSetName);
                if (props != null) {
                    WebProperty prop = props.findItemByName(propertyName);
                    if (prop != null) {
                        propertyValue = prop.getValue();
                    }
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getProjectLevelProperty", "Error retrieving project property: "+propSetName+ " - " + propertyName);
            }
            return propertyValue;
        }

    /**
     * Turns the stored search type list into a JSON-like array of objects with a type name "t" and
     * a localized, HTML-appended description "d". The value "-1" selects every shortcut in the
     * picker, any other value is split on commas and looked up by name, and in both cases
     * unavailable shortcuts are dropped.
     */
    private String filterSearchObjectTypes(String requestKeysValue) {
        if (_mstrPage == null) {
            return "";
        }

        SystemPickerList spl = _mstrPage.getAppContext().getPageManager().getSystemPickerList();
        // get shortcut list from spl
        ShortcutList searchTypes = spl.getPicker(SEARCH_OBJECT_TYPES_PICKER_NAME);
        
        String result = "";
        // Without the picker or with an empty picker the result stays "", not "[]".
        if (searchTypes != null && searchTypes.size() > 0)  {
            Shortcut tmpShortcut = null;
            if (StringUtils.isEmpty(requestKeysValue)) {
            	return "[]";
            }
            // Every entry ends in a comma; for example two available types give "{t: a,
            // d:'...'},{t: b, d:'...'}," before the trailing comma is removed below.
            if (requestKeysValue.equals("-1")) {
                for (int i = 0; i < searchTypes.size(); i++) {
                    tmpShortcut = (Shortcut)searchTypes.get(i);
        	        if (tmpShortcut.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
        	        	MarkupOutput itemMarkup = WebBeanFactory.getInstance().newMarkupOutput();
        	        	itemMarkup.append("{t: "); 
        	        	itemMarkup.append(tmpShortcut.getName()); 
        	        	itemMarkup.append(", d:'"); 
        	        	itemMarkup.appendHtml(_mstrPage.getAppContext().getMessages().getString(tmpShortcut.getDescriptorID())); 
        	        	itemMarkup.append("'},"); 
                    	result += itemMarkup.getCopyAsString();
        	        }
                }
            }
            else {
                String[] types = requestKeysValue.split(","); 
                for (int i = 0; i < types.length; i++) {
                    // Names not found in the picker are skipped.
                    tmpShortcut = searchTypes.getShortcut(types[i]);
                    if(tmpShortcut != null && tmpShortcut.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
        	        	MarkupOutput itemMarkup = WebBeanFactory.getInstance().newMarkupOutput();
        	        	itemMarkup.append("{t: "); 
        	        	itemMarkup.append(tmpShortcut.getName()); 
        	        	itemMarkup.append(", d:'"); 
        	        	itemMarkup.appendHtml(_mstrPage.getAppContext().getMessages().getString(tmpShortcut.getDescriptorID())); 
        	        	itemMarkup.append("'},"); 
                    	result += itemMarkup.getCopyAsString();
        	        }
                }   
            }
            int lastSeparator = result.lastIndexOf(",");
            // lastIndexOf finds the trailing comma after the last entry, so the substring drops
            // it; with no entries there is no comma and the result is "[]".
            result = "[" + (lastSeparator < 0 ? "" : result.substring(0, lastSeparator)) + "]";
        }
        return result;
    }
	public void setName(String name) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setName",name);
		}		_name=name;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setName");
		}
	}
	
	/**
	 * A type of the form "name:encoding" sets both the type and the encoding used by
	 * appendEncoded, e.g. "requestKey:javaScript". Without a colon or with more than one, the
	 * whole string becomes the type and the encoding keeps its value.
	 */
	public void setType(String type) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setType",type);
		}
		String[] splitType = type.split(":");
		if(splitType.length == 2){
			_type = splitType[0];
			_encoding = splitType[1];
		}else{
			_type=type;
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setType");
		}
	}

	public void setAttribute(String attribute){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setAttribute",attribute);
		}		_attribute=attribute;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setAttribute");
		}
	}

	public void setPreContent(String content) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setPreContent",content);
		}		_preContent=content;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setPreContent");
		}
	}
	
  public void setPostContent(String content) {
	  if(Log.logger.isLoggable(Level.FINE)){
		  Log.logger.entering(CLASS_NAME,"setPostContent",content);
	  }
	  _postContent=content;
	  if(Log.logger.isLoggable(Level.FINE)){
		  Log.logger.exiting(CLASS_NAME,"setPostContent");
	  }
  }
	
    /**
     * Emits one stylesheet link for each CSS file listed for the current browser name, each path
     * passed through the versioned resource path helper. Nothing is written when the type is empty
     * or the properties file cannot be loaded.
     */
    private String generateBrowserSpecificCSS() {
		String result = "";
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		String name = _mstrPage.getAppContext().getBrowserSettings().getBrowserName();

    	if (_type != null && _type.length() > 0) {
    		Properties props = getRegExpDefinitions();
    		if (props == null)
    			return result;
    		
    		String css = getCSSForUserAgent(props, name);

    		String[] files = css.split(CSS_FILE_SEPARATOR);
    		
    		for(String url:files){
	    		output.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
	    		output.appendHtml(HTMLHelper.getResourcePathWithVersion(url, _mstrPage.getAppContext()));
	    		output.append("\" /> \n");   		
    		}
    			

		}
    	
    	result = output.getCopyAsString();
    	return result;
    }

	/**
	 * Loads the browser CSS properties through the shared properties cache; a null result makes
	 * the caller write no links.
	 */
	protected Properties getRegExpDefinitions() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getRegExpDefinitions");
        Properties props = PropertiesCache.getProperties(BROWSER_CSS_PROPERTIES);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"getRegExpDefinitions", props);
		return props;
	}

	/**
	 * Returns a comma separated list of CSS paths for the given browser name, each prefixed with
	 * the Style resources folder. Results found in the properties are stored in an
	 * application-wide map so later calls skip the scan; names with no exact key fall back to the
	 * default file, which is not cached.
	 */
	private String getCSSForUserAgent(
		Properties props,
		String ua) 
	{
		Enumeration enumKeys;
		String defaultCSS = DEFAULT_CSS_FILE;
		String key, css = defaultCSS;
		boolean done = false;
		
		// First check if we already parsed this user agent string.
		Object o = _mstrPage.getAppContext().getContainerServices().getApplicationAttribute(USER_AGENTS_OBJECT);
		HashMap userAgentsMap = null;
		userAgentsMap = (HashMap) _mstrPage.getAppContext().getContainerServices().getApplicationAttribute(USER_AGENTS_OBJECT);

		// A map that exists but lacks this name still triggers the properties scan below, and a
		// match is then added to that same map.
		if (o != null) {
			css = (String) userAgentsMap.get(ua);
			if (css != null)
				done = true;
		} else {
			userAgentsMap = new HashMap();
		}
			
		if (!done) {
			enumKeys = props.propertyNames();
			
			while (enumKeys.hasMoreElements()) {
				key = (String) enumKeys.nextElement();
				css = props.getProperty(key);
				
				// Keys are compared for exact equality with the browser name; the loop stops at
				// the first match and stores the map back as an application attribute.
				if (key.equals(ua)) {
					done = true;
					userAgentsMap.put(ua, css);
					_mstrPage.getAppContext().getContainerServices().setApplicationAttribute(USER_AGENTS_OBJECT, userAgentsMap);
					break;
				}
			}			
		}

		if (!done)
			css = defaultCSS;

		String baseFolder = _mstrPage.getAppContext().getResourcesFolder("Style");
		String fileAndMore = baseFolder + css;
		
		// Only the first file received the folder prefix above, so each separator gets it too,
		// e.g. folder "style/" and "a.css,b.css" become "style/a.css,style/b.css".
		if(fileAndMore.contains(CSS_FILE_SEPARATOR)){
			fileAndMore=fileAndMore.replace(CSS_FILE_SEPARATOR, CSS_FILE_SEPARATOR+baseFolder);
		}
		return fileAndMore;
	}
	
	/**
	 * Compiles the key as a Perl5 regular expression and returns true when the user agent contains
	 * a match; a malformed key is logged and gives false.
	 */
	private boolean patternMatch(String key, String ua) {
		Perl5Compiler perl5Compiler = new Perl5Compiler();
		Perl5Matcher perl5Matcher = new Perl5Matcher();
		boolean ret = false;
		
		try {
			ret = perl5Matcher.contains(ua, perl5Compiler.compile(key));
		}
		catch (MalformedPatternException e) {
		    Log.logger.logp(Level.WARNING, CLASS_NAME, "patternMatch", key + " is not a valid regular expression. Check " + BROWSER_CSS_PROPERTIES + " to review this expression.", e);
		}
		
		return ret;
	}
	
	/**
	 * Maps a resolved units code "1" to "6" to its localized label; a null code gives "" and any
	 * other code gives an empty label.
	 */
	private String getUnitsLabel(String unit) {
		if (unit == null) {
			return "";
		}
		
		Messages messages = this._mstrPage.getAppContext().getMessages();
		String resActionLabel = "";
		if (unit.equals("1")) {
			resActionLabel = messages.getString("mstrWeb.3707");
		} 
		else if (unit.equals("2")) {
			resActionLabel = messages.getString("mstrWeb.3710");
		} 
		else if (unit.equals("3")) {
		    resActionLabel = messages.getString("mstrWeb.3703");
		}
		else if (unit.equals("4")) {
			resActionLabel = messages.getString("mstrWeb.3704");
		}
		else if (unit.equals("5")) {
			resActionLabel = messages.getString("mstrWeb.3705");
		}
		else if (unit.equals("6")) {
			resActionLabel = messages.getString("mstrWeb.3706");
		}    
		
		return resActionLabel;    	
	}	
	
	 /**
	  * Writes each available feature of the comma separated list as a quoted name followed by
	  * ":true," and strips the last comma. For example "dhtml,x" with only dhtml available gives
	  * "\"dhtml\":true"; with none available the result is empty.
	  */
	 private String resolveFeatures(String feature) {
		// Lists the available features of the comma separated list as "name":true pairs
	        StringTokenizer tok = new StringTokenizer(feature, ",");
	        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

	        while(tok.hasMoreTokens()) {
	            String ideFeature = tok.nextToken();
	            if ( _mstrPage.isFeatureAvailable(ideFeature) ) {
	            	output.append("\"");
		    		output.appendHtml(ideFeature);
		    		output.append("\":true,");            
	            }
	        }
	        
	        String r = output.getCopyAsString();
	        if ( r.length() > 0 ) {
	            r = r.substring(0, r.length() - 1);
	        }
	        return r;
	    }
	 
		/**
		 * Reads the first two dot separated numbers of the server version and accepts 11.1 or
		 * later, e.g. "11.0.5" is rejected and "12.0" accepted. A version with fewer than two
		 * parts, a non-numeric part or a null session makes the lookup throw, and the catch turns
		 * that into false.
		 */
		private boolean isValidVersionForGraphCoordinates(WebIServerSession session) {
			boolean isValid = true;
			try {
				String productVersion = session.getServerVersion();
				StringTokenizer tok = new StringTokenizer(productVersion, ".");
				int majorVersion = Integer.parseInt(tok.nextToken());
				int minorVersion = Integer.parseInt(tok.nextToken());
				if (majorVersion < 11 || (majorVersion == 11 && minorVersion < 1)) {
					isValid = false;
				}
			}
			catch(Exception e) {
				isValid = false;
			}

			return isValid;
		}
		
	  /**
	   * Key looked up within the source picked by the type, such as a request key, preference or
	   * config parameter name, or the sub-choice for the "misc" type.
	   */
	  private String      _name                   = null;
	  /**
	   * Source selector for getContent; set through setType, which may also split off an encoding.
	   */
	  private String      _type                   = null;
	  /**
	   * When non-empty, the output is wrapped as an HTML attribute of this name; for "config"
	   * values it also decides whether the URI builder is used.
	   */
	  private String      _attribute              = null;
	  private String      _preContent             = null;
	  /**
	   * Written after the value unless the "config" branch already added it as a URI fragment.
	   */
	  private String      _postContent            = null;
	  /**
	   * Escaping mode used by appendEncoded: "css", "html" or "javaScript"; null means HTML
	   * escaping.
	   */
	  private String      _encoding 			  = null;
}
