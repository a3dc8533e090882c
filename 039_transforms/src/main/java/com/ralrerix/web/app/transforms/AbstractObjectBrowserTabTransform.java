/*
 * Base class for transforms that render an ObjectBrowserTabBean as an object browser tab. The
 * constructor registers one image parameter per object kind, plus two filter parameters.
 * initializeImages turns each image parameter into a full path held in a matching field, and
 * initializeTransform builds lookup lists from the comma-separated filter values. The protected
 * helpers read a WebObjectInfo's numeric type and subtype to pick a script "ty" code, CSS class,
 * folder link class, image path and tooltip text. shouldDisplayObject combines access bits with
 * the filters, so initializeTransform has to run before it, and the image fields stay null until
 * initializeImages has run.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.ObjectBrowserTabBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.StringTokenizer;

public abstract class AbstractObjectBrowserTabTransform extends AbstractEditorTransform {
	/**
	 * A fixed run of HTML non-breaking space entities, shared as a constant with subclasses.
	 */
	protected static final String sSpaces = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

	// Icons
	public FormalParameter folderImage;
	protected String _imgFolder;

	public FormalParameter reportImage;
	protected String _imgReport;

	public FormalParameter graphImage;
	protected String _imgGraph;

	public FormalParameter gridGraphImage;
	protected String _imgGridGraph;

	public FormalParameter cubeImage;
	protected String _imgCube;

	public FormalParameter filterImage;
	protected String _imgFilter;

	public FormalParameter attributeImage;
	protected String _imgAttribute;

	public FormalParameter raImage;
	protected String _imgRa;

	public FormalParameter attributeFormImage;
	protected String _imgAttributeForm;

	public FormalParameter derivedMetricImage;
	protected String _imgDerivedMetric;

	public FormalParameter metricImage;
	protected String _imgMetric;
	
	public FormalParameter metricDmxImage;
	protected String _imgMetricDmx;

	public FormalParameter consolidationImage;
	protected String _imgConsolidation;
	
	public FormalParameter customGroupImage;
	protected String _imgCustomGroup;

	public FormalParameter hierarchyImage;
	protected String _imgHierarchy;

	public FormalParameter promptImage;
	protected String _imgPrompt;
	
	/**
	 * These hold comma-separated type or subtype numbers as text; their empty defaults leave both
	 * lookup lists empty, so nothing is hidden by them.
	 */
	public FormalParameter objectTypesFilter;
	public FormalParameter objectSubtypesFilter;

	/**
	 * These are the names passed to addFormalParameter in the constructor, so changing one renames
	 * the parameter that callers configure.
	 */
	public static final String FP_FOLDER_IMAGE = "folderImage";
	public static final String FP_REPORT_IMAGE = "reportImage";
	public static final String FP_GRAPH_IMAGE = "graphImage";
	public static final String FP_GRID_GRAPH_IMAGE = "gridGraphImage";
	public static final String FP_CUBE_IMAGE = "cubeImage";
	public static final String FP_FILTER_IMAGE = "filterImage";
	public static final String FP_ATTRIBUTE_IMAGE = "attributeImage";
	public static final String FP_RA_IMAGE = "raImage";
	public static final String FP_ATTRIBUTE_FORM_IMAGE = "attributeFormImage";
	public static final String FP_METRIC_IMAGE = "metricImage";
	public static final String FP_DERIVED_METRIC_IMAGE = "derivedMetricImage";
	public static final String FP_METRIC_DMX_IMAGE = "metricDmxImage";
	public static final String FP_CONSOLIDATION_IMAGE = "consolidationImage";
	public static final String FP_CUSTOM_GROUP_IMAGE = "customGroupImage";
	public static final String FP_HIERARCHY_IMAGE = "hierarchyImage";
	public static final String FP_PROMPT_IMAGE = "promptImage";
	
	public static final String FP_OBJECT_TYPES_FILTER = "objectTypesFilter";
	public static final String FP_OBJECT_SUBTYPES_FILTER = "objectSubtypesFilter";

	public static final String FP_INCLUDE_DYNAMIC_SCRIPT = "includeDynamicScript";
	
	/**
	 * Passed as the source class in every entering and exiting log call below.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractObjectBrowserTabTransform";
	/**
	 * Built by initializeFilters; only containsKey is used on them, so the values are never read.
	 * They stay null until initializeTransform has run.
	 */
	private HashList<String,String> _objectTypesFilter;
	private HashList<String,String> _objectSubtypesFilter;
	
	/**
	 * Registers the parameters with their default file names and descriptions, then adjusts
	 * inherited parameters; the order of registration does not affect the lookups in this class.
	 */
	public AbstractObjectBrowserTabTransform() {
		super();

		this.folderImage = addFormalParameter(FP_FOLDER_IMAGE, 1, "folder2.gif",
				"Indicates the image to use when displaying a folder.");

		this.reportImage = addFormalParameter(FP_REPORT_IMAGE, 1, "report2.gif",
				"Indicates the image to use when displaying a report.");

		// Graph and grid-graph default to the same file as reports, so these objects look alike
		// unless the parameters are configured.
		this.graphImage = addFormalParameter(FP_GRAPH_IMAGE, 1, "report2.gif",
				"Indicates the image to use when displaying a graph.");

		this.gridGraphImage = addFormalParameter(FP_GRID_GRAPH_IMAGE, 1, "report2.gif",
				"Indicates the image to use when displaying a grid and graph.");

		this.cubeImage = addFormalParameter(FP_CUBE_IMAGE, 1, "lsCube.gif",
				"Indicates the image to use when displaying a cube.");

		this.filterImage = addFormalParameter(FP_FILTER_IMAGE, 1, "Filter.gif",
				"Indicates the image to use when displaying a filter.");

		this.attributeImage = addFormalParameter(FP_ATTRIBUTE_IMAGE, 1, "Attribute.png",
				"Indicates the image to use when displaying an attribute.");

		this.raImage = addFormalParameter(FP_RA_IMAGE, 1, "Attribute.gif",
				"Indicates the image to use when displaying a recursive attribute.");

		this.attributeFormImage = addFormalParameter(FP_ATTRIBUTE_FORM_IMAGE, 1, "formli.png",
				"Indicates the image to use when displaying an attribute form.");

		this.metricImage = addFormalParameter(FP_METRIC_IMAGE, 1, "metric.png",
				"Indicates the image to use when displaying a metric.");

		this.derivedMetricImage = addFormalParameter(FP_DERIVED_METRIC_IMAGE, 1, "DerivedMetric.png",
				"Indicates the image to use when displaying a derived metric.");

		this.metricDmxImage = addFormalParameter(FP_METRIC_DMX_IMAGE, 1, "metricDmx.gif",
				"Indicates the image to use when displaying a derived metric.");

		this.consolidationImage = addFormalParameter(FP_CONSOLIDATION_IMAGE, 1,
				"consolidation.png", "Indicates the image to use when displaying a consolidation.");

		this.customGroupImage = addFormalParameter(FP_CUSTOM_GROUP_IMAGE, 1,
				"customGroup.png", "Indicates the image to use when displaying a custom group.");

		this.hierarchyImage = addFormalParameter(FP_HIERARCHY_IMAGE, 1, "hierarchy.png",
				"Indicates the image to use when displaying a hierarchy.");
		
		this.objectTypesFilter = addFormalParameter(FP_OBJECT_TYPES_FILTER, 1, "",
				"Indicates the filter specification for the object types that should not be displayed.");
		
		this.objectSubtypesFilter = addFormalParameter(FP_OBJECT_SUBTYPES_FILTER, 1, "",
				"Indicates the filter specification for the object subtypes that should not be displayed.");
		
		this.promptImage = addFormalParameter(FP_PROMPT_IMAGE, 1, "prompt.png",
			"Indicates the image to use when displaying a prompt");

		// cssPrefix and scriptClass come from the superclass; their default values are emptied for
		// the object browser.
		this.cssPrefix.setValue("");
		this.scriptClass.setValue("");

		// The annotation goes on every image parameter, both filter parameters and cssPrefix, but
		// not on scriptClass.
		setAnnotation(this.folderImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.reportImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.graphImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.gridGraphImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.cubeImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.filterImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.attributeImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.raImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.attributeFormImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.metricImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.derivedMetricImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.metricDmxImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.consolidationImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.customGroupImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.hierarchyImage, FormalParameterAnnotation.USABLE);
		setAnnotation(this.cssPrefix, FormalParameterAnnotation.USABLE);
		setAnnotation(this.objectTypesFilter, FormalParameterAnnotation.USABLE);
		setAnnotation(this.objectSubtypesFilter, FormalParameterAnnotation.USABLE);
		setAnnotation(this.promptImage, FormalParameterAnnotation.USABLE);
		
	}

	/** Returns if the transform should be enabled.
	 * <p>It is always enabled.
	 * @return boolean 
	 */
	public boolean isTransformEnabled() {
		return true; 
	}

	/**
	 * Specifies the bean to be transformed.
	 * 
	 * @return The class of the bean to be transformed.
	 */
	@Override
	public Class getSupportedBeanType() {
		
		// The isLoggable guards keep the entering and exiting calls, and the argument arrays some
		// of them build, off the path when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		}
		
		Class c = ObjectBrowserTabBean.class;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", c);
		}
			
		return c;
	}

	/**
	 * Resolves the image paths from the image parameters.
	 */
	@Override
	public void initializeImages() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}		
		
		// The superclass resolves its own images first; the fields below are then built by plain
		// concatenation, so no separator is added and the folder string must end with its own.
		// With a folder of "images/" and the default, _imgFolder becomes "images/folder2.gif".
		super.initializeImages();

		String resourcesFolder = getResourcesFolder("Image");

		_imgFolder = resourcesFolder + getStringValue(folderImage);
		_imgReport = resourcesFolder + getStringValue(reportImage);
		_imgGraph = resourcesFolder + getStringValue(graphImage);
		_imgGridGraph = resourcesFolder + getStringValue(gridGraphImage);
		_imgCube = resourcesFolder + getStringValue(cubeImage);
		_imgFilter = resourcesFolder + getStringValue(filterImage);
		_imgAttribute = resourcesFolder + getStringValue(attributeImage);
		_imgRa = resourcesFolder + getStringValue(raImage);
		_imgAttributeForm = resourcesFolder + getStringValue(attributeFormImage);
		_imgConsolidation = resourcesFolder + getStringValue(consolidationImage);
		_imgCustomGroup = resourcesFolder + getStringValue(customGroupImage);
		_imgHierarchy = resourcesFolder + getStringValue(hierarchyImage);
		_imgMetric = resourcesFolder + getStringValue(metricImage);
		_imgDerivedMetric = resourcesFolder + getStringValue(derivedMetricImage);
		_imgMetricDmx = resourcesFolder + getStringValue(metricDmxImage);
		_imgPrompt = resourcesFolder + getStringValue(promptImage);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}	
	}

	@Override
	public void initializeTransform(Transformable t) {
		// The superclass initializes first, then the filter lists are rebuilt from the current
		// parameter values, dropping whatever the previous initialization stored.
		super.initializeTransform(t);
		
		initializeFilters();
	}
	
	// //////////////////////////////////////////////////////////////
	// Protected Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * Gets the JavaScript "ty" attribute value for a WebObjectInfo object.
	 * 
	 * @param objectInfo
	 *            WebObjectInfo object.
	 * @return The type name, or null if unknown type.
	 */
	protected String getJavascriptTyAttribute(WebObjectInfo objectInfo) {
		// The type is checked first and the subtype only as a fallback. Type 3 with subtype 769
		// gives "gp", while type 3 with subtype 256 matches none of the inner tests, stays null
		// and then gets "fi" from the subtype switch. Anything matching neither switch returns
		// null.
		String ty = null;

		switch (objectInfo.getType()) {
		case 3:
			if (objectInfo.getSubType() == 769) {
				ty = "gp";
			} else if (objectInfo.getSubType() == 768) {
				ty = "g";
			} else if (objectInfo.getSubType() == 774) {
				ty = "gpgs";
			}
			break;
		case 4:
			ty = "m";
			break;
		case 8:
			ty = "f";
			break;
		case 12:
			ty = "a";
			break;
		case 14:
			ty = "hi";
			break;
		}

		// Fall back to the subtype when the type alone gave no value
		if (ty == null) {
			// Reached for any type outside the first switch, and for type 3 whose subtype is not
			// one of its three listed values.
			switch (objectInfo.getSubType()) {
			case 256:
				ty = "fi";
				break;
			case 257:
				ty = "cg";
				break;
			case 12032:
				ty = "co";
				break;
			case 5376:
				ty = "af";
				break;
			}
		}

		return ty;
	}

	/**
	 * Gets the class name for a WebObjectInfo object.
	 * 
	 * @param objectInfo
	 *            WebObjectInfo object.
	 * @return The class name, or null if you want to indicate no particular
	 *         class.
	 */
	protected String getClassName(WebObjectInfo objectInfo) {
		// Follows the same type-then-subtype scheme as getJavascriptTyAttribute, with three
		// additions: type 2 maps to "t", type 4 with subtype 1027 maps to "pm" instead of "m", and
		// type 18 is handled as a shortcut.
		String className = null;

		switch (objectInfo.getType()) {
		case 2:
			className = "t";
			break;
		case 3:
			if (objectInfo.getSubType() == 769) {
				className = "gp";
			} else if (objectInfo.getSubType() == 768) {
				className = "g";
			} else if (objectInfo.getSubType() == 774) {
				className = "gpgs";
			}
			break;
		case 4:
			className = "m";
			if (objectInfo.getSubType() == 1027) {
				className = "pm";
			}
			break;
		case 8:
			className = "f";
			break;
		case 12:
			className = "a";
			break;
		case 14:
			className = "hi";
			break;
		case 18:
			// Shortcuts use the class of their target with a suffix
			String targetClassName = getClassName(((WebShortcut) objectInfo).getTarget());
			className = targetClassName + "_sc";
			break;
		}

		if (className == null) {
			switch (objectInfo.getSubType()) {
			case 256:
				className = "fi";
				break;
			case 257:
				className = "cg";
				break;
			case 12032:
				className = "co";
				break;
			case 5376:
				className = "af";
				break;
			}
		}

		return className;
	}

	protected String getFolderLinkClasses(WebObjectInfo objectInfo) {
		// Only type 8 gives a non-null result. The named-folder checks run in order and the first
		// match wins, so a folder matching both 20 and 5 gets "fmr_sc".
		String linkClassName = null;

		switch (objectInfo.getType()) {
		case 8:
			try {
				// Named folders get their own link class
				WebFolder folder = (WebFolder) objectInfo;
				if (folder.isNamedFolder(20))
				{
					linkClassName = "fmr_sc";
				} else if (folder.isNamedFolder(19))
				{
					linkClassName = "fmo_sc";
				} else if (folder.isNamedFolder(26))
				{
					linkClassName = "fa_sc";
				} else if (folder.isNamedFolder(31))
				{
					linkClassName = "fh_sc";
				} else if (folder.isNamedFolder(5))
				{
					linkClassName = "fm_sc";
				} else {
					linkClassName = "f_sc";
				}
			} catch (Exception e) {
				linkClassName = "f_sc";
			}
			break;
		}

		return linkClassName;
	}

	/**
	 * Gets the object image name (The name used in the SRC image html tag).
	 * 
	 * @param objectInfo
	 *            WebObjectInfo object.
	 * @return The image name, prefixed with the image resources folder.
	 */
	protected String getObjectImageName(WebObjectInfo objectInfo) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectImageName", objectInfo);
		}	
		
		// Type 3 falls to the report image for any subtype other than 769, 774 and 779, and type
		// 12 uses the recursive attribute image only for subtype 3076. An object matching neither
		// switch returns null.
		String imageName = null;

		switch (objectInfo.getType()) {
		case 8:
			imageName = _imgFolder;
			break;
		case 3:
			switch (objectInfo.getSubType()) {
			case 769:
				imageName = _imgGraph;
				break;
			case 774:
				imageName = _imgGridGraph;
				break;
			case 779:
				imageName = _imgCube;
				break;
			default:
				imageName = _imgReport;
				break;
			}
			break;
		case 4:
			imageName = _imgMetric;
			if (objectInfo.getSubType() == 1027) {
				imageName = _imgMetricDmx;
			}
			break;
		case 12:
			imageName = (objectInfo.getSubType() == 3076 ? _imgRa : _imgAttribute);
			break;
		case 14:
			imageName = _imgHierarchy;
			break;
		case 10:
			imageName = _imgPrompt;
			break;
		case 21:
			imageName = _imgAttributeForm;
			break;
		case 47:
			imageName = _imgConsolidation;
			break;
		}

		if (imageName == null) {
			// Used only when the type switch left no image; subtypes 1024, 3072 and 3585 give the
			// same images as types 4, 12 and 14.
			switch (objectInfo.getSubType()) {
			case 256:
				imageName = _imgFilter;
				break;
			case 257:
				imageName = _imgCustomGroup;
				break;
			case 12032:
				imageName = _imgConsolidation;
				break;
			case 5376:
				imageName = _imgAttributeForm;
				break;
			case 1024:
				imageName = _imgMetric;
				break;
			case 3072:
				imageName = _imgAttribute;
				break;
			case 3585:
				imageName = _imgHierarchy;
				break;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectImageName", imageName);
		}			
		
		return imageName;
	}

	/**
	 * Formats the parameters.
	 * 
	 * @param parameterValue
	 * @param parameterID
	 * @param parentID
	 * @param objectName
	 * @param description
	 * @return The formatted parameter.
	 */
	protected String formatObjectInfoParameter(String parameterValue, String parameterID, String parentID,
			String objectName, String description) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "formatObjectInfoParameter", new Object[] { parameterValue, parameterID,
					objectName, description });
		}				
		
		// The fields are joined as value~id~parent~name~description. Only the name and description
		// go through XML attribute encoding; the first three are inserted as given, so a "~"
		// inside them would shift the fields a reader splits on.
		String result = new StringBuffer().append(parameterValue).append("~").append(parameterID).append("~").append(parentID)
				.append("~").append(XMLUtils.encodeXMLAttribute(objectName)).append("~")
				.append(XMLUtils.encodeXMLAttribute(description)).toString();
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "formatObjectInfoParameter", result);
		}		
		
		return result;
	}
	
	
	/**
	 * Checks if the object type is visible.
	 * 
	 * 
	 * @param objectInfo
	 * @return false if the object type is in the types filter
	 */
	protected boolean isObjectTypeVisible(WebObjectInfo objectInfo){

		boolean objectVisible = true; 
		
		// The type is turned into its decimal string and compared with tokens as stored, so
		// objectTypesFilter "8,12" hides types 8 and 12, but "8, 12" stores " 12", which does not
		// match 12.
		if(_objectTypesFilter.containsKey(String.valueOf(objectInfo.getType()))){
			objectVisible = false;
		}
		return objectVisible;
	}
	
	/**
	 * Checks if the object subtype is visible.
	 * 
	 * 
	 * @param objectInfo
	 * @return false if the object subtype is in the subtypes filter
	 */
	protected boolean isObjectSubtypeVisible(WebObjectInfo objectInfo){

		boolean objectVisible = true; 
		
		// Same rule as the types filter, applied to the subtype number.
		if(_objectSubtypesFilter.containsKey(String.valueOf(objectInfo.getSubType()))){
			objectVisible = false;
		}
		return objectVisible;
	}

	@Override
	protected void initEditor(Editor ed) {
		// Runs after the superclass so its empty global CSS replaces whatever the superclass set
		// on the editor.
		super.initEditor(ed);
		
		// Clear the editor's global css for the object browser
		ed.setGlobalCss("");    
	}
	
	/**
	 * Generates the expected tooltip information string.
	 */
	protected String generateTooltipInformation(String objectName, WebObjectInfo objectInfo) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateTooltipInformation", new Object[] { objectName, objectInfo });
		}				
		
		String newLine = "\r\n";
		// With browser type 0 the description is joined with "; " instead of CR LF.
		if (getAppContext().getBrowserSettings().getBrowserType() == 0)	{
			newLine = "; ";
		}

		// Title, two spaces, then the name. A title "Report", name "Sales" and description "Q1"
		// give "Report  Sales" plus the separator plus "Q1". A null or empty description adds
		// nothing, and an unlisted subtype gives an empty title, so the text starts with two
		// spaces.
		String tooltip = getTooltipTitle(objectInfo) + "  " + objectName;
		String sDescription = objectInfo.getDescription();
		if (sDescription != null && sDescription.length() > 0) {
			tooltip += newLine + sDescription;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateTooltipInformation", tooltip);
		}				
		
		return tooltip;
	}

	/**
	 * Returns the object description encoded or not depending on settings
	 * 
	 * @param objectInfo
	 *            The object whose description will be returned
	 * @return Encoded/not encoded object description
	 */
	protected String getObjectDescription(WebObjectInfo objectInfo) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectDescription", objectInfo);
		}				
		
		String description = null;
		// Only when the preference equals "1" is the description returned raw; otherwise it is
		// HTML-encoded before it is returned.
		if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1"))
			description = objectInfo.getDescription();
		else
			description = HTMLHelper.encode(objectInfo.getDescription());
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectDescription", description);
		}				
		
		return description;
	}
	
	/**
	 * Returns if an object should be displayed on the objectbrowser
	 * 
	 * @param objectInfo
	 *            The object being tested
	 * @return true is indicated object should be displayed in Object Browser
	 * 
	 */
	protected boolean shouldDisplayObject(WebObjectInfo objectInfo){
		// Type 8 objects need access bit 4 and every other type needs bit 2. An accessGranted of 6
		// passes both tests, while 2 passes only for types other than 8.
		boolean displayHyperlink = true;
		// Folders and other objects are checked against different access bits
		switch (objectInfo.getType()) {
		case 8:
			displayHyperlink = (objectInfo.getAccessGranted() & 4) > 0;
			break;
		default:
			displayHyperlink = (objectInfo.getAccessGranted() & 2) > 0;
		}

		// The filter checks run only if the access test passed; both filter lists must already
		// exist, which initializeTransform ensures.
		displayHyperlink = displayHyperlink && isObjectTypeVisible(objectInfo) && isObjectSubtypeVisible(objectInfo);		
		return displayHyperlink;
	}
	
	/**
	 * Gets the localized tooltip title for a specific object. 
	 * @param objectInfo The object you want the tooltip title for.
	 */
	protected String getTooltipTitle(WebObjectInfo objectInfo){
		int objectSubType = objectInfo.getSubType();
		String sTooltipTitle ="";
		
		// The switch reads only the subtype, so small labels such as 3, 4 and 8 match objects
		// whose subtype has those values, not their type. Any unlisted subtype leaves the empty
		// title.
		switch( objectSubType ){
				
			// reports
			case 3:
			case 768:
			case 769:
			case 774:
			case 4096:
			case 10496:
				sTooltipTitle = getDescriptor(1226);
				break;
			// metrics
			case 4:
			case 1024:
				sTooltipTitle = getDescriptor(2154);
				break;
			// folders
			case 8:
			case 2048:
				sTooltipTitle = getDescriptor(2475);
				break;
			// attributes
			case 12:
			case 3072:
				sTooltipTitle = getDescriptor(2149);
				break;
			// hierarchies
			case 14:
			case 3584:
			case 3585:
			case 3586:
			case 3587:
				sTooltipTitle = getDescriptor(2529);
				break;
			// consolidations
			case 47:
			case 12032:
				sTooltipTitle = getDescriptor(2155);
				break;
			// filters
			case 256:
				sTooltipTitle = getDescriptor(2152);
				break;
			// custom groups
			case 257:
				sTooltipTitle = getDescriptor(2150);
				break;			
		}
		
		return sTooltipTitle;
	}

	
	/**
	 * StringTokenizer skips empty tokens, so "8,,12" yields just "8" and "12". A null or empty
	 * filter leaves the list untouched.
	 */
	private void fillHashList(String filter, HashList<String,String> hashList){
		if(filter != null && filter.length() > 0){
			StringTokenizer tokenizer = new StringTokenizer(filter, ",");
			while(tokenizer.hasMoreTokens()){
				String token = tokenizer.nextToken();
				// The token is used as both key and value
				hashList.add(token, token);
			}
		}		
	}

	private void initializeFilters(){

		// New lists are created on each call, so values from an earlier initialization never carry
		// over.
		_objectTypesFilter = new HashList<String,String>();
		_objectSubtypesFilter = new HashList<String,String>();
		
		fillHashList(getStringValue(objectTypesFilter), _objectTypesFilter);
		fillHashList(getStringValue(objectSubtypesFilter), _objectSubtypesFilter);
	}
	
}
