package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.transforms.AbstractBasicReportTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.Transform;

import java.util.List;

/**
 * Renders on-demand context menus as a JSON block. The transform is its own TransformContext, so
 * every builder created here adds its items to this transform's context menu manager.
 */
public class OndemandContextMenusTransform extends
		AbstractBasicReportTransform implements TransformContext {
	// Logger info
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenusTransform";

	private ContextMenuManager menuManager;
	private OndemandContextMenuBuilderFactory menubuilderFactory;

	// FP to allow sorting of Set names and drill paths
	public FormalParameter sortSetNamesAndDrillPaths;
	// FP to allow grouping of drill paths by type
	public FormalParameter groupContextMenuDrillPathsByType;

	public FormalParameter showDrillDownOnly;
	public FormalParameter showUniqueDrillPaths;
	// FP to control position of the Set Names
	public FormalParameter showDrillPathSetNamesSubMenuAtTopLevel;
	// FP to control if a grid in a report writting doc should support drill
	// within
	// behaviors
	public FormalParameter drillWithinBehavior;

	/**
	 * Default constructor
	 */
	public OndemandContextMenusTransform() {
		// Parameters are registered in the constructor so they exist before any render.
		this.setFormalParameters();
	}

	protected void setFormalParameters() {
		// Flags use type 4 with Boolean defaults; drillWithinBehavior below uses type 1 with the
		// string default "1".
		this.sortSetNamesAndDrillPaths = this.addFormalParameter(
				"sortSetNamesAndDrillPaths",
				4,
				Boolean.FALSE,
				"This is the FP which tells whether to show the set names and drill paths alphabetically sorted.");

		this.groupContextMenuDrillPathsByType = this
				.addFormalParameter(
						"groupContextMenuDrillPathsByType",
						4,
						Boolean.FALSE,
						"This is the FP which tells whether to group the drill paths by type in the drill context menu.");

		this.showDrillDownOnly = this.addFormalParameter(
				"showDrillDownOnly",
				4,
				Boolean.FALSE,
				"It is used in the transform to specify whether to allow drilling to the child only.");

		// Unlike the other flags, this one defaults to true.
		this.showDrillPathSetNamesSubMenuAtTopLevel = this
				.addFormalParameter(
						"showDrillPathSetNamesSubMenuAtTopLevel",
						4,
						Boolean.TRUE,
						"This is the FP which tells whether to show the set names submenu at the root level in the Drilling RMC or one level lower.");

		this.drillWithinBehavior = this
				.addFormalParameter(
						"drillWithinBehavior",
						1,
						"1",
						"It is used in the transform to specify the drill within behavior for grids in report writting documents.");
		
		this.showUniqueDrillPaths = this.addFormalParameter(
				"showUniqueDrillPaths",
				4,
				Boolean.FALSE,
				"This is the FP which tells whether to show unique names in the drill paths for the drill context menu.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrerix.web.app.transforms.AbstractBasicReportTransform#render
	 * (com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	protected void render(final MarkupOutput output) {

		// build the menu items
		this.populateMenuItems();

		// Send menu items to the response stream
		this.sendMenuItemsToOutput(output);
	}

	/**
	 * Populates the context menu items for the page-by titles and, depending
	 * on the view mode, for the grid titles and the graph areas.
	 */
	protected void populateMenuItems() {
		// Get the Grid for which the Context Menus are to be created
        populatePageByMenuItems(this.getWebReportGrid());
		// Page-by menus are built first in every mode. After that, mode 3 or a true
		// isQuickSwitchEnabled key builds both grid and graph menus, mode 1 builds only grid
		// menus, mode 2 builds only graph menus, and any other mode adds nothing more.
		int modebyView = this.getViewBean().getViewMode();
		// Boolean.parseBoolean returns false for a missing key, so an absent isQuickSwitchEnabled
		// key counts as off.
		boolean isQuickSwitchEnabled = ((Boolean.parseBoolean(getRequestKeyValue("isQuickSwitchEnabled")))
				|| (3 == modebyView));
        
		// Populate the context menus
        if (isQuickSwitchEnabled || (3 == modebyView)) {
			populateGridMenuItems(this.getWebReportGrid());
			populateGraphMenuItems();
		} else if(1 == modebyView){
			populateGridMenuItems(this.getWebReportGrid());
        } else if (2 == modebyView) {
			populateGraphMenuItems();
		}
	}
	
	/**
	 * Returns null when there is no view bean.
	 */
	private String getRequestKeyValue(String key) {
		if (getViewBean() != null)	 {
			return getViewBean().getBeanContext().getRequestKeys().getValue(key);
		}
		return null;
	}

	protected void sendMenuItemsToOutput(final MarkupOutput aOutput) {

		// collect the menu items into strings builders
		StringBuilder menuItems = new StringBuilder();
		// Ordinary and dynamic menus are collected separately and sent as two string properties of
		// the same block.
		this.getContextMenuManager().getMenuItems(menuItems);

		StringBuilder dynamicMenuItems = new StringBuilder();
		this.getContextMenuManager().getDynamicMenus(dynamicMenuItems);

		// send the items using a JSON block
		final Block jsonBlock = BlockFactory.getInstance().newBlock();
		jsonBlock.setName("OnDemandContextMenusBlock");
		jsonBlock.setOrCreateProperty("menuItems", "String", menuItems.toString());
		jsonBlock.setOrCreateProperty("dynamicMenus", "String",
				dynamicMenuItems.toString());

		// A markup failure is logged and nothing is appended, so the response lacks the block but
		// the render does not fail.
		try {
			aOutput.append(jsonBlock.generateMarkup(this
					.createJSONBlockContext()));
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendMenuItemsToOutput",
					"EXCEPTION", e);
		}
	}

	/**
	 * Create a block context with JSON as the default content type.
	 * 
	 * @return a BlockContext
	 */
	private BlockContext createJSONBlockContext() {
		BlockContext context = new BlockContext(this.getAppContext());
		// The JSON content type makes the block render as JSON.
		context.setDefaultContentType("JSON");
		return context;
	}

	/**
	 * Populate the context menu items for each graph
	 */
 
	private void populateGraphMenuItems() {
		// A report has a single view bean. For a document, every data bean for the docGridKey
		// request value gets its graph menus.
		if (this.isReport()) {
			populateGraphMenuItems(this.getViewBean());
		} else {
			String documentGridKey = this.getViewBean().getBeanContext().getRequestKeys()
					.getValue("docGridKey");
			try {
				List viewBeans = this.getRWBean().getDataWebBeans(documentGridKey);
				for (int i=0; i < viewBeans.size(); i++) {
					ViewBean viewBean = (ViewBean)viewBeans.get(i);
					populateGraphMenuItems(viewBean);
				}
			} catch (WebBeanException e) {
				// If the beans cannot be fetched, the error is logged and the document gets no
				// graph menus.
				String errorMsg = "could not get viewbeans for documentGridKey " + documentGridKey +
									" in populateGraphMenuItems";
				
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "populateGraphMenuItems",
						"EXCEPTION" +errorMsg, e);
			}			
		}
	}
	
	private void populateGraphMenuItems(ViewBean viewBean) {
		SimpleList graphAreasList = null;
		try {
			com.ralrerix.web.objects.WebGraph webGraph = viewBean
					.getGraphBean().getGraphObject();
			graphAreasList = webGraph.getGraphAreas();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateGraphMenuItems",
					"EXCEPTION", e);
		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateGraphMenuItems",
					"EXCEPTION", e);
		}
		if (graphAreasList != null) {			
			// One builder is created per graph area and populated immediately.
			for (int iGraphArea = 0; iGraphArea < graphAreasList.size(); iGraphArea++) {
				WebGraphArea graphArea = (WebGraphArea)graphAreasList.item(iGraphArea);
				this.getOndemandContextMenuBuilderFactory().newGraphAreaMenuBuilder(graphArea).populateOnDemand();
			}
		}
	}
	
	private void populatePageByMenuItems(WebReportGrid webGrid) {
		// Page-by menus are built only for reports; documents get none here.
		if (isReport()) {
			WebGridTitles webGridPageTitles = webGrid.getPageTitles();
			if (!webGridPageTitles.isEmpty()) {
				for (int i = 0; i < webGridPageTitles.size(); i++) {
					this.getOndemandContextMenuBuilderFactory().newPagebyTitleDrillMenuBuilder(webGridPageTitles.get(i)).populateOnDemand();
				}
			}
		}
	}

	private void populateGridMenuItems(WebReportGrid webGrid) {
		// Get all the titles from the grid
		com.ralrerix.web.objects.WebGridTitles colWebGridTitles = webGrid
				.getColumnTitles();
		com.ralrerix.web.objects.WebGridTitles rowWebGridTitles = webGrid
				.getRowTitles();

		// Row titles are populated before column titles, which fixes the order in which their
		// items are added.
		if (!rowWebGridTitles.isEmpty()) {
			populateDrillContextMenusOnGridTitles(rowWebGridTitles);
		}

		if (!colWebGridTitles.isEmpty()) {
			populateDrillContextMenusOnGridTitles(colWebGridTitles);
		}
	}

	/*
	 * Populates drill context menu items onto an entire set of grid titles
	 */
	private void populateDrillContextMenusOnGridTitles(
			WebGridTitles webGridTitles) {

		if (!webGridTitles.isEmpty()) {
			// Iterate through all the titles for which to build context menus
			for (int i = 0; i < webGridTitles.size(); i++) {
				// One builder per title, populated right away.
				OnDemandContextMenuBuilder drillContextMenuBuilder =
						this.getOndemandContextMenuBuilderFactory().newTitleDrillMenuBuilder(webGridTitles
						.get(i));
				drillContextMenuBuilder.populateOnDemand();
			}
		}
	}

	protected OndemandContextMenuBuilderFactory getOndemandContextMenuBuilderFactory() {
		// Created lazily on first use and reused for the rest of the transform's life.
		if (this.menubuilderFactory == null) {
			this.menubuilderFactory = new OndemandContextMenuBuilderFactory(this
					.getContext());
		}
		return this.menubuilderFactory;
	}

	public String getDescription() {
		return "This is a report transform that renders the on demand context menu items";
	}

	public ContextMenuManager getContextMenuManager() {
		// Created lazily and shared by all builders through getContext. Its collected items are
		// what sendMenuItemsToOutput writes.
		if (this.menuManager == null) {
			this.menuManager = new ContextMenuManager(getContextMenuManagerName(), null, this.getContext());
		}
		return this.menuManager;
	}

	public AppContext getAppContext() {
		AppContext appContext = null;
		if (getViewBean() != null) {
			BeanContext context = this.getViewBean().getBeanContext();
			// Returns null when there is no view bean or its bean context is not an AppContext.
			if (context != null && context instanceof AppContext) {
				appContext = (AppContext) context;
			}
		}

		return appContext;
	}

	/**
	 * get the name of the ContextMenuManager to use. This may be specific to
	 * the Transform or use a shared name from the component
	 * 
	 * @return the ContextMenuManager name
	 */
	protected String getContextMenuManagerName() {
		// Subclasses may override this to use a different or shared manager name.
		return "OndemandContextMenusTransform_cmm";
	}

	public Transform getTransform() {
		return this;
	}

	public WebComponent getWebComponent() {
		return (WebComponent) this._bean;
	}

	/*
	 * Returns the context for this transform
	 */
	protected TransformContext getContext() {
		// The transform serves as its own context.
		return this;
	}
}
