/*
 * Renders an editor for filter-details formatting settings as markup: dropdowns and three-state
 * image checkboxes, each tagged with a cmdid and wired to a client-side object looked up through
 * ralrerix.bone(getID()). initializeTransform must run first, since it stores the bean and decides
 * whether settings come from one selected unit or from the whole definition, and initializeImages
 * fills in the checkbox image paths. Each render method reads one integer setting from the object
 * returned by the lazily cached getFilterDetailsObject, then marks the matching option selected or
 * picks an image. The value -1 is shown as a blank option or as the conflict image.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterDetailsFormattingEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import javax.annotation.CheckForNull;

public class FilterDetailsFormattingEditorTransform extends AbstractEditorTransform implements LayoutTransform {

  /**
   * Passed as the source class name on every log call in this transform.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterDetailsFormattingEditorTransform";	
  /**
   * Holds the bean cast in initializeTransform; it stays null until that method runs, and
   * getFilterDetailsObject dereferences it.
   */
  private FilterDetailsFormattingEditorBean _filterBean = null;
	
  /**
   * Setting values shared by the dropdown options and the checkbox image choice. Dropdowns also
   * use the literal keys 2 and 3 for further choices, which these constants do not name.
   */
  private static final int ValueDefault = -1;
  private static final int ValueFalse  = 0;
  private static final int ValueTrue   = 1;

  /**
   * Image paths built in initializeImages; until then they are null, and a checkbox rendered
   * earlier would get a null src.
   */
  private String _imgCheckBoxOn;
  private String _imgCheckBoxOff;
  private String _imgCheckBoxConflict;

  /**
   * Becomes true only when the bean has a non-empty selected object ID, and is never reset to
   * false, so formatting is then read from that unit rather than from the whole definition.
   */
  private boolean _isTextField = false;
  /**
   * Cache for getFilterDetailsObject; it is filled only on a successful lookup.
   */
  private FilterDetailsFormatting _filterDetails = null;
	
  public void initializeTransform(Transformable tf){
    super.initializeTransform(tf);
    _filterBean = (FilterDetailsFormattingEditorBean)tf;
    addDynamicScriptFile("mstrFilterDetailsFormattingEditorImpl.js", getScriptClass() + "Script");
    // A selected object switches the editor to per-unit formatting; see getFilterDetailsObject.
    if (!StringUtils.isEmpty( _filterBean.getSelectedObjectID() )) 
      _isTextField = true;
  }

  public Class getSupportedBeanType() {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", FilterDetailsFormattingEditorBean.class);
    return FilterDetailsFormattingEditorBean.class;
  }

  public void initializeImages() {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeImages" );
    super.initializeImages();

    // All three checkbox images come from the same "Image" resources folder that renderJavascript
    // also passes to the client.
    String strResourcesFolder = getResourcesFolder("Image");
    _imgCheckBoxOn = strResourcesFolder + "check_on.gif";
    _imgCheckBoxOff = strResourcesFolder + "check_off.gif";		
    _imgCheckBoxConflict = strResourcesFolder + "Check_conflict.gif";
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeImages");
  }

  public void renderEditorContents(MarkupOutput output) {
    renderLayout(output);
  }	

  public void renderShowANForList(MarkupOutput output) {

    // The id, cmdid and onchange attributes follow the same pattern in every dropdown: the client
    // object's updateList receives the changed select element.
    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obSan");
    tagSel.setAttribute("cmdid", "san");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    // Keys are integer strings because populateOptions parses each one to compare with the
    // setting. The -1 entry with empty text is the option that is selected when the setting is at
    // its default.
    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4529));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    // When no settings object is found, the select is still rendered, but with no options at all.
    if (fdf != null)
      populateOptions(tagSel, hlOptions, fdf.showAttrNameForInList());

    tagSel.render(output);
  }

  public void renderShowANForAEPrompts(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obSanEP");
    tagSel.setAttribute("cmdid", "sanep");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4529));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null)
      populateOptions(tagSel, hlOptions, fdf.showAttrNameForElementPrompts());

    tagSel.render(output);
  }

  public void renderShowCarriageReturnAfterAN(MarkupOutput output) {
    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) {
      // Checkbox settings go through generateOnOffDefaultCheckBox, which maps the int to one of
      // three images.
      generateOnOffDefaultCheckBox(output, getID() + "obCaan", fdf.newlineAttrName(), "caan");
    }
  }

  public void renderShowCarriageReturnBetweenElements(MarkupOutput output) {
    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) {
      generateOnOffDefaultCheckBox(output, getID() + "obCbe", fdf.newlineBetweenElements(), "cbe");
    }
  }

  public void renderTrimElements(MarkupOutput output) {
    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) {
      generateOnOffDefaultCheckBox(output, getID() + "obTe", fdf.trimElements(), "te");
    }
  }

  public void renderUseNamesOrSymbols(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obUnso");
    tagSel.setAttribute("cmdid", "unso");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    // This list uses the plain keys 0 and 1 rather than ValueFalse and ValueTrue; populateOptions
    // compares them numerically, so the effect is the same.
    hlOptions.add(String.valueOf(0),getDescriptor(4530));
    hlOptions.add(String.valueOf(1),getDescriptor(945));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null)
      populateOptions(tagSel, hlOptions, fdf.operatorDisplay());

    tagSel.render(output);
  }

  public void renderIncludeAFNamesInAQConditions(MarkupOutput output) {
    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) {
      generateOnOffDefaultCheckBox(output, getID() + "obIafn", fdf.includeFormNamesInAQConditions(), "iafn");
    }
  }

  public void renderParanthesisAroundConditions(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obPacs");
    tagSel.setAttribute("cmdid", "pacs");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4531));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null)
      populateOptions(tagSel, hlOptions, fdf.parenthesesAroundConditions());
    tagSel.render(output);
  }

  public void renderCarriageReturnBetweenConditions(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obCbc");
    tagSel.setAttribute("cmdid", "cbc");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4531));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) 
      populateOptions(tagSel, hlOptions, fdf.newlineBetweenConditions());
    tagSel.render(output);
  }

  public void renderLogicalOperatorBetweenConditions(MarkupOutput output) {	
    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obLobc");
    tagSel.setAttribute("cmdid", "lobc");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4532));
    // This is the only dropdown with a fifth entry, key 3, so the setting has more than three
    // non-default states here.
    hlOptions.add(String.valueOf(3),getDescriptor(4533));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null)
      populateOptions(tagSel, hlOptions, fdf.logicalOperatorBetweenConditions());
    tagSel.render(output);
  }

  public void renderExpandShortcutFilters(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id", getID()+"obEscf");
    tagSel.setAttribute("cmdid", "escf");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(4534));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(4535));
    hlOptions.add(String.valueOf(2),getDescriptor(4536));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) 
      populateOptions(tagSel, hlOptions, fdf.expandShortcutFilters());
    tagSel.render(output);
  }

  public void renderUseDelimitersAroundMDObjNames(MarkupOutput output) {

    SelectTag tagSel = getTagsFactory().newSelectTag();
    tagSel.setAttribute("id",getID()+"obDaon");
    tagSel.setAttribute("cmdid", "daon");
    tagSel.setAttribute("onchange","ralrerix.bone('"+ getID() +"').updateList(this);");

    HashList hlOptions = new HashList();
    hlOptions.add(String.valueOf(ValueTrue),getDescriptor(219));
    hlOptions.add(String.valueOf(ValueFalse),getDescriptor(218));
    hlOptions.add(String.valueOf(2),getDescriptor(4531));
    hlOptions.add(String.valueOf(ValueDefault),"");

    FilterDetailsFormatting fdf = getFilterDetailsObject();
    if (fdf != null) 
      populateOptions(tagSel, hlOptions, fdf.delimitersAroundMetadataObjectNames());
    tagSel.render(output);
  }


  /**
   * Returns the FilterDetailsFormatting object on this editor
   * @return FilterDetailFormatting object, null if not found
   */
  @CheckForNull
  private FilterDetailsFormatting getFilterDetailsObject() {
    // The lookup runs only while nothing is cached. A null result is not cached, so later calls
    // retry the whole lookup.
    if(_filterDetails == null) {
      RWDefinition rudef = null;

      // Only an RWBean target can supply a definition; any other target leaves rudef null and the
      // method returns null.
      if (_filterBean.getTargetBean() instanceof RWBean) {
        RWBean targetBean = (RWBean) _filterBean.getTargetBean();

        try {
          rudef = targetBean.getRWInstance().getDefinition();
        } catch (WebObjectsException woe) {
          // Exceptions from the lookup are logged at WARNING and swallowed, leaving rudef null, so
          // callers just render empty controls.
          Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterDetailsObject", "EXCEPTION", woe);					
        } catch (WebBeanException wbe) {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterDetailsObject", "EXCEPTION", wbe);					
        }
      }

      if (rudef != null) {
        // With a selected object, the unit with that ID is found in the definition and its own
        // formatting is used. Otherwise the definition-level formatting is used.
        if (_isTextField)
          _filterDetails = rudef.findUnit(_filterBean.getSelectedObjectID()).getFilterDetailsFormatting();
        else
          _filterDetails = rudef.getFilterDetailsFormatting();
      }

    }

    return _filterDetails;
  }

  private void generateOnOffDefaultCheckBox(MarkupOutput output, String fieldID, int value, String cmdid) {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "generateOnOffDefaultCheckBox", new Object[]{output, fieldID, String.valueOf(value), cmdid});

    String src = null; 		
    // Example: value -1 shows Check_conflict.gif and value 0 shows check_off.gif. Every other
    // value, including 2 or any unexpected number, falls to default and shows check_on.gif.
    switch(value) {
    case ValueDefault:
      src = _imgCheckBoxConflict;
      break;
    case ValueFalse:
      src = _imgCheckBoxOff;
      break;
    default:
      src = _imgCheckBoxOn;

    }

    ImageTag tagImage = getTagsFactory().newImageTag();
    tagImage.setId(fieldID);
    tagImage.setSrc(src);
    // Width and height are fixed at 13 pixels for all three images.
    tagImage.setWidth("13");
    tagImage.setHeight("13");
    tagImage.setAttribute("cl",fieldID);
    // cv carries the current int value as a string and cl repeats the field id. toggleCheck on the
    // client object is given this image element when it is clicked.
    tagImage.setAttribute("cv", String.valueOf(value));
    tagImage.setAttribute("cmdid", cmdid);
    tagImage.setAttribute("onClick","ralrerix.bone('"+ getID() +"').toggleCheck(this);");

    tagImage.render(output);
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "generateOnOffDefaultCheckBox");
  }

  private void populateOptions(SelectTag tag, HashList hl, int selectedValue) {
    // Options are added in the list's index order, so the order of the add calls in each render
    // method is the order shown to the user.
    for (int index = 0; index < hl.size(); index++) {
      Tag option = tag.addChild("option");
      // The option value is the key string, for example "-1", and its visible text is the
      // descriptor stored under that key.
      option.setAttribute("value", String.valueOf((Object)hl.getKey(index)));
      option.addTextChild((String)hl.get(hl.getKey(index)));
      // Example: with selectedValue 2 and keys "1","0","2","-1", only the third option gets
      // selected="1". A value that matches no key leaves every option unselected. A key that is
      // not an integer string would throw NumberFormatException.
      if (selectedValue == Integer.parseInt((String)hl.getKey(index))) 
        option.setAttribute("selected", "1");
    }
  }

  public String getDescription() {
    String strValue = "This transform is used to render the editor which can be used to format filter details.";
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", strValue);
    return strValue;
  }

  protected void renderJavascript(MarkupOutput mo) {
    // The images folder is set before delegating to the base renderer, so it is already in place
    // when that renderer emits the client script.
    getClientSideHelper().getBonePropertiesGenerator().setProperty("imagesFolder", getResourcesFolder("Image"));
    super.renderJavascript(mo);
  }

}
