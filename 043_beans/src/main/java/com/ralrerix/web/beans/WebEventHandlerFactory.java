package com.ralrerix.web.beans;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates the event handlers of the web beans by handler type (see
 * <code>EnumEventHandlerTypes</code>). The events of each type are read once from
 * <code>/WEB-INF/xml/config/events.xml</code> into a handler kept by the factory; a new handler
 * is a clone of that one, or a bare handler of the type when the file gave it no events.
 */
@Deprecated
public final class WebEventHandlerFactory extends AbstractEventHandlerFactory implements EnumEventHandlerTypes
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.WebEventHandlerFactory"; //$NON-NLS-1$

    private static final String EVENTS_FILE = "/WEB-INF/xml/config/events.xml"; //$NON-NLS-1$

    private static WebEventHandlerFactory _instance = null;

    private WebEventHandlerFactory()
    {
        super();
    }

    /**
     * @return the factory, its events read from the configuration on first call
     */
    public static synchronized WebEventHandlerFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new WebEventHandlerFactory();
            try
            {
                InputStream isEvents = FileLoader.getInstance().getFileInputStream(EVENTS_FILE);
                if (isEvents != null)
                {
                    Document xmlTree = DOMSupport.newInstance().parse(isEvents);
                    _instance.initEventHandlers(xmlTree);
                }
                else
                {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getInstance", "'" + EVENTS_FILE //$NON-NLS-1$ //$NON-NLS-2$
                        + "' file used to initialize the events could not be found"); //$NON-NLS-1$
                }
            }
            catch (XMLSupportException ex)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getInstance", "Error parsing " + EVENTS_FILE + ": " + ex.getMessage(), ex); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        return _instance;
    }

    /**
     * @return a new handler of the type, null for a type the factory does not know
     */
    public WebEventHandler newEventHandler(int type)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, "newEventHandler", String.valueOf(type)); //$NON-NLS-1$
        }
        WebEventHandler handler = null;
        WebEventHandler configured = getEventHandler(type);
        if (configured instanceof GenericEventHandler)
        {
            handler = (WebEventHandler) ((GenericEventHandler) configured).clone();
        }
        if (handler == null)
        {
            handler = createEventHandler(type);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASSNAME, "newEventHandler", handler); //$NON-NLS-1$
        }
        return handler;
    }

    /**
     * @return a bare handler of the type, null for a type the factory does not know
     */
    private WebEventHandler createEventHandler(int type)
    {
        switch (type)
        {
        case HANDLER_TYPE_FOLDER:
            return new FolderEventHandlerImpl();
        case HANDLER_TYPE_REPORT:
            return new ReportEventHandlerImpl();
        case HANDLER_TYPE_DOCUMENT:
            return new DocumentEventHandlerImpl();
        case HANDLER_TYPE_ADDRESS_LIST:
            return new AddressListEventHandlerImpl();
        case HANDLER_TYPE_SUBSCRIPTION_FOLDER:
            return new SubscriptionFolderEventHandlerImpl();
        case HANDLER_TYPE_SUBSCRIPTION:
            return new SubscriptionEventHandlerImpl();
        case HANDLER_TYPE_SCHEDULE:
            return new ScheduleEventHandlerImpl();
        case HANDLER_TYPE_GENERIC:
            return new GenericEventHandler();
        case HANDLER_TYPE_PROMPTS:
            // no handler class of its own yet: the configured events, handled generically
            GenericEventHandler prompts = new GenericEventHandler();
            prompts.setHandlerType(type);
            return prompts;
        case HANDLER_TYPE_RW:
            return new RWEventHandlerImpl();
        case HANDLER_TYPE_VIEW:
            return new ViewEventHandlerImpl();
        case HANDLER_TYPE_PROMPT_DEFINITION:
            return new PromptDefinitionEventHandlerImpl();
        case HANDLER_TYPE_IMPORT_WIZARD:
            return new ImportWizardEventHandlerImpl();
        case HANDLER_TYPE_USER_SEARCH:
            return new UserSearchBeanEventHandler();
        case HANDLER_TYPE_GROUP:
            return new UserGroupBeanEventHandler();
        case HANDLER_TYPE_USER_ENTITIES:
            return new UserEntitiesBeanEventHandler();
        case HANDLER_TYPE_DATA_EXPLORER:
            return new DataExplorerEventHandlerImpl();
        case HANDLER_TYPE_ATTRIBUTE:
            return new AttributeEventHandler();
        case HANDLER_ANNOTATION_BEAN:
            return new AnnotationBeanEventHandler();
        default:
            return null;
        }
    }

    /**
     * Adds the events of the configuration to the handler kept for the type.
     */
    protected WebEventHandler initEventHandler(int type, Element events)
    {
        WebEventHandler handler = getEventHandler(type);
        if (handler == null)
        {
            handler = createEventHandler(type);
        }
        if (handler instanceof GenericEventHandler)
        {
            ((GenericEventHandler) handler).addEvents(events);
            return handler;
        }
        return null;
    }
}
