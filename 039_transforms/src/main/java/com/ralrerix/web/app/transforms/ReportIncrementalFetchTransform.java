package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This transform displays links for fetching Report's incremental fetch.
 */
public class ReportIncrementalFetchTransform extends AbstractReportTransform {

    /**
     * Class name for logger
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportIncrementalFetchTransform";

    /**
     * Defines the step of incremental fetch component
     */
    protected FormalParameter increFetchBlockCountOnRow;

    /**
     * Defines the image url for the first arrow.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here.
     */
    @Deprecated
    protected FormalParameter imgFirstArrow;
    
    /**
     * Defines the image url for the disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgFirstArrowDisabled;
    
    /**
     * Defines the image url for the non disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgLeftArrow;
    
    /**
     * Defines the image url for the disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgLeftArrowDisabled;
    
    /**
     * Defines the image url for the non disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgRightArrow;
    
    /**
     * Defines the image url for the disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgRightArrowDisabled;
    
    /**
     * Defines the image url for the non disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgLastArrow;
    
    /**
     * Defines the image url for the disabled button state.
     * 
     * @deprecated We now use CSS classes to render images instead of the image parameterized here. Therefore, this param is no longer being used.
     */
    @Deprecated
    protected FormalParameter imgLastArrowDisabled;

    /**
     * Defines the navigation type of the incremental fetch component
     */
    protected FormalParameter increFetchNavigationType;

    /**
     * Default constructor - sets up the defaults paramters
     */
    public ReportIncrementalFetchTransform() {
        // Navigation type and block count are registered first, with type 2 and default 5;
        // getIncrementalFetchComponent casts both values to Integer, so they must stay
        // integer-valued.
        increFetchNavigationType = addFormalParameter("increFetchNavigationType", 
                                                        2, 
                                                        5,
                                                        "Formal parameter that specifies which type of incremental fetch navigation will be enabled.");
        setAnnotation(increFetchNavigationType, FormalParameterAnnotation.USABLE);

        // Its value becomes the "listSize" property, the number of rows each fetch step moves by;
        // with the default 5, one step advances five rows.
        increFetchBlockCountOnRow = addFormalParameter("increFetchBlockCountOnRow", 
                                                        2, 
                                                        5,
                "This is the incremental fetch step on row used in the transform");

        setAnnotation(increFetchBlockCountOnRow, FormalParameterAnnotation.USABLE);
        
        // The eight image parameters are still registered so existing configurations keep
        // resolving them, but nothing in this class reads their values.
        imgFirstArrow =
                addFormalParameter("imgFirstArrow", 
                                   1, 
                                   "arrow_first_inc_fetch.gif", 
                                   "This is the image name for first arrow used in the transform");
        
        setDeprecated(imgFirstArrow, "We now use CSS classes to render images.");
    

        imgFirstArrowDisabled =
                addFormalParameter("imgFirstArrowDisabled", 
                                   1,
                                   "arrow_first_inc_fetch_disabled.gif", 
                                   "This is the image name for disabled first arrow used in the transform");
        
        setDeprecated(imgFirstArrowDisabled, "We now use CSS classes to render images.");

        imgLeftArrow =
                addFormalParameter("imgLeftArrow", 
                                   1, 
                                   "arrow_left_inc_fetch.gif", 
                                   "This is the image name for left arrow used in the transform");
        
        setDeprecated(imgLeftArrow, "We now use CSS classes to render images.");


        imgLeftArrowDisabled =
                addFormalParameter("imgLeftArrowDisabled", 
                                   1, 
                                   "arrow_left_inc_fetch_disabled.gif", 
                                   "This is the image name for disabled left arrow used in the transform");
        
        setDeprecated(imgLeftArrowDisabled, "We now use CSS classes to render images.");

        imgRightArrow =
                addFormalParameter("imgRightArrow", 
                                   1, 
                                   "arrow_right_inc_fetch.gif", 
                                   "This is the image name for right arrow used in the transform");
        
        setDeprecated(imgRightArrow, "We now use CSS classes to render images.");


        imgRightArrowDisabled =
                addFormalParameter("imgRightArrowDisabled", 
                                   1, 
                                   "arrow_right_inc_fetch_disabled.gif", 
                                   "This is the image name for disabled right arrow used in the transform");
        
        setDeprecated(imgRightArrowDisabled, "We now use CSS classes to render images.");

        imgLastArrow =
                addFormalParameter("imgLastArrow", 
                                   1, 
                                   "arrow_end_inc_fetch.gif", 
                                   "This is the image name for last arrow used in the transform");
        
        setDeprecated(imgLastArrow, "We now use CSS classes to render images.");


        imgLastArrowDisabled =
                addFormalParameter("imgLastArrowDisabled", 
                                   1, 
                                   "arrow_end_inc_fetch_disabled.gif", 
                                   "This is the image name for disabled last arrow used in the transform");
        
        setDeprecated(imgLastArrowDisabled, "We now use CSS classes to render images.");

    }
    
    
    /**
     * Initializes the CSS used by this transformation.
     */
    @Override
    public void initializeCss() {
        final String METHOD_NAME = "initializeCss";  //$NON-NLS-1$

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
        
        // Only delegates to the superclass, apart from the FINE entry and exit logging.
        super.initializeCss();

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
    }
    //__________________________________________________________________
    /**
     * Renders the incremental fetch component for the Report, if it should be displayed.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        final String METHOD_NAME = "transformForRequestSuccessful";  //$NON-NLS-1$

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
		}
        
        // Nothing is written to output when the component is suppressed, so in graph mode an
        // invalid graph leaves no fetch links at all.
        if (shouldDisplayIncrementalFetch()) {
            IncrementalFetch incrPage = getIncrementalFetchComponent();
            incrPage.renderElement(output);
        }

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
        
    }  // end transformForRequestSuccessful()

    /**
     * Determines whether the incremental fetch component should be displayed
     * 
     * @return True if incremental fetch should be displayed, otherwise false
     */
    public boolean shouldDisplayIncrementalFetch() {
        // Every view mode except 2 shows the component; only mode 2 depends on the graph check.
        boolean result = true;
        
        ReportBean bean = (ReportBean)getReportBean();
        
        // graph view mode
        if (bean.getViewMode() == 2) {
            result = isGraphValid(bean);
        }
        
        return result;
    }

    /**
     * Determines whether the bean's graph is valid so we can display the appropriate
     * incremental fetch
     * 
     * @param bean The report bean
     * @return True if graph is valid, otherwise false
     */
    private boolean isGraphValid(ReportBean bean) {
        // Any WebBeanException while reading report data ends in false, so the component is hidden
        // rather than rendered with partial data.
        boolean result = false;
        
        try {
            WebReportData reportData = bean.getReportData();
            boolean isAvailable = reportData.isChartAvailable();
            // Starts as true so the graph counts as failed unless the chart is available and its
            // error text is empty or equals the one accepted code.
            boolean isGraphErrorDefined = true;

            if (!isAvailable) {
                isGraphErrorDefined = true;
            } else {
                if (reportData.getErrorInGraph() != null && !reportData.getErrorInGraph().equalsIgnoreCase("")) { //$NON-NLS-1$
                    // A non-empty error string equal to this single code is treated as no error;
                    // any other non-empty value marks the graph as failed.
                    if (!reportData.getErrorInGraph().equals(String.valueOf(-2147468858))) {
                        isGraphErrorDefined = true;
                    } else {
                        isGraphErrorDefined = false;
                    }
                } else { 
                    isGraphErrorDefined = false;
                }
            }
            
            int typesAvailable = reportData.getGraphTypesAvailable();
            // A zero count gives an empty string, so the length check below behaves as
            // "typesAvailable != 0"; for example, 0 gives "" and false, while 3 gives "3" and
            // true.
            String typesAllowable = typesAvailable == 0 ? "" : String.valueOf(typesAvailable); //$NON-NLS-1$
            
            // Both conditions are needed: at least one graph type must be available, and there
            // must be no error that counts.
            result = (typesAllowable.length() > 0) && !isGraphErrorDefined;
        } catch (WebBeanException e) {
            result = false;
        }
        
        return result;
    }

    /**
     * Gets the incremental fetch component that will be used to render the arrows
     * 
     * @return The incremental fetch component
     */
    protected IncrementalFetch getIncrementalFetchComponent() {
        IncrementalFetch incrFetchComp =
            GuiElementFactory.getInstance().newIncrementalFetch(getAppContext());
        
        // Initialization runs before any target or property is set, so the later settings are not
        // overwritten by defaults.
        incrFetchComp.initializeIncrementalFetch();

        // The appliesTo value is cast to String, so that parameter must hold a string here.
        incrFetchComp.setTargetBoneName((String)appliesTo.getValue());
        
        // Incremental fetch requires access to the rowCount and currentRow parameters
        try {
            ReportBean reportBean = (ReportBean)getReportBean();
            ReportPageInfo pageInfo = reportBean.getReportPageInfo();
            int currentRow = pageInfo.getPageYPosition();
            // Only rows are paged; the column position is passed through unchanged in the event
            // below.
            Integer rowCount = (Integer)increFetchBlockCountOnRow.getValue();
            int listTotal = pageInfo.getPageSetHeight();
            int blockBegin = currentRow;
            // blockCount is fixed at 1 and totalCount is the full page-set height, while the step
            // size travels separately as "listSize".
            int blockCount = 1;
            
            int totalCount = listTotal;
            
            
            // Configure the incremental fetch component
            incrFetchComp.setWebComponent(reportBean);
            incrFetchComp.setUseIFrame(isIFrameEnabled());

            incrFetchComp.setProperty("blockBegin", blockBegin); //$NON-NLS-1$
            incrFetchComp.setProperty("blockCount", blockCount); //$NON-NLS-1$
            incrFetchComp.setProperty("totalCount", totalCount); //$NON-NLS-1$

            // blockBegin comes straight from the page Y position, so the list is declared
            // zero-based to keep the position from being shifted by one.
            incrFetchComp.setProperty("zeroBasedList", Boolean.TRUE); //$NON-NLS-1$

            incrFetchComp.setProperty("listSize", rowCount); //$NON-NLS-1$
            incrFetchComp.setProperty("navButtons", (Integer)increFetchNavigationType.getValue()); //$NON-NLS-1$
            incrFetchComp.setProperty("useForm", Boolean.FALSE); //$NON-NLS-1$
            incrFetchComp.setProperty("elemDisplay", Boolean.FALSE); //$NON-NLS-1$

            incrFetchComp.setProperty("showDisabled", Boolean.TRUE); //$NON-NLS-1$
            
            // The fetch event carries the current X position so that paging rows keeps the
            // horizontal position; the component supplies the target row through the argument id
            // given as "goToArgId".
            WebEvent webEvent = (WebEvent)reportBean.getWebEvent(4050);
            webEvent.setArgumentValue(4142, String.valueOf(pageInfo.getPageXPosition()));
            
            incrFetchComp.setProperty("fetchEvent", webEvent); //$NON-NLS-1$
            incrFetchComp.setProperty("goToArgId", 4143); //$NON-NLS-1$
        } catch (WebBeanException e) {
            // On failure the component is still returned, already initialized but missing its row
            // properties and fetch event, and it is rendered in that state.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getIncrementalFetchComponent", //$NON-NLS-1$
                    "Cannot render incremental fetch: couldn't retrieve pageInfo for links", e); //$NON-NLS-1$
        }
        
        return incrFetchComp;
    }
    
    /**
     * Provides a description of what this transform accomplishes
     */
    public String getDescription() {
        final String METHOD_NAME = "getDescription";  //$NON-NLS-1$

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
        
		String desc = "This is the Transform that makes a incremental fetch view of Report Bean. It displays information about row axis."; //$NON-NLS-1$

        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, desc);
		}
        
        return desc;
    } // end method getDescription
}  // end class ReportIncrementalFetchTransform
