/*
 * Holds one visualization's settings and decides whether that visualization is offered in a given
 * context. Most settings are read and written as attributes of the underlying XML configuration
 * element, and the style name serves as the key. View mode and show-in-web are plain fields
 * instead, and fall back to the parent VisualizationList when they are not set locally. isValid
 * combines view mode, a scope bitmask, an optional project restriction and an optional feature
 * check. Two static helpers test whether a view mode counts as visualization mode and parse a view
 * mode out of an abbreviation string.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Node;

public class Visualization extends AbstractConfigurationElement
{
	
	// View Mode Scope Flags for visualizations configuration
	public static final int 
		SCOPE_REPORT = 0x01,
		SCOPE_RW_GRID = 0x02,
		SCOPE_RW = 0x04,
		SCOPE_RW_LAYOUT = 0x08,
		SCOPE_DASHBOARD = 0x10;
	
	/**
	 * Zero means no view mode was set on this entry, so getViewMode asks the parent list instead.
	 */
	private int _viewMode=0;
	/**
	 * Null means not set on this entry, so getShowInWeb inherits the parent list's value.
	 */
	private Boolean _showInWeb=null;
	
	///////////////////////////////
	// Constants
	///////////////////////////////
	public static final String
		NODE_VISUALIZATION = "visualization";
	
	protected static final String
		ATT_DESC = "desc",
		ATT_DESC_ID = "desc-id",
		ATT_SCOPE = "scope",
		ATT_STYLE_NAME = "style-name",
		ATT_ID = "id",
		ATT_PROJECTS = "projects",
		ATT_MIN_SECONDARY_PROVIDERS = "minSecondaryProviders",
		ATT_MAX_SECONDARY_PROVIDERS = "maxSecondaryProviders",
		ATT_INCLUDE_MD_PROPERTIES = "includeMDProperties",
		ATT_IMAGE = "image",
		ATT_PROPS_EDITOR = "propsEditor",
		ATT_IS_MOJO = "is-mojo",
		ATT_DROP_ZONES = "drop-zones",
		ATT_ATTRIBUTE_MINIMUM = "attribute-minimum",
		ATT_METRIC_MINIMUM = "metric-minimum",
		ATT_FEATURE_ID = "feature-id",
		ATT_WIDGET_TYPE = "widget-type",
		ATT_SUBTYPES = "subtypes";

	/**
	 * The no-arg constructor sets the node name first, then the attributes are loaded from the
	 * given node.
	 */
	public Visualization(Node node)
	{
		this();
		initFromXML( node );
	}
	
	public Visualization(Node node, VisualizationList parent) {
		this(node);
	}
	public Visualization()
	{
		super();
		setNodeName( NODE_VISUALIZATION );		
	}
		
	public Visualization(String styleName, String desc, VisualizationList parent) {
		this(styleName, desc);
	}
	
	public Visualization(String styleName, String desc)
	{
		this();
		setStrAttribute( ATT_STYLE_NAME, styleName );
		setStrAttribute( ATT_DESC, desc );
	}

	/**
	 * Style name is the key attribute, which matches getKey returning the style name.
	 */
	protected String getKeyAttribute()
	{
		return ATT_STYLE_NAME;		
	}

	public String getDescriptor()
	{
		return getStrAttribute( ATT_DESC );
	}
	public void setDescriptor( String desc )
	{
		setStrAttribute( ATT_DESC, desc );
	}
	public String getDescriptorId()
	{
		return getStrAttribute( ATT_DESC_ID );
	}
	public void setDescriptorID( String newValue )
	{
		setStrAttribute( ATT_DESC_ID, newValue );
	}
	
	/**
	 * -1 is returned when no scope attribute exists. As a bitmask -1 has every bit set, so isValid
	 * then accepts any requested scope other than 0.
	 */
	public int getScope()
	{
		return getIntAttribute( ATT_SCOPE, -1 );
	}
	
	public void setScope( int newScope )
	{
		setIntAttribute( ATT_SCOPE, newScope );
	}
	
	public int getMinSecondaryProviders()
	{
	    return getIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, 0);
	}
	
	public void setMinSecondaryProviders(int minNumber)
  {
      setIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, minNumber);
  }

  public int getMaxSecondaryProviders()
  {
      return getIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, 0);
  }
  
  public void setMaxSecondaryProviders(int maxNumber)
  {
      setIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, maxNumber);
  }
  
	
	public String getStyleName()
	{
		return getStrAttribute( ATT_STYLE_NAME );
	}

	public void setStyleName( String styleName )
	{
		setStrAttribute( ATT_STYLE_NAME, styleName );
	}

	public int getViewMode()
	{
		// The parent's value is cached only when it is non-zero. If the parent also reports 0, the
		// parent is asked again on every call. Requires getParent() to be a VisualizationList.
		if ( _viewMode == 0 )
			_viewMode = ((VisualizationList) getParent()).getViewMode();
		
		return _viewMode;
	}

	public boolean getShowInWeb()
	{
		// Boolean.valueOf caches the parent's answer after the first call. A later setShowInWeb
		// overrides it.
		if ( _showInWeb == null )
			_showInWeb = ((VisualizationList) getParent()).getShowInWeb();
		
		return _showInWeb.booleanValue();
	}

	public void setShowInWeb(boolean showInWeb)
	{
		_showInWeb = Boolean.valueOf(showInWeb);
	}

	public void setViewMode( int viewMode )
	{
		_viewMode = viewMode;
	}

	public String getProjects()
	{
		return getStrAttribute( ATT_PROJECTS );
	}
	
	public void setProjects( String projects )
	{
		setStrAttribute( ATT_PROJECTS, projects);
	}
	
	public String getIncludeMDProperties()
	{
		String includeMDProps = getStrAttribute(ATT_INCLUDE_MD_PROPERTIES);
		// Only a missing attribute defaults to "0". An empty string is returned unchanged.
		if(includeMDProps == null)
		{
			includeMDProps = "0";
		}
		return includeMDProps;
	}
	
	public String getImage()
	{
		return getStrAttribute( ATT_IMAGE );
	}
	
	public void setImage( String image )
	{
		setStrAttribute( ATT_IMAGE, image );
	}
	
	public String getPropsEditor()
	{
		return getStrAttribute( ATT_PROPS_EDITOR );
	}
	
	public void setPropsEditor( String propsEditor )
	{
		setStrAttribute( ATT_PROPS_EDITOR, propsEditor );
	}
	
	public boolean isMojo()
	{
		return getBoolAttribute( ATT_IS_MOJO );
	}
	
	public String getDropZones()
	{
		return getStrAttribute( ATT_DROP_ZONES );
	}
	
	public String getAttributeMinimum()
	{
		return getStrAttribute( ATT_ATTRIBUTE_MINIMUM );
	}
	
	public void setAttributeMinimum( String attributeMinimum )
	{
		setStrAttribute( ATT_ATTRIBUTE_MINIMUM, attributeMinimum );
	}
	
	public String getMetricMinimum()
	{
		return getStrAttribute( ATT_METRIC_MINIMUM );
	}
	
	public void setMetricMinimum( String metricMinimum )
	{
		setStrAttribute( ATT_METRIC_MINIMUM, metricMinimum );
	}
	
	public void setIsMojo( boolean isMojo )
	{
		setBoolAttribute( ATT_IS_MOJO, isMojo );
	}

	public void setIncludeMDProperties(String include)
	{
		setStrAttribute(ATT_INCLUDE_MD_PROPERTIES, include);
	}
	
	public String[] getProjectList()
	{
		// For example, "p1|p2" yields {"p1","p2"}. Null or empty projects yield null, which
		// isValid treats as no project restriction.
		String[] projectList = null;
		String projects = getProjects();
		if( StringUtils.isNotEmpty( projects ) )
		{
			projectList = StringUtils.split(projects, "|" );
		}
		return projectList;
	}
	
	public String getId()
	{
		String id = getStrAttribute( ATT_ID );
		// An empty or missing id falls back to the style name, so every entry has an id whenever
		// it has a style name.
		if( StringUtils.isEmpty( id ) )
		{
			id = getStyleName();
		}		
		return id;
	}
	
	public void setId(String id)
	{
		setStrAttribute( ATT_ID, id );
	}

	
	public Object getKey()
	{
		return getStyleName();
	}


	public String getFeatureID()
	{
		return getStrAttribute( ATT_FEATURE_ID );		
	}

	public void setFeatureID( String newValue )
	{
		setStrAttribute( ATT_FEATURE_ID, newValue );
	}
	
	/**
	 * Returns the widget type for this configurable visualization. 
	 */
	public String getWidgetType()
	{
		return getStrAttribute( ATT_WIDGET_TYPE );
	}

	/**
	 * Returns the subtypes for this configurable visualization. 
	 */
	public String getSubtypes()
	{
		return getStrAttribute( ATT_SUBTYPES );
	}

	public boolean isValid( int viewMode, int scope, WebIServerSession piSession )
	{
		return isValid( viewMode, scope, piSession, null );
	}
	
	public boolean isValid( int viewMode, int scope, WebIServerSession piSession, WebComponent webComponent )
	{
		// A negative viewMode skips this check, so callers pass -1 to ignore view mode.
		if (viewMode >= 0 && viewMode != getViewMode())
		{
			return false;
		}
		
		// The scope test is a bitwise AND. For example, requested SCOPE_RW (0x04) against
		// configured 0x06 gives 0x04 and passes, while against 0x01 it gives 0 and fails. A
		// requested scope of 0 always fails.
		if (scope >= 0 && (scope & getScope()) == 0 )
		{
			return false;
		}
		
		// A project entry matches either the session's project ID or its name. If the session
		// throws WebObjectsException or IllegalArgumentException, the project restriction is
		// skipped and evaluation continues.
		if( piSession != null && getProjectList() != null )
		{
			boolean validProject = false;
			try {
				String projectID = piSession.getProjectID();
				String projectName = piSession.getProjectName();
				for (int i = 0; i < getProjectList().length; i++)
				{
					String pid = getProjectList()[i];
					if ( projectID.equals(pid) || projectName.equals(pid) )
					{
						validProject = true;
						break;
					}
				}
				
				if( !validProject )
					return false;
			} catch(WebObjectsException e) {
			} catch(IllegalArgumentException e) {}
		}
		
		// The feature check runs only when both a component and a non-empty feature ID are
		// present.
		if( webComponent != null && StringUtils.isNotEmpty( getFeatureID() ) )
		{
			if( !webComponent.isFeatureAvailable( getFeatureID() ) )
				return false;
		}
		return true;
	
	}
	
	public static boolean isObjectInVisualizationMode(int viewMode)
	{
	    // A view mode of 0 or below is never visualization mode. A positive mode stays true unless
	    // a registered list for that mode says it is not shown in Web; it also stays true when no
	    // registry entry or no list exists.
	    boolean isInMode = (viewMode > 0);
	    if (isInMode)
	    {
	        ObjectRegistry registry = ObjectRegistry.getInstance();
		 
	        // Look up the registered visualizations
		    Visualizations visualizations = (Visualizations)registry.lookup("visualizations");
		    if (visualizations != null)
			{
			    VisualizationList vList = visualizations.getVisualizationListForViewMode(viewMode);
			    if (vList != null)
			    {
			        // Only in visualization mode if the list is shown in Web
			        boolean showInWeb = vList.getShowInWeb();
			        isInMode &= showInWeb;
			    }				
			}
	    }
	    return isInMode;
	}
	

    /**
     * Resolves the visualization view mode from an abbreviation representing the mode.
     */
	public static int resolveVisualizationViewModeFromAbbreviation(String abbrev)
	{
		// 0 is returned when no view mode can be parsed.
		int viewMode = 0;
		try
		{
			// With "|", the part before the first "|" is used, cut at its first "^". For example,
			// "5^x|y" becomes "5" and then 5. Both "|abc" and "|" return 0.
			if (abbrev.contains("|"))
			{
				String[] vizSplit = abbrev.split("\\|");
				if (vizSplit != null && vizSplit.length > 0 && StringUtils.isNotEmpty(vizSplit[0]))
		 		{
					String[] vizModeSplit = vizSplit[0].split("\\^");
					if (vizModeSplit != null)
						abbrev = vizModeSplit[0];
		 		}
				else
					return 0;
			}
			
			// Without "|", the whole string is parsed: "12" gives 12, and "abc" hits the catch and
			// gives 0.
			viewMode = Integer.parseInt(abbrev);
		}
		catch (NumberFormatException e)
		{
			viewMode = 0;
		}
		
		return viewMode;
	}
}
