package com.ralrerix.web.portalkit;

import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.HttpBrowserSettings;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.transform.StyleCatalog;

import java.util.Locale;

/**
 * This class is composed of global and request specific items.  The global items consist of
 * the initialization parameters found in the deployment descriptor (specifying server connection
 * information for Intelligence Server, style catalogs, externalized message managers, etc...).
 * Once these are loaded, initializeApp is complete.
 *
 * Once all the global items are loaded, processRequest is called.  In it, default method implementations
 * create all the various objects that are needed across the web tier.  The objects are consolidated into
 * a single object, <code>AppContext</code> and available for all pages to use through a request attribute.
 *
 * The request attribute key is defined by <code>REQ_ATTR_MSTR_APPCTX</code>.  It is a constant member field
 * and can be defined independently of how the controller is configured.
 */
public class PortalKitController implements AppController  {

    // Init Params
    private static final String INIT_PARAM_MSTR_ISERVER = "IServer";
    private static final String INIT_PARAM_MSTR_PROJECT = "ProjectName";
    private static final String INIT_PARAM_MSTR_USERNAME = "UserName";
    private static final String INIT_PARAM_MSTR_PASSWORD = "Password";
    private static final String INIT_PARAM_MSTR_STYLES = "StyleCatalog";
    private static final String INIT_PARAM_MSTR_LOCALES = "localesFile";
    private static final String INIT_PARAM_MSTR_EVENTS = "EventDefns";
    private static final String INIT_PARAM_MSTR_APPEVENTS = "AppEventDefns";
    private static final String INIT_PARAM_MSTR_REPORT = "ReportSpec";
	private static final String INIT_PARAM_MSTR_REPORT2 = "ReportSpec2";
	private static final String INIT_PARAM_MSTR_DOCUMENT = "DocumentSpec";
    private static final String INIT_PARAM_MSTR_PREFERENCES = "Preferences";

    // Request Attribute names.
    public static final String REQ_ATTR_MSTR_SESSION = "MSTRSess";
    public static final String REQ_ATTR_MSTR_APPCTX = "MSTRAppCtxt";
    public static final String REQ_ATTR_MSTR_DIAGOUT = "MSTRDiags";
    public static final String REQ_ATTR_MSTR_REPORT = "MSTRReport";
	public static final String REQ_ATTR_MSTR_REPORT2 = "MSTRReport2";
	public static final String REQ_ATTR_MSTR_DOCUMENT = "MSTRDocument";

    // Cookie names
    public static final String COOKIE_NAME_MSTR_SESSID = "MSTRSessID";

    // Globals
    private String mstrServer;
    private String mstrProject;
    private String mstrUser;
    private String mstrPassword;
    private StyleCatalog mstrStyles;
    private MessagesManager mstrMessages;
	private String clientID;
	private String mstrReport;
	private String mstrReport2;
	private String mstrDocument1;
    private Locale mstrLocale = Locale.US;

    /**
     * Controller implementations for this demo utilize the initializeApp method to define
     * any and every global variable needed across the application.  It consults with the container
     * services to lookup initialization parameters.
     */
    public void initializeApp(ContainerServices container) {
        initializeGlobalConnectionInfo(container);
        initializeGlobalBeanContext(container);
        initializeOtherGlobalFields(container);
    }

    /**
     * Once the application has been shut down or exited, terminateApp is called.
     * In this example, nothing needs to be accomplished here.
     */
    public void terminateApp() {
        // nothing special to do here.
    }

    /**
     * PortalKitController uses the PortalKitRequest object to encapsulate the request state
     * manipulations and behaviors that it will largely encompass for every web application
     * page.
     *
     * @return A PortalKitRequest object represented as a RequestState object.
     */
    public RequestState newRequestState() {
        return new PortalKitRequest();
    }

    /**
     * processRequest initializes the request with the various objects and settings that are needed
     * for all the requests in this application.
     */
    public boolean processRequest(RequestState request) {

        ContainerServices containerServices = request.getContainerServices();
        if (containerServices == null)
        {
            throw new PortalKitException("Missing container services object in RequestState.");
        }

        // Initialize the request data
        initializePerRequestData(request);

        // Setup the diagnostic container and set it
        MarkupOutput diags = getDiagnosticContainer();
        if (diags != null)
            containerServices.setRequestAttribute(REQ_ATTR_MSTR_DIAGOUT, diags);

        // Setup the session
        PortalKitRequest portalKitRequest = (PortalKitRequest)request;
        WebIServerSession session = getWebIServerSession(request, containerServices, diags);
        containerServices.setRequestAttribute(REQ_ATTR_MSTR_SESSION, session);

        // Setup the app context
        setupPerRequestAppContext(request, diags);

        // Setup the other settings
        setupOtherRequestAttributes(request, diags);

        portalKitRequest.setRequestIsComplete(false);

        return false;
    }

    /**
     * The controller can take care of figuring out the page that is referenced from the request
     * or, give the user an interface for taking control of it.  In the portal toolkit, the developer
     * should have control over this decision making.
     *
     * @return page that's stored as a property of the passed in request object.
     */
    public String getPage(RequestState request) {
        PortalKitRequest portalKitRequest = (PortalKitRequest)request;
        return portalKitRequest.getPage();
    }

    /**
     * Nothing needs to be done here when forwarding to the page fails.
     * See AppController.errorAfterRedirect for usage.
     */
    public void errorAfterRedirect(RequestState request, Exception exception) {
        // nothing to do after a failed redirect -- this method can remain empty
    }

    /**
     * Most implementations of initializeApp will get more or less the same initialization parameters
     * for the connection information.  This method sets the global variables for the connection information.
     */
    protected void initializeGlobalConnectionInfo(ContainerServices container)
    {
        // Load up the basic connection strings.
        this.mstrServer = container.getInitParameter(INIT_PARAM_MSTR_ISERVER);
        if ((this.mstrServer == null) || (this.mstrServer.equals("")))
        {
            // Property is not defined at all
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_ISERVER + " must refer to a valid Intelligence Server machine.");
        }

        this.mstrProject = container.getInitParameter(INIT_PARAM_MSTR_PROJECT);
        if ((this.mstrProject == null) || (this.mstrProject.equals("")))
        {
            // Property is not defined at all
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_PROJECT + " must refer to a valid Intelligence Server project.");
        }

        this.mstrUser = container.getInitParameter(INIT_PARAM_MSTR_USERNAME);
        if ((this.mstrUser == null) || (this.mstrUser.equals("")))
        {
            // Property is not defined at all
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_USERNAME + " must refer to a valid Intelligence Server user name.");
        }

        this.mstrPassword = container.getInitParameter(INIT_PARAM_MSTR_PASSWORD);
        if (this.mstrPassword == null)
        {
            // Property is not defined at all
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_PASSWORD + " must exist in the deployment descriptor.");
        }
    }

    /**
     * The final bulk of object initialization happens here.  The method loads up all the static objects found
     * in the {@link AppContext} (style catalog, locales, etc...) and stores them as global member variables.
     */
    protected void initializeGlobalBeanContext(ContainerServices container)
    {
        // This is the only time the app context is going to be in this state since it contains only
        // bean information and not request specific information.
        AppContext context = WebAppFactory.getInstance().newAppContext();
        context.setContainerServices(container);

        // Load the style catalog -- The style catalog can throw an exception so it has to be protected
        try
        {
            this.mstrStyles = ControllerHelper.initializeStyleCatalog(context, INIT_PARAM_MSTR_STYLES, "styleCatalog.xml");
        }
        catch (WebAppConfigurationRuntimeException wacre)
        {
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_STYLES + " must refer to a valid RalreRix Style Catalog.");
        }

        // Load the locales file.
        this.mstrMessages = ControllerHelper.initializeMessagesManager(context, INIT_PARAM_MSTR_LOCALES);

        // Load the event handlers
        ControllerHelper.initializeSDKEventHandlers(context, INIT_PARAM_MSTR_EVENTS);
        ControllerHelper.initializeAppEventHandlers(context, INIT_PARAM_MSTR_APPEVENTS);

        // Load the system preferences
        ControllerHelper.initializeSysAdminPrefs(context, INIT_PARAM_MSTR_PREFERENCES);
    }

    /**
     * Additional global variables exist that may be application specific for this class aside
     * from the standard types of global initialization.
     */
    protected void initializeOtherGlobalFields(ContainerServices container)
    {
        // Initialize the default report that is used for all the examples
        this.mstrReport = container.getInitParameter(INIT_PARAM_MSTR_REPORT);
        if (this.mstrReport == null)
        {
            // Property is not defined at all
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_REPORT + " must exist in the deployment descriptor.");
        }
        if (this.mstrReport.startsWith("NAME:") || this.mstrReport.startsWith("ID:"))
        {
            // the report parameter is good.
        }
        else
        {
            throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_REPORT +
                " must begin with either NAME: or ID: for it to be a valid report specification.");
        }

		// Initialize the second report that is used for all the Report2Report examples
		this.mstrReport2 = container.getInitParameter(INIT_PARAM_MSTR_REPORT2);
		if (this.mstrReport2 == null)
		{
			// Property is not defined at all
			this.mstrReport2 = this.mstrReport;
		}
		if (this.mstrReport2.startsWith("NAME:") || this.mstrReport2.startsWith("ID:"))
		{
			// the report parameter is good.
		}
		else
		{
			throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_REPORT2 +
				" must begin with either NAME: or ID: for it to be a valid report2 specification.");
		}

		// Initialize the document
		this.mstrDocument1 = container.getInitParameter(INIT_PARAM_MSTR_DOCUMENT);
		if (this.mstrDocument1 == null)
		{
			// Property is not defined at all
			throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_DOCUMENT + " must exist in the deployment descriptor.");
		}
		if (this.mstrDocument1.startsWith("NAME:") || this.mstrDocument1.startsWith("ID:"))
		{
			// the document parameter is good.
		}
		else
		{
			throw new PortalKitException("Parameter " + INIT_PARAM_MSTR_DOCUMENT +
				" must begin with either NAME: or ID: for it to be a valid document1 specification.");
		}
    }

    /**
     * PortalHelper provides an easy way to retrieve a session for use with logging in, getting
     * the session information or other server specific tasks.  In this example, we send the helper
     * the connection information, the desired locale, container information and a diagnostic container.
     *
     * @param request The PortalKitRequest encapsulates the mechanics for processing a web request.
     * @param container Provides an even easier way to use the cookie located at COOKIE_NAME_MSTR_SESSID.
     * @param diags Central location for diagnostics outside of using System.out.
     *
     * @return The Intelligence Server session bean used for server operations.
     */
    protected WebIServerSession getWebIServerSession(RequestState request, ContainerServices container, MarkupOutput diags)
    {
        return PortalHelper.retrieveSession(this.mstrServer, this.mstrProject,
            this.mstrUser, this.mstrPassword, this.mstrLocale,
            COOKIE_NAME_MSTR_SESSID, clientID, container, diags);
    }

    /**
     * This method is included here so that extended implementations have an opportunity to extend the
     * controller with per-request initialization.
     *
     * @param request The PortalKitRequest encapsulates the mechanics for processing a web request.
     */
    protected void initializePerRequestData(RequestState request)
    {
        // nothing to initialize in the base implementation.
    }

    /**
     * The diagnostic container is just a place to put all the output from
     * objects (lower level services, PortalHelper, etc...).  In this implementation,
     * we create it and then let the page/calling method decide what to do with it
     *
     * @return The markup output container for diagnostics
     */
    protected MarkupOutput getDiagnosticContainer()
    {
        MarkupOutput diags = WebBeanFactory.getInstance().newMarkupOutput();
        return diags;
    }

    /**
     * This method is responsible for creating the app context and associating
     * the proper objects with the app context.
     *
     * @param request The PortalKitRequest encapsulates the mechanics for processing a web request.
     * @param diags The diagnostic output object.
     */
    protected void setupPerRequestAppContext(RequestState request, MarkupOutput diags)
    {

        ContainerServices containerServices = request.getContainerServices();


		// Create the HttpRequestKeys object, searching form and query parameters...
		HttpRequestKeys requestKeys = new HttpRequestKeys(containerServices);
        requestKeys.setKeySpace(2);
        if (diags != null)
            diags.append("Created an HttpRequestKeys object and set the search key space to be form and " +
                         "query parameters.\n");

        // Create the app context...
        AppContext context = WebAppFactory.getInstance().newAppContext();
        context.setStyleCatalog(this.mstrStyles);
        context.setMessagesManager(this.mstrMessages);
        context.setMessages(this.mstrMessages.getMessages(this.mstrLocale));

        // Set the container services..
        context.setContainerServices(containerServices);

        // Set the features for the app context.
        context.setFeatures(new PortalFeatures());
        context.setRequestKeys(requestKeys);

		BrowserSettings browserSettings = new HttpBrowserSettings(null, containerServices);
		browserSettings.setValue("pbs", "1");
		context.setBrowserSettings(browserSettings);

        if (diags != null)
            diags.append("Created an AppContext object and associated the style catalog, message manager, " +
                         "messages, container services, Features and request keys objects with it.\n");

        // The paths to the images, javascript, and style properties are stored in the configuration params
        // and need to be set always.  In this example, we use just the direct directories underneath the
        // application.  It could be configured to more complex paths or externed locations depending on
        // how you want to share the resources between applications.
        context.putConfigParameter("resourcesFolderImage", "images");
        context.putConfigParameter("resourcesFolderStyle", "style");
        context.putConfigParameter("resourcesFolderJavaScript", "javascript");

        if (diags != null)
            diags.append("Setting the relative path to images, styles.\n");

        containerServices.setRequestAttribute(REQ_ATTR_MSTR_APPCTX, context);
    }

    /**
     * Any other attribute that a portal needs to set would be set in this method.
     *
     * @param request The PortalKitRequest encapsulates the mechanics for processing a web request.
     * @param diags The diagnostic output object.
     */
    protected void setupOtherRequestAttributes(RequestState request, MarkupOutput diags)
    {
        ContainerServices containerServices = request.getContainerServices();

        containerServices.setRequestAttribute(REQ_ATTR_MSTR_REPORT, this.mstrReport);
		containerServices.setRequestAttribute(REQ_ATTR_MSTR_REPORT2, this.mstrReport2);
		containerServices.setRequestAttribute(REQ_ATTR_MSTR_DOCUMENT, this.mstrDocument1);

    }
    public void setclientID(String clientID){
    	this.clientID = clientID;
    }
	public String getBaseURL(ContainerServices container) {
		// not used in this implementation.
		return null;
	}

	public ExternalSecurity newExternalSecurity() {
		// not used in this implementation.
		return null;
	}
}
