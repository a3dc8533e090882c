package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebCssFormatContainer;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.transform.FormalParameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck
{

  void setCss()
  {
    try
    {
      if (isRWBean() && !isTrue(this.includeCSSStringForDocument))
      {
        String nodeKey = this.nodeKeyParam.getValue().toString();
        // This is a reference check, so only the shared EMPTY_MAP instance counts as having no
        // styles map; any other empty map still gets an entry.
        if (this.stylesMapParam.getValue() != Collections.EMPTY_MAP && StringUtils.isNotEmpty(nodeKey))
        {
          Map stylesMap = (Map)this.stylesMapParam.getValue();

          WebCSSHelper cssHelper = getCssHelper();
          if (cssHelper != null)
          {
            // A null answer means no styles block is stored, but the cssflt flag below is still
            // set.
            Boolean shouldAppend = getViewBean().getViewInstance().shouldAppendCSS();
            if (shouldAppend != null)
            {
              Block grid = BlockFactory.getInstance().newBlock("GridStylesModel");
              cssHelper.setParentFontSize(getParentFontSize());
              cssHelper.setPrefix("mstrWeb ." + getCssPrefixUsingResultWindow());
              cssHelper.setUseRelativeFont(true);
              cssHelper.setRenderStyleTag(false);
              
              grid.getProperty("app").setValue(shouldAppend);
              // Passes true to getCSS when the CSS is not to be appended.
              grid.getProperty("css").setValue(compressCss(cssHelper.getCSS(0, shouldAppend.booleanValue() == false)));
              stylesMap.put(nodeKey, grid);
            }
            this.templateBlockModel.getOrCreateProperty("cssflt", "Boolean").setValue(cssHelper.cssUsesFilter());
          }
        }
      }
      else
      {
        WebCSSHelper cssham = getCssHelper();
        if (cssham != null)
        {
          cssham.setPrefix(getCssPrefixUsingResultWindow());
          // Scales the base font of 10 inversely with zoom: zoom 125 gives round(10 / 1.25) = 8,
          // and zoom 50 gives 20.
          cssham.setParentFontSize(Math.round(10.0D / (((Integer)this.zoomFactorParam.getValue()).intValue() / 100.0D)));
          cssham.setUseRelativeFont(true);
          cssham.setRenderStyleTag(false);
          this.templateBlockModel.getProperty("cssString").setValue(cssham.getCSS(0));
        }
      }
    }
    catch (Exception exception)
    {
      // Any failure is only logged, so properties set before the failure stay set.
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "setCss", exception.getMessage());
    }
  }

  Map<String, Boolean> appliedSorts = null;
  
  private LinkedHashMap<String, Integer> cssMap = null; 
  private LinkedHashMap<String, Integer> thMap = null;
  private LinkedHashMap<String, Integer> cellFillColorMap = null;
  
  private FormalParameter stylesMapParam;
  private FormalParameter nodeKeyParam;
  private FormalParameter zoomFactorParam;

  private void populateTitlesNormalizedRows(Block ttl) throws Exception
  {
    populateTitles(ttl, 1);
  }
  
  private String compressCss(String css) 
  {
    String newCSS = css.replace("\n", "");
    if(getAppContext().getBrowserSettings().getBrowserType() != 256)
    {
      // Shortens a six-digit colour whose digit pairs repeat to three digits, so "#ffcc00" becomes
      // "#fc0" while "#ffcc01" stays as it is. The lookbehind skips a match preceded by a quote or
      // '=' plus one whitespace character.
      newCSS = newCSS.replaceAll("(?<![\\x22\\x27=]\\s)\\#([0-9a-fA-F])\\1([0-9a-fA-F])\\2([0-9a-fA-F])\\3", "#$1$2$3");
    }
    return newCSS;
  }
  
  /**
   * Falls back to 10.0 when there is no grid definition or the size is missing or not numeric.
   */
  private double getParentFontSize()
  {
    double defaultFontSize = 10.0;
    try
    {
      RWGridGraphDef rwGridDef = getRWGridGraphDef();
      if (null != rwGridDef)
      {
        String fontSize = rwGridDef.getFormat().getValue("FormattingFont", "Size");
        defaultFontSize = Double.parseDouble(fontSize);
      } 
    }
    catch (Exception e)
    {
    }
    return defaultFontSize;
  }
  
  private int getCssClassIndex(WebTitleUnit titleUnit, long actions)
  {
    if((titleUnit instanceof WebTitle)) {
      WebTitle webTitle = (WebTitle)titleUnit;
      StringBuilder cssClass = getCssClassIndexName(webTitle.getCssClass(), actions, true, "", new WebTitle[] { webTitle });
      return getCssClassIndex(cssClass.toString());
    }
    // A subtitle takes the class of the title at the root of its chain.
    if((titleUnit instanceof WebSubTitle)) {
      return getCssClassIndex(getRoot(titleUnit), actions);
    }
    // Returns 0, which is the index of whichever class was registered first.
    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getCssClassIndex", "EXCEPTION", new IllegalStateException("Cannot determine css class index from: " + titleUnit));
    return 0;
  } 

  /**
   * " nw" is added when the preference reads "0", and also when it cannot be read.
   */
  private int getCssClassIndex(WebRowValue rowValue, long actions) {
    StringBuilder cssClass = getCssClassIndexName(rowValue.getCssClass(), actions, false, rowValue.getValue(), new WebTitle[0]);
    boolean wrapMetricValue = true;
    try
    {
      wrapMetricValue = "0".equals(getAppContext().getPreferences().getValue("wrapMetricValue"));
    }
    catch (Exception e)
    {
      wrapMetricValue = true;
    }

    if (wrapMetricValue)
    {
      cssClass.append(" nw");
    }
    return getCssClassIndex(cssClass.toString());
  }

  /**
   * The argument must also be a WebHeader, or the casts throw. The disable flag goes into the
   * isTitle slot, so a header that disallows link drilling takes the title rule for disabling
   * links.
   */
  private int getCssClassIndex(WebCssFormatContainer cssClass, long actions) {
    boolean disable = false;

    if (!allowLinkDrillingOnHeader((WebHeader)cssClass)) {
      disable = true;
    }
    StringBuilder className = getCssClassIndexName(cssClass.getCssClass(), actions, disable, ((WebHeader)cssClass).getDisplayName(), new WebTitle[] { ((WebHeader)cssClass).getTitle() });

    return getCssClassIndex(className.toString());
  }

  /**
   * Starts from "xtab-cell", or "r-" plus the class when one is set, then may add " hl" for links
   * and " ec" for edit. For example, class "x1" with a hyperlink and edit gives "r-x1 hl ec".
   * xtabClass must not be null.
   */
  private StringBuilder getCssClassIndexName(String xtabClass, long actions, boolean isTitle, String rowValue, WebTitle...titleUnit) {

    StringBuilder cssClass = new StringBuilder();

    if (xtabClass.length() == 0) {
      cssClass.append("xtab-cell");
    } else {
      cssClass.append("r-").append(xtabClass);
    }

    WebDrillMap drillPaths = null;
    boolean templateMetricsUseMAttr = shouldDisableLinkHyperLinkDrill();

    boolean disableLink = false;
    if (isTitle)
      disableLink = (!(allowLinkDrillingOnHeader()) && (!(ActionType.SELECTOR_CONTROL.isPresent(actions))));
    else {
      // An empty or null value is never linked.
      disableLink = StringUtils.isEmpty(rowValue);
    }

    if (requiresLinks(actions, templateMetricsUseMAttr) && !disableLink) {
      // Only a single title is checked against drill paths. Row values pass no title, so when
      // links are required they are always marked " hl".
      if (titleUnit.length == 1)
      {
        WebDrillMap allDrillPaths = getDrillMap(titleUnit[0]);

        if (allDrillPaths != null) {
          drillPaths = allDrillPaths.getUniqueDrillPaths();
        }
        
        if (drillPaths != null) {
          drillPaths = drillPaths.getUniqueDrillPaths();
        }
        
        boolean shouldShowTitleHyperLink = ActionType.SELECTOR_CONTROL.isPresent(actions) || (ActionType.HYPERLINK.isPresent(actions) && !(ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions)));

        // Drill paths count only for non-titles. A title is linked only through a selector control
        // or a default hyperlink.
        if (((drillPaths != null) && (drillPaths.size() > 0) && (!isTitle) && hasDrillPathsWithHighImportanceAvailable(drillPaths)) || (shouldShowTitleHyperLink))
        {
          // Hyperlink and selector control take priority over this preference. Under "2" a path of
          // importance 1 is needed, under "6" a drill-within path, and under "3" either importance
          // 1 or 2 or drill-within. Any other value always links.
          String metricsDrillOption = getAppContext().getPreferences().getValue("rwDrillOption");
          if ((ActionType.HYPERLINK.isPresent(actions)) && !((ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions))))
            cssClass.append(" hl");
          else if (ActionType.SELECTOR_CONTROL.isPresent(actions))
          {
            cssClass.append(" hl");
          }
          else if (("2".equals(metricsDrillOption)) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (drillPaths.get(i).getImportance() == 1) {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else if (("6".equals(metricsDrillOption)) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (drillPaths.get(i).isDrillWithin()) {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else if ("3".equals(metricsDrillOption) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (((drillPaths.get(i).getImportance() == 1) || (drillPaths.get(i).getImportance() == 2)) || (drillPaths.get(i).isDrillWithin()))
              {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else
            cssClass.append(" hl");
        }
      }
      else {
        cssClass.append(" hl");
      }
    }

    if (ActionType.EDIT.isPresent(actions)) {
      cssClass.append(" ec");
    }
    return cssClass;
  }
  
  /**
   * Interns a class name as a dense index: the first new name gets 0, the next 1, and a repeat
   * gets its earlier index, so "xtab-cell", "r-a hl", "xtab-cell" map to 0, 1, 0. The
   * LinkedHashMap keeps insertion order, so the list from createCssList lists each name at the
   * position equal to its index.
   */
  private int getCssClassIndex(String cssClass) {
    if (this.cssMap == null) {
      this.cssMap = new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.cssMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.cssMap.size();
    this.cssMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }
  
  /**
   * Same interning as getCssClassIndex, read back by createCellFillColorList.
   */
  int getBackgroundFillColorIndex(String cssClass) {
    if (this.cellFillColorMap == null) {
      this.cellFillColorMap =  new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.cellFillColorMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.cellFillColorMap.size();
    this.cellFillColorMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }

  /**
   * Same interning as getCssClassIndex, read back by createThresholdList.
   */
  int getThresholdIndex(String cssClass) {
    if (this.thMap == null) {
      this.thMap = new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.thMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.thMap.size();
    this.thMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }

  /**
   * TOTAL outranks every other action, and disable only suppresses the drilling case. A hyperlink
   * counts only without NO_DEFAULT_HYPERLINK.
   */
  private static boolean requiresLinks(long actions,
      boolean disable) {
    if (ActionTypeProperty.TOTAL.isPresent(actions)) {
      return false;
    }
    if ((ActionType.DRILLING.isPresent(actions)) && (!(disable))) {
      return true;
    }
    if (ActionType.SELECTOR_CONTROL.isPresent(actions)) {
      return true;
    }
    if (ActionType.HYPERLINK.isPresent(actions)) {
      return !(ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions));
    }

    return false;
  }
  
  /**
   * The key has the form "type!unitID!formID!formType". A missing form gives an empty ID and type
   * -1. The result is null when no sort is applied or none matches.
   */
  public Boolean getSortOrder(WebTitleUnit headerTitle)
  {
    Boolean ascending = null;
    Map appliedSorts = getAppliedSorts();
    if(!appliedSorts.isEmpty())
    {
      StringBuilder key = new StringBuilder();
      key.append(getUnitDssType(headerTitle));
      key.append("!");
      key.append(getUnitID(headerTitle));
      key.append("!");
      key.append(getFormID(headerTitle));
      key.append("!");
      key.append(getFormType(headerTitle));
      
      ascending = (Boolean) appliedSorts.get(key.toString());
    }
    return ascending;
  }
  
  /**
   * A sort key is built only when the header is on the column axis, its position equals the column
   * count, and the metrics unit is on the columns at or before that position. The key has every
   * metric level as "type!id!" first, then every element ID followed by ";", walking from this
   * header up to its root.
   */
  public Boolean getSortOrder(WebHeader header)
  {
    Boolean sortOrder = null;
    boolean isValidForSortKey = false;
    
    int axisType = header.getTitle().getAxisType();
    int position = header.getTitle().getPosition();
    try
    {
      WebTemplate template = getWebTemplate();
      if(axisType == 2 && template != null && position == template.getColumns().size()) //Column
      {
        WebTemplateMetrics headerMetrics = template.getTemplateMetrics();
        if(headerMetrics != null)
        {
          int metricAxisType = headerMetrics.getTemplateUnit().getAxisIndex();
          int metricPosition = headerMetrics.getTemplateUnit().getPosition();
          
          if(metricAxisType == 2 && metricPosition <= position) 
          { //metrics are on the columns, at or before this header's position
            isValidForSortKey = true;
          }
        }
      }
      
      if(isValidForSortKey)
      {
        Map appliedSorts = getAppliedSorts();
        if(!appliedSorts.isEmpty())
        {
          StringBuilder keyElements = new StringBuilder();
          StringBuilder keyMetrics = new StringBuilder();
          do{
            if(isTemplateMetric(header))
            {
              keyMetrics.append(header.getTarget().getType());
              keyMetrics.append("!");
              keyMetrics.append(header.getTarget().getID());
              keyMetrics.append("!");              
            }
            else
            {
              String strElement = WebElementHelper.getElementID(header.getWebElement(), 2); 
              keyElements.append(strElement).append(";");
            }
            header = header.getParent();
          }while(header != null);
          
          StringBuilder combinedKey = keyMetrics.append(keyElements);
          
          sortOrder = (Boolean) appliedSorts.get(combinedKey.toString());
        }
      }
    }
    catch(MSTRCheckedException e)
    {
      sortOrder = null;
    }
    return sortOrder;
  }
  
  public Integer getMetricIndex(WebHeader header)
  {
    Integer metricIndex = null;
    if(isTemplateMetric(header))
    {
      // getMix is one-based, so a mix of 1 gives index 0. Non-metric headers give null.
      metricIndex = ((((WebMetricHeader)header).getMix()) - 1);
    }
    return metricIndex;
  }
  
  private static String getAttributeID(WebTitleUnit oi) throws WebObjectsException
  {
    WebAttribute attribute = getAttribute(oi);
    return attribute != null ? attribute.getID() : "";
  }
  
  /**
   * Climbs the parent chain to the first target of type 12, and returns null if none is found.
   */
  protected static WebAttribute getAttribute(WebTitleUnit title) throws WebObjectsException
  {
    if(title != null)
    {
      WebObjectInfo oi = title.getTarget();
      if(oi != null && oi.getType() == 12 /*Attribute*/)
      {
        return (WebAttribute)oi;
      }
      else
      {
        return getAttribute(title.getParent());
      }
    }
    return null;
  }

  private static WebAttributeForm getAttributeForm(WebHeader header)
  {
    WebAttributeForm form = null;
    if(header.getHeaderType() == 2)
    {
      form = ((WebAttributeHeader)header).getWebAttributeForm();
    }
    return form;
  }
  
  public String getFormID(WebTitleUnit title)
  {
      WebAttributeForm form = getForm(title);
      return form != null ? form.getID() : "";
  }

  public List<String> getTitleFormIDs(WebTitleUnit title){
      List<String> formIds = new ArrayList<String>();
      try{
          if(title != null){
              WebObjectInfo wObject = title.getTarget();
              if(wObject != null){
                  if(wObject.getType() == 21 /*AttributeForm*/){
                      //form ids in the title
                      formIds.add(wObject.getID());
                  }else if(wObject.getType() == 12 /*Attribute*/){
                      Enumeration childEnum = title.getChildEnum();
                      while (childEnum.hasMoreElements()) {
                          WebObjectInfo elementChildWObjectInfo = ((WebTitleUnit) childEnum.nextElement()).getTarget();
                          if(elementChildWObjectInfo != null && elementChildWObjectInfo.getType() == 21 /*AttributeForm*/){
                              //form ids in the title
                              formIds.add(elementChildWObjectInfo.getID());
                          }
                      }
                  }
              }
          }
      }catch(WebObjectsException e){
      }
      return formIds;
  }

  /**
   * Descends only through the first child at each level. A WebObjectsException yields null.
   */
  private static WebAttributeForm getForm(WebTitleUnit title)
  {
    WebAttributeForm form = null;
    try
    {
      WebObjectInfo oi = title.getTarget();
      if(oi != null)
      {
        if(oi.getType() == 21 /*AttributeForm*/)
        {
          form = (WebAttributeForm)oi;
        }
        else
        {
          Enumeration childEnum = title.getChildEnum();
          if(childEnum.hasMoreElements())
          {
            form = getForm ((WebTitleUnit)childEnum.nextElement());
          }
        }
      }
    }
    catch(WebObjectsException e)
    {
    }
    return form;
  }
  
  public int getFormType(WebTitleUnit title)
  {
      WebAttributeForm form = getForm(title);
      return form != null ? form.getType() : -1;
  }

  /**
   * A working-set copy of a form is preferred over the title's own form. On a WebObjectsException
   * the forms gathered so far are returned.
   */
  private List<WebAttributeForm> getTitleForms(WebTitleUnit title){
      List<WebAttributeForm> forms = new ArrayList<WebAttributeForm>();
      try{
          if(title != null){
              String unitID = getUnitID(title);
              WebObjectInfo wObject = title.getTarget();
              WebAttributeForm form = null;
              if(wObject != null){
                  if(wObject.getType() == 21 /*AttributeForm*/){
                      //prefer the working set version of the form
                	  WebAttributeForm temp = getWorkingSetForm(unitID, wObject.getID());
                      if (temp != null) {
                    	  forms.add(temp);
                      } else {
                    	  forms.add((WebAttributeForm) wObject);
                      }
                  }else if(wObject.getType() == 12 /*Attribute*/){
                      Enumeration childEnum = title.getChildEnum();
                      while (childEnum.hasMoreElements()) {
                          WebObjectInfo elementChildWObjectInfo = ((WebTitleUnit) childEnum.nextElement()).getTarget();
                          if(elementChildWObjectInfo != null && elementChildWObjectInfo.getType() == 21 /*AttributeForm*/){
                        	  WebAttributeForm temp = getWorkingSetForm(unitID, elementChildWObjectInfo.getID());
                              if (temp != null) {
                            	  forms.add(temp);
                              } else {
                            	  forms.add((WebAttributeForm) elementChildWObjectInfo);
                              }
                          }
                      }
                  }
              }
          }
      }catch(WebObjectsException e){
      }
      return forms;
  }
  
  /**
   * Returns null when any link of the chain is missing, the form is absent, or anything throws,
   * including a failed cast.
   */
  private WebAttributeForm getWorkingSetForm(String objectID, String formID) {
	  WebAttributeForm workingSetForm = null;
      if(objectID != null && formID != null){
      	try {
				if (getViewBean() != null && getViewBean().getViewInstance() != null) {
				      	WebWorkingSet workingSet = getViewBean().getViewInstance().getWorkingSet();
					if (workingSet != null) {
					      	WebObjectInfo webObjectInfo = workingSet.optObject(objectID);
					      	if (webObjectInfo != null) {
					      		WebAttribute att = (WebAttribute) webObjectInfo;
					      		WebAttributeForms forms = workingSet.getAllForms(att);
					      		for (int i =0; i < forms.size(); i++) {
					      			workingSetForm = forms.get(i);
					      			if (formID.equals(workingSetForm.getID())) {
					      				return workingSetForm;
					      			}
					      		}
					      	}
					}
				}
			} catch (Exception e) {
			}
	}
	  return null;
  }
  
  private WebTitleUnit getRoot(WebTitleUnit titleUnit)
  {
    if(titleUnit != null)
    {
      return titleUnit.getParent() != null ? getRoot(titleUnit.getParent()) : titleUnit;
    }
    return null;
  }
  
  int getUnitDssType(WebTitleUnit title)
  {
    WebObjectInfo unit = getTtlOi(title);
    return unit != null ? unit.getType() : -1;
  }
  
  /**
   * Uses the root's target, except that a root of type 14 yields the title's own target when it
   * has one.
   */
  private WebObjectInfo getTtlOi(WebTitleUnit title) 
  {
    WebObjectInfo unit = null;
    try 
    {
      WebTitleUnit rootTitle = getRoot(title);
      if(rootTitle == null || rootTitle.getTarget() == null)
        return unit;
      unit = rootTitle.getTarget();
      if (unit.getType() == 14 && title.getTarget() != null) {
        unit = title.getTarget();
      }
    } 
    catch (WebObjectsException e) 
    {
      return null;
    }
    return unit;
  }

  String getUnitID(WebTitleUnit title)
  {
      WebObjectInfo unit = getTtlOi(title);
      return unit != null ? unit.getID() : "";
  }

  /**
   * Returns null rather than an empty list when no class was ever registered.
   */
  private BlockList createCssList() {
    BlockList bl = null;
    if (this.cssMap != null) {
      bl = BlockFactory.getInstance().newBlockList();
      Iterator it = this.cssMap.keySet().iterator();
      while (it.hasNext()) {
        Block cssBlock = BlockFactory.getInstance().newBlock();
        cssBlock.getOrCreateProperty("n", "String").setValue(it.next());
        bl.add(cssBlock);
      }
    }
    return bl;
  }
  
  /**
   * Emits the keys in insertion order, so a name's position in the list matches its interned
   * index.
   */
  protected BlockList createCellFillColorList(LinkedHashMap<String, Integer> target){
    BlockList bl = null;
    if (null != target) {
      bl = BlockFactory.getInstance().newBlockList();
      Iterator it = target.keySet().iterator();
      while (it.hasNext()) {
        Block cssBlock = BlockFactory.getInstance().newBlock();
        cssBlock.getOrCreateProperty("n", "String").setValue(it.next());
        bl.add(cssBlock);
      }
    }
    return bl;
  }
  
  protected BlockList createCellFillColorList() {
    return createCellFillColorList(this.cellFillColorMap);
  }
  
  protected BlockList createThresholdList() {
    return createCellFillColorList(this.thMap);
  }

  private Map<String, String> dynUnitsMap = null;

  /**
   * The map is created once and kept, so entries from earlier calls remain. A metrics unit on
   * either axis is expanded into each template metric.
   */
  private Map<String, String> getDynamicUnitsForLinks() throws WebBeanException, WebObjectsException {
    if (this.dynUnitsMap == null) {
      this.dynUnitsMap = new HashMap();
    }
    WebTemplate webTemplate = getWebTemplate();
    if (webTemplate != null)
    {
	  WebTemplateUnit webTemplateUnit; 
	  for (int axis = 1; axis <= 2; ++axis) {
		WebAxis axisRef = webTemplate.getAxis(axis);
	   	int axisSize = axisRef.size();
	  	for (int unit = 0; unit < axisSize; ++unit) {
	  	  webTemplateUnit = axisRef.get(unit);// column or row
	   	  if (webTemplateUnit.getUnitType() == 3) { // the metrics unit: add each template metric
	  		int metricSize = webTemplate.getTemplateMetrics().size();
	  		for (int metric = 0; metric < metricSize; ++metric) {
	  		  WebTemplateMetric templateMetric = webTemplate.getTemplateMetrics().get(metric);
	  		  addDynamicUnits(this.dynUnitsMap, templateMetric);
	  		}
	  	  }
	   	  else
	   	  {
	   	    addDynamicUnits(this.dynUnitsMap, webTemplateUnit);
	   	  }
	   	}
	  }
    }
    return this.dynUnitsMap;
  }

  protected FormalParameter includeCSSStringForDocument;
  
}
