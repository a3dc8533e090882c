/*
 * Builds the editing view for a subtotals bean: a table with one row per subtotal definition, each
 * row holding a name and two checkboxes, followed by a hidden input that lists every supported
 * subtotal. Definitions are built lazily and cached in _subtotalsDefinitions, which the table rows
 * and the hidden list both read, so both stay in the same order. initializeTransform must run
 * before rendering, because it stores the bean that the definition lookup, checkbox states and
 * event lookup all depend on. In DHTML mode, ids and onclick script tie each type-3 checkbox to
 * the type-2 checkbox in the same row.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubtotalsEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SubtotalsEditorTransform
    extends AbstractEditorTransform
    implements LayoutTransform {
  /**
   * Source class name passed to every log call in this class.
   */
  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.SubtotalsEditorTransform"; //$NON-NLS-1$

  /**
   * Registered by initializeFormalParameters; its string value names the ResourceBundle read by
   * getSubtotalsDefinitions_OldIServer.
   */
  public FormalParameter propertiesFile;

  /**
   * Registering here means propertiesFile is non-null before anything reads its value.
   */
  public SubtotalsEditorTransform() {
    initializeFormalParameters();
  }

  @Override
  public void initializeTransform(Transformable parent) {
    super.initializeTransform(parent);
    // Throws ClassCastException if the parent is not a SubtotalsEditorBean; the stored bean is
    // null until this runs.
    _substotalsEditorBean = (SubtotalsEditorBean) parent;
  }

  public void initializeFormalParameters() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeFormalParameters"); //$NON-NLS-1$

    propertiesFile = addFormalParameter("propertiesFile", 1, //$NON-NLS-1$
        "resources.subtotalsEditor", //$NON-NLS-1$
        "Indicates name of the properties file that defines the supported subtotals."); //$NON-NLS-1$
    setAnnotation(propertiesFile, FormalParameterAnnotation.USABLE);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeFormalParameters"); //$NON-NLS-1$
  }

  @Override
  public Class getSupportedBeanType() {
    Class value = SubtotalsEditorBean.class;
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", //$NON-NLS-1$
          "Property value", value); //$NON-NLS-1$
    return value;
  }

  public String getDescription() {
    String value = "This transform used by the subtotals editor bean."; //$NON-NLS-1$
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", //$NON-NLS-1$
          "Property value", value); //$NON-NLS-1$
    return value;
  }

  /**
   * Reads keys subtotal.0, subtotal.1 and so on until a lookup throws MissingResourceException or
   * returns an empty name, then reads <name>.desc, <name>.desc-id and <name>.type for each name.
   * The result is cached, so the bundle is read at most once per instance.
   */
  public ArrayList getSubtotalsDefinitions_OldIServer() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getSubtotalsDefinitions_OldIServer"); //$NON-NLS-1$

    if (_subtotalsDefinitions == null) {
      _subtotalsDefinitions = new ArrayList();

      // getBundle sits outside the try, so a missing bundle propagates to the caller; the cache is
      // already an empty list by then, so a later call returns that empty list instead of
      // retrying.
      ResourceBundle rb = ResourceBundle
          .getBundle(getStringValue(propertiesFile));
      SubtotalDefinition sd = null;

      int i = 0;
      try {
        // ResourceBundle.getString never returns null; the loop ends either on an empty value or
        // through the outer catch.
        for (String subtotalName; ((subtotalName = rb
            .getString("subtotal." + (i++))) != null) && //$NON-NLS-1$
             (subtotalName.length() > 0);) {
          sd = new SubtotalDefinition();
          // A failure here leaves later fields unset: if .desc-id is missing, .type is never read,
          // but the partial definition is still added.
          try {
            sd.setDescription(rb.getString(subtotalName + ".desc")); //$NON-NLS-1$
            sd.setDescriptionID(rb.getString(subtotalName + ".desc-id")); //$NON-NLS-1$
            sd.setMetricType(rb.getString(subtotalName + ".type")); //$NON-NLS-1$
          }
          catch (MissingResourceException mre) {
            Log.logger.logp(
                Level.WARNING,
                CLASS_NAME,
                "getSubtotalsDefinitions_OldIServer", "Subtotal " + subtotalName + " defined incorrectly.", mre); //$NON-NLS-1$
          }
          _subtotalsDefinitions.add(sd);
        }
      }
      catch (MissingResourceException mre) {
        // i is incremented inside the loop condition before getString throws, so i == 1 only when
        // subtotal.0 itself is missing. With subtotal.0 and subtotal.1 present, the failed lookup
        // of subtotal.2 leaves i at 3 and nothing is logged.
        if (i == 1) {
          Log.logger.logp(Level.SEVERE, CLASS_NAME,
              "getSubtotalsDefinitions_OldIServer", "No subtotal definitions found in the properties file.", mre); //$NON-NLS-1$
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getSubtotalsDefinitions_OldIServer", //$NON-NLS-1$
          _subtotalsDefinitions);
    return _subtotalsDefinitions;
  }

  /**
   * Builds one definition per WebTemplateSubtotal from the bean: name becomes the description,
   * type becomes the metric type string, and the index is copied. This fills the same cache as the
   * _OldIServer variant, so whichever runs first decides the contents for both.
   */
  public ArrayList getSubtotalsDefinitions() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getSubtotalsDefinitions"); //$NON-NLS-1$

    if (_subtotalsDefinitions == null) {
      _subtotalsDefinitions = new ArrayList();
      try {
        SubtotalDefinition sd = null;
        for (Enumeration e = _substotalsEditorBean.getAvailableSubtotals(); e
            .hasMoreElements();) {

          WebTemplateSubtotal wSubtotal = (WebTemplateSubtotal) e
              .nextElement();
          sd = new SubtotalDefinition();
          sd.setDescription(wSubtotal.getName());
          sd.setMetricType(String.valueOf(wSubtotal.getType()));
          sd.setIndex(wSubtotal.getIndex());
          _subtotalsDefinitions.add(sd);
        }
      }
      catch (MissingResourceException mre) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSubtotalsDefinitions", //$NON-NLS-1$
            "No subtotal definitions found in the properties file.", mre); //$NON-NLS-1$
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getSubtotalsDefinitions", //$NON-NLS-1$
          _subtotalsDefinitions);
    return _subtotalsDefinitions;
  }

  @Override
  public void renderEditorContents(MarkupOutput out) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderEditorContents", out); //$NON-NLS-1$

    renderContentsBody(out);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderEditorContents"); //$NON-NLS-1$
  }

  /**
   * The default table is built only when renderLayout returns false. The div and the hidden inputs
   * are rendered either way.
   */
  public void renderContentsBody(MarkupOutput out) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderContentsBody", out); //$NON-NLS-1$

    Tag divTag = getDivTagAroundContents();
    if (!renderLayout(divTag.getContent())) {
      TableTag tTag = getTagsFactory().newTableTag();
      divTag.addChild(tTag);

      Tag colTag = getTagsFactory().newTag("col"); //$NON-NLS-1$
      tTag.addChild(colTag); // column for descriptions
      colTag = getTagsFactory().newTag("col"); //$NON-NLS-1$
      tTag.addChild(colTag); // blank column
      colTag = getTagsFactory().newTag("col"); //$NON-NLS-1$
      colTag.setCssClass("checkColumn"); //$NON-NLS-1$
      tTag.addChild(colTag); // column for checkbox 1
      colTag = getTagsFactory().newTag("col"); //$NON-NLS-1$
      colTag.setCssClass("checkColumn"); //$NON-NLS-1$
      tTag.addChild(colTag); // column for checkbox 2

      // Header row: an empty first cell followed by the two column labels.
      RowTag rTag = tTag.addRow();
      CellTag cTag = rTag.addCell();
      cTag.addTextChild("&nbsp;"); //$NON-NLS-1$
      cTag.addTextChild("&nbsp;"); //$NON-NLS-1$

      rTag.addCell().addTextChild(getDescriptor(2032));
      rTag.addCell().addTextChild(getDescriptor(3321));

      // Each row adds the type-3 checkbox before the type-2 checkbox. In DHTML mode the onclick of
      // the type-3 box finds its partner by id, so both boxes must be rendered into the page.
      ArrayList al = getSubtotalsDefinitions();
      for (int i = 0; i < al.size(); i++) {
        rTag = tTag.addRow();
        renderSubtotalName(rTag.addCell().getContent(),
            (SubtotalDefinition) al.get(i));
        rTag.addCell().addTextChild("&nbsp;"); //$NON-NLS-1$
        renderSubtotalCheckbox(rTag.addCell().getContent(),
            (SubtotalDefinition) al.get(i));
        renderTotalCheckbox(rTag.addCell().getContent(),
            (SubtotalDefinition) al.get(i));
      }
    }

    // render here block content tag
    divTag.render(out);

    // renders hidden input
    renderHiddenInputs(out);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderContentsBody"); //$NON-NLS-1$
  }

  /**
   * Uses argument 66003 of the same event that names the checkboxes. The input is skipped entirely
   * when the bean has no event 66001.
   */
  public void renderHiddenInputs(MarkupOutput out) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderHiddenInputs", out); //$NON-NLS-1$

    if (getSubtotalsProcessEvent() != null) {
      HTMLHelper.newInputHidden(
          getSubtotalsProcessEvent().getArgumentName(
              66003), getSupportedSubtotals(),
          newNamespaceEncoder()).render(out);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderHiddenInputs"); //$NON-NLS-1$
  }

  /**
   * A non-empty descriptionID wins and its descriptor text is appended as given. Otherwise the raw
   * description is escaped first, so "A&B" is output as "A&amp;B".
   */
  public void renderSubtotalName(MarkupOutput out,
                                 SubtotalDefinition subtotal) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .entering(CLASS_NAME, "renderSubtotalName", new Object[] { out, subtotal }); //$NON-NLS-1$

    String desc = subtotal.getDescription();
    if ((subtotal.getDescriptionID() != null) &&
        (subtotal.getDescriptionID().length() > 0)) {
      desc = getDescriptor(subtotal.getDescriptionID());
    }
    else {
      desc = encodeText(desc);
    }
    out.appendHtml(desc);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderSubtotalName"); //$NON-NLS-1$
  }

  public void renderSubtotalCheckbox(MarkupOutput out,
                                     SubtotalDefinition subtotal) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .entering(CLASS_NAME, "renderSubtotalCheckbox", new Object[] { out, subtotal }); //$NON-NLS-1$

    // Checkbox argument 66001 is paired with subtotal type 3.
    renderCheckbox(out, subtotal, 66001, 3);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderSubtotalCheckbox"); //$NON-NLS-1$
  }

  public void renderSubtotalCheckbox_OldIServer(MarkupOutput out,
                                                SubtotalDefinition subtotal) {
    renderCheckbox_OldIServer(out, subtotal, 66001, 3);
  }

  public void renderTotalCheckbox(MarkupOutput out,
                                  SubtotalDefinition subtotal) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .entering(CLASS_NAME, "renderTotalCheckbox", new Object[] { out, subtotal }); //$NON-NLS-1$

    // Checkbox argument 66002 is paired with subtotal type 2.
    renderCheckbox(out, subtotal, 66002, 2);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderTotalCheckbox"); //$NON-NLS-1$
  }

  public void renderTotalCheckbox_OldIServer(MarkupOutput out,
                                             SubtotalDefinition subtotal) {
    renderCheckbox_OldIServer(out, subtotal, 66002, 2);
  }

  /**
   * Identifies the checkbox by the metric type parsed from the definition (fallback -10) instead
   * of by index. It is checked when the bean reports isMetricTotalAvailable for that type and
   * subtotalType.
   */
  private void renderCheckbox_OldIServer(MarkupOutput out,
                                         SubtotalDefinition subtotal,
                                         int checkboxId, int subtotalType) {

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(
          CLASS_NAME,
          "renderCheckbox_OldIServer", new Object[] { out, subtotal,
              String.valueOf(checkboxId), String.valueOf(subtotalType) }); //$NON-NLS-1$

    WebEvent swe = getSubtotalsProcessEvent();

    int mType =
        HTTPHelper.fixInt(HTTPHelper.getEnumerationValue(subtotal
            .getMetricType()), -10);

    InputTag it = getTagsFactory().newInputCheckTag();
    if (swe != null) {
      it.setAttribute("name", swe.getArgumentName(checkboxId)); //$NON-NLS-1$
    }

    int value = mType;
    it.setValue(String.valueOf(value));

    if (_substotalsEditorBean.isMetricTotalAvailable(mType, subtotalType))
      it.setAttribute("checked", "true"); //$NON-NLS-1$

    // for grand totals we need to attach the onClick event to the appropriate 
    // checkbox to ensure that user is unable to select a grand total when all instances
    // are checked.
    // on the other hand the ALL totals checkbox has to unchecked when the associated AGGREGATE is 
    // unchecked. 
    if (isDhtml()) {
      // Math.abs keeps the minus sign out of the id: value -10 with type 3 gives "c310".
      it.setAttribute("id", //$NON-NLS-1$
          "c" + String.valueOf(subtotalType) + String.valueOf(Math.abs(value))); //$NON-NLS-1$
      if (subtotalType == 3) {
        // Copies this box's checked state into the type-2 box of the same row and disables that
        // box while it is checked. For value 7 this box is "c37" and the target is "c27".
        it.setAttribute("onclick", //$NON-NLS-1$
            "var totalCheckbox = getObj('c" //$NON-NLS-1$
                + String
                    .valueOf(2) +
                String.valueOf(Math.abs(value))
                + "'); " //$NON-NLS-1$
                + "totalCheckbox.checked=getObj('c" + String.valueOf(subtotalType) + String.valueOf(Math.abs(value)) + "').checked;" + "totalCheckbox.disabled=totalCheckbox.checked;"); //$NON-NLS-1$
      }
      else if ((subtotalType == 2) &&
               _substotalsEditorBean
                   .isMetricTotalAvailable(mType, 3)) {
        // Renders the state the onclick script would produce: when the type-3 partner is already
        // checked, this box starts checked and disabled.
        it.setAttribute("checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        it.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    // For output format 4 this variant sets alt, while renderCheckbox sets title.
    if (_bean.getOutputFormat() == 4) {
      it.setAttribute("alt", getCheckboxTitle(subtotal, subtotalType)); //$NON-NLS-1$
    }

    it.render(out);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderCheckbox_OldIServer"); //$NON-NLS-1$
  }

  /**
   * The checkbox value is the definition index, and the matching WebTemplateSubtotal is fetched by
   * that same index. Type 3 is checked when getAllTotalsState returns 1, and type 2 when
   * getGrandTotalsState returns 1.
   */
  public void renderCheckbox(MarkupOutput out, SubtotalDefinition subtotal,
                             int checkboxId, int subtotalType) {

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .entering(
              CLASS_NAME,
              "renderCheckbox", new Object[] { out, subtotal, String.valueOf(checkboxId), String.valueOf(subtotalType) }); //$NON-NLS-1$

    WebEvent swe = getSubtotalsProcessEvent();

    int id = subtotal.getIndex();

    InputTag it = getTagsFactory().newInputCheckTag();
    if (swe != null) {
      it.setAttribute("name", swe.getArgumentName(checkboxId)); //$NON-NLS-1$
    }

    int value = id;
    it.setValue(String.valueOf(value));

    WebTemplateSubtotal wSubtotal = _substotalsEditorBean.getSubtotal(subtotal
        .getIndex());

    boolean subtotalAllTotal =
        _substotalsEditorBean.getAllTotalsState(wSubtotal) == 1;
    boolean subtotalTotal =
        _substotalsEditorBean.getGrandTotalsState(wSubtotal) == 1;

    if ((subtotalType == 3) && subtotalAllTotal)
      it.setAttribute("checked", "true"); //$NON-NLS-1$
    if ((subtotalType == 2) && subtotalTotal)
      it.setAttribute("checked", "true"); //$NON-NLS-1$

    // for grand totals we need to attach the onClick event to the appropriate
    // checkbox to ensure that user is unable to select a grand total when all instances
    // are checked.
    // on the other hand the ALL totals checkbox has to unchecked when the associated AGGREGATE is 
    // unchecked. 
    if (isDhtml()) {
      it.setAttribute("id", //$NON-NLS-1$
          "c" + String.valueOf(subtotalType) + String.valueOf(Math.abs(value))); //$NON-NLS-1$
      if (subtotalType == 3) {
        it.setAttribute("onclick", //$NON-NLS-1$
            "var totalCheckbox = getObj('c" //$NON-NLS-1$
                + String
                    .valueOf(2) +
                String.valueOf(Math.abs(value))
                + "'); " //$NON-NLS-1$
                + "totalCheckbox.checked=getObj('c" + String.valueOf(subtotalType) + String.valueOf(Math.abs(value)) + "').checked;" + "totalCheckbox.disabled=totalCheckbox.checked;"); //$NON-NLS-1$
      }
      else if ((subtotalType == 2) &&
               subtotalAllTotal) {
        // Same initial state as the script produces: a checked all-totals box forces this type-2
        // box checked and disabled.
        it.setAttribute("checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        it.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    if (_bean.getOutputFormat() == 4) {
      it.setAttribute("title", getCheckboxTitle(subtotal, subtotalType)); //$NON-NLS-1$
    }

    it.render(out);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderCheckbox"); //$NON-NLS-1$
  }

  /**
   * Joins the description (or "" when subtotal is null), a space, and descriptor 1912 for type 3
   * or descriptor 2551 for any other type.
   */
  protected String getCheckboxTitle(SubtotalDefinition subtotal,
                                    int subtotalType) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .entering(CLASS_NAME, "getCheckboxTitle", new Object[] { subtotal, String.valueOf(subtotalType) }); //$NON-NLS-1$

    String title = ""; //$NON-NLS-1$
    if (subtotal != null) {
      title = subtotal.getDescription();
    }
    if (subtotalType == 3)
      title += " " + getDescriptor(1912); //$NON-NLS-1$
    else
      title += " " + getDescriptor(2551); //$NON-NLS-1$

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getCheckboxTitle", title); //$NON-NLS-1$

    return title;
  }

  /**
   * A null result means checkboxes get no name attribute and no hidden input is written.
   */
  protected WebEvent getSubtotalsProcessEvent() {
    WebEvent value = _substotalsEditorBean
        .getWebEvent(66001);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSubtotalsProcessEvent", //$NON-NLS-1$
          "Property value", value); //$NON-NLS-1$
    return value;
  }

  /**
   * Joins values with commas and no trailing comma, for example indexes 0, 2, 5 give "0,2,5"; an
   * empty list gives "". The values must match what the checkboxes carry: the index when feature
   * "orionIServer" is available, otherwise the parsed metric type with fallback -10.
   */
  private String getSupportedSubtotals() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getSupportedSubtotals"); //$NON-NLS-1$

    StringBuffer result = new StringBuffer();

    ArrayList al = getSubtotalsDefinitions();
    for (int i = 0; i < al.size(); i++) {
      SubtotalDefinition sd = (SubtotalDefinition) al.get(i);
      if (isFeatureAvailable("orionIServer")) { //$NON-NLS-1$
        result.append(String.valueOf(sd.getIndex()));
      }
      else
      {
        result.append(HTTPHelper.fixInt(HTTPHelper
            .getEnumerationValue(sd.getMetricType()), -10));
      }

      if ((i + 1) < al.size()) {
        result.append(","); //$NON-NLS-1$
      }
    }

    String value = result.toString();

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getSupportedSubtotals", //$NON-NLS-1$
          value);

    return value;
  }

  @Override
  protected String getOnSubmitJS() {
    // Script that calls removeLayer() on the client object looked up by this transform's ID.
    return "ralrerix.bone('" + getID() + "').removeLayer();"; //$NON-NLS-1$	//$NON-NLS-2$
  }

  /**
   * Escapes the five HTML-special characters and passes null through. "<b>" becomes "&lt;b&gt;".
   */
  private static String encodeText(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break; //$NON-NLS-1$
        case '<': sb.append("&lt;"); break; //$NON-NLS-1$
        case '>': sb.append("&gt;"); break; //$NON-NLS-1$
        case '"': sb.append("&quot;"); break; //$NON-NLS-1$
        case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private SubtotalsEditorBean _substotalsEditorBean;
  /**
   * Lazily built cache shared by both definition builders; nothing in this class clears it.
   */
  private ArrayList _subtotalsDefinitions;

}
