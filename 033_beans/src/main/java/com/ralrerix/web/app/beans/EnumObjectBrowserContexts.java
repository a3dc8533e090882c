package com.ralrerix.web.app.beans;

/**
 * This interface contains the contextual view variables used for the 
 * <code>ObjectBrowserBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.ObjectBrowserBean
 */
public interface EnumObjectBrowserContexts 
{
	/**
	 * Context codes are plain ints and must stay unique.
	 */
	public final static int SelectDataSetEditor = 1;
	public final static int CreateRWDocumentWizard = 2;


        //** These Object Browser contexts are used when diplaying tree views used to link
        //* associate user defined elements with RalreRix application objects.
	public static final int MetricQualLevelEditor = 3;
	/**
	 * Codes run without gaps from 1 to 21.
	 */
	public static final int ReportAllObjectsTab = 4;
	public static final int ObjectManipulationDialog = 5;
	public static final int SaveAs = 6;
	public static final int SaveAsFilter = 7;
	public static final int SaveAsTemplate = 8;
	public static final int LinkDataSetEditor = 9;
	public static final int PromptFilter = 10;
	public static final int PromptSearch = 11;	
	public static final int FolderTreeView = 12;	
	public static final int HyperLinkEditor = 13;
	public final static int ViewReportEditor = 14;
	public final static int AlertsEditor = 15;
	public final static int PromptAttribute = 16;
	public final static int PromptMetric = 17;
	public final static int PromptHierarchy = 18;
	public final static int InsertRWLayout = 19;
	public final static int SaveAsPrompt = 20;
	public final static int CreateShortcutDialog = 21;
	/**
	 * This code jumps to 37, so the numbers from 22 to 36 are free in this interface. A new
	 * context must not take a code already listed here.
	 */
	public final static int DerivedElementsDialog = 37;
}
