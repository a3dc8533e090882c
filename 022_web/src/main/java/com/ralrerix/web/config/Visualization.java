/*
 * Holds one visualization entry of a configuration tree, keyed by style name and keeping nearly
 * all its settings as string, int or boolean attributes on the inherited configuration element.
 * View mode and show-in-web are kept in fields instead; until they are set, they are copied lazily
 * from the parent, which must then be a VisualizationList. The isValid methods combine a view-mode
 * match, a scope bit mask, a project list and a feature check to decide whether the entry applies
 * in a given context. Static helpers parse a view mode from an abbreviation, use a registry lookup
 * to decide whether a view mode should display as a visualization, and classify style names.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Node;

public class Visualization extends AbstractConfigurationElement {

	/**
	 * Scope values are distinct powers of two, so a stored scope can combine several as a bit
	 * mask, which isValid tests with a bitwise AND.
	 */
	public static final int SCOPE_REPORT = 1;

	public static final int SCOPE_RW_GRID = 2;

	public static final int SCOPE_RW = 4;

	public static final int SCOPE_RW_LAYOUT = 8;

	public static final int SCOPE_DASHBOARD = 16;

	/**
	 * As a stored scope, -1 has every bit set, so it matches any nonzero requested scope; as an
	 * isValid argument, any negative value skips the scope check entirely.
	 */
	public static final int SCOPE_ALL = -1;

	/**
	 * Zero means unset, and getViewMode then falls back to the parent list's value.
	 */
	private int _viewMode = 0;

	/**
	 * Null means unset; getShowInWeb resolves it from the parent list on first read.
	 */
	private Boolean _showInWeb = null;

	/**
	 * Written only through the package-private setCustomized, so code outside this package can
	 * read it but not change it.
	 */
	private boolean _customized = false;

	public static final String NODE_VISUALIZATION = "visualization";

	protected static final String ATT_DESC = "desc";

	protected static final String ATT_DESC_ID = "desc-id";

	protected static final String ATT_SCOPE = "scope";

	protected static final String ATT_STYLE_NAME = "style-name";

	protected static final String ATT_ID = "id";

	protected static final String ATT_PROJECTS = "projects";

	protected static final String ATT_MIN_SECONDARY_PROVIDERS = "minSecondaryProviders";

	protected static final String ATT_MAX_SECONDARY_PROVIDERS = "maxSecondaryProviders";

	protected static final String ATT_INCLUDE_MD_PROPERTIES = "includeMDProperties";

	protected static final String ATT_IMAGE = "image";

	protected static final String ATT_PROPS_EDITOR = "propsEditor";

	protected static final String ATT_IS_MOJO = "is-mojo";

	protected static final String ATT_DROP_ZONES = "drop-zones";

	protected static final String ATT_EDITOR_MODEL = "editor-model";

	protected static final String ATT_ATTRIBUTE_MINIMUM = "attribute-minimum";

	protected static final String ATT_METRIC_MINIMUM = "metric-minimum";

	protected static final String ATT_SUMMARY = "summary";

	protected static final String ATT_USE_CASE = "use-case";

	protected static final String ATT_REQUIREMENTS = "requirements";

	protected static final String ATT_FEATURE_ID = "feature-id";

	protected static final String ATT_WIDGET_TYPE = "widget-type";
	
	protected static final String ATT_SUBTYPES = "subtypes";

	protected static final String ATT_REACT_CONFIG = "use-react-config";
	
	protected static final String ATT_CATEGORIES = "categories";

	protected static final String ATT_SUMMARY_ID = "summary-id";

	protected static final String ATT_USE_CASE_ID = "use-case-id";

	protected static final String ATT_REQUIREMENTS_ID = "requirements-id";


	/**
	 * Delegates to the no-argument constructor first, so the node name is set before initFromXML
	 * reads the attributes from node.
	 */
	public Visualization(Node node) {
		this();
		initFromXML(node);
	}

	@Deprecated
	public Visualization(Node node, VisualizationList container) {
		this(node);
	}

	public Visualization() {
		setNodeName(NODE_VISUALIZATION);
	}

	@Deprecated
	public Visualization(String styleName, String desc, VisualizationList container) {
		this(styleName, desc);
	}

	public Visualization(String styleName, String desc) {
		this();
		setStrAttribute(ATT_STYLE_NAME, styleName);
		setStrAttribute(ATT_DESC, desc);
	}

	/**
	 * The style name is the key, matching getKey, so a VisualizationList indexes its entries by
	 * style name.
	 */
	protected String getKeyAttribute() {
		return ATT_STYLE_NAME;
	}

	public String getDescriptor() {
		return getStrAttribute(ATT_DESC);
	}

	public void setDescriptor(String desc) {
		setStrAttribute(ATT_DESC, desc);
	}

	public String getDescriptorId() {
		return getStrAttribute(ATT_DESC_ID);
	}

	public void setDescriptorID(String descID) {
		setStrAttribute(ATT_DESC_ID, descID);
	}

	public int getScope() {
		// A missing scope attribute yields -1, all bits set, so the entry passes the mask test in
		// isValid for every nonzero scope argument.
		return getIntAttribute(ATT_SCOPE, -1);
	}

	public void setScope(int scope) {
		setIntAttribute(ATT_SCOPE, scope);
	}

	public int getMinSecondaryProviders() {
		return getIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, 0);
	}

	public void setMinSecondaryProviders(int iMinCount) {
		setIntAttribute(ATT_MIN_SECONDARY_PROVIDERS, iMinCount);
	}

	public int getMaxSecondaryProviders() {
		return getIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, 0);
	}

	public void setMaxSecondaryProviders(int iMaxCount) {
		setIntAttribute(ATT_MAX_SECONDARY_PROVIDERS, iMaxCount);
	}

	public String getStyleName() {
		return getStrAttribute(ATT_STYLE_NAME);
	}

	public void setStyleName(String styleName) {
		setStrAttribute(ATT_STYLE_NAME, styleName);
	}

	public int getViewMode() {
		// For example, a parent list with view mode 5 and no prior setViewMode: the first call
		// caches 5 and later calls no longer read the parent. If the parent also returns 0,
		// nothing is cached and the parent is read again on every call.
		if (_viewMode == 0) {
			_viewMode = ((VisualizationList) this.getParent()).getViewMode();
		}
		return _viewMode;
	}

	public boolean getShowInWeb() {
		// Once resolved, the value stays cached, so a later change to the parent's show-in-web
		// attribute is not seen here.
		if (_showInWeb == null) {
			_showInWeb = ((VisualizationList) this.getParent()).getShowInWeb();
		}
		return _showInWeb.booleanValue();
	}

	public void setShowInWeb(boolean showInWeb) {
		_showInWeb = Boolean.valueOf(showInWeb);
	}

	public void setViewMode(int viewMode) {
		_viewMode = viewMode;
	}

	public String getProjects() {
		return getStrAttribute(ATT_PROJECTS);
	}

	public void setProjects(String projects) {
		setStrAttribute(ATT_PROJECTS, projects);
	}

	public String getIncludeMDProperties() {
		String includeMDProperties = getStrAttribute(ATT_INCLUDE_MD_PROPERTIES);
		// A missing attribute reads as "0" rather than null, but a stored empty string is returned
		// unchanged.
		if (includeMDProperties == null) {
			includeMDProperties = "0";
		}
		return includeMDProperties;
	}

	public String getImage() {
		return getStrAttribute(ATT_IMAGE);
	}

	public void setImage(String image) {
		setStrAttribute(ATT_IMAGE, image);
	}

	public String getPropsEditor() {
		return getStrAttribute(ATT_PROPS_EDITOR);
	}

	public void setPropsEditor(String propsEditor) {
		setStrAttribute(ATT_PROPS_EDITOR, propsEditor);
	}

	public boolean isMojo() {
		return getBoolAttribute(ATT_IS_MOJO);
	}

	/**
	 * True when the visualization was defined or redefined by a customization (plug-in) copy of
	 * the visualizations file.
	 */
	public boolean isCustomized() {
		return _customized;
	}

	void setCustomized(boolean customized) {
		_customized = customized;
	}

	public String getDropZones() {
		return getStrAttribute(ATT_DROP_ZONES);
	}

	public void setDropZones(String zones) {
		setStrAttribute(ATT_DROP_ZONES, zones);
	}

	public String getEditorModel() {
		return getStrAttribute(ATT_EDITOR_MODEL);
	}

	public void setEditorModel(String model) {
		setStrAttribute(ATT_EDITOR_MODEL, model);
	}

	public String getAttributeMinimum() {
		return getStrAttribute(ATT_ATTRIBUTE_MINIMUM);
	}

	public void setAttributeMinimum(String attrMin) {
		setStrAttribute(ATT_ATTRIBUTE_MINIMUM, attrMin);
	}

	public String getMetricMinimum() {
		return getStrAttribute(ATT_METRIC_MINIMUM);
	}

	public void setMetricMinimum(String metMin) {
		setStrAttribute(ATT_METRIC_MINIMUM, metMin);
	}

	public String getSummary() {
		return getStrAttribute(ATT_SUMMARY);
	}

	public void setSummary(String summary) {
		setStrAttribute(ATT_SUMMARY, summary);
	}

	public String getUseCase() {
		return getStrAttribute(ATT_USE_CASE);
	}

	public void setUseCase(String uc) {
		setStrAttribute(ATT_USE_CASE, uc);
	}

	public String getRequirements() {
		return getStrAttribute(ATT_REQUIREMENTS);
	}

	public void setRequirements(String reqs) {
		setStrAttribute(ATT_REQUIREMENTS, reqs);
	}

	public void setIsMojo(boolean isMojo) {
		setBoolAttribute(ATT_IS_MOJO, isMojo);
	}

	public void setIncludeMDProperties(String mdProps) {
		setStrAttribute(ATT_INCLUDE_MD_PROPERTIES, mdProps);
	}

	/**
	 * Splits the projects attribute on the pipe character, so "a|b" yields two entries. The result
	 * is null, not an empty array, when the attribute is null or empty, and isValid relies on that
	 * null to skip its project check.
	 */
	public String[] getProjectList() {
		String[] projArray = null;
		String projects = getProjects();
		if (StringUtils.isNotEmpty(projects)) {
			projArray = StringUtils.split(projects, "|");
		}
		return projArray;
	}

	public String getId() {
		String id = getStrAttribute(ATT_ID);
		// A missing or empty id falls back to the style name, so every entry with a style name has
		// an id.
		if (StringUtils.isEmpty(id)) {
			id = getStyleName();
		}
		return id;
	}

	public void setId(String id) {
		setStrAttribute(ATT_ID, id);
	}

	public Object getKey() {
		return getStyleName();
	}

	public String getFeatureID() {
		return getStrAttribute(ATT_FEATURE_ID);
	}

	public void setFeatureID(String fID) {
		setStrAttribute(ATT_FEATURE_ID, fID);
	}

	public String getWidgetType() {
		return getStrAttribute(ATT_WIDGET_TYPE);
	}

	public void setWidgetType(String wt) {
		setStrAttribute(ATT_WIDGET_TYPE, wt);
	}

	public String getSubtypes() {
		return getStrAttribute(ATT_SUBTYPES);
	}

	public String getUseReactConfig() {
		return getStrAttribute(ATT_REACT_CONFIG);
	}

	public void setUseReactConfig(String useReactConfig) {
		setStrAttribute(ATT_REACT_CONFIG, useReactConfig);
	}
	
	public String getCategories() {
		return getStrAttribute(ATT_CATEGORIES);
	}

	public void setCategories(String categories) {
		setStrAttribute(ATT_CATEGORIES, categories);
	}
	
	public String getSummaryId() {
		return getStrAttribute(ATT_SUMMARY_ID);
	}

	public void setSummaryId(String summaryId) {
		setStrAttribute(ATT_SUMMARY_ID, summaryId);
	}

	public String getUseCaseId() {
		return getStrAttribute(ATT_USE_CASE_ID);
	}

	public void setUseCaseId(String useCaseId) {
		setStrAttribute(ATT_USE_CASE_ID, useCaseId);
	}


	public String getRequirementsId() {
		return getStrAttribute(ATT_REQUIREMENTS_ID);
	}

	public void setRequirementsId(String requirementsId) {
		setStrAttribute(ATT_REQUIREMENTS_ID, requirementsId);
	}



	/**
	 * Looks up the localized text by descriptor id when one is set, and falls back to the raw desc
	 * attribute, which may itself be null, when the id is unset or the lookup returns empty. The
	 * three methods below follow the same pattern for the summary, use case and requirements.
	 */
	public String getI18nDescriptor(Messages msgs) {
		String i18nDescriptor = "";
		if (StringUtils.isNotEmpty(getDescriptorId())) {
			i18nDescriptor = msgs.getString(getDescriptorId());
		}
		if (StringUtils.isEmpty(i18nDescriptor)) {
			i18nDescriptor = getDescriptor();
		}
		return i18nDescriptor;
	}

	public String getI18nSummary(Messages msgs) {
		String i18nSummary = "";
		if (StringUtils.isNotEmpty(getSummaryId())) {
			i18nSummary = msgs.getString(getSummaryId());
		}
		if (StringUtils.isEmpty(i18nSummary)) {
			i18nSummary = getSummary();
		}
		return i18nSummary;
	}

	public String getI18nUseCase(Messages msgs) {
		String i18nUseCase = "";
		if (StringUtils.isNotEmpty(getUseCaseId())) {
			i18nUseCase = msgs.getString(getUseCaseId());
		}
		if (StringUtils.isEmpty(i18nUseCase)) {
			i18nUseCase = getUseCase();
		}
		return i18nUseCase;
	}

	public String getI18nRequirements(Messages msgs) {
		String i18nRequirements = "";
		if (StringUtils.isNotEmpty(getRequirementsId())) {
			i18nRequirements = msgs.getString(getRequirementsId());
		}
		if (StringUtils.isEmpty(i18nRequirements)) {
			i18nRequirements = getRequirements();
		}
		return i18nRequirements;
	}


	public boolean isValid(int viewMode, int scope, WebIServerSession serverSession) {
		// Passes a null component, so the feature check in the four-argument form is skipped.
		return isValid(viewMode, scope, serverSession, null);
	}

	public boolean isValid(int viewMode, int scope, WebIServerSession serverSession, WebComponent webComponent) {
		// A negative viewMode argument disables this check, and otherwise an exact match with
		// getViewMode is required.
		if (viewMode >= 0) {
			if (viewMode != getViewMode()) {
				return false;
			}
		}
		if (scope >= 0) {
			// For example, a requested scope of 2 against a stored scope of 6 gives 2 & 6 = 2 and
			// passes, while a stored scope of 4 gives 0 and fails. A requested scope of 0 always
			// fails here.
			if ((scope & getScope()) == 0) {
				return false;
			}
		}
		// The project check runs only when a session is given and the entry restricts projects;
		// the session's project ID or project name must equal one list entry exactly.
		if (serverSession != null && getProjectList() != null) {
			boolean serverSessionValid = false;
			// If reading the session's project throws either caught exception, the loop is
			// abandoned and the entry is not rejected on project grounds.
			try {
				String projectId = serverSession.getProjectID();
				String projectName = serverSession.getProjectName();
				for (int i = 0; i < getProjectList().length; i++) {
					String proj = getProjectList()[i];
					if (projectId.equals(proj) || projectName.equals(proj)) {
						serverSessionValid = true;
						break;
					}
				}
				if (!serverSessionValid) {
					return false;
				}
			} catch (WebObjectsException e1) {
				// do nothing
			} catch (IllegalArgumentException e2) {
				// do nothing
			}
		}
		// Feature gating applies only when both a component and a non-empty feature id are
		// present.
		if (webComponent != null && StringUtils.isNotEmpty(getFeatureID())) {
			if (!webComponent.isFeatureAvailable(getFeatureID())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A non-positive view mode always returns false. A positive one returns true unless the
	 * registered "visualizations" object has a list for that view mode whose show-in-web is false,
	 * so a missing registry entry or missing list leaves it true.
	 */
	public static boolean isObjectInVisualizationMode(int viewMode) {
		boolean visualizationMode = (viewMode > 0);
		if (visualizationMode) {
			Visualizations vis = (Visualizations) ObjectRegistry.getInstance().lookup("visualizations");
			if (vis != null) {
				VisualizationList vl = vis.getVisualizationListForViewMode(viewMode);
				if (vl != null) {
					visualizationMode &= vl.getShowInWeb();
				}
			}
		}
		return visualizationMode;
	}

	/**
	 * With a pipe, the view mode is the text before the first pipe, cut again at the first caret:
	 * "12^3|abc" gives "12^3", then "12", then 12. Without a pipe, the whole string is parsed.
	 */
	public static int resolveVisualizationViewModeFromAbbreviation(String abbr) {
		int viewMode = 0;
		try {
			if (abbr.contains("|")) {
				String strViewMode;
				String[] astrToks = abbr.split("\\|");
				// An empty first token, as in "|x", returns 0. Text that is not numeric also ends
				// at 0 through the NumberFormatException handler.
				if (astrToks != null && astrToks.length > 0 && StringUtils.isNotEmpty(astrToks[0])) {
					String[] astrToks1 = astrToks[0].split("\\^");
					if (astrToks1 != null) {
						strViewMode = astrToks1[0];
					} else {
						return 0;
					}
				} else {
					return 0;
				}
				viewMode = Integer.parseInt(strViewMode);
			} else {
				viewMode = Integer.parseInt(abbr);
			}
		} catch (NumberFormatException nfe) {
			viewMode = 0;
		}
		return viewMode;
	}

	public static boolean isESRIMapVisualization(String sStyleName) {
		// Matches three style names ignoring case; a null name returns false.
		return (sStyleName != null && (sStyleName.equalsIgnoreCase("ESRIMapVisualizationStyle") || sStyleName.equalsIgnoreCase("ViEsriMapAdapter") || sStyleName.equalsIgnoreCase("AndroidESRIMapStyle")));
	}

	public static boolean isMapboxVisualization(String sStyleName) {
		// The constant is the receiver, so a null style name returns false rather than throwing.
		return ("MapboxVisualizationStyle".equalsIgnoreCase(sStyleName));
	}

	public static boolean isKPICardVisualization(String sStyleName) {
		return ("KPICardVisualizationStyle".equalsIgnoreCase(sStyleName));
	}

	public static boolean isCustomSmartKPIVisualization(String sStyleName){
		return ("SmartKPIWidget".equalsIgnoreCase(sStyleName));
	}

	/**
	 * True when the style name satisfies any of the four map or KPI checks above.
	 */
	public static boolean filterRWGridVisualizations(String sStyleName) {
		return (isESRIMapVisualization(sStyleName) || isMapboxVisualization(sStyleName) || isKPICardVisualization(sStyleName) || isCustomSmartKPIVisualization(sStyleName));
	}
}
