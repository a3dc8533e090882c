package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.ralrerix.webapi.StandIn;

/**
 * Servlets of the web application (WebAppContainer) on their own configuration: the resource feed
 * (WEB-INF/xml/resourceFeed.xml), the document image servlet, the admin servlet, the operations
 * console and the legacy links; the filters of the answers' headers; the mkit markup servlet; the
 * style catalog editor; the integrated login's filter on the mobile servlet.
 */
class WebConfigurationContainerTest {

    private static HttpResponse<String> feed(String url) throws Exception {
        return WebAppContainer.get("/servlet/resourceFeed?srcURL=" + URLEncoder.encode(url, UTF_8));
    }

    /**
     * The feed fetches a URL of an allowed host (this machine) and passes the resource on: here a
     * document image, which the document image servlet sends to the application's images folder.
     * A host that resourceFeed.xml does not allow is refused.
     */
    @Test
    void resourceFeedPassesOnADocumentImageOfThisMachineOnly() throws Exception {
        HttpResponse<String> image = feed(WebAppContainer.baseUrl() + "/servlet/images/1ptrans.gif");

        assertEquals(200, image.statusCode(), image.body());
        assertEquals("image/gif", image.headers().firstValue("Content-Type").orElse(null));
        assertTrue(image.body().startsWith("GIF89a"), image.body());

        assertEquals(403, feed("http://example.invalid/servlet/images/1ptrans.gif").statusCode());
    }

    /**
     * The admin servlet (its pages in Admin_pageConfig.xml) and the operations console are
     * applications of their own; with no licence manager in the build, each answers its licence
     * refusal (-39) on its error page.
     */
    @Test
    void adminAndConsoleServletsAnswerTheirLicenceRefusal() throws Exception {
        for (String page : new String[] { "/servlet/mstrWebAdmin", "/servlet/ipa" }) {
            HttpResponse<String> response = WebAppContainer.get(page);

            assertEquals(200, response.statusCode(), page);
            assertTrue(response.body().contains("(-39)"), page + ": " + response.body());
        }
    }

    /**
     * The legacy links (the main servlet with OldLinksController) turn an old page's parameters into
     * the main servlet's events and redirect there: RebuildReport.asp runs the report of ReportID,
     * MSIGraphLoader.asp loads a graph; the main servlet's page answers its licence refusal.
     */
    @Test
    void legacyLinksRerouteToTheMainServletsEvents() throws Exception {
        HttpResponse<String> report = WebAppContainer.get("/servlet/RebuildReport.asp?ReportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");

        assertEquals(302, report.statusCode(), report.body());
        String location = report.headers().firstValue("Location").get();
        assertTrue(location.endsWith("/servlet/mstrWeb?evt=4001&src=mstrWeb.4001&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1"
                + "&reportViewMode=1&4001=1&evtorder=4001%2C"), location);
        assertTrue(WebAppContainer.get(location.substring(WebAppContainer.baseUrl().length())).body().contains("(-39)"));

        HttpResponse<String> graph = WebAppContainer.get("/servlet/MSIGraphLoader.asp?MessageID=ABC");
        assertEquals(302, graph.statusCode(), graph.body());
        assertTrue(graph.headers().firstValue("Location").get().contains("&evt=3056&src=mstrWeb.3056&msgID=ABC&ignoreGraphHeightWidth=true"));
    }

    /** Every answer carries the headers of the global headers filter's headerConfig. */
    @Test
    void globalHeadersFilterPutsItsHeadersOnEveryAnswer() throws Exception {
        for (String path : new String[] { "/servlet/mstrWeb", "/images/1ptrans.gif" }) {
            HttpResponse<String> response = WebAppContainer.get(path);

            assertEquals("nosniff", response.headers().firstValue("X-Content-Type-Options").orElse(null), path);
            assertEquals("SAMEORIGIN", response.headers().firstValue("X-Frame-Options").orElse(null), path);
        }
    }

    /** A static resource is cached for the seconds specifiedExpiration gives its path. */
    @Test
    void expireHeaderFilterGivesAnImageItsMaxAge() throws Exception {
        HttpResponse<String> image = WebAppContainer.get("/images/1ptrans.gif");

        assertEquals(200, image.statusCode());
        assertEquals("max-age=600", image.headers().firstValue("Cache-Control").orElse(null));
    }

    /**
     * The mkit markup servlet answers the script block of the view file that fqcn names (namespace
     * ipa: ui/ipa), assigned to its name in its namespace; lines of HTML script tags are left out.
     */
    @Test
    void mkitMarkupServletAnswersTheScriptOfAView() throws Exception {
        Path view = Files.createDirectories(WebAppContainer.webFolder().resolve("ui/ipa")).resolve("Hello.mkv");
        Files.writeString(view, "<mkit:view>\n<div>Hello</div>\n<mkit:script>\n<script>\n{\n"
                + "    greet: function(name) { return 'Hello, ' + name; }\n}\n</script>\n</mkit:script>\n</mkit:view>\n");

        HttpResponse<String> script = WebAppContainer.get("/servlet/mkitMarkup?fqcn=ipa.Hello&tag=script");

        assertEquals(200, script.statusCode());
        assertEquals("application/javascript; charset=UTF-8", script.headers().firstValue("Content-Type").orElse(null));
        assertEquals("mkit.ensure('ipa').Hello={\n    greet: function(name) { return 'Hello, ' + name; }\n}\n",
                script.body());
    }

    /**
     * The style catalog editor on a copy of the application's catalog, as a browser uses its pages:
     * the copy opened, a transform added and renamed, a style of it added (one parameter given) and
     * renamed, the catalog saved to the copy's file.
     */
    @Test
    void styleCatalogEditorAddsRenamesAndSavesStylesAndTransformsOfACopy() throws Exception {
        Path copy = Paths.get("target", "styleCatalog-copy.xml").toAbsolutePath();
        Files.copy(WebAppContainer.webFolder().resolve("WEB-INF/xml/styleCatalog.xml"), copy, StandardCopyOption.REPLACE_EXISTING);
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String styles = WebAppContainer.baseUrl() + "/servlet/Styles";

        assertTrue(editor(browser, styles, "btnOpen=Open&CatalogFilePath=" + copy).contains("ABSOLUTE:" + copy + "</a>"));
        assertTrue(editor(browser, styles, "pageid=SThome&i=ABSOLUTE:" + copy).contains("<td>FolderListStyle</td>"));
        editor(browser, styles, "pageid=add_transform&AddTransform=yes&ok_AddTransform=OK&TransformDefinition=MyFolderTransform"
                + "&ClassName=com.ralrerix.web.app.transforms.FolderListTransform&LayoutParserDefinition=");
        editor(browser, styles, "pageid=transform_rename&ok_rename_transform=OK&old_TransformDefinition=MyFolderTransform"
                + "&TransformDefinition=OurFolderTransform");
        assertTrue(editor(browser, styles, "pageid=confirm&action=Rename_Transform_Name&ok_RenameTransformName=OK"
                + "&old_TransformDefinition=MyFolderTransform&TransformDefinition=OurFolderTransform").contains("<td>OurFolderTransform</td>"));
        String parameters = editor(browser, styles, "pageid=add_style&ok_AddStyle=OK&StyleName=MyFolderStyle&StyleDescription=Mine"
                + "&TransformDefinition=OurFolderTransform");
        StringBuilder fields = new StringBuilder("pageid=style_parameters&finish_StyleParameters=Finish");
        Matcher field = Pattern.compile("<input( type=\"hidden\")? name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(parameters);
        while (field.find()) {
            if (!field.group(2).equals("pageid")) {
                fields.append('&').append(field.group(2)).append('=').append(field.group(2).equals("cssPrefix") ? "mine" : field.group(3));
            }
        }
        assertTrue(fields.toString().contains("&StyleName=MyFolderStyle&TransformDefinition=OurFolderTransform&appliesTo="), parameters);
        editor(browser, styles, fields.toString());
        editor(browser, styles, "pageid=style_rename&ok_rename_style=OK&old_StyleName=MyFolderStyle&StyleName=OurFolderStyle"
                + "&StyleDescription=Ours&TransformDefinition=OurFolderTransform");
        String saved = editor(browser, styles, "pageid=style&SaveCatalog=Save&CatalogName=ralrerix-web&CatalogDescription=Mine&FileName=" + copy);

        assertTrue(saved.contains("<td>OurFolderStyle</td><td>Ours</td>"), saved);
        String catalog = Files.readString(copy);
        assertTrue(catalog.startsWith("<StyleCatalog description=\"Mine\" name=\"ralrerix-web\">"), catalog);
        assertTrue(catalog.contains("<TransformDefn class=\"com.ralrerix.web.app.transforms.FolderListTransform\" name=\"OurFolderTransform\"/>"), catalog);
        assertTrue(catalog.contains("<Style description=\"Ours\" name=\"OurFolderStyle\" transform=\"OurFolderTransform\"><ActualParameters>"
                + "<ActualParameter name=\"cssPrefix\" value=\"mine\"/></ActualParameters></Style>"), catalog);
    }

    /** Posts a form to the style catalog editor, answering its page. */
    private static String editor(HttpClient browser, String styles, String form) throws Exception {
        HttpResponse<String> page = browser.send(HttpRequest.newBuilder(URI.create(styles))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode(), page.body());
        assertFalse(page.body().contains("id=\"error\""), page.body());
        return page.body();
    }

    /**
     * The mobile servlet, where the mobile login takes an integrated (Kerberos) login, is behind
     * the SPNEGO filter: a request without a token is challenged (401, Negotiate), and one whose
     * token is no SPNEGO token is refused (400) before any Kerberos is asked for.
     */
    @Test
    void mobileServletChallengesForKerberosAndRefusesADefectiveToken() throws Exception {
        String login = "/servlet/mobile?taskId=mobileAppLogin&taskEnv=xml&authMode=128";
        HttpResponse<String> challenge = WebAppContainer.get(login);

        assertEquals(401, challenge.statusCode());
        assertEquals("Negotiate", challenge.headers().firstValue("WWW-Authenticate").orElse(null));

        HttpRequest defective = HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl() + login))
                .header("Authorization", "Negotiate " + Base64.getEncoder().encodeToString("no token".getBytes(UTF_8))).build();
        assertEquals(400, HttpClient.newHttpClient().send(defective, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /**
     * A ticket of administrator that delegates its credential, from a realm of Debian's KDC
     * (krb5-kdc, where it is installed: the README's Kerberos run), logs in through the mobile
     * servlet, and the login answers the client principal's name as the user's.
     */
    @Test
    void integratedLoginAnswersTheClientPrincipalsName() throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(Paths.get("/usr/sbin/kadmin.local")), "krb5-kdc is not installed");
        Path k = Files.createTempDirectory("krb");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.writeString(k.resolve("krb5.conf"), "[libdefaults]\ndefault_realm = EXAMPLE.TEST\nforwardable = true\n"
                + "dns_canonicalize_hostname = false\n[realms]\nEXAMPLE.TEST = {\nkdc = 127.0.0.1:" + port + "\n}\n");
        Files.writeString(k.resolve("kdc.conf"), "[kdcdefaults]\nkdc_ports = " + port + "\nkdc_tcp_ports = " + port + "\n[realms]\nEXAMPLE.TEST = {\n"
                + "database_name = " + k.resolve("principal") + "\nkey_stash_file = " + k.resolve("stash") + "\n}\n");
        String keytab = k.resolve("keytab").toString();
        Files.writeString(k.resolve("jaas.conf"), "com.ralrerix.web { com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true "
                + "keyTab=\"" + keytab + "\" principal=\"HTTP/localhost\" storeKey=true isInitiator=false doNotPrompt=true; };\n"
                + "client { com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true keyTab=\"" + keytab
                + "\" principal=\"administrator\" doNotPrompt=true; };\n");
        krb(k, "kdb5_util", "create", "-s", "-r", "EXAMPLE.TEST", "-P", "masterpw").waitFor();
        krb(k, "kadmin.local", "-q", "addprinc -randkey administrator").waitFor();
        krb(k, "kadmin.local", "-q", "addprinc -randkey HTTP/localhost").waitFor();
        krb(k, "kadmin.local", "-q", "ktadd -k " + keytab + " administrator HTTP/localhost").waitFor();
        Process kdc = krb(k, "krb5kdc", "-n");
        try {
            System.setProperty("java.security.krb5.conf", k.resolve("krb5.conf").toString());
            System.setProperty("java.security.auth.login.config", k.resolve("jaas.conf").toString());
            LoginContext client = new LoginContext("client");
            for (int i = 0; i < 50 && !kdcListens(port); i++) {
                Thread.sleep(100);
            }
            client.login();
            byte[] token = Subject.doAs(client.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
                GSSManager gss = GSSManager.getInstance();
                GSSContext context = gss.createContext(gss.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
                        new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
                context.requestCredDeleg(true);
                return context.initSecContext(new byte[0], 0, 0);
            });
            HttpResponse<String> login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl()
                    + "/servlet/mobile?taskId=mobileAppLogin&taskEnv=xml&taskContentType=xml&server=" + StandIn.HOST + "&port="
                    + StandIn.server().getPort() + "&project=Tutorial&authMode=128&localeLanguage=en&localeCountry=US"))
                    .header("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(token)).build(), HttpResponse.BodyHandlers.ofString());

            assertEquals(200, login.statusCode(), login.body());
            assertEquals("administrator@EXAMPLE.TEST", WebAppContainer.child(WebAppContainer.xml(login), "name"), login.body());
        } finally {
            kdc.destroy();
        }
    }

    /** Starts a program of Debian's KDC on the realm's files of k. */
    private static Process krb(Path k, String... command) throws Exception {
        command[0] = "/usr/sbin/" + command[0];
        ProcessBuilder program = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(k.resolve("log").toFile());
        program.environment().put("KRB5_CONFIG", k.resolve("krb5.conf").toString());
        program.environment().put("KRB5_KDC_PROFILE", k.resolve("kdc.conf").toString());
        return program.start();
    }

    private static boolean kdcListens(int port) {
        try (Socket kdc = new Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
