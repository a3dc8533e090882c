package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SecurityRoleBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategory;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.HashMap;
import java.util.Map;

/**
 * SecurityRoleEditorTransform renders the name, description and action fields of a security role.
 * 
 *  <table>
 *  <tr><th>Affected by</th><th>Affects</th></tr>
 *  <tr><td>None</td><td>None</td></tr>
 *  </table>
 */
public class SecurityRoleEditorTransform extends AbstractPrivilegesEditorTransform implements LayoutTransform {
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SecurityRoleEditorTransform";

  /**
   * Registered in the constructor with a default of Boolean.FALSE, so the layout is written
   * straight to the given output unless a form is asked for.
   */
  public FormalParameter renderForm;
  
  /**
   * Renders a form to contain the name, description and actions for a security role.
   */
  public String FP_RENDER_FORM = "renderForm";   // boolean
  
  /**
   * Creates a new SecurityRoleEditorTransform instance
   */
  public SecurityRoleEditorTransform(){
    // The superclass constructor must run first, because the scriptClass and type parameters set
    // below are inherited from it.
    super();
    
    // Add a formal parameter named <tt>renderForm</tt>, using WebEditorTransform.addFormalParameter method.
    // Use <tt>Boolean.FALSE</tt> as the default value
    renderForm = addFormalParameter(FP_RENDER_FORM, 4, Boolean.FALSE, "Indicates if this transform should render a form for holding the inner fields");
    
    // set the annotation to FormalParameterAnnotation.USABLE
    setAnnotation(renderForm, FormalParameterAnnotation.USABLE);

    // set the script class
    scriptClass.setValue("mstrSecurityRoleEditorImpl");
    
    // set the type to adminEdt
    type.setValue("adminEdt");
  }
  
  /**
   * Initializes this WebTransform, holds references to the supplied Transformable instance and registers this transform with it.
   * @param toRegister  The Transformable instance that should maintain a reference to this transform.
   */
  public void initializeTransform(Transformable toRegister){
    // The superclass must register the bean first, because getSecurityRoleBean below casts the
    // _bean it stores.
    super.initializeTransform(toRegister);
    
    // set the default state of the SecurityRoleBean to minimal (1), using its setDefaultStateLevel method
    getSecurityRoleBean().setDefaultStateLevel(1);
  }
  
  /**
   * Returns SecurityRoleBean to which this transform is registered.
   */
  protected SecurityRoleBean getSecurityRoleBean(){
    // return the transform's SecurityRoleBean instance (_bean), casting from a Webbean
    return (SecurityRoleBean)_bean;
  }
  
  /**
   * Returns SecurityRole currently managed by this transform.
   */
  protected WebSecurityRole getWebSecurityRole(){
    // get the SecurityRole from the SecurityRoleBean object
    return getSecurityRoleBean().getSecurityRole();
  }
  
  /**
   * Renders JavaScript links
   * @param output  MarkupOutput object for rendering HTML
   */
  public void renderJavascriptLinks(com.ralrerix.web.beans.MarkupOutput output){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
    }
    if (isDhtml()) {
      // use HTMLHelper.generateDynamicScript to render a script tag that links this transform's script
      HTMLHelper.generateDynamicScript(output, getAppContext(), "mstrSecurityRoleEditor.js", "mstrSecurityRoleEditorImplScript");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }
  }
  
  /**
   * Tells the transform to render its content.
   * @param output  MarkupOutput object for rendering HTML
   */
  public void transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput output){
    // With no role loaded there is nothing to render, and the name and description getters used by
    // the layout would fail on a null role.
    if( getWebSecurityRole() == null )
      return;

    // create an output automatic variable, and set it to output
    MarkupOutput output_ = output;
    // Stays null unless renderForm is true, and the last step then renders the form around the
    // layout rendered into its content.
    Tag formTag = null;
    
    // If the formal parameter renderForm is true, then
    if( isTrue(renderForm) ){
      // generate a form tag using the event manager
      formTag = getEventManager().generateForm(_bean);
      // Set the output_ to formTag's content.
      output_ = formTag.getContent();
    }
    
    // render the transforms layout. Call renderLayout with output_ as the parameter.
    renderLayout(output_);
    // render script links. Call renderJavascriptLinks with output, as given.
    renderJavascriptLinks(output);
    
    // call WebEditorTransform.renderRegisterBone to render this bone's values to the javascript bone listener (use given output)
    renderRegisterBone(output);
    
    // The form tag holds the layout rendered into its content, so it is written to the real output
    // only after the script links and bone registration have been written there.
    if( formTag != null ) {        // Renders the FormTag
      formTag.render(output);
    }
  }
  
  private Tag generateTextBox(String name, String id_, String cmdid, boolean showBox) {
      // new text box - textbox, size 25, empty string
      Tag textBox = HTMLHelper.newInputText(name, id_, "25", "", newNamespaceEncoder());
      // The cmdid attribute lets the client-side bone tell which property a changed field belongs
      // to; the name field passes "id".
      textBox.setAttribute("cmdid", cmdid);
      // Fields the user may not edit are disabled and styled as such, so only editable fields take
      // part in updates.
      if (!showBox) {
        textBox.setAttribute("disabled", "1");
        textBox.setCssClass("mstrInputTextdisabled");
      } else {
          textBox.setCssClass("mstrInputText");
      }
      // Each change goes to the bone registered under this transform's ID, so getID must match the
      // ID used when the bone is registered.
      textBox.setAttribute("onchange", "ralrerix.bone('" + getID() + "').updateText(this);");
      return textBox;
  }

  private Tag generateLabel(String forId, String text, boolean showBox) {
      Tag label = getTagsFactory().newTag("label");
      label.setAttribute("for", forId);
      // The label's id is the field name plus "_label", so a field named "n1" gets the label id
      // "n1_label".
      label.setAttribute("id", forId + "_label");
      label.addTextChild(text);
      if ( !showBox ) {
        label.setCssClass("disabledLabel");
      }
      return label;
  }
  
  protected WebEvent getModifyPropertiesEvent(){
    // Name, description and privileges all read their field names from this one event, so they are
    // posted together as one update.
    return getSecurityRoleBean().getWebEvent(4105001);
  }

  protected String getEventArgumentName(WebEvent webEvent, int argument) {
    // With no event, the field name falls back to an empty string, and the field is rendered
    // without a usable name rather than failing.
    String param = "";
    if (webEvent != null) {
      // get event argument using webEvent.getArgumentName and return it (default "")
      param = webEvent.getArgumentName(argument);
    }
    return param;
  }

  public void renderName(com.ralrerix.web.beans.MarkupOutput output) {
    renderNameLabel(output);
    renderNameField(output);
  }

  public void renderNameLabel(com.ralrerix.web.beans.MarkupOutput output) {
    WebEvent webEvent = getModifyPropertiesEvent();
    String name = getEventArgumentName(webEvent, 4105001);

    // The label's for attribute uses the same event argument name as the name field, so the label
    // points at that field.
    Tag textBox = generateLabel(name, getDescriptor(4453), isFeatureAvailable("edit-security-role-properties"));
    textBox.render(output);
  }

  public void renderNameField(com.ralrerix.web.beans.MarkupOutput output) {
    WebEvent webEvent = getModifyPropertiesEvent();
    String name = getEventArgumentName(webEvent, 4105001);

    // get the text from the SecurityRole
    String text = getWebSecurityRole().getName();
    // The role's name is passed where generateTextBox takes an id, while the text box is always
    // given an empty value.
    Tag textBox = generateTextBox(name, text, "id", isFeatureAvailable("edit-security-role-properties"));
    // The nonzero and fld attributes are left for the client script to read, with fld naming the
    // field by its localized label.
    textBox.setAttribute("nonzero", "1");
    textBox.setAttribute("fld", getDescriptor(4453));
    textBox.render(output);
  }

  public void renderDescription(com.ralrerix.web.beans.MarkupOutput output) {
    renderDescriptionLabel(output);
    renderDescriptionField(output);
  }

  public void renderDescriptionLabel(com.ralrerix.web.beans.MarkupOutput output) {
    WebEvent webEvent = getModifyPropertiesEvent();
    String name = getEventArgumentName(webEvent, 4105002);

    Tag textBox = generateLabel(name, getDescriptor(4034), isFeatureAvailable("edit-security-role-properties"));
    textBox.render(output);
  }

  private void setName(Tag t, String name) {
      NamespaceEncoder encoder = newNamespaceEncoder();
      // With no namespace encoder the raw name is used as the id, and otherwise the encoded name
      // is used.
      if (encoder==null) {
          t.setId(name);
      } else {
          t.setId(encoder.encodeName(name));
      }        
  }

  public void renderDescriptionField(com.ralrerix.web.beans.MarkupOutput output) {
    WebEvent webEvent = getModifyPropertiesEvent();
    String name = getEventArgumentName(webEvent, 4105002);

    // The description is HTML-encoded before it becomes the textarea's text.
    String text = HTMLHelper.encode(getWebSecurityRole().getDescription());
    Tag textBox = getTagsFactory().newTag("textarea");
    textBox.setAttribute("cols", "25");
    textBox.setAttribute("rows", "4");
    // Only an editable description gets a cmdid, so a disabled textarea is not picked up as a
    // changed property.
    if (!isFeatureAvailable("edit-security-role-properties")) {
        textBox.setAttribute("disabled", "1");
        textBox.setCssClass("txtDisabled");
    } else {
        textBox.setAttribute("cmdid", "desc");
    }
    setName(textBox, name);   // call setName with the new description tag and name
    textBox.addTextChild(text);
    textBox.render(output);
  }
  
  public void renderPrivileges(com.ralrerix.web.beans.MarkupOutput output){
    renderPrivilegesLabel(output);
    Tag div = getTagsFactory().newDivTag();
    div.setCssClass("privilegeList");
    // The privilege tree is rendered inside a div with the privilegeList class so the whole list
    // can be styled and scrolled as one block.
    renderPrivilegesField(div.getContent());
    div.render(output);
  }

  public void renderPrivilegesLabel(com.ralrerix.web.beans.MarkupOutput output) {                
    WebEvent webEvent = getModifyPropertiesEvent();
    String name = getEventArgumentName(webEvent, 4105004);

    // Generate a label for the privileges list
    Tag label = generateLabel(name, getDescriptor(4454), isFeatureAvailable("edit-security-role-properties"));
    label.render(output);
  }
  
  /**
   * Render the Privileges (Actions) as a tree
   *   
   * @param output - the output to which the privileges should be written
   */
  public void renderPrivilegesField(MarkupOutput output){
    // If the bean cannot load privilege categories, the list is left empty and the rest of the
    // editor still renders.
    try{
      WebPrivilegeCategories cats = getSecurityRoleBean().getPrivilegeCategories();
      if(cats != null){
        for(int i = 0; i < cats.size(); i++) {
          WebPrivilegeCategory cat = cats.get(i);
          // Categories are rendered with a div
          Tag div = getTagsFactory().newDivTag();
          div.setAttribute("ty", "cat");
          // The category div is named after its type, for example "cat_3" for type 3.
          div.setAttribute("name", "cat_" + cat.getType());
          // Category numbers shown to the user start at 1, so index 0 is shown as "1.".
          renderCategory(div.getContent(), cat, i + 1);
          div.render(output);
        }
      }
    }catch(WebBeanException e){
      // Ignore (nothing to render)
    }
  }
  
  /**
   * Returns the attributes of the div holding a single privilege entry.
   * 
   * @param priv - the privilege entry
   */
  protected Map getAttributesPrivilegeDiv(WebPrivilegeEntry priv){
    HashMap attrs = new HashMap();
    if(priv != null){
      // The div id is "pr" plus the privilege type, for example "pr42", so client script can find
      // each privilege row by type.
      attrs.put("id", "pr" + priv.getType());
    }
    return attrs;
  }
  
  /**
   * Render a single privilege category label and privileges
   * 
   * @param output
   * @param cat - the privilege category to render
   */
  protected void renderCategory(MarkupOutput output, WebPrivilegeCategory cat, int num){
    // Render the category name
    renderCategoryName(output, cat, num);
    // Render a div tag for the category
    Tag div = getTagsFactory().newDivTag();
    WebPrivilegeEntry priv;
    Map attrs;
    int type;
    boolean granted;
    for(int j = 0; j < cat.size(); j++){
      priv = cat.get(j);
      type = priv.getType();
      // Server-level privileges and privileges that only apply to users are left out of a security
      // role, so they are never shown or sent back.
      if(isServerLevelPrivilege(type) || isUserLevelOnlyPrivilege(type)){
        continue;
      }
      // this privilege is not one of the server defined categories, so render it
      granted = priv.isGranted();
      // Line items for the privileges are rendered with a div
      Tag privilegeDiv = div.addChild(getTagsFactory().newDivTag());
      attrs = getAttributesPrivilegeDiv(priv);
      privilegeDiv.setAttributes(attrs);
      renderPrivilegeCheckbox(privilegeDiv.getContent(), priv, granted);
      renderPrivilegeName(privilegeDiv.getContent(), priv);
    }
    
    // The category's privilege divs are collected in one wrapper and written once, after the
    // category name has been rendered.
    div.render(output);
  }
  
  /**
   * @param type
   * @return - true if this is a server level privilege, false if not
   */
  private boolean isServerLevelPrivilege(int type) {
    // This is a linear scan of SERVER_LEVEL_PRIVILEGES and is run once for each privilege entry.
    for(int j = 0; j < SERVER_LEVEL_PRIVILEGES.length; j++){
      if(type == SERVER_LEVEL_PRIVILEGES[j]){
        return true;
      }
    }
    return false;
  }
  
  /**
   * Privileges that can only be used in user security role
   * 
   * @param type
   * @return - true if the privilege is a user only privilege
   */
  private boolean isUserLevelOnlyPrivilege(int type) {
    // Type 109 is the only privilege treated as user-level only.
    switch (type) {
      case 109:
        return true;
      default:
        return false;
    }
  }
  
  /**
   * Render the category checkbox for a single category
   * 
   * @param output - the parent for the generated tag
   * @param cat - the privilege category
   */
  protected void renderCategoryCheckbox(MarkupOutput output, WebPrivilegeCategory cat){
    // Editable category nodes use an image tag.
    /* Like:  <img id="catcheck_3" src="spacer.gif" class="checkOff" /> */
    Tag checkNode = null;
    // Read-only users get a disabled native checkbox, while editors get an image whose checkOff
    // class the script toggles.
    if(!isFeatureAvailable("edit-security-role-properties")){
      // the checkbox is disabled
      checkNode = getTagsFactory().newInputCheckTag();
      checkNode.setAttribute("disabled", "1");
    }else{
      checkNode = getTagsFactory().newImageTag();
      checkNode.setAttribute("src", _imgBlank);
      checkNode.setCssClass("checkOff");
    }
    // type = "category"
    checkNode.setAttribute("sty", "c");
    // The sty attribute "c" marks this as a category node for updateCategory, as against "p" on
    // privilege checkboxes.
    checkNode.setAttribute("onclick", "ralrerix.bone('"+getID() + "').updateCategory(this);");
    if(cat != null){
      checkNode.setAttribute("value",String.valueOf(cat.getType()));
    }else{
      // With no category the value falls back to "0".
      checkNode.setAttribute("value",String.valueOf("0"));
    }
    checkNode.render(output);
  }
  
  /**
   * render the category name
   * 
   * @param output - the parent for the generated tag
   * @param cat - the privilege category
   */
  protected void renderCategoryName(MarkupOutput output, WebPrivilegeCategory cat, int num){
    Tag div = getTagsFactory().newDivTag();
    // this.ct css class indicates this is a privilege category node
    div.setCssClass("ct");
    // A click anywhere on the category row toggles it open or closed.
    div.setAttribute("onclick", "ralrerix.bone('" + getID() + "').toggleCategory(this);");
    // Render the checkbox
    renderCategoryCheckbox(div.getContent(), cat);
    // If the category is not null, add the numbered text node
    if(cat != null){
      // The cat description will be numbered, dependent on current position
      div.addTextChild(num + ". " + cat.getName());
    }else{
      // With no category, a plain "Category" text is shown, without a number.
      div.addTextChild("Category");
    }
    div.render(output);
  }
  
  /**
   * Render a single privilege entry label
   * 
   * @param output - the parent for the generated tag
   * @param priv - the privilege entry
   */
  protected void renderPrivilegeName(MarkupOutput output, WebPrivilegeEntry priv){
    // The privilege description is rendered as text
    Tag span = getTagsFactory().newSpanTag();
    span.setCssClass("prImg");
    String desc = getPrivilegeName(priv);
    span.addTextChild(desc);
    span.render(output);
  }
  
  /**
   * Render the privilege checkbox for a single privilege
   * @param output - the parent for the generated tag
   * @param priv - the privilege entry
   * @param checked - true if the checkbox should be checked
   */
  protected void renderPrivilegeCheckbox(MarkupOutput output, WebPrivilegeEntry priv, boolean checked){
    Tag span = getTagsFactory().newSpanTag();
    span.setCssClass("prNoImg");
    InputTag check = getTagsFactory().newInputCheckTag();
    span.addChild(check);
    // use the privilege id as the value
    check.setValue(String.valueOf(priv.getType()));
    check.setAttribute("sty", "p");
    // All privilege checkboxes share cmdid "priv", so the client collects them as one property.
    check.setAttribute("cmdid", "priv");
    check.setAttribute("onclick", "ralrerix.bone('" + getID() + "').updateCheck(this);");
    if(!isFeatureAvailable("edit-security-role-properties")){
      check.setAttribute("disabled", "1");
    }
    // A checkbox is marked checked only when the privilege is already granted.
    if(checked){
      // the privilege is granted
      check.setAttribute("checked", "true");
    }
    span.render(output);
  }
  
  /**
   * Returns the description of this transform.
   */
  public String getDescription(){
    // The log check runs before the call so no entry record is built when FINE logging is off.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getDescription");
    }
    String description = "This transforms renders the property fields for a SecurityRoleBean";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getDescription", description);
    }
    return description;
  }
  
  /**
   * Returns the supported bean type of this transform.
   */
  public Class getSupportedBeanType(){
    // return the class SecurityRoleBean.class
    if (Log.logger.isLoggable(Level.FINE)) {
      // The log call is guarded so it is skipped unless FINE logging is on.
      Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value",SecurityRoleBean.class);
    }
    return SecurityRoleBean.class;
  }
}
