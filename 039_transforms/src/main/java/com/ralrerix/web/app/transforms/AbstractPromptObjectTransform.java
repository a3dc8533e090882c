/*
 * Renders one PromptObject as HTML for a prompt page, leaving the selection widgets to subclasses.
 * transform stores the prompt and its PromptsBean, resolves image paths and the CSS prefix, and
 * looks up the answer event. It then runs a one-time initialization that sets fetch block counts,
 * applies default display settings to collect the available units, and writes extra event
 * arguments. Next it tries layout-driven rendering. Only if that does not handle the output does
 * it draw either a summary or the full question, followed by hidden inputs. Bits of the levelFlag
 * parameter decide which parts of the question appear.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppBeanErrorImpl;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.EnumPromptsBeanEvents;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyPrompt;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebTimePrompt;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.AbstractLayoutTransform;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.WebTransformException;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Subclasses must implement isAnswerComplex. renderPromptContent here only ensures initialization,
 * so drawing the actual selection controls is left to an override. Most state lives in instance
 * fields that transform sets and the render methods read, so one instance works on one prompt at a
 * time.
 */
public abstract class AbstractPromptObjectTransform
  extends AbstractLayoutTransform
  implements EnumPromptsBeanEvents
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform";
  
  /**
   * The formal parameters must exist before annotations or deprecation can be attached to them, so
   * initializeAbstractPromptFormalParameters runs first. Summary mode starts off and keep-in-cart
   * availability starts on. isPromptSummaryEnabled later recomputes the summary flag from the
   * request.
   */
  public AbstractPromptObjectTransform()
  {
    initializeAbstractPromptFormalParameters();
    
    this._isPromptSummaryEnabled = false;
    this._isItemKeptInCartAvailable = true;
    
    setAnnotation(this.imgCalendar, FormalParameterAnnotation.USABLE);
    setAnnotation(this.cssPrefix, FormalParameterAnnotation.USABLE);
    setAnnotation(this.imgError, FormalParameterAnnotation.USABLE);
    // renderPromptBackToTopAnchor draws the 1ptrans image and never reads this parameter, which
    // matches the deprecation text.
    setDeprecated(this.imgBackToTop, "This formal parameter is no longer used. There are no references to this formal parameter in the code");
    setAnnotation(this.showRequired, FormalParameterAnnotation.USABLE);
    setAnnotation(this.levelFlag, FormalParameterAnnotation.USABLE);
  }
  
  /**
   * Returns the factory from TagsFactory.getInstance on each call. The div, span, label and anchor
   * tags in this class are built through it, so an override here changes how they are created.
   * Image tags and hidden inputs go through HTMLHelper instead.
   */
  public TagsFactory getTagsFactory()
  {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getTagsFactory");
    }
    TagsFactory factory = TagsFactory.getInstance();
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getTagsFactory", factory);
    }
    return factory;
  }
  
  private void initializeAbstractPromptFormalParameters()
  {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeAbstractPromptFormalParameters");
    }
    // Image defaults are bare file names. initializeImages prefixes them with the images folder,
    // so with no AppContext calendar.gif becomes ../images/calendar.gif.
    this.imgCalendar = addFormalParameter("calendarImage", 1, "calendar.gif", "Specifies what fields in prompt question are displayed.");
    
    // An empty prefix leaves class names such as title unchanged. A prefix of x turns them into
    // xtitle, xerror and so on, because every class name below is built as _cssPrefix plus a
    // suffix.
    this.cssPrefix = addFormalParameter("cssPrefix", 1, "", "Prefix to append to all css class names.");
    
    this.imgError = addFormalParameter("errorImage", 1, "promptError_white.gif", "Specifies the image to use to highlight an error in a prompt.");
    
    this.imgBackToTop = addFormalParameter("backToTop", 1, "BackToTop.gif", "Specifies the image to use to going back to top link.");
    
    // The default is Boolean.TRUE, and initializePromptObject casts the value to Boolean. A value
    // of any other type makes that cast fail.
    this.showRequired = addFormalParameter("showRequired", 4, Boolean.TRUE, "Specifies whether or not to display \'Required\' message at the end of prompt title.");
    
    // 4095 has the low twelve bits set, so with the default every checkLevel call in this class
    // passes (1, 2, 4, 8, 16, 32 and 64 all fall inside). initializePromptObject casts the value
    // to Integer.
    this.levelFlag = addFormalParameter("levelFlag", 2, Integer.valueOf(4095), "Specifies what fields in prompt question are displayed.");
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeAbstractPromptFormalParameters");
    }
  }
  
  /**
   * Builds the parameter, gives it its default and description, and registers it through the
   * inherited addFormalParam. The returned object is kept in a field so the current value can be
   * read later with getValue, and compared with its default in setLevelFlag.
   */
  public FormalParameter addFormalParameter(String name, int type, Object value, String description)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "addFormalParameter", new Object[] { name, Integer.valueOf(type), value, description });
    }
    FormalParameterImpl fp = new FormalParameterImpl(name, type);
    fp.setDefaultValue(value);
    fp.setDescription(description);
    addFormalParam(fp);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "addFormalParameter", fp);
    }
    return fp;
  }
  
  /**
   * Looks up the key "mstrWeb." followed by the number, so 661 reads "mstrWeb.661". Returns an
   * empty string when the bean context or its message source is missing. It reads _bean without a
   * null check, so transform must have set the bean first.
   */
  protected String getDescriptor(int iID)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDescriptor", new Object[] { Integer.valueOf(iID) });
    }
    String desc = "";
    BeanContext context = this._bean.getBeanContext();
    if ((context != null) && 
      (context.getMessages() != null)) {
      desc = context.getMessages().getString("mstrWeb." + iID);
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDescriptor", desc);
    }
    return desc;
  }
  
  /**
   * Unlike the int overload, returns "[na]" rather than an empty string when there is no bean, no
   * bean context or no message source. The id is passed to the message source as is, with no
   * prefix added.
   */
  public String getDescriptor(String sStringID)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDescriptor", sStringID);
    }
    String desc = "[na]";
    if ((this._bean != null) && 
      (this._bean.getBeanContext() != null) && (this._bean.getBeanContext().getMessages() != null)) {
      desc = this._bean.getBeanContext().getMessages().getString(sStringID);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDescriptor", desc);
    }
    return desc;
  }
  
  /**
   * The default is used only when StringUtils.isNotEmpty rejects the id. A non-empty id is always
   * looked up, and the result of that lookup is returned even if it is "[na]".
   */
  public String getDescriptor(String sStringID, String defaultString)
  {
    if (StringUtils.isNotEmpty(sStringID)) {
      return getDescriptor(sStringID);
    }
    return defaultString;
  }
  
  /**
   * Computes once and caches in _arePromptsLoadedFirstTime. The result is true when no request key
   * starts with "prompt" and false as soon as one does. It is recomputed only while the cached
   * value is still null.
   */
  protected boolean arePromptsLoadedFirstTime()
  {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "arePromptsLoadedFirstTime");
    }
    if ((this._arePromptsLoadedFirstTime == null) && (getPromptsAppContext() != null) && (getPromptsAppContext().getRequestKeys() != null))
    {
      // The enumeration only needs to show whether it has at least one element, so hasMoreElements
      // is checked once rather than counting the keys.
      this._arePromptsLoadedFirstTime = (getPromptsAppContext().getRequestKeys().getKeyListByPrefix("prompt").hasMoreElements() ? Boolean.FALSE : Boolean.TRUE);
    }
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "arePromptsLoadedFirstTime", this._arePromptsLoadedFirstTime);
    }
    return this._arePromptsLoadedFirstTime.booleanValue();
  }
  
  protected PromptsBean getPromptsBean()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsBean");
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsBean", this._bean);
    }
    return this._bean;
  }
  
  /**
   * Recomputes the flag from the request on every call: a non-null value for "summary.x" means
   * summary mode. As a result, any value stored through setPromptSummary is overwritten the next
   * time this method runs. transform and setExtraArguments both call it.
   */
  public boolean isPromptSummaryEnabled()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isPromptSummaryEnabled");
    }
    if ((getRequestKeys() != null) && (getRequestKeys().getValue("summary.x") != null)) {
      this._isPromptSummaryEnabled = true;
    } else {
      this._isPromptSummaryEnabled = false;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isPromptSummaryEnabled", this._isPromptSummaryEnabled ? Boolean.TRUE : Boolean.FALSE);
    }
    return this._isPromptSummaryEnabled;
  }
  
  /**
   * Returns null whenever the bean context is not an AppContext, including a null context. Callers
   * such as isPromptSummaryEnabled check for that null before reading keys.
   */
  protected RequestKeys getRequestKeys()
  {
    RequestKeys requestKeys = null;
    if ((this._bean.getBeanContext() instanceof AppContext)) {
      requestKeys = ((AppContext)this._bean.getBeanContext()).getRequestKeys();
    }
    return requestKeys;
  }
  
  /**
   * The element block count is read only by processIncrementalFetch during initialization. A value
   * set after the first transform on an instance is therefore not applied to the prompt.
   */
  public int getAttrElemBlockCount()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAttrElemBlockCount");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAttrElemBlockCount", Integer.valueOf(this._incrementalAttrElemBlockCount));
    }
    return this._incrementalAttrElemBlockCount;
  }
  
  /**
   * Used by processIncrementalFetch for objects and dimty prompts, but only when those prompts
   * have no suggested answers.
   */
  public int getObjectsBlockCount()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getObjectsBlockCount");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getObjectsBlockCount", Integer.valueOf(this._incrementalObjectsBlockCount));
    }
    return this._incrementalObjectsBlockCount;
  }
  
  public boolean getMatchCaseSensitivity()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getMatchCaseSensitivity");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getMatchCaseSensitivity", this._matchCaseSensitivity ? Boolean.TRUE : Boolean.FALSE);
    }
    return this._matchCaseSensitivity;
  }
  
  protected PromptObject getPrompt()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPrompt");
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPrompt", this._prompt);
    }
    return this._prompt;
  }
  
  /**
   * Any value stored here is overwritten by the next call to isPromptSummaryEnabled, which derives
   * the flag from the request instead.
   */
  public void setPromptSummary(boolean enabled)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setPromptSummary", enabled ? Boolean.TRUE : Boolean.FALSE);
    }
    this._isPromptSummaryEnabled = enabled;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setPromptSummary");
    }
  }
  
  public void setAttrElemBlockCount(int blkCnt)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setAttrElemBlockCount", Integer.valueOf(blkCnt));
    }
    this._incrementalAttrElemBlockCount = blkCnt;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setAttrElemBlockCount");
    }
  }
  
  public void setMatchCaseSensitivity(boolean enabled)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setMatchCaseSensitivity", enabled ? Boolean.TRUE : Boolean.FALSE);
    }
    this._matchCaseSensitivity = enabled;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setMatchCaseSensitivity");
    }
  }
  
  public void setObjectsBlockCount(int blkCnt)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setObjectsBlockCount", Integer.valueOf(blkCnt));
    }
    this._incrementalObjectsBlockCount = blkCnt;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setObjectsBlockCount");
    }
  }
  
  /**
   * Applies the new flags only while the parameter still holds its default object; == compares
   * references, so a value already placed in the parameter by other means is kept. It must run
   * before initializePromptObject, which copies the value into _levelFlag only once.
   */
  public void setLevelFlag(int levelFlag)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setLevelFlag", Integer.valueOf(levelFlag));
    }
    if (this.levelFlag.getDefaultValue() == this.levelFlag.getValue()) {
      this.levelFlag.setValue(levelFlag);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setLevelFlag");
    }
  }
  
  /**
   * Only stored and returned here; nothing else in this class reads the flag.
   */
  public void setIsItemKeptInCartAvailable(boolean available)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setIsItemKeptInCartAvailable", String.valueOf(available));
    }
    this._isItemKeptInCartAvailable = available;
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setIsItemKeptInCartAvailable");
    }
  }
  
  public boolean isItemKeptInCartAvailable()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isItemKeptInCartAvailable");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isItemKeptInCartAvailable", this._isItemKeptInCartAvailable ? Boolean.TRUE : Boolean.FALSE);
    }
    return this._isItemKeptInCartAvailable;
  }
  
  /**
   * Writes the formal parameter only. Rendering reads _showRequired, which initializePromptObject
   * copies from this parameter once, so calls after initialization have no effect on the output.
   */
  public void setShowRequired(boolean enabled)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setShowRequired", String.valueOf(enabled));
    }
    Boolean blnShow = enabled ? Boolean.TRUE : Boolean.FALSE;
    this.showRequired.setValue(blnShow);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setShowRequired");
    }
  }
  
  /**
   * Returns the copy taken during initialization, not the parameter's current value. Before
   * initialization it is false, the field's default.
   */
  public boolean getShowRequired()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getShowRequired");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getShowRequired", this._showRequired ? Boolean.TRUE : Boolean.FALSE);
    }
    return this._showRequired;
  }
  
  /**
   * Order matters here. Block counts are set on the prompt before the display helper applies its
   * defaults and hands back available units. setExtraArguments comes last and writes into
   * answerEvent, which transform sets before initialization starts.
   */
  protected void initializePromptContent()
    throws WebObjectsException
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializePromptContent");
    }
    processIncrementalFetch();
    processAvailableItems();
    setExtraArguments();
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializePromptContent");
    }
  }
  
  /**
   * Turns on default selection and default highlighting, and turns off detailed highlighting,
   * before applying the defaults. The onBeforeApplyDefaultDisplaySettings hook runs between
   * configuring and applying, so a subclass can adjust the settings last. The units left in
   * _availableUnits drive areThereAvailableSelections and getPromptsList.
   */
  protected void processAvailableItems()
    throws WebObjectsException
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "processAvailableItems");
    }
    WebDisplayHelper helper = getDisplayHelper();
    WebDefaultDisplaySettings settings = helper.getDefaultDisplaySettings();
    settings.setUseDefaultSelection(true);
    settings.setUseDefaultHighlighting(true);
    settings.setUseDetailedHighlighting(false);
    onBeforeApplyDefaultDisplaySettings();
    helper.applyDefaultDisplaySettings();
    this._availableUnits = helper.getAvailableDisplayUnits();
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "processAvailableItems");
    }
  }
  
  /**
   * Does nothing by default. An exception thrown by an override propagates through
   * processAvailableItems to initializePromptObject, which records it on the prompt as validation
   * info.
   */
  protected void onBeforeApplyDefaultDisplaySettings()
    throws WebObjectsException
  {}
  
  /**
   * A unit counts as locked when its dimension attribute has lock type 2 or 3. Any other lock
   * type, or a unit that yields no dimension attribute, counts as unlocked. isLockedForSearch is
   * narrower and accepts only type 2.
   */
  public boolean isLocked(WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isLocked", new Object[] { unit });
    }
    boolean returnValue = false;
    WebDimensionAttribute attr = getDimensionAttribute(unit);
    if (attr != null) {
      switch (attr.getLockType())
      {
      case 2: 
      case 3: 
        returnValue = true;
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isLocked", String.valueOf(returnValue));
    }
    return returnValue;
  }
  
  public boolean isLockedForSearch(WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isLockedForSearch", new Object[] { unit });
    }
    boolean returnValue = false;
    WebDimensionAttribute attr = getDimensionAttribute(unit);
    if ((attr != null) && (attr.getLockType() == 2)) {
      returnValue = true;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isLockedForSearch", String.valueOf(returnValue));
    }
    return returnValue;
  }
  
  /**
   * A WebDimensionAttribute is returned as is. A WebAttribute is asked for its dimension
   * attribute; if that throws, the error is logged at WARNING and null is returned. Any other unit
   * type, including null, gives null.
   */
  public WebDimensionAttribute getDimensionAttribute(WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDimensionAttribute", unit);
    }
    WebDimensionAttribute dimAttr = null;
    if ((unit instanceof WebDimensionAttribute)) {
      dimAttr = (WebDimensionAttribute)unit;
    } else if ((unit instanceof WebAttribute)) {
      try
      {
        dimAttr = ((WebAttribute)unit).getDimensionAttribute();
      }
      catch (WebObjectsException e)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDimensionAttribute", "Error while accessing the getDimensionAttribute method: " + e.getMessage(), e);
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDimensionAttribute", dimAttr);
    }
    return dimAttr;
  }
  
  /**
   * Sets the fetch block size according to the prompt type. The casts show the cases: 2 for
   * element prompts, 4 for objects prompts and 5 for dimty prompts. Other types, and a null
   * WebPrompt, leave block counts untouched.
   */
  protected void processIncrementalFetch()
    throws WebObjectsException
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "processIncrementalFetch");
    }
    WebPrompt prompt = getPrompt().getWebPrompt();
    if (prompt != null) {
      switch (prompt.getPromptType())
      {
      case 2: 
        this._blockCount = getAttrElemBlockCount();
        
        WebElementsPrompt elemPrompt = (WebElementsPrompt)prompt;
        WebAttribute origin = elemPrompt.getOrigin();
        if (origin != null)
        {
          // The origin is a WebAttribute, so it is resolved through getDimensionAttribute.
          // isLocked then resolves the result again, which returns it unchanged.
          WebDimensionAttribute attr = getDimensionAttribute(origin);
          if ((attr != null) && 
            (isLocked(attr)))
          {
            // A locked attribute caps the block at its lock limit. With an element block count of
            // 50 and a lock limit of 30, the block becomes 30; a limit of 80 leaves it at 50.
            int lockLimit = attr.getLockLimit();
            if (lockLimit < this._blockCount) {
              this._blockCount = lockLimit;
            }
          }
        }
        elemPrompt.setBlockCount(this._blockCount);
        break;
      case 4: 
        WebObjectsPrompt objPrompt = (WebObjectsPrompt)prompt;
        WebSearch search = objPrompt.getSearchRestriction();
        // When the prompt has suggested answers, the block count is set to -1 instead of the
        // configured objects block count.
        if (objPrompt.getSuggestedAnswers() == null) {
          this._blockCount = getObjectsBlockCount();
        } else {
          this._blockCount = -1;
        }
        // A search restriction takes precedence. The child units receive the block count only when
        // there is no search, and nothing is set when both are null.
        if (search != null) {
          search.setBlockCount(this._blockCount);
        } else if (objPrompt.getChildUnits() != null)
        {
          objPrompt.getChildUnits().setBlockCount(this._blockCount);
        }
        break;
      case 5: 
        WebDimtyPrompt dimtyPrompt = (WebDimtyPrompt)prompt;
        WebSearch searchD = dimtyPrompt.getSearchRestriction();
        // Same rule as the objects prompt branch, applied to the dimty prompt's search restriction
        // or its child units.
        if (dimtyPrompt.getSuggestedAnswers() == null) {
          this._blockCount = getObjectsBlockCount();
        } else {
          this._blockCount = -1;
        }
        if (searchD != null) {
          searchD.setBlockCount(this._blockCount);
        } else if (dimtyPrompt.getChildUnits() != null)
        {
          dimtyPrompt.getChildUnits().setBlockCount(this._blockCount);
        }
        break;
      }
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "processIncrementalFetch");
    }
  }
  
  /**
   * Returns null until processAvailableItems has run during initialization.
   */
  protected WebDisplayUnits getAvailableDisplayUnits()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAvailableDisplayUnits");
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAvailableDisplayUnits", this._availableUnits);
    }
    return this._availableUnits;
  }
  
  protected WebDisplayHelper getDisplayHelper()
    throws WebObjectsException
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDisplayHelper");
    }
    WebDisplayHelper displayHelper = getPrompt().getDisplayHelper();
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getDisplayHelper", displayHelper);
    }
    return displayHelper;
  }
  
  /**
   * Casts the Transformable to PromptObject, so any other type throws ClassCastException. The
   * prompt and bean are stored in fields that every render method reads, so they are set before
   * anything else happens. Cached values such as the initialization flag, app context and locale
   * are not cleared here; a second prompt on the same instance reuses them.
   */
  public void transform(Transformable t, MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "transform", new Object[] { t, out });
    }
    PromptObject promptObject = (PromptObject)t;
    PromptsBean promptsBean = promptObject.getPromptsBean();
    this._prompt = promptObject;
    this._bean = promptsBean;
    // Images and CSS are resolved on every call, before initialization, so the calendar, error
    // image and class prefix are ready when rendering begins.
    initializeImages();
    initializeCss();
    
    // The DHTML flag is true only for output format 2. It is exposed through isDhtmlMode and not
    // read elsewhere in this class.
    this.isDhtmlMode = (getPromptsBean().getOutputFormat() == 2);
    // Event 8008 becomes answerEvent. setExtraArguments writes into it during initialization, and
    // renderPromptHiddenInputs serializes it.
    this.answerEvent = getPromptsBean().getWebEvent(8008);
    
    initializePromptObject();
    // renderLayout returns true when a layout produced the output, or when a layout error was
    // already displayed. The built-in summary or question markup is written only when it returns
    // false.
    if (!renderLayout(out)) {
      if (isPromptSummaryEnabled()) {
        renderPromptSummary(out);
      } else {
        renderPromptQuestion(out);
      }
      renderPromptHiddenInputs(out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "transform");
    }
  }
  
  /**
   * Each area depends on one bit of _levelFlag: 1 for the title bar, 64 for the back-to-top anchor
   * inside it, 16 for the error, 2 for the meaning, 4 for the restrictions and 8 for the content.
   * For example, a levelFlag of 9 (1+8) gives only the title bar and the content area.
   */
  public void renderPromptQuestion(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptQuestion", out);
    }
    if (checkLevel(1))
    {
      Tag titleBar = getTagsFactory().newDivTag();
      titleBar.setAttribute("class", this._cssPrefix + "mstrPanelTitleBar");
      // The title and anchor are rendered into the div's own content buffer, so both end up inside
      // the title bar div when it renders.
      renderPromptTitle(titleBar.getContent());
      if (checkLevel(64)) {
        renderPromptBackToTopAnchor(titleBar.getContent());
      }
      titleBar.render(out);
    }
    if (checkLevel(16)) {
      renderPromptErrorMessage(out);
    }
    if (checkLevel(2)) {
      renderPromptMeaning(out);
    }
    if (checkLevel(4)) {
      renderPromptRestrictions(out);
    }
    // With bit 8 set, a missing or empty unit list shows the no-selections message instead of
    // content. With bit 8 clear, neither appears.
    if ((areThereAvailableSelections()) && 
      (checkLevel(8))) {
      renderPromptContent(out);
    } else if (checkLevel(8)) {
      renderPromptNoSelectionsAvailable(out);
    }
    // The default-answer block also depends on bit 32 and on the subclass's isAnswerComplex
    // result, both checked inside isDimensionalPrompt.
    if (isDimensionalPrompt()) {
      renderPromptDefaultAnswer(out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptQuestion");
    }
  }
  
  public boolean isDimensionalPrompt()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isDimensionalPrompt");
    }
    // Needs bit 32 of the level flag, a complex answer as judged by the subclass, and a prompt
    // type other than 5, the type the code casts to WebDimtyPrompt.
    boolean result = (checkLevel(32)) && (isAnswerComplex()) && (getPrompt().getWebPrompt().getPromptType() != 5);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isDimensionalPrompt", String.valueOf(result));
    }
    return result;
  }
  
  public void renderPromptNoSelectionsAvailable(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptNoSelectionsAvailable", out);
    }
    // Uses the int overload, so the text comes from key mstrWeb.2462, or an empty string if there
    // is no message source.
    out.append(getDescriptor(2462));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptNoSelectionsAvailable");
    }
  }
  
  /**
   * A div with id DetailErrorDisplay_ plus the prompt position, for example DetailErrorDisplay_3,
   * is always written. When the prompt has no validation error it is hidden with display:none.
   * Initialization runs first because initialization failures are stored as that validation info.
   */
  public void renderPromptErrorMessage(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptErrorMessage", out);
    }
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
    WebBeanError error = getPrompt().getValidationInfo();
    String errorPos = String.valueOf(getPrompt().getPromptPosition());
    
    Tag errorDiv = getTagsFactory().newDivTag();
    errorDiv.setId("DetailErrorDisplay_" + errorPos);
    if (error != null)
    {
      // The 23 by 23 error image uses the path built by initializeImages, and descriptor 981
      // serves as its alternate text.
      ImageTag img = HTMLHelper.newImageTag(this._imgError, "23", "23", getDescriptor(981));
      
      img.setAttribute("align", "middle");
      errorDiv.addChild(img);
      Tag span = errorDiv.addChild("span");
      span.setCssClass(this._cssPrefix + "error");
      // The error text goes into a span styled with prefix plus "error". Its wording comes from
      // getErrorMessage, which never returns null.
      span.addTextChild(getErrorMessage(error), true);
      
      String val = null;
      try
      {
        // The comment block is added only when the system default preference renderExceptionInfo
        // equals "1" and the error has a cause. Preference, argument and state exceptions are
        // swallowed, so the visible error is still rendered.
        val = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("renderExceptionInfo");
        if ((val != null) && (val.equals("1")) && (error.getCause() != null))
        {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          errorDiv.addTextChild("<!-- Cause stack trace: \n");
          errorDiv.addTextChild(new String(b.toByteArray()));
          errorDiv.addTextChild("-->");
        }
      }
      catch (PreferencesException e) {}catch (IllegalArgumentException|IllegalStateException e) {}
    }
    else
    {
      // With no error, the div stays hidden.
      errorDiv.setStyle("display:none;");
    }
    errorDiv.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptErrorMessage");
    }
  }
  
  /**
   * Maps known error codes to catalog messages, and lets any other code fall back to the error's
   * own message. Whatever path is taken, a null or empty result is replaced by descriptor 826, a
   * space and descriptor 456. The method therefore never returns null, even for a null error.
   */
  protected String getErrorMessage(WebBeanError err)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getErrorMessage", err);
    }
    String errMsg = null;
    if (err != null)
    {
      int errNum = err.getErrorCode();
      switch (errNum)
      {
      case -2147214570: 
      case -2147207172: 
        errMsg = getDescriptor(743);
        break;
      case -2147212544: 
        // This code appends the error's own message straight after descriptor 590, with no
        // separator added.
        errMsg = getDescriptor(590) + err.getErrorMessage();
        
        break;
      case -2147207171: 
        errMsg = getDescriptor(750) + " " + getDescriptor(456);
        
        break;
      case -2147205101: 
        errMsg = getDescriptor(475);
        break;
      case -2147205100: 
      case -2147205099: 
        // These two codes share a branch and then pick the message by prompt type. Types 2, 4, 3
        // and 5 each have their own descriptor, one set for each code, and any other type gets
        // 899.
        WebPrompt prompt = getPrompt().getWebPrompt();
        if (errNum == -2147205099)
        {
          if (prompt.getPromptType() == 2) {
            errMsg = getDescriptor(466);
          } else if (prompt.getPromptType() == 4) {
            errMsg = getDescriptor(464);
          } else if (prompt.getPromptType() == 3) {
            errMsg = getDescriptor(592);
          } else if (prompt.getPromptType() == 5) {
            errMsg = getDescriptor(595);
          } else {
            errMsg = getDescriptor(899);
          }
        }
        else if (prompt.getPromptType() == 2) {
          errMsg = getDescriptor(467);
        } else if (prompt.getPromptType() == 4) {
          errMsg = getDescriptor(465);
        } else if (prompt.getPromptType() == 3) {
          errMsg = getDescriptor(594);
        } else if (prompt.getPromptType() == 5) {
          errMsg = getDescriptor(596);
        } else {
          errMsg = getDescriptor(899);
        }
        break;
      case -2147205034: 
        errMsg = getDescriptor(2360);
        break;
      case -2147205030: 
        errMsg = getDescriptor(476);
        break;
      case -2147205029: 
        errMsg = getDescriptor(472);
        break;
      case -2147205027: 
        errMsg = getDescriptor(2361);
        break;
      case -2147205010: 
        errMsg = getDescriptor(3815);
        break;
      default: 
        errMsg = err.getErrorMessage();
        break;
      }
    }
    // This fallback also covers a code that maps to a descriptor whose catalog entry is empty,
    // since getDescriptor returns the empty string when there are no messages.
    if ((errMsg == null) || (errMsg.length() == 0)) {
      errMsg = getDescriptor(826) + " " + getDescriptor(456);
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getErrorMessage", errMsg);
    }
    return errMsg;
  }
  
  /**
   * The summary title and summary answer are rendered into the div's content buffer, so both sit
   * inside one div whose class is the prefix plus "summary".
   */
  public void renderPromptSummary(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummary", out);
    }
    Tag summary = getTagsFactory().newDivTag();
    summary.setCssClass(this._cssPrefix + "summary");
    
    MarkupOutput t = summary.getContent();
    renderPromptSummaryTitle(t);
    renderPromptSummaryAnswer(t);
    
    summary.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummary");
    }
  }
  
  /**
   * Initialization runs first so the arguments written by setExtraArguments are in the answer
   * event before it is serialized. When event 8008 was not found, nothing is written.
   */
  public void renderPromptHiddenInputs(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptHiddenInputs", out);
    }
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
    if (this.answerEvent != null)
    {
      ParameterBuilder builder = newHiddenInputBuilder();
      builder.addEventInfo(this.answerEvent, 256, 1);
      out.append(builder.toString());
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptHiddenInputs");
    }
  }
  
  /**
   * Runs only for required prompts. It writes hidden year, month and day inputs for the max and
   * min bounds that validate as dates in the browser locale. Names are maxDateRestriction_ or
   * minDateRestriction_ plus the prompt position and a suffix, for example
   * minDateRestriction_2_day.
   */
  @Deprecated
  public void renderMinMaxHiddenValues(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderMinMaxHiddenValues", out);
    }
    if (getPrompt() != null)
    {
      WebPrompt prompt = getPrompt().getWebPrompt();
      if ((prompt != null) && (prompt.isRequired()))
      {
        Locale browserLocale = getLocale();
        
        String maxStr = prompt.getMax();
        String minStr = prompt.getMin();
        
        Calendar cal = null;
        String tempMax = "";
        String tempMin = "";
        // A single Calendar in the browser locale is reused for both bounds; setTime replaces its
        // whole time before each read.
        cal = Calendar.getInstance(browserLocale);
        if ((maxStr != null) && (cal != null) && (ValidationHelper.isValidDate(maxStr, browserLocale))) {
          try
          {
            Date maxDate = FormatUtils.parseAnyDate(maxStr, browserLocale);
            cal.setTime(maxDate);
            if (cal.getTime() != null)
            {
              String maxRestriction = "maxDateRestriction_" + getPrompt().getPromptPosition();
              
              // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The month is
              // zero-based, so a bound in March is written as 2.
              HTMLHelper.newInputHidden(maxRestriction + "_year", String.valueOf(cal.get(1)), newNamespaceEncoder()).render(out);
              
              HTMLHelper.newInputHidden(maxRestriction + "_month", String.valueOf(cal.get(2)), newNamespaceEncoder()).render(out);
              
              HTMLHelper.newInputHidden(maxRestriction + "_day", String.valueOf(cal.get(5)), newNamespaceEncoder()).render(out);
            }
          }
          catch (ParseException e)
          {
            Log.logger.logp(Level.INFO, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderMinMaxHiddenValues", "We can ignore this Exception: maxStr has already been validated");
          }
        }
        if ((minStr != null) && (cal != null) && (ValidationHelper.isValidDate(minStr, browserLocale))) {
          try
          {
            Date minDate = FormatUtils.parseAnyDate(minStr, browserLocale);
            cal.setTime(minDate);
          }
          catch (ParseException e)
          {
            Log.logger.logp(Level.INFO, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderMinMaxHiddenValues", "Invalid minStr value: " + minStr, e);
          }
          if (cal.getTime() != null)
          {
            String minRestriction = "minDateRestriction_" + getPrompt().getPromptPosition();
            
            HTMLHelper.newInputHidden(minRestriction + "_year", String.valueOf(cal.get(1)), newNamespaceEncoder()).render(out);
            
            HTMLHelper.newInputHidden(minRestriction + "_month", String.valueOf(cal.get(2)), newNamespaceEncoder()).render(out);
            
            HTMLHelper.newInputHidden(minRestriction + "_day", String.valueOf(cal.get(5)), newNamespaceEncoder()).render(out);
          }
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderMinMaxHiddenValues");
    }
  }
  
  /**
   * Only logs entry and exit and writes nothing; subclasses that support iframe requests can
   * override it.
   */
  public void renderPromptIFrameRequest(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptIFrameRequest", out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptIFrameRequest");
    }
  }
  
  /**
   * For output format 4 the encoded title is also placed in the span's title attribute, which
   * browsers show on hover. When both _showRequired and the prompt's required flag are true, a
   * second span shows "(" plus descriptor 661 plus ")".
   */
  public void renderPromptTitle(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptTitle", out);
    }
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
    WebPrompt prompt = getPrompt().getWebPrompt();
    Tag title = getTagsFactory().newSpanTag();
    title.setCssClass(this._cssPrefix + "title");
    if (getPromptsBean().getOutputFormat() == 4) {
      title.setAttribute("title", getEncodedTitle(prompt));
    }
    title.addTextChild(getEncodedTitle(prompt));
    title.render(out);
    if ((this._showRequired) && (prompt.isRequired())) {
      Tag req = getTagsFactory().newSpanTag();
      req.setCssClass(this._cssPrefix + "promptRequired");
      req.addTextChild("(");
      req.addTextChild(getDescriptor(661));
      req.addTextChild(")");
      req.render(out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptTitle");
    }
  }
  
  /**
   * The anchor is off by default because the field starts false. Only this setter turns it on.
   */
  public void setEnableBackToTopAnchor(boolean bEnable)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setEnableBackToTopAnchor", String.valueOf(bEnable));
    }
    this._isBackToTopAnchor = bEnable;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setEnableBackToTopAnchor");
    }
  }
  
  public boolean isBackToTopAnchorEnabled()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isBackToTopAnchorEnabled");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isBackToTopAnchorEnabled", String.valueOf(this._isBackToTopAnchor));
    }
    return this._isBackToTopAnchor;
  }
  
  /**
   * Draws nothing unless enabled. Even when enabled, renderPromptQuestion calls it only when level
   * bits 1 and 64 are both set. The link targets "#top" and wraps the transparent 1ptrans image,
   * styled with the prefix plus "top", with descriptor 330 as its alternate and title text.
   */
  public void renderPromptBackToTopAnchor(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptBackToTopAnchor", out);
    }
    if (isBackToTopAnchorEnabled())
    {
      Tag tag = getTagsFactory().newAnchorTag();
      tag.setAttribute("href", "#top");
      Tag imgTag = tag.addChild("img");
      imgTag.setCssClass(this._cssPrefix + "top");
      imgTag.setAttribute("alt", getDescriptor(330));
      imgTag.setAttribute("src", this._img1ptrans);
      imgTag.setAttribute("title", getDescriptor(330));
      tag.render(out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptBackToTopAnchor");
    }
  }
  
  /**
   * Builds one line of restriction text from the prompt's required flag and its min and max
   * strings, then renders it in a div whose class is the prefix plus "restrictions". Unparsable
   * numbers fall back to the unrestricted text, descriptor 2456.
   */
  public void renderPromptRestrictions(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptRestrictions", out);
    }
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
    WebPrompt prompt = getPrompt().getWebPrompt();
    
    String restrictions = "";
    Tag overview = getTagsFactory().newDivTag();
    overview.setCssClass(this._cssPrefix + "restrictions");
    // With the prompt optional and no bounds at all, the unrestricted text is used.
    if ((!prompt.isRequired()) && (prompt.getMax() == null) && (prompt.getMin() == null))
    {
      restrictions = getDescriptor(2456);
    }
    else if (prompt.getMax() != null)
    {
      try
      {
        // The max is parsed in the browser locale from getLocale, so digit grouping follows that
        // locale.
        Number number = FormatUtils.parseNumber(prompt.getMax(), getLocale());
        // A max above 1 together with a min uses the range templates. A max of exactly 1 uses 968
        // whatever the min is. Every other case, such as a max of 0 or a max above 1 without a
        // min, uses the max-only templates. Sub types 2564 and 2562 share templates, 2563 has its
        // own, and any other sub type uses the general ones.
        if ((number != null) && (number.intValue() > 1) && (prompt.getMin() != null))
        {
          String temp = "";
          if ((prompt.getSubType() == 2564) || (prompt.getSubType() == 2562)) {
            temp = getDescriptor(731);
          } else if (prompt.getSubType() == 2563) {
            temp = getDescriptor(1977);
          } else {
            temp = getDescriptor(916);
          }
          // For a max of "5" and a min of "2", "###" is replaced by "5" first, then "##" by "2".
          // Doing "###" first keeps the "##" pass from consuming two of its three characters.
          restrictions = StringUtils.replaceString(temp, "###", prompt.getMax());
          restrictions = StringUtils.replaceString(restrictions, "##", prompt.getMin());
        }
        else if ((number != null) && (number.intValue() == 1))
        {
          restrictions = getDescriptor(968);
        }
        else
        {
          String temp = "";
          if ((prompt.getSubType() == 2564) || (prompt.getSubType() == 2562)) {
            temp = getDescriptor(733);
          } else if (prompt.getSubType() == 2563) {
            temp = getDescriptor(1979);
          } else {
            temp = getDescriptor(918);
          }
          restrictions = StringUtils.replaceString(temp, "##", prompt.getMax());
        }
      }
      catch (ParseException e)
      {
        // An unparsable max gives the same text as an unrestricted prompt.
        restrictions = getDescriptor(2456);
      }
    }
    else if (prompt.getMin() != null) {
      try
      {
        // Reached only when max is null. A min of 1 uses descriptor 987, and any other min fills
        // "##" in the min-only template chosen by sub type.
        Number number = FormatUtils.parseNumber(prompt.getMin(), getLocale());
        if ((number != null) && (number.intValue() == 1))
        {
          restrictions = getDescriptor(987);
        }
        else
        {
          String temp = "";
          if ((prompt.getSubType() == 2564) || (prompt.getSubType() == 2562)) {
            temp = getDescriptor(732);
          } else if (prompt.getSubType() == 2563) {
            temp = getDescriptor(1978);
          } else {
            temp = getDescriptor(917);
          }
          restrictions = StringUtils.replaceString(temp, "##", prompt.getMin());
        }
      }
      catch (ParseException e)
      {
        restrictions = getDescriptor(2456);
      }
    } else {
      // A required prompt with neither bound gets the same text as a min of 1.
      restrictions = getDescriptor(987);
    }
    overview.addTextChild(restrictions);
    // Expression prompts of expression type 16 get descriptor 1002 appended after a non-breaking
    // space. This happens only when some restriction text was produced.
    if (((prompt instanceof WebExpressionPrompt)) && (restrictions.length() > 0) && (((WebExpressionPrompt)prompt).getExpressionType() == 16))
    {
      overview.addTextChild("&nbsp;");
      overview.addTextChild(getDescriptor(1002));
    }
    overview.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptRestrictions");
    }
  }
  
  /**
   * The meaning is encoded by getEncodedMeaning. For output format 4 the same text also goes into
   * the div's title attribute, as renderPromptTitle does for the title.
   */
  public void renderPromptMeaning(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptMeaning", out);
    }
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
    WebPrompt prompt = getPrompt().getWebPrompt();
    Tag meaning = getTagsFactory().newDivTag();
    meaning.setCssClass(this._cssPrefix + "description");
    if (getPromptsBean().getOutputFormat() == 4) {
      meaning.setAttribute("title", getEncodedMeaning(prompt));
    }
    String desc = null;
    meaning.addTextChild(getEncodedMeaning(prompt));
    meaning.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptMeaning");
    }
  }
  
  /**
   * A null meaning becomes an empty string. When the default preference allowHTMLOnPromptDesc is
   * "1", the text goes through HtmlSanitizer.sanitize. Otherwise it is written with appendHtml
   * into a fresh MarkupOutput, and a string copy of that output is returned.
   */
  private String getEncodedMeaning(WebPrompt prompt)
  {
    String desc = prompt.getMeaning();
    if (desc == null) {
      desc = "";
    }
    String encodedDesc;
    if (!HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1"))
    {
      MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
      output.appendHtml(desc);
      encodedDesc = output.getCopyAsString();
    }
    else
    {
      encodedDesc = HtmlSanitizer.sanitize(desc);
    }
    return encodedDesc;
  }
  
  /**
   * Applies the same preference rule as getEncodedMeaning, with the branches in the opposite
   * order. Unlike the meaning, the title is not defaulted when null.
   */
  private String getEncodedTitle(WebPrompt prompt)
  {
    String encodedTitle;
    if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1"))
    {
      encodedTitle = HtmlSanitizer.sanitize(prompt.getTitle());
    }
    else
    {
      MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
      output.appendHtml(prompt.getTitle());
      encodedTitle = output.getCopyAsString();
    }
    return encodedTitle;
  }
  
  /**
   * The outer div's open and close tags are written separately so the label, title and required
   * marker rendered in between land inside it. If descriptor 1070 contains "##", a prompt PIN of 3
   * replaces it with "3".
   */
  public void renderPromptSummaryTitle(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummaryTitle", out);
    }
    Tag titleDiv = getTagsFactory().newDivTag();
    titleDiv.setCssClass(this._cssPrefix + "summaryTitle");
    titleDiv.renderOpenTag(out);
    
    WebPrompt prompt = getPrompt().getWebPrompt();
    
    String questionFormat = getDescriptor(1070);
    
    Tag number = getTagsFactory().newTag("label");
    number.addTextChild(StringUtils.replaceString(questionFormat, "##", String.valueOf(prompt.getPIN())));
    
    number.render(out);
    
    Tag title = getTagsFactory().newSpanTag();
    title.addTextChild(getEncodedTitle(prompt));
    
    title.render(out);
    if ((this._showRequired) && (prompt.isRequired())) {
      Tag req = getTagsFactory().newSpanTag();
      req.setCssClass(this._cssPrefix + "promptRequired");
      req.addTextChild("(");
      req.addTextChild(getDescriptor(661));
      req.addTextChild(")");
      req.render(out);
    }
    titleDiv.renderCloseTag(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummaryTitle");
    }
  }
  
  /**
   * The answer div's open and close tags bracket either a label from descriptor 1069 followed by
   * the answer meaning, or the not-answered text. The choice comes from this class's hasAnswer,
   * which only looks at the current answer.
   */
  public void renderPromptSummaryAnswer(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummaryAnswer", out);
    }
    Tag answerDiv = getTagsFactory().newDivTag();
    answerDiv.setCssClass(this._cssPrefix + "summary");
    answerDiv.renderOpenTag(out);
    if (hasAnswer())
    {
      Tag answerObj = getTagsFactory().newTag("label");
      answerObj.addTextChild(getDescriptor(1069));
      answerObj.render(out);
      renderPromptAnswerMeaning(out);
    }
    else
    {
      renderPromptNotAnswered(out);
    }
    answerDiv.renderCloseTag(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptSummaryAnswer");
    }
  }
  
  /**
   * Shows descriptor 1068, the same text renderPromptAnswerMeaning uses whenever no usable answer
   * is found.
   */
  public void renderPromptNotAnswered(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptNotAnswered", out);
    }
    Tag noAnswerObj = getTagsFactory().newSpanTag();
    noAnswerObj.addTextChild(getDescriptor(1068));
    noAnswerObj.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptNotAnswered");
    }
  }
  
  /**
   * Checks only the current answer: an expression needs at least one subexpression, an elements
   * answer or folder at least one member, and a constant answer a non-empty string. Any prompt
   * that is none of these four types counts as answered.
   */
  protected boolean hasAnswer()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "hasAnswer");
    }
    boolean hasAnswer = true;
    
    WebPrompt prompt = getPrompt().getWebPrompt();
    if ((prompt instanceof WebExpressionPrompt)) {
      WebExpression expr = ((WebExpressionPrompt)prompt).getAnswer();
      if ((expr == null) || (expr.getSubExpressionCount() <= 0)) {
        hasAnswer = false;
      }
    } else if ((prompt instanceof WebElementsPrompt)) {
      WebElements expr = ((WebElementsPrompt)prompt).getAnswer();
      if ((expr == null) || (expr.size() <= 0)) {
        hasAnswer = false;
      }
    } else if ((prompt instanceof WebObjectsPrompt)) {
      WebFolder expr = ((WebObjectsPrompt)prompt).getAnswer();
      if ((expr == null) || (expr.getChildCount() <= 0)) {
        hasAnswer = false;
      }
    } else if ((prompt instanceof WebConstantPrompt)) {
      String expr = ((WebConstantPrompt)prompt).getAnswer();
      if ((expr == null) || (expr.length() <= 0)) {
        hasAnswer = false;
      }
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "hasAnswer", hasAnswer ? Boolean.TRUE : Boolean.FALSE);
    }
    return hasAnswer;
  }
  
  /**
   * Argument 8218 is always "2". Argument 8237 is "2" for a simple answer and empty for a complex
   * one, as judged by the subclass. Argument 8235 is set to "1" only in summary mode and is
   * otherwise left as is.
   */
  protected void setExtraArguments()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setExtraArguments");
    }
    setArgumentValue(8218, String.valueOf(2));
    if (!isAnswerComplex()) {
      setArgumentValue(8237, String.valueOf(2));
    } else {
      setArgumentValue(8237, "");
    }
    if (isPromptSummaryEnabled()) {
      setArgumentValue(8235, "1");
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setExtraArguments");
    }
  }
  
  /**
   * Skipped for prompt type 5. Otherwise it writes a visible div with id PROMPT_DEFAULT_MEANING_
   * plus the position, for example PROMPT_DEFAULT_MEANING_4. Inside are a title div from
   * descriptor 1071 and a body div holding the answer meaning.
   */
  public void renderPromptDefaultAnswer(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptDefaultAnswer", out);
    }
    if (getPrompt().getWebPrompt().getPromptType() != 5)
    {
      int promptPos = getPrompt().getPromptPosition();
      Tag meaning = getTagsFactory().newDivTag();
      
      meaning.setCssClass(this._cssPrefix + "promptMeaning");
      meaning.setId("PROMPT_DEFAULT_MEANING_" + promptPos);
      meaning.setStyle("display:block");
      Tag meaningTitle = meaning.addChild("div");
      meaningTitle.setCssClass(this._cssPrefix + "title");
      meaningTitle.addTextChild(getDescriptor(1071));
      Tag meaningBody = meaning.addChild("div");
      meaningBody.setCssClass(this._cssPrefix + "body");
      
      MarkupOutput a = meaningBody.getContent();
      renderPromptAnswerMeaning(a);
      meaning.render(out);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptDefaultAnswer");
    }
  }
  
  /**
   * The base version only guarantees initialization and writes nothing. renderPromptQuestion calls
   * it when bit 8 is set and units are available.
   */
  public void renderPromptContent(MarkupOutput out)
  {
    if (!isPromptObjectInitialized()) {
      initializePromptObject();
    }
  }
  
  /**
   * The result decides argument 8237 in setExtraArguments and whether renderPromptQuestion adds
   * the default-answer block.
   */
  public abstract boolean isAnswerComplex();
  
  /**
   * A prompt that reports no answer shows descriptor 1068. Otherwise each prompt type takes its
   * current answer if present, then its previous answer, then its default answer. Most results go
   * into one span rendered at the end.
   */
  public void renderPromptAnswerMeaning(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptAnswerMeaning", out);
    }
    WebPrompt prompt = getPrompt().getWebPrompt();
    Tag answerMeaning = getTagsFactory().newSpanTag();
    if (!prompt.hasAnswer())
    {
      answerMeaning.addTextChild(getDescriptor(1068));
    }
    else
    {
      WebPrompt prmpt = getPrompt().getWebPrompt();
      switch (prmpt.getPromptType())
      {
      case 1: 
        WebConstantPrompt constantPrompt = (WebConstantPrompt)prmpt;
        
        String answerText = null;
        if (constantPrompt.hasAnswer())
        {
          // Data type 14 marks constant prompts that the code reads through WebTimePrompt's time
          // getters. The cast fails if such a prompt is not a WebTimePrompt.
          if (constantPrompt.getDataType() == 14) {
            answerText = ((WebTimePrompt)constantPrompt).getAnswerAsTime().getText();
          } else {
            answerText = constantPrompt.getAnswer();
          }
        }
        else if (constantPrompt.hasPreviousAnswer())
        {
          if (constantPrompt.getDataType() == 14) {
            answerText = ((WebTimePrompt)constantPrompt).getPreviousAnswerAsTime().getText();
          } else {
            answerText = constantPrompt.getPreviousAnswer();
          }
        }
        else if (constantPrompt.getDataType() == 14) {
          answerText = ((WebTimePrompt)constantPrompt).getDefaultAnswerAsTime().getText();
        } else {
          answerText = constantPrompt.getDefaultAnswer();
        }
        // An empty or null answer text falls back to the not-answered descriptor rather than an
        // empty span.
        if ((answerText != null) && (answerText.length() > 0)) {
          answerMeaning.addTextChild(answerText);
        } else {
          answerMeaning.addTextChild(getDescriptor(1068));
        }
        break;
      
      
      case 2: 
        WebElementsPrompt elementsPrompt = (WebElementsPrompt)prmpt;
        
        WebElements elementsAnswer = null;
        if (elementsPrompt.hasAnswer()) {
          elementsAnswer = elementsPrompt.getAnswer();
        } else if (elementsPrompt.hasPreviousAnswer()) {
          elementsAnswer = elementsPrompt.getPreviousAnswer();
        } else {
          elementsAnswer = elementsPrompt.getDefaultAnswer();
        }
        if ((elementsAnswer != null) && (elementsAnswer.size() > 0))
        {
          Enumeration elementsEnum = elementsAnswer.elements();
          // The origin's display name, followed by " = ", is written only when it is non-empty and
          // there is at least one element. With origin "Region" and elements A and B, the text
          // reads "Region = A", descriptor 1064 between spaces, then "B".
          if (elementsPrompt.getOrigin() != null)
          {
            String promptMeaning = elementsPrompt.getOrigin().getDisplayName();
            if ((promptMeaning.length() > 0) && (elementsEnum.hasMoreElements()))
            {
              answerMeaning.addTextChild(promptMeaning, true);
              answerMeaning.addTextChild(" = ");
            }
          }
          while (elementsEnum.hasMoreElements())
          {
            WebDisplayUnit elem = (WebDisplayUnit)elementsEnum.nextElement();
            if (elem != null)
            {
              answerMeaning.addTextChild(elem.getDisplayName(), true);
              // The separator is added only while more elements remain, so none trails after the
              // last element.
              if (elementsEnum.hasMoreElements()) {
                answerMeaning.addTextChild(" " + getDescriptor(1064) + " ");
              }
            }
          }
        }
        else
        {
          answerMeaning.addTextChild(getDescriptor(1068));
        }
        break;
      
      
      case 3: 
        WebExpressionPrompt expressionPrompt = (WebExpressionPrompt)prmpt;
        
        WebExpression expressionAnswer = null;
        if (expressionPrompt.hasAnswer()) {
          expressionAnswer = expressionPrompt.getAnswer();
        } else if (expressionPrompt.hasPreviousAnswer()) {
          expressionAnswer = expressionPrompt.getPreviousAnswer();
        } else {
          expressionAnswer = expressionPrompt.getDefaultAnswer();
        }
        if (expressionAnswer == null)
        {
          answerMeaning.addTextChild(getDescriptor(1068));
        }
        else if (expressionAnswer.getSubExpressionCount() > 0)
        {
          // Expression answers are turned into text by ExpressionPlainTextTransform. It is set to
          // use "<BR />" for line breaks and two non-breaking spaces for tabs, to encode text, and
          // to use the bean's messages. Its output goes into the span's content buffer.
          ExpressionObject exp = WebBeanFactory.getInstance().newExpressionObject(expressionAnswer, getPromptsBean().getBeanContext());
          
          ExpressionPlainTextTransform exprTransform = new ExpressionPlainTextTransform();
          exprTransform.setBreakSeparator("<BR />");
          exprTransform.setTabSeparator("&nbsp;&nbsp;");
          
          exprTransform.setMessages(getPromptsBean().getBeanContext().getMessages());
          exprTransform.setTransformType(2);
          exprTransform.setEncodeText(true);
          exprTransform.transform(exp, answerMeaning.getContent());
        }
        else
        {
          // An expression with no subexpressions is treated the same as a missing one.
          answerMeaning.addTextChild(getDescriptor(1068));
        }
        break;
      
      
      case 4: 
        WebObjectsPrompt objPrompt = (WebObjectsPrompt)prmpt;
        
        WebFolder folder = null;
        if (objPrompt.hasAnswer()) {
          folder = objPrompt.getAnswer();
        } else if (objPrompt.hasPreviousAnswer()) {
          folder = objPrompt.getPreviousAnswer();
        } else {
          folder = objPrompt.getDefaultAnswer();
        }
        if (folder == null)
        {
          answerMeaning.addTextChild(getDescriptor(1068));
        }
        else
        {
          // Object names are joined with ", ". Null entries are skipped, but the separator
          // decision looks only at whether more entries remain.
          Enumeration objEnum = folder.elements();
          while (objEnum.hasMoreElements())
          {
            WebDisplayUnit objDu = (WebDisplayUnit)objEnum.nextElement();
            if (objDu != null)
            {
              answerMeaning.addTextChild(objDu.getDisplayName(), true);
              if (objEnum.hasMoreElements()) {
                answerMeaning.addTextChild(", ");
              }
            }
          }
        }
        break;
      
      case 5: 
        WebDimtyPrompt dimPrompt = (WebDimtyPrompt)prmpt;
        
        WebDimty dim = null;
        if (dimPrompt.hasAnswer()) {
          dim = dimPrompt.getAnswer();
        } else if (dimPrompt.hasPreviousAnswer()) {
          dim = dimPrompt.getPreviousAnswer();
        } else {
          dim = dimPrompt.getDefaultAnswer();
        }
        if ((dim != null) && (dim.size() != 0))
        {
          Enumeration dimEnum = dim.elements();
          while (dimEnum.hasMoreElements())
          {
            WebDimtyUnit elem = (WebDimtyUnit)dimEnum.nextElement();
            if (elem != null)
            {
              out.appendHtml(elem.getDisplayName());
              if (dimEnum.hasMoreElements()) {
                out.append(", ");
              }
            }
          }
        }
        else
        {
          out.append(getDescriptor(1068));
        }
        break;
      }
    }
    answerMeaning.render(out);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderPromptAnswerMeaning");
    }
  }
  
  /**
   * Passes the prompt position together with the argument number to the answer event. Requires
   * answerEvent to be non-null, which transform establishes before initialization.
   */
  protected void setArgumentValue(int argNum, String value)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setArgumentValue", new Object[] { Integer.valueOf(argNum), value });
    }
    this.answerEvent.setArgumentValue(argNum, getPrompt().getPromptPosition(), value);
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setArgumentValue");
    }
  }
  
  /**
   * Resolves the argument name on the answer event using the same number and prompt position as
   * setArgumentValue.
   */
  protected String getArgumentName(int argNum)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getArgumentName", Integer.valueOf(argNum));
    }
    String result = this.answerEvent.getArgumentName(argNum, getPrompt().getPromptPosition());
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getArgumentName", result);
    }
    return result;
  }
  
  /**
   * Created on first use by getCalendar and then reused.
   */
  protected GGCalendar _calendar = null;
  
  /**
   * Reset to an empty string by initializeCss on every transform.
   */
  protected String _globalCss;
  
  /**
   * AppContext found by getPromptsAppContext, kept once a non-null one is found.
   */
  private AppContext _promptsAppContext = null;
  
  /**
   * Null means not yet computed; arePromptsLoadedFirstTime fills it in on first use.
   */
  private Boolean _arePromptsLoadedFirstTime;
  
  /**
   * Event 1024001, fetched on first use by getMultipleEvent.
   */
  private WebEvent _multipleEvent;
  
  /**
   * Units collected by processAvailableItems; null until initialization has run.
   */
  private WebDisplayUnits _availableUnits = null;
  private boolean _isPromptSummaryEnabled;
  private int _incrementalAttrElemBlockCount;
  private int _incrementalObjectsBlockCount;
  private boolean _matchCaseSensitivity;
  private boolean _isItemKeptInCartAvailable;
  
  /**
   * Resolved on every transform by initializeImages.
   */
  protected String _imagesFolder;
  /**
   * Set to true at the start of initializePromptObject and never cleared in this class, so
   * initialization runs at most once per instance.
   */
  private boolean _isPromptObjectInitialized;
  /**
   * A null cssPrefix value becomes "". Without that, concatenations such as _cssPrefix plus
   * "title" would produce "nulltitle".
   */
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeCss");
    }
    this._globalCss = "";
    this._cssPrefix = ((String)this.cssPrefix.getValue());
    if (this._cssPrefix == null) {
      this._cssPrefix = "";
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeCss");
    }
  }
  
  /**
   * The folder is the AppContext's "Image" resources folder, or "../images/" when there is no
   * AppContext. With the default errorImage and no context, _imgError becomes
   * ../images/promptError_white.gif. The transparent image name is fixed and does not come from a
   * formal parameter.
   */
  public void initializeImages()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeImages");
    }
    AppContext context = getPromptsAppContext();
    if (context != null) {
      this._imagesFolder = context.getResourcesFolder("Image");
    } else {
      this._imagesFolder = "../images/";
    }
    this._imgCalendar = (this._imagesFolder + this.imgCalendar.getValue());
    
    this._imgError = (this._imagesFolder + this.imgError.getValue());
    
    this._img1ptrans = (this._imagesFolder + "1ptrans.gif");
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializeImages");
    }
  }
  
  /**
   * Created once, and only when an AppContext exists; otherwise it returns null and tries again on
   * the next call. The calendar image comes from _imgCalendar, so initializeImages must have run
   * first.
   */
  protected GGCalendar getCalendar()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getCalendar");
    }
    if (this._calendar == null)
    {
      AppContext context = getPromptsAppContext();
      if (context != null)
      {
        this._calendar = GuiElementFactory.getInstance().newCalendar(context);
        this._calendar.setImage(this._imgCalendar);
      }
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getCalendar", this._calendar);
    }
    return this._calendar;
  }
  
  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getSupportedBeanType");
    }
    Class c = PromptObject.class;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getSupportedBeanType", c);
    }
    return c;
  }
  
  /**
   * True only when the "iframe" request value equals "true", ignoring case. The answer is cached
   * only when request keys exist. Without them the method returns false and looks again on the
   * next call.
   */
  protected boolean isIFrameRequest()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isIFrameRequest");
    }
    boolean rv = false;
    if (this._isIFrameRequest == null)
    {
      AppContext context = getPromptsAppContext();
      if ((context != null) && (context.getRequestKeys() != null))
      {
        String val = context.getRequestKeys().getValue("iframe");
        this._isIFrameRequest = ((val != null) && (val.equalsIgnoreCase("true")) ? Boolean.TRUE : Boolean.FALSE);
      }
    }
    if (this._isIFrameRequest != null) {
      rv = this._isIFrameRequest.booleanValue();
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isIFrameRequest", rv ? Boolean.TRUE : Boolean.FALSE);
    }
    return rv;
  }
  
  /**
   * False when the unit list is null or has no children. In practice that means before
   * processAvailableItems has run, or when the display helper returned nothing.
   */
  public boolean areThereAvailableSelections()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "areThereAvailableSelections");
    }
    boolean rval = true;
    if (this._availableUnits != null)
    {
      if (this._availableUnits.getChildCount() <= 0) {
        rval = false;
      }
    }
    else {
      rval = false;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "areThereAvailableSelections", rval ? Boolean.TRUE : Boolean.FALSE);
    }
    return rval;
  }
  
  /**
   * Starts from complex and leaves a node complex for the listed expression types. Other nodes can
   * become simple only when they are operator nodes (node type 4) whose dimensionality is empty.
   */
  @Deprecated
  protected boolean isNodeComplex(WebNode nd)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isNodeComplex", nd);
    }
    boolean isComplex = true;
    
    int exprType = nd.getExpressionType();
    switch (exprType)
    {
    case 3: 
    case 4: 
    case 5: 
    case 7: 
    case 8: 
    case 9: 
    case 11: 
    case 12: 
    case 14: 
      break;
    default: 
      // Node type 4 is cast to WebOperatorNode, so a node of that type must be one. Nodes of other
      // types keep the complex default.
      if (nd.getNodeType() == 4)
      {
        if (isNodeDimtyEmpty(nd))
        {
          WebOperatorNode onode = (WebOperatorNode)nd;
          // Casts the prompt to WebExpressionPrompt, so this path requires an expression prompt.
          // The comparisons below are against that prompt's expression type 10.
          int promptType = ((WebExpressionPrompt)getPrompt().getWebPrompt()).getExpressionType();
          // With function type 1, the first group of function codes is complex only when the
          // expression type is 10, and the other two listed groups are simple. With any other
          // function type, the listed codes are complex unless the expression type is 10. Codes
          // not listed stay complex.
          if (onode.getFunctionType() == 1) {
            switch (onode.getFunction())
            {
            case 43: 
            case 76: 
            case 77: 
            case 78: 
            case 79: 
            case 80: 
            case 81: 
            case 18: 
              isComplex = promptType == 10;
              break;
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
              isComplex = false;
              break;
            case 17: 
            case 22: 
            case 44: 
            case 54: 
            case 55: 
            case 57: 
              isComplex = false;
            }
          } else {
            switch (onode.getFunction())
            {
            case 17: 
            case 18: 
              isComplex = promptType != 10;
              break;
            case 19: 
            case 20: 
              isComplex = promptType != 10;
              break;
            case 1: 
            case 2: 
              isComplex = promptType != 10;
              break;
            case 4: 
            case 5: 
              isComplex = promptType != 10;
            }
          }
        }
      }
      break;
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isNodeComplex", isComplex ? Boolean.TRUE : Boolean.FALSE);
    }
    return isComplex;
  }
  
  /**
   * Only dimensionality type 4 is inspected, where empty means a size of 0. A node with any other
   * dimensionality type counts as empty.
   */
  private boolean isNodeDimtyEmpty(WebNode nd)
  {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isNodeDimtyEmpty", nd);
    }
    boolean result = true;
    if (nd.getDimensionalityType() == 4) {
      result = nd.getDimensionality().size() == 0;
    }
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isNodeDimtyEmpty", result ? Boolean.TRUE : Boolean.FALSE);
    }
    return result;
  }
  
  /**
   * Casts the value to Boolean. A value of another type is logged at WARNING with the parameter
   * name, and the method returns false.
   */
  protected boolean isTrue(FormalParameter formalParam)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isTrue", formalParam);
    }
    boolean result = false;
    try
    {
      result = ((Boolean)formalParam.getValue()).booleanValue();
    }
    catch (ClassCastException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isTrue", "Invalid FormalParameter to check if its true: " + formalParam.getName());
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isTrue", result ? Boolean.TRUE : Boolean.FALSE);
    }
    return result;
  }
  
  /**
   * Raw parameter; the resolved string is kept in _cssPrefix by initializeCss.
   */
  public FormalParameter cssPrefix = null;
  
  protected String _cssPrefix;
  
  public FormalParameter imgError = null;
  
  @Deprecated
  public FormalParameter imgBackToTop = null;
  
  public FormalParameter imgCalendar = null;
  
  protected int _dataTypeForCalendar;
  
  /**
   * Last block count chosen by processIncrementalFetch for this prompt.
   */
  protected int _blockCount;
  
  /**
   * Raw parameter; the int that checkLevel tests is copied into _levelFlag once by
   * initializePromptObject.
   */
  public FormalParameter levelFlag = null;
  
  /**
   * Copied once by initializePromptObject. It is 0 before that, so every checkLevel call returns
   * false until initialization has run.
   */
  private int _levelFlag;
  private String _imgError;
  private String _img1ptrans;
  private String _imgCalendar;
  private Boolean _isIFrameRequest;
  public FormalParameter showRequired = null;
  
  /**
   * Copied once from the showRequired parameter by initializePromptObject and read by both title
   * renderers.
   */
  private boolean _showRequired;
  
  private boolean _isBackToTopAnchor;
  
  /**
   * Locale cached by getLocale and setLocale; null until first resolved.
   */
  private Locale _locale;
  
  private WebEvent answerEvent;
  
  protected boolean isDhtmlMode;
  
  private PromptObject _prompt;
  
  private PromptsBean _bean;
  
  /**
   * Converts the numeric locale id with ErrorMsgLib.convertLCIDToJavaLocale and caches the result
   * for later getLocale calls.
   */
  protected void setLocale(int localeId)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setLocale", Integer.valueOf(localeId));
    }
    this._locale = ErrorMsgLib.convertLCIDToJavaLocale(localeId);
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "setLocale");
    }
  }
  
  /**
   * Returns whether any bit of aLevel is set in _levelFlag. With a flag of 5 (1+4), checkLevel(4)
   * is true and checkLevel(2) is false. A combined mask such as 3 passes if either bit is set.
   */
  protected boolean checkLevel(int aLevel)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "checkLevel", new Object[] { String.valueOf(aLevel) });
    }
    int requiredFlag = 0;
    boolean displayRequired = (this._levelFlag & aLevel) > 0;
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "checkLevel", displayRequired ? Boolean.TRUE : Boolean.FALSE);
    }
    return displayRequired;
  }
  
  /**
   * Resolved once. The AppContext's browser/server locale id is parsed as an int; a non-numeric id
   * falls back to the parsed default locale preference. If that still leaves no locale, for
   * example with no AppContext or an empty id, Locale.US is used and cached.
   */
  protected Locale getLocale()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getLocale");
    }
    if (this._locale == null)
    {
      AppContext appContext = getPromptsAppContext();
      if (appContext != null)
      {
        String localeString = appContext.getBrowserServerLocaleId();
        if ((localeString != null) && (localeString.length() > 0)) {
          try
          {
            setLocale(Integer.parseInt(localeString));
          }
          catch (NumberFormatException e)
          {
            setLocale(Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
          }
        }
      }
      if (this._locale == null) {
        this._locale = Locale.US;
      }
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getLocale", this._locale);
    }
    return this._locale;
  }
  
  /**
   * Caches the bean context once it is a non-null AppContext. A null or non-AppContext context
   * gives null, and the check is repeated on later calls.
   */
  protected AppContext getPromptsAppContext()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsAppContext");
    }
    if (this._promptsAppContext == null)
    {
      BeanContext context = getPromptsBean().getBeanContext();
      if ((context != null) && ((context instanceof AppContext))) {
        this._promptsAppContext = ((AppContext)context);
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsAppContext", this._promptsAppContext);
    }
    return this._promptsAppContext;
  }
  
  protected WebEvent getAnswerEvent()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAnswerEvent");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getAnswerEvent", this.answerEvent);
    }
    return this.answerEvent;
  }
  
  /**
   * Null means not yet computed; the XDA checks fill these in on first use and keep them.
   */
  private Boolean _isXDACustomSQLReport = null;
  private Boolean _isXDAMDXReport = null;
  
  /**
   * True when either the MDX check or the custom SQL check finds a matching XDA type. Both results
   * are cached by their own methods.
   */
  protected boolean isXDAReport()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDAReport");
    }
    boolean result = (isXDA_MDX_Report()) || (isXDA_CustomSQL_Report());
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDAReport", String.valueOf(result));
    }
    return result;
  }
  
  /**
   * Scans the prompt's XDA types for 2 and stops at the first match. The answer is cached as soon
   * as it is computed, including false when the prompt or its type array is null.
   */
  protected boolean isXDA_MDX_Report()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDA_MDX_Report");
    }
    if (this._isXDAMDXReport == null)
    {
      this._isXDAMDXReport = Boolean.FALSE;
      if ((getPrompt().getWebPrompt() != null) && (getPrompt().getWebPrompt().getXDATypes() != null))
      {
        int[] xdaTypes = getPrompt().getWebPrompt().getXDATypes();
        for (int i = 0; i < xdaTypes.length; i++)
        {
          int type = xdaTypes[i];
          if (type == 2)
          {
            this._isXDAMDXReport = Boolean.TRUE;
            break;
          }
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDA_MDX_Report", this._isXDAMDXReport);
    }
    return this._isXDAMDXReport.booleanValue();
  }
  
  /**
   * Same scan as the MDX check, but it matches type 3 or type 4.
   */
  protected boolean isXDA_CustomSQL_Report()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDA_CustomSQL_Report");
    }
    if (this._isXDACustomSQLReport == null)
    {
      this._isXDACustomSQLReport = Boolean.FALSE;
      if ((getPrompt().getWebPrompt() != null) && (getPrompt().getWebPrompt().getXDATypes() != null))
      {
        int[] xdaTypes = getPrompt().getWebPrompt().getXDATypes();
        for (int i = 0; i < xdaTypes.length; i++)
        {
          int type = xdaTypes[i];
          if ((type == 3) || (type == 4))
          {
            this._isXDACustomSQLReport = Boolean.TRUE;
            break;
          }
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isXDA_CustomSQL_Report", this._isXDACustomSQLReport);
    }
    return this._isXDACustomSQLReport.booleanValue();
  }
  
  /**
   * Returns null without an AppContext. The finally block logs exit after the return value is
   * fixed, so the log shows what was actually returned.
   */
  protected ContainerServices getContainerServices()
  {
    ContainerServices cs = null;
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getContainerServices");
    }
    try
    {
      AppContext context = getPromptsAppContext();
      if (context != null) {
        cs = context.getContainerServices();
      }
      return cs;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINER)) {
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getContainerServices", cs);
      }
    }
  }
  
  /**
   * Null when there are no container services. renderPromptHiddenInputs uses it to serialize the
   * answer event.
   */
  protected ParameterBuilder newHiddenInputBuilder()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "newHiddenInputBuilder");
    }
    ParameterBuilder pb = null;
    try
    {
      ContainerServices cs = getContainerServices();
      if (cs != null) {
        pb = cs.newHiddenInputParameterBuilder();
      }
      return pb;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINER)) {
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "newHiddenInputBuilder", pb);
      }
    }
  }
  
  /**
   * Null when there are no container services. The deprecated min/max renderer passes it to
   * HTMLHelper.newInputHidden for each field.
   */
  protected NamespaceEncoder newNamespaceEncoder()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "newNamespaceEncoder");
    }
    NamespaceEncoder ne = null;
    try
    {
      ContainerServices cs = getContainerServices();
      if (cs != null) {
        ne = cs.newNamespaceEncoder();
      }
      return ne;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINER)) {
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "newNamespaceEncoder", ne);
      }
    }
  }
  
  /**
   * An iframe layout is requested only for iframe requests that are not inside a prompt definition
   * bean. A WebTransformException is shown through HTMLHelper.displayError with descriptor 1167,
   * and success is forced to true so transform writes no default markup after the error.
   */
  protected boolean renderLayout(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderLayout", out);
    }
    boolean success = false;
    try
    {
      boolean useIFrame = (isIFrameRequest()) && (!isForDefinition());
      
      success = transformUsingLayout(this._bean, out, useIFrame);
    }
    catch (WebTransformException e)
    {
      HTMLHelper.displayError(out, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderLayout", e, getDescriptor(1167), e.getMessage());
      
      success = true;
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "renderLayout", String.valueOf(success));
    }
    return success;
  }
  
  /**
   * Returns the value's toString, so a null value throws rather than returning null.
   */
  protected String getStringValue(FormalParameter formalParam)
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getStringValue", formalParam);
    }
    String val = formalParam.getValue().toString();
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getStringValue", String.valueOf(val));
    }
    return val;
  }
  
  /**
   * The flag is set before any work. Render methods that call this when uninitialized therefore
   * never repeat it, and a failed initialization is not retried. A WebObjectsException becomes the
   * prompt's validation info, which renderPromptErrorMessage later shows, and is logged with
   * descriptor 810.
   */
  protected void initializePromptObject()
  {
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializePromptObject");
    }
    if (!this._isPromptObjectInitialized)
    {
      this._isPromptObjectInitialized = true;
      // The parameter values are cast to Boolean and Integer. After this point, changes to
      // showRequired or levelFlag no longer affect rendering on this instance.
      this._showRequired = ((Boolean)this.showRequired.getValue()).booleanValue();
      this._levelFlag = ((Integer)this.levelFlag.getValue()).intValue();
      try
      {
        initializePromptContent();
      }
      catch (WebObjectsException e)
      {
        WebAppBeanErrorImpl errorBean = new WebAppBeanErrorImpl(e);
        getPrompt().setValidationInfo(errorBean);
        
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializePromptObject", getDescriptor(810), e);
      }
    }
    if (Log.logger.isLoggable(Level.FINER)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "initializePromptObject");
    }
  }
  
  public boolean isPromptObjectInitialized()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isPromptObjectInitialized");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isPromptObjectInitialized", String.valueOf(this._isPromptObjectInitialized));
    }
    return this._isPromptObjectInitialized;
  }
  
  public boolean isDhtmlMode()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isDhtmlMode");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "isDhtmlMode", String.valueOf(this.isDhtmlMode));
    }
    return this.isDhtmlMode;
  }
  
  /**
   * Copies the available units into a new list in index order. Requires processAvailableItems to
   * have produced the unit list first.
   */
  public ArrayList getPromptsList()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsList");
    }
    WebDisplayUnits promptsUnits = getAvailableDisplayUnits();
    ArrayList promptsArray = new ArrayList();
    promptsArray.clear();
    for (int i = 0; i < promptsUnits.size(); i++)
    {
      WebDisplayUnit d = promptsUnits.get(i);
      promptsArray.add(d);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getPromptsList", promptsArray);
    }
    return promptsArray;
  }
  
  /**
   * Casts the value to Integer. A value of another type is logged at WARNING with the parameter
   * name, and the method returns 0.
   */
  protected int getIntValue(FormalParameter formalParam)
  {
    int val = 0;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getIntValue", formalParam);
    }
    try
    {
      val = ((Integer)formalParam.getValue()).intValue();
    }
    catch (ClassCastException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getIntValue", "Invalid Integer FormalParameter: " + formalParam.getName());
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractPromptObjectTransform", "getIntValue", String.valueOf(val));
    }
    return val;
  }
  
  public boolean isPromptRequired()
  {
    return getPrompt().getWebPrompt().isRequired();
  }
  
  /**
   * Event 1024001 is fetched once from the prompts bean and reused; a null result is fetched again
   * on the next call.
   */
  protected WebEvent getMultipleEvent()
  {
    if (this._multipleEvent == null) {
      this._multipleEvent = getPromptsBean().getWebEvent(1024001);
    }
    return this._multipleEvent;
  }
  
  /**
   * Events and argument index arrays are paired by position, so argIndexes needs at least as many
   * entries as events. Each event is serialized on its own, and the list of those strings is then
   * serialized again into one state string.
   */
  private final String getArgumentString(WebEvent[] events, int[][] argIndexes)
  {
    FlatStateSerializer fs = new FlatStateSerializer();
    ArrayList list = new ArrayList();
    for (int i = 0; i < events.length; i++) {
      list.add(getArgumentString(events[i], argIndexes[i]));
    }
    fs.addValues(list);
    return fs.getState();
  }
  
  /**
   * Wraps the single event and its indexes in one-element arrays. The result is the outer
   * serialization holding that one event's serialized string.
   */
  protected String getMultipleEventArgumentString(WebEvent event, int[] argIndexes)
  {
    return getArgumentString(new WebEvent[] { event }, new int[][] { argIndexes });
  }
  
  /**
   * Serializes the event ID, its source path and the name of each requested argument, in that
   * order. Without a stored source path, the path is built from the source's path and the ID, so a
   * source path of "p" and ID 7 give "p.7". A null index array adds no names.
   */
  private String getArgumentString(WebEvent event, int[] argIndexes)
  {
    FlatStateSerializer fs = new FlatStateSerializer();
    fs.addStr(String.valueOf(event.getID()));
    String sourcePath = event.getSourcePath();
    if (sourcePath == null) {
      sourcePath = event.getSource().getPath() + "." + event.getID();
    }
    fs.addStr(sourcePath);
    if (argIndexes != null) {
      for (int i = 0; i < argIndexes.length; i++) {
        fs.addStr(event.getArgumentName(argIndexes[i]));
      }
    }
    return fs.getState();
  }
  
  /**
   * True only when the bean's parent is a PromptDefinitionBean. renderLayout uses this to keep
   * iframe layouts out of prompt definitions.
   */
  public boolean isForDefinition()
  {
    if ((this._bean == null) || (this._bean.getParent() == null) || (!(this._bean.getParent() instanceof PromptDefinitionBean))) {
      return false;
    }
    return true;
  }
}
