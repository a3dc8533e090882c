package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;

/**
 * Event handler of an ImportWizardBean (handler type 4111): event 4111001 opens the import of
 * data into the cube of the report given in argument 4111002, which the bean then shows; a
 * request without a report keeps the cube the bean has. Other events get the generic handling.
 */
class ImportWizardEventHandlerImpl extends SysEventHandler implements EnumEventHandlerTypes
{
    /* Event ID */
    private static final int EVENT_RUN_IMPORT = 4111001;

    /* Argument ID of the report (cube) to import into */
    private static final int ARG_REPORT_ID = 4111002;

    ImportWizardEventHandlerImpl()
    {
        super();
        setHandlerType(HANDLER_TYPE_IMPORT_WIZARD);
    }

    /**
     * Initializes the events of the handler type.
     */
    protected void initEvents()
    {
        if (isInitialized())
        {
            return;
        }
        initEvents(HANDLER_TYPE_IMPORT_WIZARD);
    }

    /**
     * The events are read from the configuration on first use.
     */
    public WebEvent getWebEvent(int eventID)
    {
        initEvents();
        return super.getWebEvent(eventID);
    }

    public boolean processRequest(RequestKeys keys) throws WebException
    {
        initEvents();
        WebComponent component = getWebComponent();
        WebEvent event = (component instanceof ImportWizardBeanImpl && keys != null) ? getWebEvent(keys) : null;
        if (event == null || event.getID() != EVENT_RUN_IMPORT)
            return super.processRequest(keys);

        String reportID = event.getArgumentValue(ARG_REPORT_ID);
        if (StringUtils.isNotEmpty(reportID))
        {
            ((ImportWizardBeanImpl) component).setReportID(reportID);
        }
        ((ImportWizardBeanImpl) component).setStale(true);
        return true;
    }

    public Class getSupportedWebComponentType()
    {
        return ImportWizardBean.class;
    }
}
