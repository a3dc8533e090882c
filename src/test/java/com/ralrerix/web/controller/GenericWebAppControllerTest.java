package com.ralrerix.web.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.app.AddonInfo;
import com.ralrerix.web.app.MSTRWebController;
import com.ralrerix.web.app.MSTRWebRequest;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.addons.PDFSaveReportPropertiesAddOn;
import com.ralrerix.web.app.addons.PDFSetFlagsAddOn;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.AppEventHandlerFactory;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.beans.LoginBean;
import com.ralrerix.web.app.beans.LogoutBean;
import com.ralrerix.web.app.beans.PDFBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ProjectsBean;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.ipa.IPAController;
import com.ralrerix.web.platform.AppGlobalContextImpl;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;

/**
 * The main servlet's controller chooses the page of a request from its keys, on the real
 * configuration of src/main/webapp (web.xml parameters, pageConfig.xml pages, events.xml servlet
 * events), with the project's container services for requests outside a servlet container: no key
 * runs the default event to the welcome page, "pg" or the openPage event's "target" names the page,
 * an unknown page ends on the error page, and a login-required page whose server cannot be reached
 * goes back to welcome. MSTRWebController, with no licence manager, answers with the licence error.
 */
class GenericWebAppControllerTest {

    /** A copy of WEB-INF, as the controller writes its logs under WEB-INF/log. */
    private static final Path WEB_APP = Path.of("target", "GenericWebAppControllerTest");

    private static final AppGlobalContextImpl GLOBAL = new AppGlobalContextImpl();

    private static PrintStream out;

    private static PrintStream err;

    private static GenericWebAppController controller;

    @BeforeAll
    static void startOnTheWebAppConfiguration() throws IOException {
        Path source = Path.of("src", "main", "webapp", "WEB-INF");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = WEB_APP.resolve("WEB-INF").resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        GLOBAL.setBasePath(WEB_APP.toAbsolutePath().toString());
        GLOBAL.setApplicationPath("/ralrerix");
        GLOBAL.setRequestServerName("localhost");
        // the controller sends standard output and error to its log folder
        out = System.out;
        err = System.err;
        // the application's files are found through the first services to start and their
        // configurations kept: another test's may have come first
        releaseFiles();
        controller = started(new GenericWebAppController());
    }

    @AfterAll
    static void restoreOutputAndFileLoader() {
        System.setOut(out);
        System.setErr(err);
        releaseFiles();
    }

    private static void releaseFiles() {
        FileLoader.getInstance().init(null);
        FileUtil.getInstance(null).setContainerServices(null);
        ConfigurationFilesCache.getInstance().clear();
    }

    private static GenericWebAppController started(GenericWebAppController appController) {
        return started(appController, "mstrWeb");
    }

    /** The controller started as the servlet of that name in web.xml, with its init-params. */
    private static GenericWebAppController started(GenericWebAppController appController, String servlet) {
        DisconnectedContainerServicesImpl services = servletServices(servlet);
        services.initGlobalObjects();
        appController.initializeApp(services);
        return appController;
    }

    /** The services of a GET request of the main servlet carrying the keys. */
    private static DisconnectedContainerServicesImpl services(String... keyValues) {
        return servletServices("mstrWeb", keyValues);
    }

    /** The services of a GET request of the servlet of that name carrying the keys. */
    private static DisconnectedContainerServicesImpl servletServices(String servlet, String... keyValues) {
        DisconnectedContainerServicesImpl services = new DisconnectedContainerServicesImpl();
        services.setControllerName(servlet);
        services.setGlobalContext(GLOBAL);
        services.setMethod("GET");
        services.setSessionID("controller-test");
        services.setRemoteAddress("127.0.0.1");
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            services.addFormAndQueryString(keyValues[i], keyValues[i + 1]);
            query.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        services.setQueryString(query.toString());
        return services;
    }

    /** The page chosen for a request, its name and the file the servlet forwards to. */
    private record Chosen(PageComponent page, String name, String file) {

        int errorCode() {
            return page.getErrorInfo().getErrorCode();
        }
    }

    private static Chosen page(GenericWebAppController appController, String... keyValues) {
        return servletPage(appController, "mstrWeb", keyValues);
    }

    private static Chosen servletPage(GenericWebAppController appController, String servlet, String... keyValues) {
        MSTRWebRequest request = (MSTRWebRequest) appController.newRequestState();
        DisconnectedContainerServicesImpl services = servletServices(servlet, keyValues);
        request.setContainerServices(services);
        appController.processRequest(request);
        PageComponent page = request.getPageComponent();
        assertNotNull(page, "no page; the response status is " + services.getErrorCode());
        return new Chosen(page, page.getPageInfo().getName(), appController.getPage(request));
    }

    @Test
    void keysNameThePageElseTheDefaultEventOpensWelcome() {
        Chosen home = page(controller);
        assertEquals("welcome", home.name());
        assertEquals("/jsp/page.jsp", home.file());
        assertInstanceOf(ProjectsBean.class, home.page().getChild("projects"));

        Chosen logout = page(controller, "pg", "logout");
        assertEquals("logout", logout.name());
        assertEquals("/jsp/page.jsp", logout.file());
        assertInstanceOf(LogoutBean.class, logout.page().getChild("logout"));
        assertNull(logout.page().getErrorInfo());

        // the openPage event of events.xml takes the page from its "target" argument
        assertEquals("logout", page(controller, "evt", "3004", "src", "mstrWeb.3004", "target", "logout").name());

        // the login bean waits for the user's input: the page has a template for that status
        Chosen login = page(controller, "pg", "login");
        assertEquals("login", login.name());
        assertEquals("/jsp/page.jsp", login.file());
        assertInstanceOf(LoginBean.class, login.page().getChild("login"));
    }

    @Test
    void unknownPageEndsOnTheErrorPageAndAnUnreachableServerOnWelcome() {
        Chosen unknown = page(controller, "pg", "noSuchPage");
        assertEquals("error", unknown.name());
        assertEquals(-12, unknown.errorCode());

        // the folder page requires a login: no server listens on port 1, so the session can't be made
        Chosen folder = page(controller, "pg", "folder", "Server", "127.0.0.1", "Port", "1", "Project", "Tutorial");
        assertEquals("welcome", folder.name());
        assertEquals(-2147209151, folder.errorCode());
    }

    @Test
    void withoutLicenceManagerTheWebControllerAnswersTheLicenceError() {
        Chosen refused = page(started(new MSTRWebController()), "pg", "logout");
        assertEquals("error", refused.name());
        assertEquals(-39, refused.errorCode());
    }

    /**
     * The admin servlet reads the pages of its own configuration (the configFile web.xml gives
     * mstrWebAdmin): its welcome page lists the servers with the admin bean, and its diagnostics
     * page has the diagnostics bean, which is no page of the main servlet.
     */
    @Test
    void adminServletChoosesThePagesOfItsOwnConfiguration() {
        GenericWebAppController admin = started(new GenericWebAppController(), "mstrWebAdmin");

        Chosen servers = servletPage(admin, "mstrWebAdmin");
        assertEquals("welcome", servers.name());
        assertEquals("/jsp/page.jsp", servers.file());
        assertInstanceOf(AdminBean.class, servers.page().getChild("adminServers"));

        Chosen diagnostics = servletPage(admin, "mstrWebAdmin", "pg", "diagnostics");
        assertEquals("diagnostics", diagnostics.name());
        assertInstanceOf(DiagnosticsBean.class, diagnostics.page().getChild("diagnostics"));

        assertEquals("error", page(controller, "pg", "diagnostics").name());
    }

    /**
     * The operations console reads the pages of its own configuration (the configFile web.xml
     * gives ipa): its welcome page renders the console's page, and the main servlet's pages are
     * none of its own. IPAController keeps its licence check and answers the licence error.
     */
    @Test
    void consoleServletChoosesThePagesOfItsOwnConfiguration() {
        GenericWebAppController console = started(new GenericWebAppController(), "ipa");

        Chosen welcome = servletPage(console, "ipa");
        assertEquals("welcome", welcome.name());
        assertEquals("/jsp/ipa.jsp", welcome.file());
        assertEquals(-12, servletPage(console, "ipa", "pg", "folder").errorCode());

        Chosen refused = servletPage(started(new IPAController(), "ipa"), "ipa");
        assertEquals("error", refused.name());
        assertEquals(-39, refused.errorCode());
    }

    /**
     * The servlet's PDF events (3014, and 3053 from a report) open the page pdf, whose PDF bean
     * renders its report bean (the add-ons set the report's PDF flags and options first); the
     * page's event maps hand the events' report to the report bean's execute event, as the export page's do. The
     * page requires a login, and the main servlet refuses it with its licence check as every page.
     */
    @Test
    void pdfEventsOpenThePageOfThePdfBeanOverItsReportBean() throws Exception {
        WebEventHandler servletEvents = AppEventHandlerFactory.getInstance().newEventHandler(3);
        for (int event : new int[] { 3014, 3053 }) {
            assertEquals("pdf", ((ServletEvent) servletEvents.getWebEvent(event)).getTargetPage());
        }

        PageComponent home = page(controller).page();
        AppContext context = home.getAppContext();
        PageInfo info = context.getPageManager().getPage("pdf");
        assertTrue(info.isLoginRequired());
        assertInstanceOf(PDFSetFlagsAddOn.class, ((AddonInfo) info.getAddOns().get(0)).getAddOnInstance(context));
        assertInstanceOf(PDFSaveReportPropertiesAddOn.class, ((AddonInfo) info.getAddOns().get(1)).getAddOnInstance(context));
        PageComponent pdf = (PageComponent) info.getPageInstance(context);
        assertInstanceOf(ReportBean.class, ((PDFBean) pdf.getChild("pdf")).getReportBean());

        // the events' report (objectID, reportViewMode) reaches the report bean, as its execute event
        home.getRoot().addChild("pdf", pdf);
        WebEvent display = servletEvents.getWebEvent(3014);
        display.setArgumentValue(3001, "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        display.setArgumentValue(3005, "2");
        pdf.handleRequest(new StringRequestKeys(display, 352));
        ReportBean report = ((PDFBean) pdf.getChild("pdf")).getReportBean();
        assertEquals(2, report.getViewMode());
        assertEquals("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1", report.getObjectID());

        // the export page's events hand their report to its report bean the same way (the current
        // page's: the maps look for their target under the root)
        home.getRoot().removeChild("pdf");
        PageComponent export = (PageComponent) context.getPageManager().getPage("export").getPageInstance(context);
        home.getRoot().addChild("export", export);
        WebEvent open = servletEvents.getWebEvent(3068);
        open.setArgumentValue(3001, "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        export.handleRequest(new StringRequestKeys(open, 352));
        assertEquals("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1", ((ExportBean) export.getChild("export")).getReportBean().getObjectID());
    }

    /**
     * The servlet's executeReport (4001, of RebuildReport.asp, the portlets and the portal kit) and
     * loadGraph (3056, of MSIGraphLoader.asp) open the page report; its event maps hand their report
     * (reportID or reportName, view mode; the graph link's msgID) to its report bean's execute event.
     */
    @Test
    void reportEventsHandTheirReportToTheReportPagesReportBean() throws Exception {
        WebEventHandler servletEvents = AppEventHandlerFactory.getInstance().newEventHandler(3);
        PageComponent home = page(controller).page();
        AppContext context = home.getAppContext();
        PageComponent report = (PageComponent) context.getPageManager().getPage("report").getPageInstance(context);
        home.getRoot().addChild("report", report);
        ReportBean rb = (ReportBean) report.getChild("rb");

        WebEvent run = servletEvents.getWebEvent(4001);
        run.setArgumentValue(1001, "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        run.setArgumentValue(4115, "2");
        assertTrue(report.handleRequest(new StringRequestKeys(run, 352)));
        assertEquals("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1", rb.getObjectID());
        assertEquals(2, rb.getViewMode());

        WebEvent graph = servletEvents.getWebEvent(3056);
        graph.setArgumentValue(3127, "true");
        graph.setArgumentValue(4117, "ABC");
        report.handleRequest(new StringRequestKeys(graph, 352));
        assertEquals("ABC", rb.getMessageID());
        home.getRoot().removeChild("report");
    }
}
