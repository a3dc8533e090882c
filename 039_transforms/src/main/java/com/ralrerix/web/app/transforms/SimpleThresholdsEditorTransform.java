/*
 * Renders the simple threshold editor and hands its data to client-side scripts. Both modes rely
 * on the inherited `_teBean` and `_isConditionalFormatting` fields: conditional-formatting mode
 * edits the one `RWUnitDef` container, and the other mode edits every template metric in the
 * bean's metric list. `initializeTransform` registers the editor scripts and `initEditor` sets up
 * the editor chrome. `renderEditorContents` first sets bone properties: threshold definitions from
 * `getThresholdDefs`, the working-set metric list, and the auto-apply, label and range-boundary
 * flags. It then emits the metric info box and slider markup, unless a custom layout renders
 * instead. The private builders produce selectors and JSON; the `basedOn` values they write use
 * the same ID formats the selectors emit.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds on the base thresholds editor transform, reusing its editor setup, formatting helpers and
 * bean fields.
 */
public class SimpleThresholdsEditorTransform extends ThresholdsEditorTransform {

  /**
   * Passed as the source class name in every log call of this transform.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SimpleThresholdsEditorTransform";

  /**
   * Runs the superclass initialization first, then adds four script dependencies the client-side
   * editor needs.
   */
  public void initializeTransform(Transformable bean) {
    super.initializeTransform(bean);

    this.getClientSideHelper().addScriptDependency("mstrThresholdEditor");
    this.getClientSideHelper().addScriptDependency("mstrThresholdSliderImpl");
    this.getClientSideHelper().addScriptDependency("mstrFormatImpl");
    this.getClientSideHelper().addScriptDependency("mstrSimpleThresholdEditorImpl");
  }

  /**
   * Always reports `ThresholdEditorBean` as the bean type this transform accepts, logging the
   * value at FINE level.
   */
  public Class getSupportedBeanType() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", ThresholdEditorBean.class);
    }

    return ThresholdEditorBean.class;
  }

  /**
   * After the base editor setup, adjusts the action buttons bar, title, help tooltip and help
   * topic according to the bean's mode and target.
   */
  protected void initEditor(Editor editor) {
    super.initEditor(editor);
    
    Tag buttonsBar = editor.getActionButtonsBar();
    // Derived from the transform ID so each editor instance gets a unique bar ID, e.g. ID `te1`
    // gives `te1_actionButtonsBar`.
    buttonsBar.setId(this.getID() + "_actionButtonsBar");
    // With auto-apply on, the bar is still rendered but hidden by an inline style.
    if(this._teBean.getAutoApply()){
      buttonsBar.setStyle("display: none;");
    }

    // For report targets the editing controls go in the title; for `RWBean` targets
    // `renderEditorContents` puts them in the body instead, so they appear only once.
    if (_teBean.getTargetBean() instanceof ReportBean) {
      editor.setTitleElements(this.getEditingControlsHtml());
    }

    if (_isConditionalFormatting) {
      titleLabelID.setValue("mstrWeb.5989");
      String title = this.getDescriptor(5989);
      editor.setTitle(title);
      editor.setHelpToolTip(title);

      // A help topic is set only when the configured value is non-empty; otherwise the editor
      // keeps whatever topic it already had.
      final String cfHelpTopic = getStringValue(conditionalFormattingHelpTopic);
      if (StringUtils.isNotEmpty(cfHelpTopic)) {
        editor.setHelpTopic(cfHelpTopic);
      }
    } else {
      editor.setHelpToolTip(this.getDescriptor(5549));
    }
  }

  /**
   * Calls the superclass first, then sets the client properties and renders the main div.
   */
  public void renderEditorContents(MarkupOutput stream) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderEditorContents", stream);

    super.renderEditorContents(stream);

    // Properties are set before any markup is rendered. The metric list is sent only outside
    // conditional-formatting mode, matching the based-on options built by `getVBBasedOnOptions`.
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("containers", this.getThresholdDefs());
    if(!this._isConditionalFormatting){
      this.getClientSideHelper().getBonePropertiesGenerator().setProperty("metricList", this.getWSMetricListInfo());
    }
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("autoApply", this._teBean.getAutoApply());
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("showLabels", this._teBean.getShowLabels());
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("currentRangeBoundaries", this._teBean.getCurrentRangeBoundaries());

    Tag mainTag = this.getTagsFactory().newDivTag();
    mainTag.setCssClass("simpleThresholdEditor");
    // Only `RWBean` targets get the remove and auto-apply controls here, followed by two line
    // breaks.
    if (this._teBean.getTargetBean() instanceof RWBean) {
      mainTag.getContent().append(this.getEditingControlsHtml());
      mainTag.getContent().append("<br /><br />");
    }
    // When `renderLayout` returns false, the default markup is rendered instead: metric info
    // first, then the slider.
    if(!this.renderLayout(mainTag.getContent())) {
      this.renderMetricInfo(mainTag.getContent());
      this.renderSlider(mainTag.getContent());
    }

    mainTag.render(stream);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderEditorContents");
    }
  }

  /**
   * Emits two sibling divs: an empty slider container, and a message block with a button that
   * clears complex thresholds.
   */
  public void renderSlider(MarkupOutput stream) {
    final String methodName = "renderSlider";
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, methodName, new Object[] { stream });

    Tag sliderTag = this.getTagsFactory().newDivTag();
    // Each ID is prefixed with the transform ID, so the client can find these elements per
    // instance.
    sliderTag.setId(this.getID() + "_ChildSlider");
    sliderTag.setAttribute("sty", "slider");
    sliderTag.setIsClosedRequired(true);
    sliderTag.setStyle("position: relative; padding: 25px;");
    sliderTag.render(stream);

    Tag complexMsgTag = this.getTagsFactory().newDivTag();
    complexMsgTag.setId(this.getID() + "_complexMsg");
    complexMsgTag.setIsClosedRequired(true);
    complexMsgTag.setCssClass("complexMsg");
    complexMsgTag.addTextChild(this.getDescriptor(6045));
    complexMsgTag.addChild("br"); complexMsgTag.addChild("br");
    Tag clearComplexTag = this.getTagsFactory().newInputButtonTag();
    clearComplexTag.setId(this.getID() + "_clearComplexBtn");
    clearComplexTag.setAttribute("value", this.getDescriptor(2827));
    // The click handler looks up the client object registered under this transform's ID and calls
    // its `clearComplexThresholds` method.
    clearComplexTag.setAttribute("onclick", "ralrerix.bone('" + this.getID() +"').clearComplexThresholds();");
    complexMsgTag.addChild(clearComplexTag);
    complexMsgTag.render(stream);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName, null);
  }

  /**
   * Builds the metric info box: an optional metric selector, an optional properties toggle, and a
   * properties box holding the type and based-on selectors. In conditional-formatting mode the
   * selector and toggle are left out, and the type part is hidden.
   */
  public void renderMetricInfo(MarkupOutput stream) {
    final String methodName = "renderMetricInfo";
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, methodName, new Object[] { stream });

    Tag infoTag = this.getTagsFactory().newDivTag();
    infoTag.setCssClass("metricInfo");

    // Tag for the metric selection tab
    Tag metricTag = null;
    
      // Tag to list the metric selection drop down options
    if(!this._isConditionalFormatting){
   
      // Only outside conditional-formatting mode does the box include the metric selector;
      // `metricTag` stays null otherwise.
      metricTag = infoTag.addChild("span");
      metricTag.setCssClass("subBox");
      metricTag.addTextChild(this.getDescriptor(4401));
      metricTag.addChild(this.getMetricSelector());
    }
    //Tag to list Properties
    Tag propertiesTag = infoTag.addChild("span");
    propertiesTag.setCssClass("subBox");
    Tag showPropertiesTag = null;
    // The label and toggle span exist only outside conditional-formatting mode; the toggle text
    // joins two descriptors with a space.
    if (!_isConditionalFormatting) { 
      Tag showPropTag = propertiesTag.addChild("span");
      showPropTag.setCssClass("props");
      showPropTag.addTextChild(this.getDescriptor(434) + " ");
      
      showPropertiesTag = propertiesTag.addChild("span");
      showPropertiesTag.setId(this.getID() + "_propsButton");
      showPropertiesTag.setCssClass("simple");
      showPropertiesTag.addTextChild(this.getDescriptor(2961) + " " + this.getDescriptor(4406));
    }
    // Properties box
    Tag propertiesBox = infoTag.addChild("span");
    propertiesBox.setId(this.getID() + "_propsEditor");
    // Outside conditional-formatting mode the box starts hidden until toggled. In
    // conditional-formatting mode it is always visible and gets an extra CSS class.
    if (!_isConditionalFormatting) {
      propertiesBox.setCssClass("editType");
      propertiesBox.setStyle("display: none;");
    }
    else {
      propertiesBox.setCssClass("editType condFormat");
    }

    // "Type:" box
    Tag typeTag = propertiesBox.addChild("span");
    // In conditional-formatting mode the type selector is still emitted, only hidden.
    if (_isConditionalFormatting) {
      typeTag.setStyle("display: none;");
    }
    typeTag.addTextChild(this.getDescriptor(2961) + " ");
    // Five options are added, and each one's id and value equal the same integer: 1, 2, 4, 5 or 7.
    // The value 7 is also the type that `getConditionalFormattingDefs` substitutes for -2.
    SelectTag select = this.getTagsFactory().newSelectTag();
    select.setId(this.getID() + "_typeSelector");
    Tag option = select.addChild("option");
    option.addTextChild(this.getDescriptor(4406));
    option.setAttribute("id", String.valueOf(1));
    option.setAttribute("value", String.valueOf(1));

    option = select.addChild("option");
    option.addTextChild(this.getDescriptor(4407));
    option.setAttribute("id", String.valueOf(2));
    option.setAttribute("value", String.valueOf(2));

    option = select.addChild("option");
    option.addTextChild(this.getDescriptor(4405));
    option.setAttribute("id", String.valueOf(4));
    option.setAttribute("value", String.valueOf(4));

    option = select.addChild("option");
    option.addTextChild(this.getDescriptor(529));
    option.setAttribute("id", String.valueOf(5));
    option.setAttribute("value", String.valueOf(5));

    option = select.addChild("option");
    option.addTextChild(this.getDescriptor(527));
    option.setAttribute("id", String.valueOf(7));
    option.setAttribute("value", String.valueOf(7));
    typeTag.addChild(select);


    // "based on" box
    Tag basedOnTag = propertiesBox.addChild("span");
    basedOnTag.setStyle("margin-left: 8px");
    basedOnTag.addTextChild( this.getDescriptor(4402) + " ");
    basedOnTag.addChild(this.getBasedOnSelector());

    // The apply and cancel icons exist only outside conditional-formatting mode. In that mode, the
    // based-on selector's onchange handler applies changes instead.
    if (!this._isConditionalFormatting) {
      String resourcesPath = this.getResourcesFolder("Image");

      // "Apply" button
      String imgSrc = resourcesPath + "1ptrans.gif";
      Tag base = basedOnTag.addChild("img");
      base.setId("apply");
      base.setCssClass("mstrIcon-ls mstrIconApply");
      base.setAttribute("src", imgSrc);
      base.setAttribute("onclick", "ralrerix.bone('" + this.getID() +"').changeMetricProps();");
      // "Cancel" button
      base = basedOnTag.addChild("img");
      base.setId("cancel");
      base.setCssClass("mstrIcon-ls mstrIconCancel");
      base.setAttribute("src", imgSrc);
      base.setAttribute("onclick", "ralrerix.bone('" + this.getID() +"').toggleProps(false);");
    }

    infoTag.render(stream);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName, null);
  }

  /**
   * Builds the based-on selector. In conditional-formatting mode it gets an onchange handler and
   * metric~dataset options; otherwise it gets options from the working set.
   */
  private SelectTag getBasedOnSelector() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getBasedOnSelector", null);
    }

    SelectTag selector = this.getTagsFactory().newSelectTag();
    selector.setId(this.getID() + "_basedOnSelector");
    if(_isConditionalFormatting){
      selector.setAttribute("onchange", "ralrerix.bone('" + this.getID() +"').changeMetricProps();");
      getCFBasedOnOptions(selector);
    } else {
      getVBBasedOnOptions(selector);
    }

    return selector;
  }

  /**
   * Scans the bean's metric list for the `WebTemplateMetric` whose key, as a string, equals the
   * bean's current container key. Elements of other types are skipped. It returns the first match,
   * or null when none matches.
   */
  private WebTemplateMetric getCurrentContainer(){
    WebTemplateMetric currentContainer = null;

    Enumeration metricsList = this._teBean.getMetricsList();
    while (metricsList.hasMoreElements()) {
      Object metric = metricsList.nextElement();
      if (metric instanceof WebTemplateMetric) {
        WebTemplateMetric currentColumn = (WebTemplateMetric) metric;
        String currentMetricKey = String.valueOf(currentColumn.getKey());
        if(currentMetricKey.equals(this._teBean.getCurrentContainerKey())){
          currentContainer = currentColumn;
          break;
        }
      }
    }

    return currentContainer;
  }

  /**
   * Retrieve the metrics in the Working Set and the user metrics of the dataset
   *
   * @return A List of WebObjectInfo objects containing metric information
   */
  private List<WebObjectInfo> getWSMetricList() {
    // Collects working-set metrics first, then the dataset's user metrics, without removing
    // duplicates. If the working set fails to load, the error is logged at SEVERE level and only
    // user metrics are returned.
    List<WebObjectInfo> objects = new LinkedList<WebObjectInfo>();

    WebFolder wsObjects = null;
    try {
      wsObjects = this._teBean.getWorkingSet().getWorkingSetObjects();
    } catch (WebObjectsException woe) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWSMetricList", woe.getLocalizedMessage());
    }

    if (wsObjects != null) {
      // 4 is the metric object type
      WebFolder nodes = wsObjects.findTypedObjects(new int[] {4});

      // The typed lookup's results are copied one by one into the returned list.
      int nodeCount = nodes.size();
      for (int i = 0; i < nodeCount; i++) {
        objects.add(nodes.get(i));
      }
    }

    //add metric in dataset
    if (this._teBean.getDataSet() != null) {
      // Each user metric is unwrapped to its underlying metric, so both sources yield the same
      // element type.
      RWUserMetrics metrics = this._teBean.getDataSet().getUserMetrics();

      int metricCount = metrics.size();
      for (int j = 0; j < metricCount; j++) {
        objects.add(((RWUserMetric) metrics.get(j)).getMetric());
      }
    }

    return objects;
  }

  /**
   * Gets an object JS property that contains metric info
   * suitable to send as a property to the Bone instance of the
   * simple threshold editor
   *
   * Currently, this property is only used for visual binding
   */
  private JsonGenerator[] getWSMetricListInfo(){
    // Returns null, not an empty array, when no metrics exist. Otherwise it returns one JSON
    // object per metric with its ID and display name, in the order of `getWSMetricList`.
    JsonGenerator[] metricsArr = null;
    List<WebObjectInfo> metrics = this.getWSMetricList();

    int metricCnt = 0;
    if(metrics != null){
      metricCnt = metrics.size();
    }

    if(metricCnt > 0){
      metricsArr = new JsonGenerator[metricCnt];
      for(int i = 0; i < metricCnt; i++){
        JsonGenerator metricInfo = new JsonGenerator();
        WebObjectInfo wObj = metrics.get(i);

        metricInfo.setProperty("id", wObj.getID());
        metricInfo.setProperty("name", wObj.getDisplayName());

        metricsArr[i] = metricInfo;
      }
    }

    return metricsArr;
  }

  /**
   * Fills the based-on selector with the current metric and the other Working Set metrics
   *
   * @param parameterselector parameter object
   */

  private void getVBBasedOnOptions(SelectTag parameterselector){
    // Logs entry at FINE level with the selector passed in.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getVBBasedOnOptions", new Object[] { parameterselector });
    }
    
    // The first option is always added. If no current container is found, it stays without text or
    // value and no other options follow.
    Tag option = (Tag) parameterselector.addChild("option");
    WebTemplateMetric currentContainer = getCurrentContainer();
    List<WebObjectInfo> metrics = getWSMetricList();
    if(null != currentContainer && null != metrics){
      // The current container's metric ID becomes the value of the first option, whose label is a
      // fixed descriptor rather than the metric name.
      String currentContainerKey = currentContainer.getMetric().getID();

      option.addTextChild(this.getDescriptor(4403));
      option.setAttribute("name", currentContainerKey);
      option.setAttribute("value", currentContainerKey);

      int metricCount = metrics.size();
      for (int i = 0; i < metricCount; i++) {
        String value = metrics.get(i).getID();
        // The current metric is skipped in a case-insensitive comparison, so it appears only once,
        // as the first option. For example, IDs A (current), B and C give the options A, B, C,
        // with A carrying the descriptor label.
        if (!currentContainerKey.equalsIgnoreCase(value)) {
          option = (Tag) parameterselector.addChild("option");
          option.setAttribute("name", value);
          option.setAttribute("value", value);
          option.addTextChild(metrics.get(i).getDisplayName(), true);
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getVBBasedOnOptions", null);
    }


  }

  /**
   * Fills the based-on selector with the metrics and their datasets
   *
   * @param parameterselector parameter object
   */
  private void getCFBasedOnOptions(SelectTag parameterselector) {
    // Logs entry at FINE level with the selector passed in.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getCFBasedOnOptions", new Object[] { parameterselector });
    }

    List<WebObjectInfo> metricsList = new ArrayList<WebObjectInfo>();
    // The bean fills `metricsList` with one dataset per enumerated element, in the same order.
    // `index` relies on that pairing.
    Enumeration containerInfoEnumeration = this._teBean.getMetricsListWithDataSetInfo(metricsList);
    int index = 0;
    while (containerInfoEnumeration.hasMoreElements()) {
      Object container = containerInfoEnumeration.nextElement();

      // The index advances for every element, including non-`WebMetric` ones, so the two sequences
      // stay aligned.
      WebObjectInfo dataSet = metricsList.get(index++);

      if (container instanceof WebMetric) {
        WebMetric metric = (WebMetric) container;

        Tag option = (Tag) parameterselector.addChild("option");
        // The value joins the metric and dataset IDs with `~`, e.g. `M1~D7`. This is the format
        // `getConditionalFormattingDefs` writes to `basedOn`.
        option.setAttribute("name", metric.getID() + "~" + dataSet.getID());
        option.setAttribute("value", metric.getID() + "~" + dataSet.getID());
        option.addTextChild(metric.getName()+" ("+dataSet.getName()+")", true);
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getCFBasedOnOptions", null);
    }
  }

  /**
   * Lists every template metric in the bean's metric list, using the metric's key as value and its
   * alias as text. On change, the client object's `changeMetric` method is called with the select
   * element.
   */
  private SelectTag getMetricSelector(){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getMetricSelector", null);
    }

    SelectTag selectTag = this.getTagsFactory().newSelectTag();
    selectTag.setId(this.getID() + "_metricSelector");
    selectTag.setAttribute("onchange","ralrerix.bone('" + this.getID() +"').changeMetric(this);");

    Enumeration metricsList = this._teBean.getMetricsList();
    while (metricsList.hasMoreElements()) {
      Object metric = metricsList.nextElement();
      if (metric instanceof WebTemplateMetric) {
        WebTemplateMetric currentColumn = (WebTemplateMetric) metric;
        String currentMetricKey = String.valueOf(currentColumn.getKey());
        Tag option = (Tag) selectTag.addChild("option");
        option.addTextChild(currentColumn.getAlias(), true);
        option.setAttribute("value", currentMetricKey);
        option.setAttribute("name", currentMetricKey);
        // Only the option whose key matches the bean's current container key is marked selected,
        // so at most one option is preselected when keys are unique.
        if(currentMetricKey.equals(this._teBean.getCurrentContainerKey())){
          option.setAttribute("selected", "1");
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getMetricSelector", selectTag);
    }
    return selectTag;
  }

  /**
   * builds and returns a JSON object from the thresholds options
   * and representing the thresholds for the container
   * e.g:
   *  {
   *    "window.m0": { //threshold def for the metric with key = window.m0
   *        "basedOn" :         // the target metric of the threshold
   *        "defaultFormatting" // the default formating of the metric
   *        "isOnStarting"      // is the given metric not using custom thresholds ??
   *        "name"              // metric name
   *        "thresholdType"     // type of the metric thresholds
   *        "thresholds"        // custom thresholds defined for this metric if any
   *    },
   *    "window.m1": { //threshold def for the metric with key = window.m1
   *         ...
   *    }
   *    ...
   *  }
   *
   * @return a JSON object representing the threshold container
   */
  private JsonGenerator getViewBeanThresholdDefs(){
    // Builds a JSON object keyed by each template metric's key, with its name, ID, type, default
    // formatting, `basedOn`, `isOnStarting` and a thresholds array.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getViewBeanThresholdDefs", null);
    }

    JsonGenerator containers = new JsonGenerator();

    Enumeration metricsList = this._teBean.getMetricsList();
    while (metricsList.hasMoreElements()) {
      Object metric = metricsList.nextElement();
      if (metric instanceof WebTemplateMetric) {
        WebTemplateMetric currentColumn = (WebTemplateMetric) metric;
        JsonGenerator colInfo = new JsonGenerator();

        // The threshold type is looked up by the container key as a string; -1 leads to an empty
        // thresholds array.
        int thresholdType = this._teBean.getThresholdsType(String.valueOf(currentColumn.getKey()));
        
        colInfo.setProperty("name", currentColumn.getAlias());
        colInfo.setProperty("id", currentColumn.getMetric().getID());
        colInfo.setProperty("thresholdType", thresholdType);
        colInfo.setProperty("defaultFormatting", this.getFormatting(currentColumn.getFormatContainer().getGridFormat()));
        // `basedOn` defaults to the metric's own ID. Each threshold with a target and a non-empty
        // expression overwrites it, so the last such threshold wins.
        colInfo.setProperty("basedOn", currentColumn.getMetric().getID());
		// `isOnStarting` stays true only when thresholds exist but every one has an empty
		// expression. Type -1 or any non-empty threshold sets it to false.
		colInfo.setProperty("isOnStarting", true);
        StringBuilder thresholdsObj = new StringBuilder();

        if(thresholdType == -1){ // no thresholds are defined
          colInfo.setProperty("isOnStarting", false);
          thresholdsObj.append("[]");
        } else { //here we have thresholds
          WebThresholds wThresholds = this._teBean.getThresholdsByKey(String.valueOf(currentColumn.getKey()));
          thresholdsObj.append("[");
          String separator = "";

          // Thresholds with no sub-expressions are skipped entirely and add nothing to the array.
          for (int i = 0; i < wThresholds.size(); i++) {
	  
            WebThreshold wThreshold = wThresholds.get(i);
            if(wThreshold.getExpression().getSubExpressionCount() != 0){
              if(wThreshold.getTarget() != null){
                colInfo.setProperty("basedOn", wThreshold.getTarget().getID());
              }
              colInfo.setProperty("isOnStarting", false); //if we are here, the state is custom formatting
              JsonGenerator thresholdObj = new JsonGenerator();
              thresholdObj.setProperty("id", wThreshold.getId());
              thresholdObj.setProperty("name", wThreshold.getName());
              thresholdObj.setProperty("floor", wThreshold.getFloor());
              thresholdObj.setProperty("ceil", wThreshold.getCeiling());
              thresholdObj.setProperty("formatting", this.getFormatting(wThreshold));
              // The `scp` scope property is written only in this mode; the conditional-formatting
              // builder leaves it out.
              thresholdObj.setProperty("scp", wThreshold.getScope());

              // The array is assembled by hand. An empty separator before the first item and `, `
              // after it turn two thresholds into `[{...}, {...}]`.
              thresholdsObj.append(separator);
              thresholdObj.serializeInto(thresholdsObj);
              separator = ", ";
            }
          }
          thresholdsObj.append("]");
        }

        // The thresholds text is already serialized, so it goes through `setJSObjectProperty`,
        // unlike the other properties.
        colInfo.setJSObjectProperty("thresholds", thresholdsObj.toString());
        containers.setProperty(String.valueOf(currentColumn.getKey()), colInfo);
      }
    }


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getViewBeanThresholdDefs", containers);
    }

    return containers;
  }

  /**
   * builds and returns a JSON object from the thresholds options
   * and representing the thresholds for the container
   * e.g:
   *    {
   *      "thresholds": [
   *        {                 // a threshold info
   *          id,             // threshold id
   *          name,           // threshold name
   *          floor,          // threshold's floor value
   *          ceil,           // thresholds ceil value
   *          formatting      // threshold formatting
   *        },
   *        {
   *          ...
   *        },
   *        ...
   *      ],
   *      "basedOn": ""       // the target container key
   *      "defaultFormatting" // the overall formating of the container
   *      "isOnStarting"      // is the container is using custom thresholds ??
   *      "name"              // container name
   *      "thresholdType"     // type of the container thresholds
   *      "id"                // container key
   *    }
   *
   * @return a JSON object representing the threshold container
   */
  private JsonGenerator getConditionalFormattingDefs() {
    // Builds a JSON object with a single entry, keyed by the bean's container key, in the same
    // shape as the per-metric entries of `getViewBeanThresholdDefs` but without `scp`.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getConditionalFormattingDefs", null);
    }

    JsonGenerator containerObj = new JsonGenerator();
    JsonGenerator rwMetricJObj = new JsonGenerator();
    // The bean's container must be an `RWUnitDef` here, or the cast throws `ClassCastException`.
    RWUnitDef rwMetric = (RWUnitDef) this._teBean.getContainer();

    rwMetricJObj.setProperty("name", rwMetric.getName());
    rwMetricJObj.setProperty("id", rwMetric.getKey());

    int thresholdType = this._teBean.getThresholdsType(rwMetric.getKey());
    // A type of -2 is sent to the client as 7; every other value passes through unchanged.
    if (thresholdType == -2) {
      thresholdType = 7;
    } 
    rwMetricJObj.setProperty("thresholdType", thresholdType);

    rwMetricJObj.setProperty("defaultFormatting", this.getFormatting(rwMetric.getFormat()));
    // Unlike the other mode, `basedOn` starts empty rather than as the container's own ID.
    rwMetricJObj.setProperty("basedOn", "");

    rwMetricJObj.setProperty("isOnStarting", true);

    StringBuilder thresholdsObj = new StringBuilder();
    if(thresholdType == -1){ // no thresholds are defined
      rwMetricJObj.setProperty("isOnStarting", false); 
      thresholdsObj.append("[]");
    } else { //here we have thresholds

      thresholdsObj.append("[");
      String separator = "";

      WebThresholds thresholds = this._teBean.getThresholdsByKey(rwMetric.getKey());
      int thresholdsCount = thresholds.size();
      for (int i = 0; i < thresholdsCount; i++) {
        WebThreshold threshold = thresholds.get(i);
        if(threshold.getExpression().getSubExpressionCount() != 0){
          
          // With a dataset, `basedOn` takes the `metricID~datasetID` form that
          // `getCFBasedOnOptions` uses for option values; without one, it is just the target ID.
          if(threshold.getTarget() != null){
            if(null != threshold.getDataSetObj()){
              rwMetricJObj.setProperty("basedOn", threshold.getTarget().getID() + "~" + threshold.getDataSetObj().getID() );
            }
            else{
              rwMetricJObj.setProperty("basedOn", threshold.getTarget().getID());
            }
          }

          rwMetricJObj.setProperty("isOnStarting", false);

          JsonGenerator thresholdObj = new JsonGenerator();
          thresholdObj.setProperty("id", threshold.getId());
          thresholdObj.setProperty("name", threshold.getName());
          thresholdObj.setProperty("floor", threshold.getFloor());
          thresholdObj.setProperty("ceil", threshold.getCeiling());
          thresholdObj.setProperty("formatting", this.getFormatting(threshold));
          thresholdsObj.append(separator);
          thresholdObj.serializeInto(thresholdsObj);
          separator = ", ";
        }
      }
      thresholdsObj.append("]");
    }

    rwMetricJObj.setJSObjectProperty("thresholds", thresholdsObj.toString());
    containerObj.setProperty(rwMetric.getKey(), rwMetricJObj);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getConditionalFormattingDefs", containerObj);
    }

    return containerObj;
  }

  /**
   * Gets the threshold container definition object
   *
   * @return a JsonGenerator object representing the
   * threshold container to be passed to the client
   * side objects
   */
  private JsonGenerator getThresholdDefs() {
    // Chooses the definition builder by mode; the result is sent to the client as the `containers`
    // property.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getThresholdDefs", null);
    }

    JsonGenerator obj = null;

    if (this._isConditionalFormatting) {
      obj = this.getConditionalFormattingDefs();
    } else {
      obj = this.getViewBeanThresholdDefs();
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getThresholdDefs", obj);
    }

    return obj;
  }

  /**
   * Delegates to the inherited `getFormatting` overload with `true` as the second argument, for
   * both threshold builders.
   */
  private JsonGenerator getFormatting(WebThreshold threshold){
    return this.getFormatting(threshold, true);
  }

  /**
   * Renders the remove and auto-apply spans into a new `MarkupOutput` on each call. It is used by
   * `initEditor` for report targets and by `renderEditorContents` for `RWBean` targets.
   */
  private MarkupOutput getEditingControlsHtml() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getEditingControlsHtml", null);
    }

    MarkupOutput html = WebBeanFactory.getInstance().newMarkupOutput();

    Tag removeThreshTag = this.getTagsFactory().newSpanTag();
    removeThreshTag.setCssClass("removeThresh");
    removeThreshTag.setId(this.getID() + "_remove");
    removeThreshTag.addTextChild(this.getDescriptor(4400));
    removeThreshTag.render(html);
   
    Tag autoTag = this.getTagsFactory().newSpanTag();
    // The icon class depends on the bean's auto-apply flag at render time.
    autoTag.setCssClass(this._teBean.getAutoApply() ? "mstrIcon-ls mstrIconAutoApplyOn" : "mstrIcon-ls mstrIconAutoApplyOff");
    autoTag.setId(this.getID() + "_auto");
    autoTag.addTextChild(this.getDescriptor(1996));
    autoTag.render(html);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getEditingControlsHtml", html);
    }
    return html;
  }

  /**
   * Returns a fixed human-readable description of this transform.
   */
  public String getDescription() {
    return "This transform used by the simple thresholds editor bean to display an editor that allows the user to build and edit simple report thresholds.";
  }
}
