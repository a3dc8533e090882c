/*
 * Builds an AdminBean on disconnected container services and an application context, optionally
 * loading the AdminServers.xml found beside this class. It renders UnconnectedServersTransform
 * into a fresh MarkupOutput to check the title, the header, the server rows and the empty-list
 * message. Another test sends the connect form's keys to the bean's handleRequest and reads the
 * resulting node from the cluster admin. The global context and the file singletons are shared
 * static state, set up before and released after all tests of the class.
 */
package com.ralrerix.web.admin.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.app.HttpBrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.AppGlobalContextImpl;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;
import com.ralrerix.webapi.StandIn;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin page listing the servers of AdminServers.xml that are not connected, each with a form
 * to connect it filled from the server's default preferences, its events those of the admin
 * handler in the application's events.xml.
 */
class UnconnectedServersTransformTest
{
    /**
     * Shared by every bean built here; its base path is set once, before any services are started.
     */
    private static final AppGlobalContextImpl GLOBAL = new AppGlobalContextImpl();

    /**
     * The application's files (events.xml, sys_defaults.xml) are found through the first services
     * to start: another test's may have come first.
     */
    @BeforeAll
    static void startOnTheWebAppConfiguration()
    {
        // The path is relative to the working directory, so the tests expect to run from the
        // project root.
        GLOBAL.setBasePath(new File("src/main/webapp").getAbsolutePath());
        // Clearing the file loader, FileUtil's services and the configuration cache first makes
        // the services started in adminBean the first ones.
        releaseFiles();
    }

    @AfterAll
    static void releaseFiles()
    {
        FileLoader.getInstance().init(null);
        FileUtil.getInstance(null).setContainerServices(null);
        ConfigurationFilesCache.getInstance().clear();
    }

    private static AdminBean adminBean(boolean withServers) throws Exception
    {
        // Each call makes fresh services and a fresh context, all bound to the one global context.
        DisconnectedContainerServicesImpl services = new DisconnectedContainerServicesImpl();
        services.setGlobalContext(GLOBAL);
        services.setHeaderValue("user-agent", "Mozilla/5.0");
        services.initGlobalObjects();
        AppContextImpl context = new AppContextImpl();
        context.setContainerServices(services);
        context.setBrowserSettings(new HttpBrowserSettings(null, services));
        MessagesManager messages = new MessagesManager();
        messages.setBundleName("com/ralrerix/web/admin/transforms/AdminDescriptors");
        context.setMessages(messages.getMessages(Locale.US));
        // The factory result is cast to AdminBean for loadAdminServersFile and handleRequest.
        AdminBean bean = (AdminBean) AppBeanFactory.getInstance().newAppBean(60);
        bean.setBeanContext(context);
        if (withServers)
        {
            // The parameter is put on the context before loadAdminServersFile is called.
            // getResource plus toURI gives a file path whatever the working directory is.
            context.putConfigParameter("adminServersFile",
                new File(UnconnectedServersTransformTest.class.getResource("AdminServers.xml").toURI()).getPath());
            bean.loadAdminServersFile();
        }
        return bean;
    }

    private static String render(UnconnectedServersTransform transform, AdminBean bean)
    {
        // A new output per call, so two renders can be compared as separate strings.
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        transform.transform(bean, output);
        return output.getCopyAsString();
    }

    @Test
    void eachUnconnectedServerGetsARowWithItsConnectForm() throws Exception
    {
        String markup = render(new UnconnectedServersTransform(), adminBean(true));

        assertTrue(markup.startsWith("<BR /><BR /><span  CLASS=\"mstrTitle\" >Unconnected servers</span>"), markup);
        // There are six header columns, and the first data row opens with a highlighted name cell
        // holding the connect form.
        assertTrue(markup.contains("<thead><TR>\n  <TD NOWRAP >Name</TD>\n  <TD NOWRAP >Connect mode</TD>\n"
            + "  <TD NOWRAP >Initial pool</TD>\n  <TD NOWRAP >Maximum pool</TD>\n  <TD NOWRAP >Action</TD>\n"
            + "  <TD NOWRAP >Properties</TD>\n</TR></thead>\n<TR><TD  CLASS=\"mstrHighlighted\"  >\n<FORM "), markup);
        assertTrue(markup.contains(" METHOD=\"POST\" >BETA</TD>\n<TD  >Automatic mode</TD>\n"), markup);
        // The pool fields of BETA's form are prefilled with 1 and 5.
        assertTrue(markup.contains("name=\"adminServerInitialPoolSize\" id=\"adminServerInitialPoolSize\" type=\"text\" value=\"1\"")
            && markup.contains("name=\"adminServerMaxPoolSize\" id=\"adminServerMaxPoolSize\" type=\"text\" value=\"5\""), markup);
        assertTrue(markup.contains("<input name=\"60010\" id=\"60010\" type=\"submit\" value=\"Connect\" class=\"mstrButton\"/>"), markup);
        // The backreference requires the link target and the src prefix before .60006 to be the
        // same word.
        assertTrue(Pattern.compile(" href=\"(\\w+)\\?evt=60006&amp;src=\\1\\.60006&amp;adminServerName=BETA&amp;").matcher(markup).find(), markup);
        assertTrue(markup.contains("</a><input name=\"evt\" type=\"hidden\" class=\"mstrHiddenInput\" value=\"60010\"/>"), markup);
        assertTrue(markup.contains("<input name=\"adminServerName\" type=\"hidden\" class=\"mstrHiddenInput\" value=\"BETA\"/>"), markup);
        // BETA's row, form and all, is the last thing in the table.
        assertTrue(markup.endsWith("\n</FORM>\n</TD>\n</TR>\n</TABLE>"), markup);
        assertFalse(markup.contains("ALPHA"), markup);
    }

    @Test
    void theConnectEventWithItsArgumentsConnectsTheServerWithThePoolItNames() throws Exception
    {
        AdminBean bean = adminBean(false);
        // This is the port of StandIn.server(). The src key below has the same form as in the
        // rendered link: the bean's path, a dot, then the evt value.
        int port = StandIn.server().getPort();

        // the keys of the connect form, under the argument names of the admin handler's events
        bean.handleRequest(new StringRequestKeys("evt=60001&src=" + bean.getPath() + ".60001&adminServerName=" + StandIn.HOST
            + "&adminServerPort=" + port + "&adminServerInitialPoolSize=2&adminServerMaxPoolSize=7"));

        WebClusterNode node = WebObjectsFactory.getInstance().getClusterAdmin().getClusterNode(StandIn.HOST);
        // The port and the pool size come from the request; the initial pool of 2 is not checked.
        assertEquals(port, node.getPort());
        assertEquals(7, node.getConnectionPoolSize());
    }

    @Test
    void noServersGiveOneMessageRowSpanningTheShownColumns() throws Exception
    {
        // One transform is used for all renders, so repeat rendering and the flag change are
        // tested on the same instance.
        UnconnectedServersTransform transform = new UnconnectedServersTransform();
        AdminBean bean = adminBean(false);

        String markup = render(transform, bean);
        // COLSPAN=6 matches the six header columns of a full table.
        assertTrue(markup.endsWith("</colgroup>\r\n<TR>\n<TD COLSPAN=6  CLASS=\"mstrStandardHighlighted\"  >No unconnected servers</TD>\n</TR>\n</TABLE>"), markup);
        assertEquals(markup, render(transform, bean));

        // The flag is a bit set: name and action alone give two columns, so the message cell spans
        // 2.
        transform.disconnectedLevelFlag.setValue(Integer.valueOf(UnconnectedServersTransform.DISCONN_COLUMN_NAME | UnconnectedServersTransform.DISCONN_COLUMN_ACTION));
        assertTrue(render(transform, bean).contains("<TD COLSPAN=2 "));
    }
}
