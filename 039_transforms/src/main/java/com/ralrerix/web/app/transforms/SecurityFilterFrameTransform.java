package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.SecurityFilterFrameBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SecurityFilterBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.admin.users.WebUserSecurityFilters;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Render the security filter frame content: a list of projects, a folder
 * browse and a preview of the security filter definition.
 */
public class SecurityFilterFrameTransform extends AbstractAppTransform implements LayoutTransform {

    /**
     * Formal parameter for the styling that will be applied to the folder
     * browse objects.
     */
    public FormalParameter folderStyle = addFormalParameter("folderStyle", 1,
            "FolderStyleAdminBrowser", "Style to be used for transforming the folder bean.");

    /**
     * Formal parameter for the styling that will be applied to the security
     * filter preview bean.
     */
    public FormalParameter securityFilterStyle = addFormalParameter("securityFilterStyle",
            1, "SecurityFilterStyle",
            "Style to be used for transforming the security filter bean.");

    /**
     * The Frame bean holds references to the folder browse, the security filter
     * bean, and the user bean
     */
    private SecurityFilterFrameBean _sffb;

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SecurityFilterFrameTransform";

    /**
     * Create a new SecurityFilterFrameTransform
     */
    public SecurityFilterFrameTransform() {
        super();
        scriptClass.setValue("mstrSecurityFilterFrameImpl");
        type.setValue("adminEdt");
    }

    /**
     * Return the SecurityFilterFrameBean defined for this object.
     * 
     * @return The SecurityFilterFrameBean defined for this object.
     */
    protected SecurityFilterFrameBean getSecurityFilterFrameBean() {
        return _sffb;
    }

    /**
     * @see WebTransform#getDescription()
     */
    public String getDescription() {
        return "Render the security filter frame content, which consists mainly of"
                + " a folder browse and a security filter definition viewer.";
    }

    /**
     * @see AbstractAppTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public void initializeTransform(Transformable transformableBean) {
        super.initializeTransform(transformableBean);

        // cast bean to SecurityFilterFrameBean
        _sffb = (SecurityFilterFrameBean) transformableBean;

        // The script file name must match the scriptClass set in the constructor so the bone can
        // find its implementation.
        addDynamicScriptFile("mstrSecurityFilterFrameImpl.js", "mstrSecurityFilterFrameImplScript");
    }

    /**
     * Render the SecurityFilterFrameBean
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        // render the default markup when no layout is defined
        if (!renderLayout(output)) {

            // add a blank after the header
            getTagsFactory().newTag("br").render(output);

            // main container
            Tag ccDiv = getTagsFactory().newDivTag();
            ccDiv.setCssClass("comboSection");

            // div for title and combo
            Tag titleDiv = getTagsFactory().newSpanTag();
            ccDiv.addChild(titleDiv);
            titleDiv.setCssClass("comboTitle");
            titleDiv.addTextChild(getDescriptor(4446) + "&nbsp;");

            // Render a select HTML element with a list
            // of Projects to choose from; the selected Project
            // is the value of the current Project in the Frame bean.
            renderProjectList(titleDiv.getContent());

            // add the cart to ccDiv
            TableTag cartTag = getTagsFactory().newTableTag();
            ccDiv.addChild(cartTag);
            cartTag.setCssClass("mstrCart");

            // add cart row
            RowTag cartRowTag = cartTag.addRow();

            // cell for the folder browse
            CellTag availableTd = cartRowTag.addCell();
            availableTd.setCssClass("mstrCartAvailable");

            //render folder browse section
            renderFolderBrowseSection(availableTd.getContent());

            // cell for the add and remove buttons
            CellTag buttonsTd = cartRowTag.addCell();
            buttonsTd.setCssClass("mstrCartActions");

            // render add and remove buttons
            renderAdd(buttonsTd.getContent());
            renderRemove(buttonsTd.getContent());

            // cell for the security filter definition
            CellTag selectedTd = cartRowTag.addCell();
            selectedTd.setCssClass("mstrCartSelected");

            Tag secPageContentTag = selectedTd.addChild(getTagsFactory().newDivTag());
            //render Security filter details
            renderSecurityFilterSection(secPageContentTag.getContent());

            // render the main container
            ccDiv.render(output);
        }

        // The bone is registered even when a layout rendered the markup, because the client script
        // needs its properties in either case.
        if (isDhtml()) {
            //fill out our bone properties and register
            renderRegisterBone(output);
        }
    }

    /**
     * Get the security filter objects for the user that we're editing
     *
     * @return A WebUserSecurityFilters object that contains the list of security filters
     */
    private WebUserSecurityFilters getUserSecurityFilters()
    {
        WebUserSecurityFilters oSecurityFilters = null;
        try
        {
            // If the user bean cannot be reached, the failure is logged and null is returned, so
            // callers must allow for a missing result.
            oSecurityFilters = getSecurityFilterFrameBean().getUserEntityBean().getUserEntityObject().getSecurityFilters();
        }
        catch (WebBeanException e)
        {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "getUserSecurityFilters", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "getUserSecurityFilters", "EXCEPTION", e);
        }
        return oSecurityFilters;
    }

    /**
     * Register some information about the select security filter for this
     * user
     *
     * @param oJSONBones The JsonGenerator for the Bone properties
     */
    private void registerSecurityFilterInformation(JsonGenerator oJSONBones)
    {
    	WebUserSecurityFilters oSecurityFilters = getUserSecurityFilters();
        JsonGenerator securityFilters = new JsonGenerator();
        // If the filters could not be read, an empty securityFilters object is still sent, so the
        // client always gets that key.
        if (oSecurityFilters != null)
        {
	        // store information necessary for this user's security filters
	        WebProject[] aProjects = oSecurityFilters.getKeys();

	        int projectsLength = aProjects.length;

	        for (int i = 0; i < projectsLength; i++) {

	            String projectGUID = aProjects[i].getID();
	            // This assumes every project key returned by getKeys maps to a filter; a missing
	            // entry would throw a NullPointerException here.
	            String filterGUID = oSecurityFilters.get(aProjects[i]).getID();

	            // Append prefix to the projectGUID since the json key cannot be
	            // just numbers
	            projectGUID = "p_" + projectGUID;
	            securityFilters.setProperty(projectGUID, filterGUID);
	        }   
        }

        oJSONBones.setProperty("securityFilters", securityFilters);
    }

    /**
     * Sets the Bone properties needed for this object on the client side.
     */
    @Override
    protected void setBoneProperties(JsonGenerator oJSONBones) {

        // assign the current folder path to the bone
        oJSONBones.setProperty("folderPath", getSecurityFilterFrameBean().getFolderBean().getPath());

        // assign the selected user (entity) path to the bone
        oJSONBones.setProperty("entityPath", getSecurityFilterFrameBean().getUserEntityBean().getPath());

        // assign the selected security filter (if any) path to the bone
        oJSONBones.setProperty("sfPath", getSecurityFilterFrameBean().getSecurityFilterBean().getPath());

        // assign the processed state divider to the bone
        String sPrefixDivider = "\u001B";
        oJSONBones.setProperty("dfnDivider", sPrefixDivider);

        // assign the divider for the elements in the def String Represantation
        oJSONBones.setProperty("elemDivider", ",");

        // Register the users Security Filter information
        registerSecurityFilterInformation(oJSONBones);

        // Invoke parent class to also set its properties.
        super.setBoneProperties(oJSONBones);
    }

    /**
     * Render a single option of the list of Projects
     *
     * @param output MarkupOutput representing the output for this portion.
     * @param projectBean The project being rendered.
     * @param selected Whether to render the project as selected.
     *
     */
    private void renderProjectOption(MarkupOutput output,
                                     WebProjectInstance projectBean,
                                     boolean selected) {
        Tag optionTag = getTagsFactory().newTag("option");

        // get project name and GUID
        String projectName = HTMLHelper.encode(projectBean.getProjectName());
        String projectGUID = projectBean.getProjectDSSID();

        // The option's value is the project's DSS ID, which the bone's changeProject handler reads
        // from the select.
        optionTag.setAttribute("value", projectGUID);
        if (selected) {
            optionTag.setAttribute("selected", "1");
        }

        // text node
        optionTag.addTextChild(projectName);
        optionTag.render(output);
    }

    /**
     * Render the list of Projects for the select HTML tag
     *
     * @param output The MarkupOutput for this portion.
     */
    public void renderProjectList(MarkupOutput output) {
        Tag selectTag = getTagsFactory().newSelectTag();

        selectTag.setAttribute("onchange",
                               "ralrerix.bone('" + getID() + "').changeProject(this);");

        try{
            // Get the current project from the frame bean
            WebProjectInstance currentProject = getSecurityFilterFrameBean().getCurrentProject();

            // Render each Project in the list of Projects
            SimpleList projectBeanList = getSecurityFilterFrameBean().getProjects();
            if (projectBeanList != null) {
                for (int i = 0; i < projectBeanList.size(); i++) {
                    WebProjectInstance projectBean = (WebProjectInstance) projectBeanList.item(i);
                    // Projects are compared by reference, so only the exact instance held by the
                    // frame bean is marked as selected.
                    renderProjectOption(selectTag.getContent(), projectBean, currentProject == projectBean);
                }
            }
        }catch(WebAppException wae){
            // Do nothing at this point
        }
        selectTag.render(output);
    }

    /**
     * Render the add button.
     * 
     * @param output
     *            The MarkupOutput the anchor will be rendered to.
     */
    public void renderAdd(MarkupOutput output) {
        String addJs = "ralrerix.bone('" + getID() + "').add();";

        renderImage(output, "sf_tbAdd",
                    "mstrIcon-btn mstrIcon-btnArrowRight",
                    getDescriptor(537), addJs);
    }

    /**
     * Render the remove button.
     * 
     * @param output
     *            The MarkupOutput the anchor will be rendered to.
     */
    public void renderRemove(MarkupOutput output) {
        String removeJs = "ralrerix.bone('" + getID() + "').remove();";

        String sClassName = "mstrIcon-btn mstrIcon-btnArrowLeft";
        SecurityFilterBean oSecFilterBean = getSecurityFilterFrameBean().getSecurityFilterBean();
        // The remove arrow is shown with a disabled class when the current filter is empty,
        // because there is nothing to remove. A null bean leaves it looking enabled.
        if(oSecFilterBean != null && oSecFilterBean.isFilterEmpty())
        {
        	// Appending to the class string gives "mstrIcon-btnArrowLeftDisabled".
        	sClassName += "Disabled";
        }

        renderImage(output, "sf_tbRemove",sClassName,
                    getDescriptor(875), removeJs);
    }

    /**
     * Render the folder browse section of the page.
     * 
     * @param output
     *            The MarkupOutput for this portion of the page.
     */
    public void renderFolderBrowseSection(MarkupOutput output) {
        // pull out the FolderBean
        FolderBean oFolderBean = getSecurityFilterFrameBean().getFolderBean();
        // With no folder bean, the available cell is simply left empty.
        if(oFolderBean != null){
            // apply style to folder bean
            BeanHelper.addStyle(oFolderBean, getStringValue(folderStyle));

            // call bean's generateOutput() method
            output.append(oFolderBean.generateOutput());
        }
    }

    /**
     * Render the Security filter section of the page.
     * 
     * @param output
     *            The MarkupOutput for this portion of the page.
     */
    public void renderSecurityFilterSection(MarkupOutput output) {
        // pull out the SecurityFilterBean
        SecurityFilterBean oSecurityFilterBean = getSecurityFilterFrameBean().getSecurityFilterBean();

        // apply style to security filter bean
        BeanHelper.addStyle(oSecurityFilterBean, getStringValue(securityFilterStyle));

        // call bean's generateOutput() method
        output.append(oSecurityFilterBean.generateOutput());
    }

    /**
     * Generic method for rendering an HTML image tag.
     */
    private void renderImage(MarkupOutput output, String id, String cssClass, String altText,
            String functionName) {
        // create an HTML text image tag
        ImageTag textImage = HTMLHelper.newImageTag(_imgBlank, null, null, altText);
        // set style sheet class name
        textImage.setCssClass(cssClass);
        // do not enclose the image in a border
        textImage.setAttribute("border", null);
        // add a javascript function call
        textImage.setAttribute("onclick", functionName);
        //add a new id
        textImage.setId(id);
        // write the html code to the output
        textImage.render(output);
    }

    /**
     * @return the Java class of the bean supported by this transform.
     */
    @Override
    public Class getSupportedBeanType() {
        return SecurityFilterFrameBean.class;
    }
}
