package com.ralrerix.web.admin.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.admin.beans.AdminBeanEventHandler;
import com.ralrerix.web.admin.beans.AdminBeanFactory;
import com.ralrerix.web.app.HttpBrowserSettings;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The admin page listing the servers of AdminServers.xml that are not connected, each with a form
 * to connect it filled from the server's default preferences.
 */
class UnconnectedServersTransformTest
{
    private static AdminBean adminBean(boolean withServers) throws Exception
    {
        DisconnectedContainerServicesImpl services = new DisconnectedContainerServicesImpl();
        services.setHeaderValue("user-agent", "Mozilla/5.0");
        services.initGlobalObjects();
        AppContextImpl context = new AppContextImpl();
        context.setContainerServices(services);
        context.setBrowserSettings(new HttpBrowserSettings(null, services));
        MessagesManager messages = new MessagesManager();
        messages.setBundleName("com/ralrerix/web/admin/transforms/AdminDescriptors");
        context.setMessages(messages.getMessages(Locale.US));
        AdminBean bean = AdminBeanFactory.getInstance().newAdminBean();
        bean.setBeanContext(context);
        if (withServers)
        {
            context.putConfigParameter("adminServersFile",
                new File(UnconnectedServersTransformTest.class.getResource("AdminServers.xml").toURI()).getPath());
            bean.loadAdminServersFile();
            AdminBeanEventHandler handler = new AdminBeanEventHandler();
            bean.setWebEventHandler(handler);
            handler.addEventsFromXML("<events><event id='60010' name='connect'><arguments>"
                + "<argument id='60001' name='server'/><argument id='60002' name='port'/><argument id='60003' name='iniPool'/>"
                + "<argument id='60004' name='maxPool'/><argument id='60011' name='keepAlive'/></arguments></event></events>");
        }
        return bean;
    }

    private static String render(UnconnectedServersTransform transform, AdminBean bean)
    {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        transform.transform(bean, output);
        return output.getCopyAsString();
    }

    @Test
    void eachUnconnectedServerGetsARowWithItsConnectForm() throws Exception
    {
        String markup = render(new UnconnectedServersTransform(), adminBean(true));

        assertTrue(markup.startsWith("<BR /><BR /><span  CLASS=\"mstrTitle\" >Unconnected servers</span>"), markup);
        assertTrue(markup.contains("<thead><TR>\n  <TD NOWRAP >Name</TD>\n  <TD NOWRAP >Connect mode</TD>\n"
            + "  <TD NOWRAP >Initial pool</TD>\n  <TD NOWRAP >Maximum pool</TD>\n  <TD NOWRAP >Action</TD>\n"
            + "  <TD NOWRAP >Properties</TD>\n</TR></thead>\n<TR><TD  CLASS=\"mstrHighlighted\"  >\n<FORM "), markup);
        assertTrue(markup.contains(" METHOD=\"POST\" >BETA</TD>\n<TD  >Automatic mode</TD>\n"), markup);
        assertTrue(markup.contains("name=\"iniPool\" id=\"iniPool\" type=\"text\" value=\"1\"")
            && markup.contains("name=\"maxPool\" id=\"maxPool\" type=\"text\" value=\"5\""), markup);
        assertTrue(markup.contains("<input name=\"60010\" id=\"60010\" type=\"submit\" value=\"Connect\" class=\"mstrButton\"/>"), markup);
        assertTrue(markup.contains("<TD >&nbsp;<input name=\"evt\" type=\"hidden\" class=\"mstrHiddenInput\" value=\"60010\"/>"), markup);
        assertTrue(markup.contains("<input name=\"server\" type=\"hidden\" class=\"mstrHiddenInput\" value=\"BETA\"/>"), markup);
        assertTrue(markup.endsWith("\n</FORM>\n</TD>\n</TR>\n</TABLE>"), markup);
        assertFalse(markup.contains("ALPHA"), markup);
    }

    @Test
    void noServersGiveOneMessageRowSpanningTheShownColumns() throws Exception
    {
        UnconnectedServersTransform transform = new UnconnectedServersTransform();
        AdminBean bean = adminBean(false);

        String markup = render(transform, bean);
        assertTrue(markup.endsWith("</colgroup>\r\n<TR>\n<TD COLSPAN=6  CLASS=\"mstrStandardHighlighted\"  >No unconnected servers</TD>\n</TR>\n</TABLE>"), markup);
        assertEquals(markup, render(transform, bean));

        transform.disconnectedLevelFlag.setValue(Integer.valueOf(UnconnectedServersTransform.DISCONN_COLUMN_NAME | UnconnectedServersTransform.DISCONN_COLUMN_ACTION));
        assertTrue(render(transform, bean).contains("<TD COLSPAN=2 "));
    }
}
