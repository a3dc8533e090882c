/*
 * Renders one configured GUI component of a page. It finds the web bean named as base bean under
 * the root component, picks a style, fills the style transform's formal parameters, and writes
 * either the transform's output or the bean's own output into a MarkupOutput. Callers set the
 * component info, root component, preferences, request keys and app context first; getWebComponent
 * and getStyle then resolve and cache their values from them. renderElement drives the flow
 * through getStyle, setStyleParameters and the transform, and turns failures into log entries and,
 * in html display mode, error markup.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.WebBeanStyle;
import com.ralrerix.web.app.WebGuiComponent;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.AppTransform;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class GuiComponentImpl extends AbstractGuiElement implements GuiComponent {
	// information on how to render this component on a page
	private WebGuiComponent _componentInfo;

	/**
	 * getWebComponent searches for the base bean under getRoot() of this component.
	 */
	private WebComponent _root;

	private Preferences _preferences;

	/**
	 * Cached style name. While it is null, getStyle resolves it from the component info; a value
	 * given to setStyle skips that lookup.
	 */
	private String _style = null;

	/**
	 * Together with _isIframeRequest decides the iframe mode of an AppTransform: iframe mode is on
	 * only for a non-container in an iframe request.
	 */
	private boolean _isContainer = false;

	private boolean _isIframeRequest = false;

	/**
	 * Only "html" gets error markup on failures; "json" drops the trailing newline after the
	 * transform output.
	 */
	private String _displayMode = "html";
	
	private boolean _renderBlock = true;
	/**
	 * Explicit formal parameter values by name, filled by setFormalParameter. A repeated name
	 * replaces the earlier value, and setStyleParameters applies these after the bean style's
	 * values so they win.
	 */
	private HashMap formalParameters = new HashMap();
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.GuiComponentImpl";

	/**
	 * Source for style names when the style type is "request".
	 */
	private RequestKeys _requestKeys;

	/**
	 * When true, a newline follows each transform output except in json display mode.
	 */
	private boolean _appendNewLine = true;

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getWebComponent()
	 */
	public WebComponent getWebComponent() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getWebComponent");

		// Lazy lookup. The first call with no cached bean needs component info and a root
		// component set, or it fails with a NullPointerException. If searchChild finds nothing,
		// the search runs again on the next call.
		if (_webComponent == null) {
			String baseBean = getGuiComponentInfo().getBaseBean();
			_webComponent = getRootWebComponent().getRoot().searchChild(
					baseBean);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getWebComponent", _webComponent);
		return _webComponent;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setStyle(java.lang.String)
	 */
	public void setStyle(String style) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setStyle",
					new Object[] { style });

		_style = style;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setStyle");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getStyle()
	 */

	public String getStyle() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getStyle");

		// Resolved once and cached. The style name comes from the component info, and for style
		// type "pref" or "request" the name is treated as a key and replaced by its value from
		// preferences or request keys; e.g. name "S" with type "pref" becomes what preferences
		// hold under "S". If that lookup gives null, _style stays null and resolution repeats on
		// the next call.
		if ((_style == null) && (getGuiComponentInfo() != null)) {
			_style = getGuiComponentInfo().getStyleName();
			String styleType = getGuiComponentInfo().getStyleType();

			if ((styleType != null) && (styleType.equals("pref")) && (getPreferences() != null)) {
				_style = getPreferences().getValue(_style);
			} else if (("request".equals(styleType)) && (getRequestKeys() != null)) {
				_style = getRequestKeys().getValue(_style);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getStyle", _style);
		return _style;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getName()
	 */
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getName");

		// Falls back to the component info's name only while no name is held, so a name set
		// earlier is kept.
		if ((_name == null) && (getGuiComponentInfo() != null)) {
			_name = getGuiComponentInfo().getName();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getName", _name);
		return _name;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setGuiComponentInfo(com.ralrerix.web.app.WebGuiComponent)
	 */
	public void setGuiComponentInfo(WebGuiComponent componentInfo) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setGuiComponentInfo",
					new Object[] { componentInfo });

		_componentInfo = componentInfo;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setGuiComponentInfo");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getGuiComponentInfo()
	 */
	public WebGuiComponent getGuiComponentInfo() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getGuiComponentInfo");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger
					.exiting(CLASS_NAME, "getGuiComponentInfo", _componentInfo);
		return _componentInfo;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setRootWebComponent(com.ralrerix.web.beans.WebComponent)
	 */
	public void setRootWebComponent(WebComponent root) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setRootWebComponent",
					new Object[] { root });

		_root = root;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setRootWebComponent");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getRootWebComponent()
	 */
	public WebComponent getRootWebComponent() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRootWebComponent");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRootWebComponent", _root);

		return _root;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setPreferences(com.ralrerix.web.preferences.Preferences)
	 */
	public void setPreferences(Preferences preferences) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setPreferences",
					new Object[] { preferences });

		_preferences = preferences;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setPreferences");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getPreferences()
	 */
	public Preferences getPreferences() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getPreferences");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getPreferences", _preferences);
		return _preferences;
	}

	public void setRequestKeys(RequestKeys requestKeys) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setRequestKeys",
					new Object[] { requestKeys });

		_requestKeys = requestKeys;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setRequestKeys");
	}

	public RequestKeys getRequestKeys() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRequestKeys");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRequestKeys", _requestKeys);
		return _requestKeys;
	}

	/**
	 * Fills the formal parameters of the style's transform in two passes: first from the
	 * properties of the page manager's bean style registered under the style key, then from the
	 * values given to setFormalParameter, so the latter override. A null style or missing app
	 * context skips both passes.
	 */
	private void setStyleParameters(TransformInstance style) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setStyleParameters",
				new Object[] { style });
		AppContext app = getAppContext();
		if (style != null && app != null && app.getPageManager() != null) {
			WebBeanStyle webBeanStyle = app.getPageManager().getBeanStyleList()
					.getWebBeanStyle(style.getKey());

			// A style key with no bean style entry skips straight to the explicit parameters.
			if (webBeanStyle != null) {
				for (int i = 0; i < webBeanStyle.getPropertyList().size(); i++) {
					WebBeanProperty currentBeanProperty = (WebBeanProperty) webBeanStyle
							.getPropertyList().get(i);
					Object obj = currentBeanProperty.getContextValue(app);
					// Properties whose context value is null leave the parameter untouched.
					if (obj != null) {
						try {
							FormalParameter formalParameter = style.getTransform()
									.getFormalParams()
									.getFormalParameter(currentBeanProperty.getName());
							try {
								// parameter types: 0 and 1 are passed as is, 2 integer, 3 float, 4 boolean
								switch (formalParameter.getType()) {
								case 0:
								case 1:
									formalParameter.setValue(currentBeanProperty
											.getContextValue(app));
									break;
								// A non-numeric string throws NumberFormatException, an
								// IllegalArgumentException, so the inner catch logs it and the
								// loop goes on; e.g. "12" gives Integer 12, while "12a" is only
								// logged.
								case 2:
									formalParameter.setValue(new Integer(
											(String) currentBeanProperty.getContextValue(app)));
									break;
								case 3:
									formalParameter.setValue(new Float(
											(String) currentBeanProperty.getContextValue(app)));
									break;
								// Only the exact string "1" gives TRUE; "0", "true" or "yes" all
								// give FALSE.
								case 4:
									formalParameter.setValue(((String) currentBeanProperty
											.getContextValue(app)).equals("1") ? Boolean.TRUE
											: Boolean.FALSE);
									break;
								default:
									// Unknown type codes are logged and the parameter keeps its
									// current value.
									Log.logger.logp(Level.WARNING, CLASS_NAME, 
												"setStyleParameters",	
												"Could not assing FormalParamter value, could not identify its type (style=" + style.getKey() 
													+ " name= " + currentBeanProperty.getName() + ").");
								}
							} catch (IllegalArgumentException ex) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, 
											"setStyleParameters",	
											"Could not assing FormalParamter value (style=" + style.getKey() 
												+ " name=" + currentBeanProperty.getName() 
												+ ", value=" + currentBeanProperty.getContextValue(app) +").", ex);
							}
						} catch (IllegalArgumentException e) {		
							// Reached when looking up the named parameter in the transform throws
							// IllegalArgumentException; that property is skipped and the loop
							// continues.
							Log.logger.logp(Level.WARNING, CLASS_NAME, 
										"setStyleParameters",	
										"Could not retrieve FormalParamter with name: " + currentBeanProperty.getName() 
											+ " from style " + style.getKey(), e);
						}

					}
				}
			}
		}
		// This pass needs no page manager. Only names the transform declares are set; other names
		// in the map are ignored.
		if( style != null && app != null) {	
			FormalParameters formalParameters = style.getTransform()
					.getFormalParams();
			Set keys = this.formalParameters.keySet();
			for (Iterator itr = keys.iterator(); itr.hasNext();) {
				String fpName = (String) itr.next();	
				if(formalParameters.containsFormalParameter(fpName)){
					FormalParameter fp = formalParameters.getFormalParameter(fpName);
					fp.setValue(this.formalParameters.get(fpName));
				}	
			}
		}		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setStyleParameters");
	}

	/**
	 * Produces the markup for this component. Without a base bean it logs a warning and returns
	 * empty output. A Transformable bean is rendered through a transform instance: a non-empty
	 * style with a style catalog is added through BeanHelper, otherwise the bean's current
	 * instance is used. Other beans, or a Transformable without an instance, use generateOutput.
	 */
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement");

		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		if (getWebComponent() != null) {
			TransformInstance transformInstance = null;

			// Resolved before the try so the same name drives both the style lookup and the
			// transform call.
			String style = getStyle();
			try {
				if (getWebComponent() instanceof Transformable) {
					Transformable tran;
					Transform t = null;
					tran = ((Transformable) getWebComponent());
					// The else below pairs with this if: an empty style or a missing catalog takes
					// the bean's existing transform instance.
					if (StringUtils.isNotEmpty(style) && styleCatalogExists())
						try {
							transformInstance = BeanHelper
									.addStyle(((Transformable) getWebComponent()),
											style);
						} catch (WebAppConfigurationRuntimeException e) {
							// Configuration errors always produce error markup and stop. The next
							// branch writes error markup only in html mode, so other modes get
							// empty output.
							HTMLHelper.displayError(mo,
									CLASS_NAME,
									"displayComponent",
									e,
									this.getDescriptor(1167),
									e.getLocalizedMessage() + " "
											+ this.getDescriptor(456));
							return mo;
						} catch (IllegalArgumentException iae) {
							if (StringUtils.isEqual("html", _displayMode))
								HTMLHelper.displayError(mo,
										CLASS_NAME,
										"displayComponent",
										iae,
										this.getDescriptor(1167),
										iae.getLocalizedMessage() + " "
												+ this.getDescriptor(456));
							return mo;
						}
					else {
						transformInstance = tran.getTransformInstance();
					}

					if (transformInstance != null) {
						// Parameters are filled before the transform is taken and run, so it
						// renders with them.
						setStyleParameters(transformInstance);
						t = transformInstance.getTransform();
						try {
							if (t != null) {
								// An AppTransform is bound to this bean and given display mode and
								// iframe mode before transforming. Iframe mode is true only when
								// this is not a container and the request is an iframe request;
								// e.g. a container in an iframe request gets false.
								if (t instanceof AppTransform) {
									((AppTransform) (t))
											.initializeWebComponent(tran);
									((AppTransform) t).setDisplayMode(getDisplayMode());
									((AppTransform) t)
											.setIFrameDisplayMode(!_isContainer
													&& _isIframeRequest);
								}
								// The named style is passed even when no catalog exists, since
								// this only needs the style to be non-empty.
								if (style != null && style.length() > 0)
									mo.append(tran.transform(style));
								else
									mo.append(tran.transform());

							    // The newline is skipped for json and whenever _appendNewLine is
							    // false.
							    if(StringUtils.isNotEqual("json", getDisplayMode()) && _appendNewLine)
							        mo.append("\n");
							}
						} catch (KeyDoesNotExistException keyDoesNotExistException) {
							// A missing style key only logs; nothing is appended, so the result
							// may be empty.
							Log.logger.logp(Level.WARNING, CLASS_NAME,
									"renderElement", "The style " + style
											+ " does not exist.");
						} catch (TransformDoesNotExistException tde) {
							Log.logger.logp(Level.WARNING, CLASS_NAME,
									"renderElement", "The transform "
											+ t.getID()	+ " does not exist.");
							// A missing transform is shown as a paragraph with CSS class
							// error-message holding the exception message, in every display mode.
							Tag p = TagsFactory.getInstance().newTag("p");
							p.setCssClass("error-message");
							p.getContent().append(tde.getMessage());
							p.render(mo);
						}
					} else {
						// A Transformable bean with no transform instance falls back to its own
						// output.
						mo.append(getWebComponent().generateOutput());
					}
				} else {
					mo.append(getWebComponent().generateOutput());
				}

			} catch (Exception e) {
				// Any other failure is logged. In html mode the partial output is discarded and
				// replaced by error markup; in other modes the partial output is returned as is.
				Log.logger.logp(Level.WARNING, CLASS_NAME, 
							"renderElement", "EXCEPTION", e);
				if (StringUtils.isEqual("html", _displayMode)) {
				    mo = WebBeanFactory.getInstance().newMarkupOutput();
					HTMLHelper.displayError(mo,
									CLASS_NAME,
									"",
									e,
									this.getDescriptor(1167),
									this.getDescriptor(640));
				}
			}
		} else {
			// No bean matched the base bean name, so the output stays empty.
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"renderElement",
							"Could not find baseBean for GuiComponent '"
									+ getName()
									+ "'. The GuiComponent will not be rendered. Please ensure its name is correct on the pageConfig.");
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", mo);
		return mo;
	}

    /**
     * checks for the presence of style catalog
     * 
     * @return whether the bean context of the web component has a style catalog
     */
    private boolean styleCatalogExists()
    {
        // Called only from renderElement after the web component was checked non-null.
        return getWebComponent().getBeanContext().getStyleCatalog() != null;
    }

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setIsContainer(boolean)
	 */
	public void setIsContainer(boolean isContainer) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setIsContainer",
					new Object[] { String.valueOf(isContainer) });

		_isContainer = isContainer;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setIsContainer");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#IsContainer()
	 */
	@Deprecated
	public boolean IsContainer() {
		// Delegates so both spellings return the same flag.
		return isContainer();
	}
	
	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#isContainer()
	 */
	public boolean isContainer() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isContainer");

		boolean ret = _isContainer;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isContainer", String.valueOf(ret));
		return ret;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setIsIframeRequest(boolean)
	 */
	public void setIsIframeRequest(boolean isIframeRequest) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setIsIframeRequest",
					new Object[] { String.valueOf(isIframeRequest) });

		_isIframeRequest = isIframeRequest;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setIsIframeRequest");
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getIsIframeRequest()
	 */
	public boolean getIsIframeRequest() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getIsIframeRequest");

		boolean ret = _isIframeRequest;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getIsIframeRequest", String
					.valueOf(ret));

		return ret;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setDisplayMode(java.lang.String)
	 */
	public void setDisplayMode(String displayMode) {
		// Stored without checks: any value other than "html" suppresses error markup, and only
		// "json" suppresses the newline.
		_displayMode = displayMode;
	}
	
	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#getDisplayMode()
	 */
	public String getDisplayMode() {
		return _displayMode;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setRenderBlock(boolean)
	 */
	public void setRenderBlock(boolean renderBlock) {
		_renderBlock = renderBlock;
	}
	
	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#renderBlock()
	 */
	public boolean renderBlock(){
		return _renderBlock;
	}

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setFormalParameter(java.lang.String, java.lang.Object)
	 */
	public void setFormalParameter(String name, Object parameter) {
		// Stored as given and applied by setStyleParameters on the next render, only if the
		// transform declares that name.
		formalParameters.put(name,parameter);
	}
	
	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#IsIframeRequest()
	 */
	@Deprecated
	public boolean IsIframeRequest() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "IsIframeRequest");

		// Delegates so the deprecated name and getIsIframeRequest agree.
		boolean ret = getIsIframeRequest();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "IsIframeRequest", String
					.valueOf(ret));
		return ret;
	}
	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#isAppendNewLine()
	 */
    public boolean isAppendNewLine()
    {
        return _appendNewLine;
    }

	/**
	 * @see
	 * com.ralrerix.web.app.gui.GuiComponent#setAppendNewLine(boolean)
	 */
    public void setAppendNewLine( boolean appendNewLine )
    {
        this._appendNewLine = appendNewLine;
    }
}
