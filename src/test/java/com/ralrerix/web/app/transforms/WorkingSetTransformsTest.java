package com.ralrerix.web.app.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.web.app.HttpBrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.app.beans.FormulaBarBean;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockRegistry;
import com.ralrerix.web.blocks.renderers.JsonRenderer;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.AppGlobalContextImpl;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.StandIn;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The transforms that read a working set's units, run on beans of the stand-in's objects in an
 * application context as the controller makes one (with the application's block library and
 * preferences). No style of styleCatalog.xml and no task names MojoRWDTransform, and no page holds
 * a formula bar, so each renders its bean directly.
 */
class WorkingSetTransformsTest {

    private static WebIServerSession session;

    private static AppContextImpl context(String login, String password) throws Exception {
        String webApp = new File("src/main/webapp").getAbsolutePath();
        FileLoader.getInstance().setBasePath(webApp);
        BlockRegistry blocks = BlockRegistry.loadConfigurationFile("/WEB-INF/xml/blockLibrary.xml", new DefaultMessageRouter());
        BlockFactory.getInstance().setBlockRegistry(blocks);

        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin(login);
        session.setPassword(password);
        session.setProjectName("Tutorial");

        AppGlobalContextImpl global = new AppGlobalContextImpl();
        global.setBasePath(webApp);
        DisconnectedContainerServicesImpl services = new DisconnectedContainerServicesImpl();
        services.setGlobalContext(global);
        services.addRequestHeader("user-agent", "Mozilla/5.0");
        services.initGlobalObjects();
        AppContextImpl context = new AppContextImpl();
        context.setContainerServices(services);
        context.setRequestKeys(new StringRequestKeys(""));
        context.setBrowserSettings(new HttpBrowserSettings(null, services));
        context.getBrowserSettings().setSession(session);
        context.setFeatures(WebAppFactory.getInstance().newFeatures(context));
        context.setMessages(new MessagesManager().getMessages(Locale.US));
        context.setPreferences(PreferencesMgr.getInstance().getUserPreferences(session));
        return context;
    }

    /** The document's instance as MojoRWDTransform gives it, in JSON. */
    private static JsonObject document(String documentId) throws Exception {
        AppContextImpl context = context("analyst", "analyst1");
        RWBean document = WebBeanFactory.getInstance().newRWBean();
        document.setBeanContext(context);
        document.setSessionInfo(session);
        document.setObjectID(documentId);
        document.addTransformByClass("com.ralrerix.web.app.transforms.MojoRWDTransform");
        MarkupOutput output = document.transform();
        String json = new JsonRenderer().generateMarkup(new BlockContext(), output.getBlock(0)).getCopyAsString();
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Each dataset lists its attributes and metrics with what its working set reads from the
     * units: a metric's data type, an attribute's forms, arity and lock.
     */
    @Test
    void theDatasetsListTheirUnitsFromTheirWorkingSets() throws Exception {
        JsonObject instance = document("A4B3C2D1E0F94E8D7C6B5A4938271605");

        assertFalse(instance.has("mstrerr"), instance.toString());
        JsonObject revenue = instance.getAsJsonObject("datasets").getAsJsonObject("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        assertEquals("Revenue by Region", revenue.get("name").getAsString());
        JsonObject metric = revenue.getAsJsonArray("mx").get(0).getAsJsonObject();
        assertEquals("Revenue", metric.get("n").getAsString());
        // the revenue of every row is a whole number
        assertEquals(1, metric.get("dt").getAsInt());
        JsonObject region = revenue.getAsJsonArray("att").get(0).getAsJsonObject();
        assertEquals("Region", region.get("n").getAsString());
        // the data's Region column is locked and of arity 1
        assertEquals(1, region.get("art").getAsInt());
        assertTrue(region.get("lock").getAsBoolean());
        assertEquals("ID", region.getAsJsonArray("fs").get(0).getAsJsonObject().get("fnm").getAsString());
        JsonObject units = instance.getAsJsonObject("datasets").getAsJsonObject("1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E");
        assertEquals("Units Sold", units.getAsJsonArray("mx").get(0).getAsJsonObject().get("n").getAsString());
        JsonObject year = units.getAsJsonArray("att").get(0).getAsJsonObject();
        assertEquals(0, year.get("art").getAsInt());
        assertFalse(year.has("lock"));
    }

    /**
     * The formula bar over a report (Revenue by Region, its DHTML editor for a user who may insert
     * metrics) offers the units of the report's working set, the metric also in its script.
     */
    @Test
    void theFormulaBarOffersTheUnitsOfTheReportsWorkingSet() throws Exception {
        AppContextImpl context = context("administrator", "");
        ReportBean report = WebBeanFactory.getInstance().newReportBean();
        report.setBeanContext(context);
        report.setSessionInfo(session);
        report.setObjectID("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        FormulaBarBean formulaBar = AppBeanFactory.getInstance().newFormulaBarBean();
        formulaBar.setBeanContext(context);
        formulaBar.setTargetBean(report);
        formulaBar.setOutputFormat(2); // DHTML
        formulaBar.addTransformByClass("com.ralrerix.web.app.transforms.FormulaBarTransform");

        String html = formulaBar.transform().getCopyAsString();

        assertTrue(html.contains("value=\"[Region]\" class=\"fbAvailableListItem mstrBGIcon_a\""), html);
        assertTrue(html.contains("value=\"[Revenue]\" class=\"fbAvailableListItem mstrBGIcon_m\""), html);
        assertTrue(html.contains("\"metrics\":[{\"n\":\"\",\"v\":\"[Revenue]\",\"isDerived\":false}]"), html);
    }
}
