/*
 * Builds the server-side data and controls for a tree-picker visualization properties editor. The
 * attribute units on the template rows are collected once and cached. They are serialized into the
 * editor's JSON together with their forms, the current values of five form properties and a
 * validity flag. The same list feeds the select boxes rendered for the editor. Select boxes whose
 * choice changes other selectors carry an onchange hook and a comma-separated "deps" list naming
 * those selectors by their short property keys.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplateAttribute;

import java.util.ArrayList;
import java.util.List;

public class TreePickerVisualizationPropertiesTransform extends VisualizationPropertiesTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TreePickerVisualizationPropertiesTransform";
  private final String PROP_KEY_MODE = "useAtt";
  private final String PROP_KEY_MULTI_SELECT = "mSel";
  private final String PROP_KEY_ATTRIBUTE = "att";
  private final String PROP_KEY_CHILD_ID_FORM = "chIDForm";
  private final String PROP_KEY_CHILD_DESC_FORM = "chDescForm";
  private final String PROP_KEY_PARENT_ID_FORM = "pIDForm";
  private final String PROP_KEY_PARENT_DESC_FORM = "pDescForm";
  private final String PROP_KEY_LEVEL_FORM = "lForm";
  private final String PROP_KEY_CHILD_ATT = "chAtt";
  private final String PROP_KEY_PARENT_ATT = "pAtt";
  private final String PROP_KEY_LEVEL_ATT = "lAtt";
  /**
   * Lazily filled cache of row attributes. It is built on the first call to getTemplateAttributes
   * and never rebuilt, so row changes made after that call are not seen.
   */
  private List<WebTemplateAttribute> attributes;

  protected String getScriptClass()
  {
    return "mstrTreePickerVisPropsEditorImpl";
  }

  /**
   * Writes "valid", then "atts" (each attribute's ID, name and form list), then "vp" with the
   * saved form choices, and only then calls the superclass so it can add its own properties.
   */
  public void setBoneProperties(JsonGenerator oBoneParam)
  {
    oBoneParam.setProperty("valid", isValidGrid());

    List aList = getTemplateAttributes();

    // With no row attributes the "atts" key is left out entirely rather than written as an empty
    // array.
    if (aList.size() > 0) {
      JsonGenerator[] aAtt = new JsonGenerator[aList.size()];
      for (int i = 0; i < aList.size(); ++i)
      {
        // Each element is created and aliased in one step so the properties below land on the
        // object stored in the array.
        JsonGenerator oAtt = aAtt[i] = new JsonGenerator();

        WebTemplateAttribute oTAtt = (WebTemplateAttribute)aList.get(i);
        WebObjectInfo oAttInfo = oTAtt.getAttributeInfo();
        WebAttributeForms oForms = oTAtt.getForms();
        JsonGenerator[] aForms = new JsonGenerator[oForms.size()];

        oAtt.setProperty("did", oAttInfo.getID());
        oAtt.setProperty("n", oAttInfo.getDisplayName());
        oAtt.setProperty("forms", aForms);

        for (int j = 0; j < oForms.size(); ++j)
        {
          JsonGenerator oForm = aForms[j] = new JsonGenerator();
          oForm.setProperty("did", oForms.get(j).getID());
          oForm.setProperty("n", oForms.get(j).getDisplayName());
        }
      }
      oBoneParam.setProperty("atts", aAtt);
    }

    // Only the five form keys are sent here; the attribute and mode values are read by their own
    // selectors at render time.
    JsonGenerator oVP = new JsonGenerator();
    oBoneParam.setProperty("vp", oVP);
    oVP.setProperty("chIDForm", getVisPropValue("chIDForm"));
    oVP.setProperty("pIDForm", getVisPropValue("pIDForm"));
    oVP.setProperty("chDescForm", getVisPropValue("chDescForm"));
    oVP.setProperty("pDescForm", getVisPropValue("pDescForm"));
    oVP.setProperty("lForm", getVisPropValue("lForm"));

    super.setBoneProperties(oBoneParam);
  }

  private List<WebTemplateAttribute> getTemplateAttributes()
  {
    // A null cache means the rows have not yet been scanned.
    if (this.attributes == null) {
      this.attributes = new ArrayList();

      WebAxis oRows = getWebTemplate().getRows();
      for (int i = 0; i < oRows.size(); ++i) {
        // only attribute units on the rows are collected
        if (oRows.get(i).getUnitType() != 1) {
          continue;
        }
        WebTemplateAttribute oAtt = (WebTemplateAttribute)oRows.get(i).getTarget();
        this.attributes.add(oAtt);
      }
    }
    return this.attributes;
  }

  /**
   * Maps attribute ID to display name in row order. When the flag is true, an extra "-1" entry
   * with a descriptor label is added before any attribute.
   */
  private HashList<String, String> getTemplateAttributesInfo(boolean onlyAttributes)
  {
    HashList oValues = new HashList();
    if (onlyAttributes)
    {
      oValues.add("-1", getDescriptor(10036));
    }

    List aList = getTemplateAttributes();

    for (int i = 0; i < aList.size(); ++i) {
      WebObjectInfo oAttInfo = ((WebTemplateAttribute)aList.get(i)).getAttributeInfo();
      oValues.add(oAttInfo.getID(), oAttInfo.getDisplayName());
    }
    return oValues;
  }

  /**
   * Example: one attribute with 4 forms gives true; one attribute with 3 forms gives false; no
   * attributes gives false; two or more attributes give true whatever their form counts.
   */
  public boolean isValidGrid()
  {
    boolean bValid = false;

    List aList = getTemplateAttributes();

    if (aList.size() == 1) {
      WebAttributeForms oForms = ((WebTemplateAttribute)aList.get(0)).getForms();
      if (oForms.size() > 3)
        bValid = true;
    }
    else if (aList.size() > 1) {
      bValid = true;
    }
    return bValid;
  }

  public void renderValidationError(MarkupOutput oOutput)
  {
    // The message text states the same rule that isValidGrid checks.
    displayError(oOutput, "com.ralrerix.web.app.transforms.TreePickerVisualizationPropertiesTransform", "renderValidationError", null, getDescriptor(96), "minimal requirement of a tree is an attribute with 4 forms on the row, or multiple attributes on the row!");
  }

  /**
   * Mode choices are "0" and "1". The "isValid" attribute hooks client-side validation of the
   * other selectors onto this box.
   */
  public void renderModeSelector(MarkupOutput oOutput)
  {
    HashList oValues = new HashList();
    oValues.put("0", getDescriptor(8209));
    oValues.put("1", getDescriptor(8208));

    HashList oDomAtt = new HashList();
    oDomAtt.put("onchange", "ralrerix.bone('" + getID() + "').updateMode();");

    oDomAtt.put("isValid", "ralrerix.bone('" + getID() + "').validateSelectors();");

    renderSelectBox(oOutput, "useAtt", oValues, oDomAtt, getVisPropValue("useAtt"));
  }

  /**
   * The deps string lists the property keys whose selectors updateDependents refreshes when this
   * box changes, for example "pDescForm,pIDForm".
   */
  private HashList<String, String> getDomAttributes(String sDepString)
  {
    HashList oDomAtt = new HashList();
    oDomAtt.put("onchange", "ralrerix.bone('" + getID() + "').updateDependents(this);");

    oDomAtt.put("deps", sDepString);

    return oDomAtt;
  }

  public void renderAttributeSelector(MarkupOutput oOutput)
  {
    HashList oValues = getTemplateAttributesInfo(false);
    // Changing the attribute affects all five form selectors, so every one of them is listed as a
    // dependent.
    renderSelectBox(oOutput, "att", oValues, getDomAttributes("chIDForm" + "," + "chDescForm" + "," + "pIDForm" + "," + "pDescForm" + "," + "lForm"), getVisPropValue("att"));
  }

  public void renderChildIDFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "chIDForm", "");
  }

  public void renderChildDESCFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "chDescForm", "");
  }

  public void renderParentIDFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "pIDForm", "");
  }

  public void renderParentDESCFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "pDescForm", "");
  }

  public void renderLevelFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "lForm", "");
  }

  public void renderChildAttributeSelector(MarkupOutput oOutput)
  {
    HashList oValues = getTemplateAttributesInfo(false);
    // The child and parent attribute boxes each list only their own ID and description form
    // selectors as dependents.
    renderSelectBox(oOutput, "chAtt", oValues, getDomAttributes("chDescForm" + "," + "chIDForm"));
  }

  public void renderChildAttributeDESCFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "chDescForm", "");
  }

  public void renderParentAttributeSelector(MarkupOutput oOutput)
  {
    HashList oValues = getTemplateAttributesInfo(false);
    renderSelectBox(oOutput, "pAtt", oValues, getDomAttributes("pDescForm" + "," + "pIDForm"));
  }

  public void renderParentAttributeDESCFormSelector(MarkupOutput oOutput)
  {
    renderSelectBox(oOutput, "pDescForm", "");
  }

  public void renderSelectionModeCheckBox(MarkupOutput oOutput)
  {
    // The multi-select checkbox is rendered with "0" as its last argument.
    renderCheckbox(oOutput, "mSel", "", "0");
  }

  public void renderLevelAttributeSelector(MarkupOutput oOutput)
  {
    // Passing true adds the "-1" entry to the level attribute choices. No DOM attributes are
    // passed, so this box refreshes no dependents.
    renderSelectBox(oOutput, "lAtt", getTemplateAttributesInfo(true), null, getVisPropValue("lAtt"));
  }
}
