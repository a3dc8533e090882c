package com.ralrerix.web.app.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.PersistableAdapter;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;

import java.util.Locale;

/**
 * A servlet based web component. It maintains state for the servlet application.
 * It has a event handle and can access the associated page of this application.
 * It will also keeps track of the current server, current project and active
 * session used by a web application.
 */
public class ServletWebComponent extends AbstractPersistableAppComponent {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ServletWebComponent";
    /**
     * Request argument names that switchPage must not carry over from the original request into
     * the new one.
     */
    private static final String[] ARG_NAMES_NOT_TO_COPY = {"target", "state", "clear", "evt", "src"};

    private PageComponent _page;
    private String _currentServer;
    private String _currentProject;
    private String _currentPort;
    private PageHistoryList _pageHistoryList;

    /**
     * Instantiates a new servlet web component.
     */
    public ServletWebComponent() {
        this("mstrWeb");
    }

    /**
     * Instantiates a new servlet web component.
     *
     * @param name Name
     */
    public ServletWebComponent(String name) {
        setName(name);
        setParent(null);
        _pageHistoryList = null;
    }

    /**
     * Only true is accepted; passing false throws IllegalArgumentException, because this component
     * is always open.
     */
    @Override
    public void setIsOpen(boolean value) {
         // This component is always open
        if (!value) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean isOpen() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isOpen", "Property value", Boolean.TRUE);
        }
        return true;
    }

    /**
     * Sets to the root page
     *
     * @param value root page
     */
    void setPage(PageComponent value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPage", "Property value", value);
        }
        _page = value;
    }

    /**
     * Gets the current page
     *
     * @return Page component
     */
    public PageComponent getPage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPage");
        }
        if (_page == null) {
            // Search children for a page
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChild(i) instanceof PageComponent) {
                    _page = (PageComponent) getChild(i);
                    break;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPage", _page);
        }
        return _page;
    }

    @Override
    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "generateOutput", "Property value", "");
        }
        return null;
    }

    /**
     * Saves or restores the session state of the component.
     * When a serializer is given, the active session information is written to it.
     * Otherwise the previously persisted information is read from the tokenizer.
     *
     * @param serializer a serializer save the current state of the page.
     * @param flags An integer for control. Not used.
     * @param tokenizer a tokenizer read the saved state of the page.
     */
    @Override
    protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState");
        }

        boolean save = (serializer != null);

        try {
            //services for encryption
            AbstractConfigurableContainerServices acs = (AbstractConfigurableContainerServices) getBeanContext().getContainerServices();
            // Saving writes at most one object: a persister when the active session has a
            // non-empty server name, otherwise a null placeholder. If the app session manager is
            // null, nothing is written at all.
            if (save){
                //persist session state
                WebAppSessionManager appSessionManager = getAppContext().getAppSessionManager();
                if (appSessionManager != null) {
                    WebIServerSession session = appSessionManager.getActiveSession();
                    if ((session != null && StringUtils.isNotEmpty(session.getServerName())))
                        serializer.addObject(new SessionStatePersister(session,acs));
                    else
                    	serializer.addObject(null);
                }
            }
            else {
                //read session state into memory
                FlatStateTokenizer session = tokenizer.nextTokenizer();
                if (session != null) {
                    // This IServer information is encrypted. It is written out to the
                    // page as part of the input to a form and it should not be in clear
                    // text.
                    _currentServer = acs.decrypt(session.nextStr());
                    _currentProject = session.nextStr();
                    _currentPort = acs.decrypt(session.nextStr());
                }
            }
        } catch (Exception e) {
            //errors while handling the state are ignored
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "doFlatState");
            }
        }
    }

    /**
     * Gets the current server name
     *
     * @return server name
     */
    public String getCurrentServer() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentServer", "Property value", _currentServer);
        }
        return _currentServer;
    }

    /**
     * Gets the current project name
     *
     * @return project name
     */
    public String getCurrentProject() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentProject", "Property value", _currentProject);
        }
        return _currentProject;
    }

    /**
     * Gets the current server port number
     *
     * @return port number
     */
    public String getCurrentPort() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentPort", "Property value", _currentPort);
        }
        return _currentPort;
    }

    /**
     * Gets the page history list
     *
     * @return Page history list
     */
    public PageHistoryList getPageHistoryList() {
        // Created lazily on first access. The result stays null while there is no app context, and
        // a later call creates it once a context exists.
        if (_pageHistoryList == null && getAppContext() != null) {
            _pageHistoryList = new PageHistoryList(getAppContext());
        }
        return _pageHistoryList;
    }

    /**
     * Gets the Pending Events
     *
     * @return a list of events to process
     */
    public SimpleList getPendingEvents() {
        // Never returns null; an empty list stands in when the handler has no pending events.
        SimpleList pendingEvents = getWebEventHandler().getPendingEvents();
        if (pendingEvents == null) {
            pendingEvents = new SimpleListObj();
        }
        return pendingEvents;
    }

    /**
     * Returns a value indicating whether the event handler is waiting for more events
     *
     * @return true if the event handler is handle waiting for more events
     */
    public boolean isEventWait() {
        // Only ServletEventHandlerImpl can report an event wait. Any other handler type is treated
        // as not waiting.
        if (getWebEventHandler() instanceof ServletEventHandlerImpl) {
            return ((ServletEventHandlerImpl) getWebEventHandler()).isEventWait();
        }
        return false;
    }

    /**
     * Save the page as the last successful page.
     * This information is used when handling application errors.
     */
    public void saveLastSuccesfulPage(PageComponent rootPage) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "saveLastSuccesfulPage", rootPage);
        }
        if (getAppContext() != null) {
            BrowserSettings settings = getAppContext().getBrowserSettings();
            if (settings != null) {
                // The root page's child state is serialized into a URI parameter string and kept
                // in the HTTP session under "lpn" (page name) and "lps" (state). Nothing is stored
                // when there is no app context or no browser settings.
                ParameterBuilder param = newURIBuilder();
                rootPage.addChildStateInfo(param, 0);
                String state = param.toString();
                settings.setHttpSessionValue("lpn", rootPage.getPageInfo().getName());
                settings.setHttpSessionValue("lps", state);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "saveLastSuccesfulPage");
        }
    }

    /**
     * Save the current page as the last successful page.
     * This information is used when handling application errors.
     */
    public void saveLastSuccesfulPage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "saveLastSuccesfulPage");
        }
        PageComponent rootPage = getPage();
        // Clears the cached page after reading it, so the next getPage call searches the children
        // again instead of returning this root page.
        _page = null;
        saveLastSuccesfulPage(rootPage);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "saveLastSuccesfulPage");
        }
    }

    /* WebComponent methods */

    /**
     * Creates a default a new event handler and returns it
     *
     * @return New WebEvent Object
     */
    protected WebEventHandler newDefaultEventHandler() {

        WebEventHandler eventHandler = null;
        AppContext appContext = getAppContext();

        // A configured "servletEventHandler" class name replaces the default handler. If that
        // class cannot be found, the error is logged and null is returned instead of falling back
        // to ServletEventHandlerImpl.
        if (ControllerHelper.getRequiredParameter(appContext, "servletEventHandler") != null) {
            String eventHandlerClass = ControllerHelper.getRequiredParameter(appContext, "servletEventHandler");
            try {
                eventHandler = (WebEventHandler) ReflectionHelper.newInstance(eventHandlerClass);
            }
            catch (ClassNotFoundException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "newDefaultEventHandler", "The '" + eventHandlerClass
                                + "' class was not found: " + e.getMessage());
            }
        }
        else {
            // a ServletEventHandlerImpl holding the servlet events of events.xml
            eventHandler = AppEventHandlerFactory.getInstance().newEventHandler(3);
        }

        return eventHandler;
    }

    /**
     * Generates an encrypted state string for the session of a user,
     * which can be used to restore the session information.
     *
     */
    private static class SessionStatePersister extends PersistableAdapter {

        private WebIServerSession session;
        private AbstractConfigurableContainerServices _acs;

        SessionStatePersister(WebIServerSession session, AbstractConfigurableContainerServices acs){
            this.session = session;
            _acs = acs;
        }

        @Override
        public String saveState(int stateFlags) {
            FlatStateSerializer fss = new FlatStateSerializer();
            // The server name is upper-cased with Locale.ENGLISH before encryption, so the
            // restored value never depends on the default locale. For example, "myhost" is stored
            // as "MYHOST".
            fss.addStr(_acs.encrypt(session.getServerName().toUpperCase(Locale.ENGLISH)));
            fss.addStr(session.getProjectName());
            // The port is stored as its decimal string, so 34952 becomes "34952" before
            // encryption. getCurrentPort therefore returns a String.
            fss.addStr(_acs.encrypt(String.valueOf(session.getServerPort())));
            return fss.getState();
        }
    }

    public void switchPage(String pageKey) throws WebBeanException, WebException{
        WebEvent switchPageEvent = this.getWebEvent(3004);
        switchPageEvent.setArgumentValue(3004, pageKey);
        switchPageEvent.setArgumentValue(3162, "false");

        // Builds the request keys from the switch-page event and then adds every key from the
        // current request except those listed in ARG_NAMES_NOT_TO_COPY. This way the event's own
        // target, state and event keys are not overwritten by the original request's values.
        RequestKeys requestKeys = new StringRequestKeys(switchPageEvent, 352);

        RequestKeys original = this.getAppContext().getRequestKeys();

        this.copyRequestKeys(original, requestKeys);

        this.handleRequest(requestKeys);
    }

    private void copyRequestKeys(RequestKeys original, RequestKeys copy){
        String key = null;

        int nameCount = original.getNameCount();

        for (int i = 0; i < nameCount; i++){
            key = original.getName(i);
            if (shouldCopyKey(key) ){
                // If the original request has the same name more than once, getValue(key) is
                // called for each occurrence, so the copy may receive that name several times.
                copy.add(key, original.getValue(key));
            }
        }
    }

    private boolean shouldCopyKey(String key){
        boolean result = true;
        for (int i = 0; i < ARG_NAMES_NOT_TO_COPY.length; i++){
            if (ARG_NAMES_NOT_TO_COPY[i].equals(key)){
                result = false;
                break;
            }
        }
        return result;
    }
}
