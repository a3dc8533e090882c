package com.ralrerix.web.app.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.web.app.HttpBrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RWBean;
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
 * No style of styleCatalog.xml and no task names MojoRWDTransform, so it renders the document bean
 * of a stand-in document ("Sales Overview", its datasets Revenue by Region and Units Sold by Year)
 * in an application context as the controller makes one, with the application's block library.
 */
class MojoRWDTransformTest {

    private static JsonObject render(String documentId) throws Exception {
        String webApp = new File("src/main/webapp").getAbsolutePath();
        FileLoader.getInstance().setBasePath(webApp);
        BlockRegistry blocks = BlockRegistry.loadConfigurationFile("/WEB-INF/xml/blockLibrary.xml", new DefaultMessageRouter());
        BlockFactory.getInstance().setBlockRegistry(blocks);

        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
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
        context.setFeatures(WebAppFactory.getInstance().newFeatures(context));
        context.setMessages(new MessagesManager().getMessages(Locale.US));
        context.setPreferences(PreferencesMgr.getInstance().getUserPreferences(session));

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
     * units: a metric's data type, an attribute's forms and arity, no lock.
     */
    @Test
    void theDatasetsListTheirUnitsFromTheirWorkingSets() throws Exception {
        JsonObject instance = render("A4B3C2D1E0F94E8D7C6B5A4938271605");

        assertFalse(instance.has("mstrerr"), instance.toString());
        JsonObject revenue = instance.getAsJsonObject("datasets").getAsJsonObject("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        assertEquals("Revenue by Region", revenue.get("name").getAsString());
        JsonObject metric = revenue.getAsJsonArray("mx").get(0).getAsJsonObject();
        assertEquals("Revenue", metric.get("n").getAsString());
        // the revenue of every row is a whole number
        assertEquals(1, metric.get("dt").getAsInt());
        JsonObject region = revenue.getAsJsonArray("att").get(0).getAsJsonObject();
        assertEquals("Region", region.get("n").getAsString());
        assertEquals(0, region.get("art").getAsInt());
        assertFalse(region.has("lock"));
        assertEquals("ID", region.getAsJsonArray("fs").get(0).getAsJsonObject().get("fnm").getAsString());
        JsonObject units = instance.getAsJsonObject("datasets").getAsJsonObject("1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E");
        assertEquals("Units Sold", units.getAsJsonArray("mx").get(0).getAsJsonObject().get("n").getAsString());
    }
}
