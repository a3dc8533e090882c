package com.ralrerix.web.config;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Node;

/**
 * <code>Visualization</code> represents the "visualization" configuration node in the configuration XML file. Visualizations are configured and organized
 * under the "visualizations" node in the configuration XML file, which is represented by {@link Visualizations}.<br><br>
 *
 * Currently, this node looks like this:
 * <code>
 * &lt;visualization style-name="table-cell" desc="desc-key" desc-id="Desc id" scope="1"/>
 * </code>
 *
 */
public class Visualization extends AbstractConfigurationElement
{
	/**
	 * Scope flags are distinct bits so they can be OR-ed together; getScope() is tested against a
	 * caller's scope with a bitwise AND, e.g. 1|4 = 5 matches report and document callers.
	 */
	public static final int SCOPE_REPORT = 1;
	public static final int SCOPE_RW_GRID = 2;
	public static final int SCOPE_RW = 4;
	public static final int SCOPE_RW_LAYOUT = 8;
	
    /**
     * Zero means "not set here"; getViewMode() then falls back to the parent list's view mode and
     * caches it.
     */
    private int _viewMode = 0;
    /**
     * Null means "not set here"; getShowInWeb() then copies the parent list's flag on first read.
     */
    private Boolean _showInWeb = null;

	/**
	 * Name of Visualiation configuration node.
	 */
	public final static String NODE_VISUALIZATION = "visualization";

	/**
	 * Name of description attribute in Visualiation configuration node.
	 */
	protected final static String ATT_DESC = "desc";

	/**
	 * Name of description identifier attribute in Visualiation configuration node.
	 */
	protected final static String ATT_DESC_ID = "desc-id";

	/**
	 * Name of visualization scope attribute in Visualiation configuration node.
	 */
	protected final static String ATT_SCOPE = "scope";
	
	protected final static String ATT_STYLE_NAME = "style-name";
	
	protected final static String ATT_ID = "id";
	
	protected final static String ATT_PROJECTS = "projects";

	protected final static String ATT_MIN_SECONDARY_PROVIDERS = "minSecondaryProviders";

	protected final static String ATT_MAX_SECONDARY_PROVIDERS = "maxSecondaryProviders";

	protected final static String ATT_INCLUDE_MD_PROPERTIES = "includeMDProperties";
	
	protected final static String ATT_IMAGE = "image";
	
	protected final static String ATT_PROPS_EDITOR = "propsEditor";
	
	protected final static String ATT_IS_MOJO = "is-mojo";
	
	/**
	 * Name of the FeatureFlag attribute in Visualization configuration node.
	 */
	protected static final String ATT_FEATURE_ID = "feature-id";


	/**
	 * Constructor.
	 *
	 * @param node Node in the visualization configuration XML document.
	 */

	public Visualization(Node node, VisualizationList vlist)
	{
		// The list argument is ignored; the parent used by getViewMode() and getShowInWeb() comes
		// from getParent().
		this(node);
	}


	/**
	 * Constructor.
	 *
	 * @param node Node in the visualization configuration XML document.
	 */
	public Visualization(Node node)
	{
		this();
		initFromXML(node);
	}

	
	/**
	 * Sets only the node name, so every attribute getter starts from its default.
	 */
	public Visualization (){
		setNodeName(NODE_VISUALIZATION);
	}
	
	
	public Visualization(String styleName, String desc, VisualizationList vList){
		this(styleName, desc);
	}
	
	public Visualization(String styleName, String desc){
		this();
		setStrAttribute(ATT_STYLE_NAME, styleName);
		setStrAttribute(ATT_DESC, desc);
	}
	
	protected String getKeyAttribute() {return ATT_STYLE_NAME;}
	
	/**
	 * Returns a descriptor name, or a localization key to a string resource used in representing the visualization in the visualization type list in the
	 * report editor.
	 *
	 * @return A descriptor name, or a localization key to a string resource used in representing the visualization in the visualization type list in the
	 *         report editor
	 */
	public String getDescriptor()
	{
		return getStrAttribute(ATT_DESC);
	}
	
	public void setDescriptor(String desc){
		setStrAttribute(ATT_DESC, desc);
	}

	/**
	 * Returns a descriptor name identifier for a visualization.
	 *
	 * @return A descriptor name identifier for a visualization
	 */
	public String getDescriptorId()
	{
		return getStrAttribute(ATT_DESC_ID);
	}
	
	public void setDescriptorID(String descID){
		setStrAttribute(ATT_DESC_ID, descID);
	}
	

	/**
	 * Returns visualization scope. The scope is a bit mask of the SCOPE_* values and indicates in which areas of the UI the visualization is supported.
	 *
	 * @return Visualization scope
	 */
	public int getScope()
	{
		// -1 when the attribute is absent has every bit set, so isValid() treats a missing scope
		// as matching any non-negative requested scope.
		return getIntAttribute(ATT_SCOPE, -1);
	}

	public void setScope(int scope){
		setIntAttribute(ATT_SCOPE, scope);
	}
	
	public int getMinSecondaryProviders(){
		return getIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, 0);
	}
	
	public void setMinSecondaryProviders(int min){
		setIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, min);
	}
	
	public int getMaxSecondaryProviders() {
		return getIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, 0);
	}
	
	public void setMaxSecondaryProviders( int max ) {
		setIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, max);
	}
	
	public String getStyleName(){
		return getStrAttribute(ATT_STYLE_NAME);
	}
	
	public void setStyleName(String name){
		setStrAttribute(ATT_STYLE_NAME, name);
	}
	
    public int getViewMode() 
    {
        if ( _viewMode == 0 ) 
        {
            // The parent must be a VisualizationList; any other parent throws ClassCastException,
            // and a null parent throws NullPointerException. A parent that also answers zero
            // leaves the cache unset, so it is asked again on each call.
            _viewMode = ((VisualizationList)getParent()).getViewMode();
        }
        return _viewMode;
    }
    
    public boolean getShowInWeb()
    {
        if ( _showInWeb == null ) 
        {
            _showInWeb = ((VisualizationList)getParent()).getShowInWeb();
        }
        return _showInWeb;
    }
    
    public void setShowInWeb(boolean showInWeb)
    {
    	_showInWeb = showInWeb;
    }
    
    public void setViewMode(int mode){
    	_viewMode = mode;
    }
    
    public String getProjects (){
    	return getStrAttribute(ATT_PROJECTS);
    }

    public void setProjects (String strProjects){
    	setStrAttribute(ATT_PROJECTS, strProjects);
    }
    
    public String getIncludeMDProperties (){
    	String str = getStrAttribute(ATT_INCLUDE_MD_PROPERTIES);
    	// A missing attribute reads as "0" rather than null, so callers always get a string.
    	if (str == null) str = "0";
    	return str;
    }
    
    public String getImage (){
    	return getStrAttribute(ATT_IMAGE);
    }
    
    public void setImage (String image){
    	setStrAttribute(ATT_IMAGE, image);
    }
    
    public String getPropsEditor (){
    	return getStrAttribute(ATT_PROPS_EDITOR);
    }
    
    public void setPropsEditor (String strProps){
    	setStrAttribute(ATT_PROPS_EDITOR, strProps);
    }
    
    public boolean isMojo (){
    	return getBoolAttribute(ATT_IS_MOJO);
    }
    
    public void setIsMojo (boolean isMojo){
    	setBoolAttribute(ATT_IS_MOJO, isMojo);
    }
    
    
    
    public void setIncludeMDProperties ( String propString ) {
    	setStrAttribute( ATT_INCLUDE_MD_PROPERTIES, propString );
    }
    
    /**
     * Returns null, not an empty array, when no projects are configured. "A|B" splits into
     * {"A","B"}.
     */
    public String[] getProjectList (){
    	String[] projects = null;
    	String strProjects =  getProjects ();
    	if (StringUtils.isNotEmpty(strProjects)){
    		projects = StringUtils.split(strProjects, "|");
    	}
    	return projects;
    }

	/**
	 * Returns the ID of the visualization. 
	 * Note: if the ID has never been set explicitly, this method returns the style name instead.
	 * 
	 * @return The ID of the visualization. 
	 */
	public String getId()
	{
		String id = getStrAttribute(ATT_ID);
		if (StringUtils.isEmpty(id))
			id = getStyleName();
		return id;
	}	
	
	public void setId(String id){
		setStrAttribute(ATT_ID, id);
	}	
    
    /**
     * The key is always the style name, matching getKeyAttribute(), even when an explicit id is
     * set.
     */
    public Object getKey(){
    	return getStyleName();
    }
    
    public String getFeatureID(){
    	return getStrAttribute(ATT_FEATURE_ID);
    }
    
    public void setFeatureID(String featureID){
   		setStrAttribute(ATT_FEATURE_ID, featureID);
    }
    
    public boolean isValid(int viewMode, int scope, WebIServerSession iss){
    	return isValid(viewMode, scope, iss, null);
    }
    
    /**
     * A negative viewMode or scope skips that check. A null session skips the project check, and a
     * null component skips the feature check.
     */
    public boolean isValid(int viewMode, int scope, WebIServerSession iss, WebComponent comp){
    	if (viewMode >= 0 && viewMode != getViewMode()) return false;
    	if (scope >= 0 && (scope & getScope()) == 0) return false;
    	
    	// Only a non-empty project list restricts the visualization; each entry may match either
    	// the session's project ID or its project name.
    	if (iss != null && getProjectList() != null){
    		boolean projectFound = false;
    		try{
    			String id = iss.getProjectID();
    			String name = iss.getProjectName();
    		
    			for (int i = 0; i < getProjectList().length; i++){
    				String p = getProjectList()[i];
    			
    				if (id.equals(p) || name.equals(p)){
    					projectFound = true;
    					break;
    				}
    			}
    		
    			if (!projectFound) return false;
    		}
    		catch(WebObjectsException e){}
    	    catch(IllegalArgumentException e){}
    	}
    	
    	if(comp != null && StringUtils.isNotEmpty(getFeatureID())){
    		if (!comp.isFeatureAvailable(getFeatureID()))
    			return false;
    	}
    	
    	return true;
    }
    
    public static boolean isObjectInVisualizationMode(int displayMode)
    {
        // Zero or negative display modes are never visualization modes. For positive modes the
        // answer is narrowed by the matching list's show-in-web flag when the registry holds a
        // list for that mode.
        boolean result = displayMode > 0;
        if (result)
        {
        	Visualizations vize = (Visualizations) ObjectRegistry.getInstance().lookup("visualizations");
            if (vize != null)
            {
            	VisualizationList vizeList = vize.getVisualizationListForViewMode(displayMode);
                if (vizeList != null)
                {
                    boolean showInWeb = vizeList.getShowInWeb();
                    result &= showInWeb;
                }
            }
        }
        return result;
    }
    
    /**
     * Text before the first '|' is cut at its first '^'. For "2048^heat|x" this gives 2048. Input
     * with no '|' is parsed whole, and anything that is not an integer yields 0. A null argument
     * throws NullPointerException, since only NumberFormatException is caught.
     */
    public static int resolveVisualizationViewModeFromAbbreviation(String displayModeAbbr) //e.g. 2048^heat
    {
        int resolvedVal = 0;
        try
        {
            if ( displayModeAbbr.contains("|") )
            {// the view mode is the part before the first '^' of the first '|'-separated segment
                String[] tmpArr = displayModeAbbr.split("\\|");
                if ( tmpArr != null && tmpArr.length > 0 && StringUtils.isNotEmpty(tmpArr[0]) )
                {
                    tmpArr = tmpArr[0].split("\\^");
                    // String.split never returns null, so this branch always takes the first
                    // piece.
                    if ( tmpArr != null )
                    {
                        int indxDisplayModeOrig = 0;
                        displayModeAbbr = tmpArr[indxDisplayModeOrig];
                    }
                    else
                    {
                        return resolvedVal;
                    }
                }
            }
            resolvedVal = Integer.parseInt(displayModeAbbr);
        }
        catch ( NumberFormatException nfe )
        {
            resolvedVal = 0;
        }
        return resolvedVal;
    }
}
