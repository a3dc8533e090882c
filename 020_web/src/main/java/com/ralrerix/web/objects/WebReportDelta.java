/*
 * Accumulates report manipulation XML in a buffer that a parent XML builder later absorbs. Most
 * append methods write a complete report_manipulation element straight into deltaXML, each with
 * its method code and fields, while startDelta and endDelta open and close one through the
 * inherited builder calls. A deltaIsEmpty flag records whether anything counts as content, and
 * buildDelta copies the text into the parent only when that flag is cleared. reset rebinds the
 * buffer and sets the flag again, and loadFromXML replaces the buffer with given text.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

class WebReportDelta extends WebXMLBuilder implements ColumnWidthDelta {
  /**
   * Bound by reset to the buffer returned by getBuffer(); loadFromXML later replaces it with a
   * separate StringBuffer holding the loaded text.
   */
  StringBuffer deltaXML;
  /**
   * True until some call adds content that counts; buildDelta skips the parent while it is true,
   * even if deltaXML already holds text.
   */
  private boolean deltaIsEmpty;

  /**
   * The factory argument is not used; construction only runs reset so the buffer and flag start
   * out initialised.
   */
  WebReportDelta(WebObjectsFactory factory) {
    reset();
  }

  @Override
  public void reset() {
    super.reset();
    deltaXML = getBuffer();
    deltaIsEmpty = true;
  }

  /**
   * Opens the element and writes the method code through the inherited builder but leaves the
   * delta marked empty, so a start without a matching endDelta is dropped by buildDelta; returns
   * this so calls can chain.
   */
  WebReportDelta startDelta(int deltaType) {
    addChild("report_manipulation");
    addValueTag("report_manipulation_method", deltaType);
    return this;
  }

  /**
   * Closing the element is what marks the delta as non-empty and lets buildDelta pass it on.
   */
  WebReportDelta endDelta() {
    closeElements("report_manipulation", true);
    deltaIsEmpty = false;
    return this;
  }

  /**
   * Code 46 with attribute, form and position; the flag is cleared before writing, as in the other
   * direct appends, and index 2 goes out as the text "2".
   */
  void appendAddViewForm(String att_id, String form_id, int index) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(46));
    WebUtils.addTextOptionToBuffer(deltaXML, "attribute_id", att_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "form_id", form_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "index", String.valueOf(index));
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Same element shape as appendAddViewForm but with code 47 and no index.
   */
  void appendAddBaseForm(String att_id, String form_id) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(47));
    WebUtils.addTextOptionToBuffer(deltaXML, "attribute_id", att_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "form_id", form_id);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Same fields as appendAddBaseForm under code 48.
   */
  void appendRemoveViewForm(String att_id, String form_id) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(48));
    WebUtils.addTextOptionToBuffer(deltaXML, "attribute_id", att_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "form_id", form_id);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Same fields as appendAddBaseForm under code 49.
   */
  void appendRemoveBaseForm(String att_id, String form_id) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(49));
    WebUtils.addTextOptionToBuffer(deltaXML, "attribute_id", att_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "form_id", form_id);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Carries only the attribute ID alongside code 50.
   */
  void appendResetForms(String att_id) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(50));
    WebUtils.addTextOptionToBuffer(deltaXML, "attribute_id", att_id);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Code 55 plus an empty defined_table_name element written as literal text rather than through
   * addTextOptionToBuffer.
   */
  void appendUnsetDatamart() {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(55));
    deltaXML.append("<defined_table_name />");
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Code 41 with the scenario and both widths written as decimal text.
   */
  public void appendSetWidthColumnScenario(int width_scenario, int header_width, int grid_width){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(41));
    WebUtils.addTextOptionToBuffer(deltaXML, "width_scenario", String.valueOf(width_scenario));
    WebUtils.addTextOptionToBuffer(deltaXML, "header_width", String.valueOf(header_width));
    WebUtils.addTextOptionToBuffer(deltaXML, "grid_width", String.valueOf(grid_width));
    deltaXML.append("</report_manipulation>");
  }
  /**
   * Like appendSetWidthColumnScenario but with code 42 and no header_width.
   */
  public void appendSetWidthRowScenario(int width_scenario, int grid_width){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(42));
    WebUtils.addTextOptionToBuffer(deltaXML, "width_scenario", String.valueOf(width_scenario));
    WebUtils.addTextOptionToBuffer(deltaXML, "grid_width", String.valueOf(grid_width));
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Code 43 with the unit being addressed and its header depth; the long values are turned into
   * text with String.valueOf.
   */
  public void appendSetWidthHeader(String unit_id, int unit_type, long header_depth, long width){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(43));
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", unit_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", String.valueOf(unit_type));
    WebUtils.addTextOptionToBuffer(deltaXML, "header_depth", String.valueOf(header_depth));
    WebUtils.addTextOptionToBuffer(deltaXML, "width", String.valueOf(width));
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Shares code 43 with appendSetWidthHeader but writes no unit_id or unit_type and fixes
   * header_depth at the literal "0".
   */
  public void appendSetMetricsWidthHeader(long width){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(43));
    WebUtils.addTextOptionToBuffer(deltaXML, "header_depth", "0");
    WebUtils.addTextOptionToBuffer(deltaXML, "width", String.valueOf(width));
    deltaXML.append("</report_manipulation>");
  }


  /**
   * Code 44 keyed by the metric ID rather than by a unit.
   */
  public void appendSetWidthMetric(String metric_id, long width){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(44));
    WebUtils.addTextOptionToBuffer(deltaXML, "metric_id", metric_id);
    WebUtils.addTextOptionToBuffer(deltaXML, "width", String.valueOf(width));
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Code 45 with only the column class.
   */
  public void appendSetWidthClear(int column_class){
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(45));
    WebUtils.addTextOptionToBuffer(deltaXML, "column_class", String.valueOf(column_class));
    deltaXML.append("</report_manipulation>");
  }


  /**
   * Removal uses code 4, while the matching add in appendAddBaseUnit uses 53.
   */
  void appendRemoveBaseUnit(String unitID, int unitType) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(4));
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", unitID);
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", String.valueOf(unitType));
    deltaXML.append("</report_manipulation>");
  }

  void appendAddBaseUnit(String unitID, int unitType) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", String.valueOf(53));
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", unitID);
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", String.valueOf(unitType));
    deltaXML.append("</report_manipulation>");
  }

  /**
   * The text is appended in every case, but the flag is only cleared when isNotEmpty is true:
   * appendGenericDeltaXML("<x/>", false) on a fresh delta leaves isDeltaEmpty() true, so
   * buildDelta drops that text unless a later call clears the flag.
   */
  void appendGenericDeltaXML(String delta, boolean isNotEmpty) {
    if (isNotEmpty)
      deltaIsEmpty = false;
    deltaXML.append(delta);
  }

  boolean isDeltaEmpty() {
    return deltaIsEmpty;
  }

  /**
   * Returns whether the text went to the parent; the buffer is not cleared here, so a second call
   * offers the same XML to the parent again.
   */
  boolean buildDelta(WebXMLBuilder parent) {
    boolean result = !deltaIsEmpty;
    if (!deltaIsEmpty)
      parent.addRawXML(deltaXML.toString());
    return result;
  }

  /**
   * Replaces the buffer rather than appending to it, so earlier content is dropped; the flag
   * follows the loaded text, with "" leaving the delta empty and any non-empty string marking it
   * present.
   */
  void loadFromXML(String rawXML) {
    deltaXML = new StringBuffer(rawXML);
    if (deltaXML != null && deltaXML.length() > 0)
      deltaIsEmpty = false;
    else {
      deltaIsEmpty = true;
    }
  }

  /**
   * Hands out the live buffer, so text appended through it does not change the flag.
   */
  public StringBuffer getRawBuffer() {
    return deltaXML;
  }

  /**
   * Null or empty strings are ignored, leaving both buffer and flag unchanged.
   */
  public void append(String str) {
    if (StringUtils.isNotEmpty(str)) {
      deltaIsEmpty = false;
      deltaXML.append(str);
    }
  }

  void appendAddLimitToBase(WebObjectInfo info, WebExpressionImpl filterExpr) {
    // Code 66 for the base; the view variant below uses 64.
    appendAddLimit(info, filterExpr, 66);
  }

  void appendAddLimitToView(WebObjectInfo info, WebExpressionImpl filterExpr) {
    appendAddLimit(info, filterExpr, 64);
  }

  /**
   * Shared by both add-limit variants: when the unit ID equals the fixed sentinel string, only a
   * unit_type of -1 is written and no unit_id; otherwise the unit's own ID and type are written.
   */
  private void appendAddLimit(WebObjectInfo info, WebExpressionImpl filterExpr, final int limitationType) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", limitationType);
    if ("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".equals(info.getID()))
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", -1);
    else {
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", info.getID());
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", info.getType());
    }
    deltaXML.append("<ul>");
    // Set on the caller's expression before its limit XML is read, so the output is produced with
    // that option on; the generated XML sits inside a ul element.
    filterExpr.setRemoveEmpty(true);
    deltaXML.append(filterExpr.getMdxLimitXML());
    deltaXML.append("</ul>");
    deltaXML.append("</report_manipulation>");
  }

  void appendRemoveLimitFromBase(WebObjectInfo info) {
    // Code 67 for the base; the view variant below uses 65.
    appendRemoveLimit(info, 67);
  }

  void appendRemoveLimitFromView(WebObjectInfo info) {
    appendRemoveLimit(info, 65);
  }

  /**
   * Same unit handling as appendAddLimit, but with no limit body.
   */
  void appendRemoveLimit(WebObjectInfo info, final int limitationType) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", limitationType);
    if ("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".equals(info.getID()))
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", -1);
    else {
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", info.getID());
      WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", info.getType());
    }
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting the level an attribute's elements are expanded to by default
   */
  void appendSetDefaultExpansionLevel(WebObjectInfo attribute, int expansionLevel) {
    // Code 54 with the attribute's ID and type and the level as decimal text.
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 54);
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", attribute.getID());
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_type", attribute.getType());
    WebUtils.addTextOptionToBuffer(deltaXML, "expansion_level", expansionLevel);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting how a cube is republished
   */
  void appendSetCubeRepublishBehavior(int republishType) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 56);
    // Code 56 with only the republish type.
    WebUtils.addTextOptionToBuffer(deltaXML, "republish_type", republishType);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting the data languages, included or excluded as the flag says
   */
  void appendSetDataLanguages(boolean include, java.util.List<String> languages) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 57);
    // The flag is sent as the integer from convertBooleanToInt rather than as true or false.
    WebUtils.addTextOptionToBuffer(deltaXML, "include", WebUtils.convertBooleanToInt(include));
    deltaXML.append("<languages>");
    // A null list writes an empty languages element instead of failing, and each entry becomes its
    // own language child in list order.
    for (int i = 0; languages != null && i < languages.size(); i++) {
      WebUtils.addTextOptionToBuffer(deltaXML, "language", languages.get(i));
    }
    deltaXML.append("</languages>");
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting the range of partitions an agent loads
   */
  void appendSetDataPartition(String agentName, int low, int high) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    // Code 59; low and high are written as given, with no ordering check in this method.
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 59);
    WebUtils.addTextOptionToBuffer(deltaXML, "agent_name", agentName);
    WebUtils.addTextOptionToBuffer(deltaXML, "low", low);
    WebUtils.addTextOptionToBuffer(deltaXML, "high", high);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting the incremental refresh options of a unit
   */
  void appendSetIRROptions(String unitID, int leafSource, int block, int computation) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    // Code 60 addresses the unit by ID only, without a unit_type.
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 60);
    WebUtils.addTextOptionToBuffer(deltaXML, "unit_id", unitID);
    WebUtils.addTextOptionToBuffer(deltaXML, "leaf_source", leafSource);
    WebUtils.addTextOptionToBuffer(deltaXML, "block", block);
    WebUtils.addTextOptionToBuffer(deltaXML, "computation", computation);
    deltaXML.append("</report_manipulation>");
  }

  /**
   * Add delta for setting report abbreviation
   */
  void appendSetAbbreviation(String abbreviation) {
    deltaIsEmpty = false;
    deltaXML.append("<report_manipulation>");
    // Code 79 with the abbreviation as the only field.
    WebUtils.addTextOptionToBuffer(deltaXML, "report_manipulation_method", 79);
    WebUtils.addTextOptionToBuffer(deltaXML, "abbreviation", abbreviation);
    deltaXML.append("</report_manipulation>");
  }
}
