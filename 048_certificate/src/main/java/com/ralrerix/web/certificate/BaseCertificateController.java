/*
 * Shared base for the certificate controllers: at startup it obtains one CertificateProvider. It
 * reuses the instance already bound in ObjectRegistry, or builds one from an XML file named by the
 * configFile init parameter and binds it so later controllers reuse it. Subclasses reach that
 * provider through certProvider, cast their request state to the CertificateControllerRequestState
 * created here, and use errorXML to format failures.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.controller.AppControllerImpl;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class BaseCertificateController extends AppControllerImpl {
    private static final String CLASSNAME = BaseCertificateController.class.getName();

    protected CertificateProvider certProvider;

    /**
     * SAX handler for the config file: a provider element supplies the class to instantiate, and
     * each pr element adds its n attribute as key and its v attribute as value. A repeated n keeps
     * the last value.
     */
    static class CertificateInitializationHandler extends AbstractHandler {

        private String providerClassName;
        private Map<String, String> initializationParameters = Collections
                .synchronizedMap(new HashMap<String, String>());

        @Override
        protected void doStartElement(String uri, String localName, String qName, Attributes attributes)
                throws Exception {
            if ("provider".equals(localName))
                providerClassName = attributes.getValue("class");
            else if ("pr".equals(localName)) {
                String key = attributes.getValue("n");
                String value = attributes.getValue("v");
                initializationParameters.put(key, value);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
        }

        String getProviderClassName() {
            return providerClassName;
        }

        Map<String, String> getInitializationParameters() {
            return initializationParameters;
        }

    }

    /**
     * The registry check comes first, so every controller after the first shares one provider
     * instead of parsing the file again. The provider is bound only after init succeeds. Any
     * failure, including a missing class attribute or a class that is not a CertificateProvider,
     * is logged and rethrown as IllegalArgumentException, so startup stops.
     */
    @Override
    public void initializeApp(ContainerServices containerServices) {
        certProvider = (CertificateProvider) ObjectRegistry.getInstance()
                .lookup("com.ralrerix.web.certificate.CertificateProvider");
        if (certProvider != null)
            return;

        String configFile = containerServices.getInitParameter("configFile");
        if (StringUtils.isEmpty(configFile))
            throw new IllegalArgumentException("Missing configuration file for init-parameter 'configFile'.");

        // The configured value is passed through FileLoader.getRealPath, and the result is opened
        // as the file to parse.
        File file = new File(FileLoader.getInstance().getRealPath(configFile));
        CertificateInitializationHandler handler = new CertificateInitializationHandler();
        try {
            SAXSupport.getInstance().parse(file, handler);
            String className = handler.getProviderClassName();
            certProvider = (CertificateProvider) Class.forName(className).newInstance();
            certProvider.init(handler.getInitializationParameters());
            ObjectRegistry.getInstance().bind("com.ralrerix.web.certificate.CertificateProvider", certProvider);
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeApp", "EXCEPTION", e);
            e.printStackTrace();
            throw new IllegalArgumentException("Initialization Failure: " + e.getMessage());
        }

    }

    /**
     * Both subclasses cast the request state to CertificateControllerRequestState in
     * processRequest, so this must keep returning that type.
     */
    @Override
    public RequestState newRequestState() {
        return new CertificateControllerRequestState();
    }

    @Override
    public void errorAfterRedirect(RequestState requestState, Exception e) {
        // Not implemented
    }

    @Override
    public String getPage(RequestState requestState) {
        return null;
    }

    @Override
    public String getBaseURL(ContainerServices containerServices) {
        return null;
    }

    @Override
    public ExternalSecurity newExternalSecurity() {
        return null;
    }

    /**
     * Builds one error element carrying msg and code attributes and returns its text. The
     * subclasses send it as the response body when a provider call throws.
     */
    protected String errorXML(String message, int code) {
        XMLBuilder xml = new XMLBuilder();
        xml.addChild("error");
        xml.addAttribute("msg", message);
        xml.addAttribute("code", String.valueOf(code));
        xml.closeElements("error", true);

        return xml.toString();
    }

}
