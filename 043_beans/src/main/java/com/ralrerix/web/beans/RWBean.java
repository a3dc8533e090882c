package com.ralrerix.web.beans;

import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.Report2RWSettings;

import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * Bean for a document instance: it runs iteration with visitors, gives access to data and
 * definition beans for each layout key, and holds view-mode, execution-mode and partial-display
 * settings.
 */
public interface RWBean extends ResultSetBean {

    RWInstance getRWInstance() throws WebBeanException;

    void setViewBeanEventHandler(WebEventHandler rvbeh);

    WebEventHandler getViewBeanEventHandler();

    /**
     * The visitor walks the document and writes into the given markup output. useDataChange is
     * passed through as given.
     */
    void iterate(RWBeanVisitor aRWBeanVisitor, boolean useDataChange, MarkupOutput aMarkupOutput) throws WebBeanException;

    /**
     * Same as the other iterate, with its options supplied as an RWIterateSettings object instead
     * of a flag.
     */
    void iterate(RWBeanVisitor aRWBeanVisitor, RWIterateSettings aRWIterateSettings, MarkupOutput aMarkupOutput) throws WebBeanException;

    void setGraphBeanName(String aGraphBeanName);

    String getGraphBeanName();

    WebBean getDefinitionWebBean(String layoutKey) throws WebBeanException;

    /**
     * Returns the view bean defining the grid/graph unit with the given key, or null for any other
     * unit.
     */
    RWViewBean getDefinitionViewBean(String layoutKey);

    /**
     * Returns a raw List of the data beans for the given layout.
     */
    List getDataWebBeans(String layoutKey) throws WebBeanException;

    int getExecutionMode();

    void setExecutionMode(int executionMode);

    RWExportSettings getExportSettings();

    void discardState() throws WebBeanException;

    /**
     * Settles the state restored into the bean: a stale bean is updated now, so its instance,
     * message ID and state ID are fixed before the caller sets new values on it.
     */
    void freezeState() throws WebBeanException;

    ExpressionBean getViewFilterBean(String layoutKey) throws WebBeanException;

    void refresh(boolean refreshFromServerFirst, boolean update) throws WebBeanException;

    int getVisualizationViewMode() throws WebBeanException;

    void setVisualizationViewMode(int viewMode) throws WebBeanException;

    boolean isPartialDisplayEnabled();

    void disablePartialDisplay();

    /**
     * Raw Enumerations; their element types are left to the implementation.
     */
    void addPartialDisplayUnits(Enumeration pdis);

    void addPartialDisplayUnitKeys(Enumeration unitKeys);

    void addPartialDisplayUnit(RWUnitDef unit);

    void addPartialDisplayUnit(String unitKey);

    void addPartialDisplayUnitFilterProps(String unitKey, String filterDefn, String filterData);

    void addUpdatedControlUnit(String unitKey);

    void addUpdatedNode(String unitKey);

    void addUpdatedObjects(String objectID, int objectType, int flag);

    boolean isJsonMode();

    void setJsonMode(boolean jsonMode);

    Set getPartialDisplayUnits();

    WebBean getDataWebBean(RWUnit aRWUnit) throws WebBeanException;

    /**
     * @param propName name of the property
     * @param layoutkey key of the layout
     */
	WebProperty getRWProperty(String propName, String layoutkey) ;

	int getDefaultViewMode();

	/**
	 * With useViewMedia, a document that sets no default view mode takes the default of its view
	 * media.
	 */
	int getDefaultViewMode(boolean useViewMedia);
	
	void setDefaultViewMode(int aViewMode);
	
	int getAvailableViewModes();
	
	void setAvailableViewModes(int aAvailableViewModes);
	
	ViewBean getRelatedViewBean(ViewBean vb, String layoutKey) throws WebBeanException;
	
	String getCurrentLayoutKey();
	
	void setCurrentLayoutKey(String key);

	Report2RWSettings getReport2RWSettings();

	/**
	 * Pairs with getPreviousExecutionMode, kept apart from the current execution mode.
	 */
	void setPreviousExecutionMode(int previousExecutionMode);

	int getPreviousExecutionMode();

	ExpressionBean getViewLimitBean(String paramString)
			throws WebBeanException;

	ViewBean getViewBean(RWGridGraphObject aRWGridGraphObject);

	void setRWInstance(RWInstance aRWInstance);

	WebViewMediaSettings getViewMedia();

	int getAvailableViewMedia();

	/**
	 * @return true when the personal view of the document ran only a part of its changes
	 */
	boolean getIsPVPartialExecution();

	/**
	 * Whether the user may not write the document (its access granted lacks the write bit).
	 */
	public boolean isRWReadonly();

	/**
	 * Whether the document is a new analysis, not yet saved.
	 */
	public boolean getNewAnalysis();

	public void setNewAnalysis(boolean isNewAnalysis);

	/**
	 * Marks whether the bean holds the data of its instance, so it is not collected again.
	 */
	void setHasCollectedData(boolean hasCollectedData);

	/**
	 * Whether the document instances of this bean keep an undo history; null leaves the instance
	 * setting as it is.
	 */
	void setSupportsUndo(Boolean supportsUndo);

	/**
	 * Marks the bean as showing a dossier.
	 */
	void setIsDossier(boolean isDossier);

	boolean getIsDossier();

	/**
	 * Sets the page (layout or panel key) the client shows, on the current instance and on the
	 * instances the bean gets later.
	 */
	void addCurrentPageKey(String pageKey);

	/**
	 * The folder the document is saved to; empty when none was chosen.
	 */
	String getSaveFolderId();

	void setSaveFolderId(String folderId);

	/**
	 * Whether the document was created from a template and has not been saved yet.
	 */
	boolean getIsFromTemplate();

	void setIsFromTemplate(boolean isFromTemplate);

	/**
	 * The inner size of the client window the document is shown in, 0 when unknown.
	 */
	int getInnerWidth();

	void setInnerWidth(int innerWidth);

	int getInnerHeight();

	void setInnerHeight(int innerHeight);

}
