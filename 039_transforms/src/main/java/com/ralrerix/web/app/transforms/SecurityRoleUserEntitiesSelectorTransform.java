package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.SecurityRoleUserEntitiesSelectorBean;
import com.ralrerix.web.app.beans.UserEntitiesBrowserBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.tags.Tag;

/**
 * SecurityRoleUserEntitiesSelectorTransform is a subclass of <tt>AbstractUserEntitiesTreeCartTransform</tt>.
 * It renders the results of a <tt>SecurityRoleUserEntitiesSelectorBean</tt> using a tree cart
 * for selecting users.  Additionally, it supports the notion of project.
 *
 * <table>
 *   <tr>
 *     <th>Affects:</th><td>None</td>
 *     <th>Affected by:</th><td>None</td>
 *   </tr>
 * </table>
 */
public class SecurityRoleUserEntitiesSelectorTransform extends AbstractUserEntitiesTreeCartTransform {
    /**
     * The bean reference is cached on first use and never cleared, so it assumes the registered
     * bean does not change.
     */
    private SecurityRoleUserEntitiesSelectorBean _selectorBean;
    private UserEntitiesBrowserBean _browserBean;
    
    /**
     * Initializes this WebTransform, holds references to the supplied Transformable instance and registers this transform with it.
     * @param toRegister  The Transformable instance that should maintain a reference to this transform.
     */
    public void initializeTransform(Transformable toRegister){
        // call Parent's InitializeTransform
        super.initializeTransform(toRegister);
        
        // The selector's target bean keeps only a minimal state level, as the editor transform
        // does for its role bean.
        getUserEntitiesSelectorBean().getTargetBean().setDefaultStateLevel(1);
    }
    
    /**
     * Returns the UserEntitiesSelectorBean being managed.
     */
    protected SecurityRoleUserEntitiesSelectorBean getUserEntitiesSelectorBean(){
        if( _selectorBean == null ){
            _selectorBean = (SecurityRoleUserEntitiesSelectorBean) _bean;
        }
      
        return _selectorBean;
    }
    
    /**
     * Returns the UserEntitiesBrowser being managed.
     */
    protected UserEntitiesBrowserBean getUserEntitiesBrowserBean(){
        // The browser bean is fetched from the selector only once, and stays null when there is no
        // selector.
        if( _browserBean == null && getUserEntitiesSelectorBean() != null ){
            _browserBean = getUserEntitiesSelectorBean().getUserEntitiesBrowserBean();
        }
        return _browserBean;
    }
    
    /**
     * Returns true when the current request is either a partial request (refresh) or a project request (project change).
     */
    protected boolean isPartialRequest() {
        // A project change is treated as a partial request, so it takes the partial render path
        // instead of a full page render.
        return isProjectRequest() || super.isPartialRequest();
    }
    
    /**
     * Returns true if the current request is a project request; that is, if the
     * request contains a <tt>isProjectRequest=true</tt> key.
     */
    protected boolean isProjectRequest() {
        boolean isProjectRequest = false;
        
        RequestKeys requestKeys = getAppContext().getRequestKeys();
        if(requestKeys != null) {
            String value = requestKeys.getValue("isProjectRequest"); 
            
            // The check ignores case, so "TRUE" also counts; a missing key or any other value
            // counts as false.
            if(value != null && value.equalsIgnoreCase("true")) {
                isProjectRequest = true;
            }
        }
        
        return isProjectRequest;
    }
        
    /**
     * Returns the (x)html id value to use for this transform. When generating
     * JavaScript for this transform it is essential that the ID(s) generated 
     * are consistent across partial- and complete-page refreshes.
     * 
     * This method will change the return value to a special value indicating
     * this special case when only the list of selected items is being changed 
     * during an iFrame-style project request.
     * 
     * @return transform's id value
     */
    public String getID() {
        String id;
        
        // In an iFrame project request only the selected list is replaced, so the ID must match
        // the existing divSelected element rather than the normal transform ID.
        if(isProjectRequest() && isIFrameRequest()) {
            id = "divSelected";
        } else {
            id = super.getID();
        }
        
        return id;
    }
    
    /**
     * Renders content during a partial request.
     * 
     * If this is a project change request, only the selected list is
     * rendered, rather than the combined Available and Selected lists.
     * 
     * @param output  MarkupOutput object for rendering HTML
     */
    protected void renderPartialRequest(MarkupOutput output){
        // On a project change only the selected list is rendered, followed by a script that resets
        // the cart; the available list is not rendered.
        if(isProjectRequest()) {
            renderProjectRequest(output);
        } else {
            super.renderPartialRequest(output);
        }
    }
    
    /**
     * Renders content during a project request.
     * 
     * The selected content for the current project is rendered through the
     * tree cart, followed by a script tag that reinitializes the cart and
     * sets the bone's projectId property to the selected project.
     * 
     * @param output  MarkupOutput object for rendering HTML
     */
    private void renderProjectRequest(MarkupOutput output) {
        // render the selected content
        getTreeCart().renderSelected(output, getSelectedItems());
        
        // render the script tag
        Tag scriptTag = getTagsFactory().newScriptTag();
        scriptTag.getContent().append("var bean = ralrerix.bone('"); //$NON-NLS-1$
        // appendJS is used for the bone ID and the project ID placed inside the single-quoted
        // JavaScript strings.
        scriptTag.getContent().appendJS(getTreeCartBoneID());
        scriptTag.getContent().append("');\n"); //$NON-NLS-1$
        // The script checks both the bean and its cart before use, so it does nothing if either is
        // missing on the page.
        scriptTag.getContent().append("if (bean && bean.getCart()) bean.getCart().initSettings();\n"); //$NON-NLS-1$
        scriptTag.getContent().append("if (bean) bean.projectId = '"); //$NON-NLS-1$
        scriptTag.getContent().appendJS(getUserEntitiesSelectorBean().getSelectedProjectId());
        scriptTag.getContent().append("';\n"); //$NON-NLS-1$
        scriptTag.render(output);
    }
    
    /**
     * Renders the script links for this transform.
     * @param output  MarkupOutput object for rendering HTML
     */
    public void renderJavaScriptLinks(com.ralrerix.web.beans.MarkupOutput output){
        if (isDhtml()) {
            // The browser path and project ID must be set before the superclass writes the bone
            // properties, or the client would not receive them.
            JsonGenerator jg = getClientSideHelper().getBonePropertiesGenerator();
            
            // set the browser path 
            jg.setProperty("browserPath", getUserEntitiesBrowserBean().getPath());            
            // The project ID sent here is the same one written as bean.projectId after a project
            // change, so full and partial renders agree.
            jg.setProperty("projectId", getUserEntitiesSelectorBean().getSelectedProjectId());    
        }
        super.renderJavaScriptLinks(output);
    }
    
    /**
     * Returns the selector event used by the client side.
     */
    protected String getJavaScriptSelectorEvent(){
        return String.valueOf(102004);
    }
    
    /**
     * Returns the selector clear event used by the client side.
     */
    protected String getJavaScriptSelectorClearEvent(){        
        return String.valueOf(102003);
    }   
    
	/**
	 * Renders the content during a complete-page refresh.
	 * @param output  MarkupOutput object for rendering HTML
	 */
	protected void renderCompleteRequest(com.ralrerix.web.beans.MarkupOutput output) {
	    // The project selector is rendered above the tree cart, and only on a full page render.
	    renderProjectInformation(output);
	    super.renderCompleteRequest(output);
	}
    
    /**
     * Renders the project list.
     * @param output  MarkupOutput object for rendering HTML
     */
    public void renderProjectInformation(com.ralrerix.web.beans.MarkupOutput output){
        Tag select = getTagsFactory().newSelectTag();
        // Changing the project calls the bone with this transform's ID, which switches to
        // "divSelected" during iFrame project requests.
        select.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changeProject(this);");
        
        try {
            // If the project list cannot be loaded, the select is still rendered, just empty.
            String selectedProjectId = getUserEntitiesSelectorBean().getSelectedProjectId();
            
            SimpleList projects = getUserEntitiesSelectorBean().getProjects();
            WebProjectInstance project;
            if( projects != null ){
                boolean checkIfSelected;
                for(int i = 0; i < projects.size(); i++) {
                    project = (WebProjectInstance)projects.item(i);
                    
                    // This assumes every project has a non-null DSSID; a null selected ID matches
                    // no project, so no option is selected.
                    checkIfSelected = project.getProjectDSSID().equals(selectedProjectId);
                    
                    renderProjectOption(select.getContent(), project, checkIfSelected);
                }
            }
        } catch(WebAppException e) {
            //we couldn't retrieve the project list, just output the select as it is
        }
        select.render(output);         
    }
    
    /**
     * Renders an option for a project.
     */
    private void renderProjectOption(com.ralrerix.web.beans.MarkupOutput output, WebProjectInstance projectInstance, boolean isSelected ){
        Tag option = getTagsFactory().newTag("option");
        
        // The project name is HTML-encoded before it is added as option text, while the value
        // holds the raw DSSID.
        String projectName = HTMLHelper.encode(projectInstance.getProjectName());
        
        option.setAttribute("value", projectInstance.getProjectDSSID() );
        if( isSelected )
            option.setAttribute("selected", "1");
        option.addTextChild(projectName);
        
        option.render(output);
    }
    
    /**
     * Gets the list of all selected entities.
     */
    protected UserEntitiesBean getSelectorSelectedItems() {        
        return getUserEntitiesSelectorBean().getSelectedItems();
    }
    
    /**
     * Gets the set of available entities for choosing.
     */
    protected UserEntitiesBean getSelectorAvailableItems() {
        UserEntitiesBean availableItems = null;
        
        // With no browser bean, available items are null rather than an empty set.
        if(getUserEntitiesBrowserBean() != null) {
            availableItems = getUserEntitiesBrowserBean().getAvailableItems();
        }
        
        return availableItems;
    }
    
    /**
     * Builds the expand group event. This event asks for more info in a user group.
     *
     * @param item - the item that is being rendered
     * @return the event used in expanding a group node.
     */
    protected WebEvent getExpandGroupEvent(WebObjectInfo item) {
        // This overload dereferences the item, so it must not be null.
        return getExpandGroupEvent(item.getID());
    }
    
    /**
     * Builds the expand group event with this object id. This event asks for more info
     * in a user group.
     *
     * @param objectID - the ID of the group for which we want to see additional items
     * @return the event used in expanding a group node.
     */
    protected WebEvent getExpandGroupEvent(String objectID) {
        // This assumes the browser bean exists, unlike the getters that check it for null.
        WebEvent expandGroupEvent = getUserEntitiesBrowserBean().getWebEvent(91001);
        if(expandGroupEvent != null) {
            // set the ID of the group to expand
            expandGroupEvent.setArgumentValue(91301, objectID);
            // assign the browser's block size to the event
            expandGroupEvent.setArgumentValue(91305, String.valueOf(getUserEntitiesBrowserBean().getBlockSize()));
        }
        return expandGroupEvent;
    }
    
    /**
     * Gets the search value that will be passed to the java script implementation of
     * the transform.  If the current request is a search request, we pass to the 
     * requester the value of the last search term.
     * 
     * @return the value most recently asked by the user.
     */
    protected String getSearchValue() {
        // When not searching, the search box starts empty.
        String searchValue = "";
        if(isSearchRequest() && getUserEntitiesBrowserBean() != null) {
            //save the search value in the text field so that if they type a new value, it 
            //is initialized with the last search
            searchValue = getUserEntitiesBrowserBean().getSearchObject().getNamePattern();
        }
        return searchValue;
    }
    
    /**
     * Returns whether the user entity is valid for this page.  Here every
     * user entity is valid.
     * 
     * @return true if this page can access this type of user entity
     */
    protected boolean isValidItemAvailable(UserEntityBean item){
        // Every user entity can be listed here, without any filtering by type.
        return true;
    }
    
    /**
     * Returns the description of this transform.
     */
    public String getDescription(){
        return "This transforms renders the user entities selector information, related to security roles, as a tree cart.";
    }
    
    /**
     * Generates a script (javascript) tag for the dynamic implementation of this transform.
     */
    protected void addDynamicScript(com.ralrerix.web.beans.MarkupOutput output){
        HTMLHelper.generateDynamicScript(output, getAppContext(), "entitySelector.js", "mstrEntitySelectorImplScript");
    }
    
    /**
     * Gets the value of the tree cart element
     */
    protected String getCartElementValue(WebObjectInfo userEntity) {
        // the id and the subtype are separated by an escape character
        return userEntity.getID() + "\u001b" + userEntity.getSubType();
    }
    
    /**
     * Returns a flag indicating whether this is a search request of the browser search
     */
    protected boolean isSearchRequest(){
        // This is false when there is no browser bean, so callers never see a search without one.
        return (getUserEntitiesBrowserBean() != null && getUserEntitiesBrowserBean().isSearchDefined() );
    }
    
    /**
     * Returns the search argument, or <tt>null</tt>
     */
    protected String getSearchArgument(){
        WebEvent evtSearch = getSearchEvent();
        // Returns null when no search event is available, as the method documentation says.
        return evtSearch != null ? evtSearch.getArgumentName(91303) : null;
    }
    
    /**
     * Returns the search event, or <tt>null</tt>
     */
    protected WebEvent getSearchEvent() {
        // use the UserEntitiesBrowserBean's event workflow to get the search event
        return getUserEntitiesBrowserBean().getWebEvent(91002);
    }
    
    /**
     * Returns the supported bean type of this transform.
     */
    public Class getSupportedBeanType(){
        // Must match the bean type that getUserEntitiesSelectorBean casts _bean to.
        return SecurityRoleUserEntitiesSelectorBean.class;
    }
}
