package com.ralrerix.web.blocks;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.blocks.renderers.Renderer;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.StringTokenizer;

/**
 * Carries the per-request settings for rendering: messages, request keys, session, preferences and
 * encoder chain. It also resolves which renderer to load.
 */
public class BlockContext {

    private static final String PARAM_NAME_TASK_CONTENT = "taskContentType";

    private static final String CLASS_NAME = "com.ralrerix.web.blocks.BlockContext";

    private Messages messages;

    private String rendererFQCN;

    private Renderer renderer;

    private String mode;

    private ContainerServices containerServices;

    private String unconditionalContentType;

    private RequestKeys requestKeys;

    private String defaultContentType;

    private WebIServerSession wiss;

    private Preferences preferences;

    private ContentEncoderChain encoderChain;

    /**
     * Creates a BlockContext. The task of getting the necessary info like WebIServerSession, JavaBundleFactory, etc. is left to the caller.
     * This constructor is suited for use in non WebFactory based applications
     */
    public BlockContext() {
    }

    /**
     * Creates a BlockContext from a BeanContext
     * 
     * @param beanContext
     */
    public BlockContext(BeanContext beanContext) {
        // A null BeanContext leaves every field null.
        initFromBeanContext(beanContext);
    }

    /**
     * Creates a BlockContext from a Web Bean
     * 
     * @param webBean
     */
    @SuppressWarnings("squid:S3776")
    public BlockContext(WebBean webBean) {
        if (webBean == null) {
            return;
        }

        initFromBeanContext(webBean.getBeanContext());
        // The session object is cast without a check, so a session of any other type throws
        // ClassCastException.
        setWebIServerSession((WebIServerSession) webBean.getSessionInfo());
    }

    /**
     * Gets the message routing available to the rendering subsystem
     * 
     * @return Messages
     */
    public Messages getMessages() {
        return messages;
    }

    /**
     * Sets the messages routing available to the rendering subsystem
     * 
     * @param messages
     */
    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    /**
     * Gets the container services for the renderer
     * 
     * @return ContainerServices
     */
    public ContainerServices getContainerServices() {
        return containerServices;
    }

    /**
     * Sets the container services for the renderer
     * 
     * @param containerServices
     */
    public void setContainerServices(ContainerServices containerServices) {
        this.containerServices = containerServices;
    }

    /**
     * Gets the renderer for the request
     * 
     * @return Renderer
     */
    public Renderer getRenderer() {
        if (this.renderer != null) {
            // A cached or explicitly set renderer is handed the current encoder chain on every
            // call, so a chain set after the renderer was created still takes effect.
            this.renderer.setEncoderChain(encoderChain);
            return this.renderer;
        }

        String fqcn = resolveRendererFQCN();

        if (fqcn == null || fqcn.equals("")) {
            return null;
        } else {
            try {
                renderer = BlockFactory.getInstance().loadRenderer(fqcn);
                renderer.setEncoderChain(encoderChain);
                return renderer;
            } catch(Exception e) {
                // A load failure is logged and null is returned. Because renderer is not assigned
                // on failure, the next call tries to load it again.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getRenderer", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Sets the renderer for the request
     * 
     * @param renderer
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Gets the renderer class name for this context or null if one is not set
     * 
     * @return String
     */
    public String getRendererFQCN() {
        return rendererFQCN;
    }

    /**
     * Sets the renderer class for this context
     * NOTE: This does not perform any checks on the string. It probably should, however, this method simply sets the value for now
     * 
     * @param fqcn
     */
    public void setRendererFQCN(String fqcn) {
        this.rendererFQCN = fqcn;
    }

    /**
     * Gets the mode for the request
     * 
     * @return String
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the mode for the request
     * 
     * @param mode
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Gets the unconditional content type for the request
     * 
     * @return String
     */
    public String getUnconditionalContentType() {
        return unconditionalContentType;
    }

    /**
     * Sets the unconditional content type for the request
     * 
     * @param contentType
     */
    public void setUnconditionalContentType(String contentType) {
        this.unconditionalContentType = contentType;
    }

    /**
     * Gets the default content type for the request
     * 
     * @return String
     */
    public String getDefaultContentType() {
        return defaultContentType;
    }

    /**
     * Sets the default content type for the request
     * 
     * @param contentType
     */
    public void setDefaultContentType(String contentType) {
        this.defaultContentType = contentType;
    }

    /**
     * Gets the HTTP request keys in case the context needs to interrogate the request
     * 
     * @return RequestKeys
     */
    public RequestKeys getRequestKeys() {
        return requestKeys;
    }

    /**
     * Sets the HTTP request keys from the Web Bean
     * 
     * @param requestKeys
     */
    public void setRequestKeys(RequestKeys requestKeys) {
        this.requestKeys = requestKeys;
    }

    /**
     * Gets the web session
     * 
     * @return WebIServerSession
     */
    public WebIServerSession getWebIServerSession() {
        return wiss;
    }

    /**
     * Sets the web session
     * 
     * @param wiss
     */
    public void setWebIServerSession(WebIServerSession wiss) {
        this.wiss = wiss;
    }

    /**
     * Gets the preferences for the current user
     * 
     * @return Preferences
     */
    public Preferences getPreferences() {
        if (this.preferences != null) {
            return this.preferences;
        }

        if (wiss != null) {
            try {
                // The result is cached only when it is non-null, so a failed lookup is retried on
                // each call.
                preferences = PreferencesMgr.getInstance().getUserPreferences(wiss);
            } catch(PreferencesException e) {
                // preferences are not essential, so we don't need to be stressed
            }
        }

        return preferences;
    }

    /**
     * Sets the preferences for the current user
     * 
     * @param preferences
     */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    // Helper Methods
    // -----------------------

    private String getRendererFQCNFromContentType(String contentTypeName) {
        ContentTypes.ContentType type = ContentTypes.getInstance().getContentType(contentTypeName);

        if (type == null) {
            return null;
        }

        return type.getRendererFQCN();
    }

    private String resolveRendererFQCN() {
        // The order of precedence is: explicit class name, unconditional content type, a single
        // taskContentType request value, then the default content type.
        if (this.rendererFQCN != null && !this.rendererFQCN.equals("")) {
            return this.rendererFQCN;
        }

        if (this.unconditionalContentType != null && !this.unconditionalContentType.equals("")) {
            return getRendererFQCNFromContentType(this.unconditionalContentType);
        }

        // A request with zero values or with several values for the parameter is ignored, and the
        // default applies instead.
        if (requestKeys != null && requestKeys.getValueCount(PARAM_NAME_TASK_CONTENT) == 1) {
            return getRendererFQCNFromContentType(requestKeys.getValue(PARAM_NAME_TASK_CONTENT));
        }

        if (this.defaultContentType != null && !this.defaultContentType.equals("")) {
            return getRendererFQCNFromContentType(this.defaultContentType);
        }

        return null;
    }

    private void initFromBeanContext(BeanContext beanContext) {
        if (beanContext == null) {
            return;
        }

        this.setMessages(beanContext.getMessages());
        this.setRequestKeys(beanContext.getRequestKeys());
        this.setContainerServices(beanContext.getContainerServices());

    }

    /**
     * This sets the encoder chain to be used to encode the content before rendering to the browser.
     * @param id - a comma separated list of encoderids. The encoders will be added into the chain in the order in which they are passed
     */
    public void setEncoderChain(String id) {
        // Every call replaces the previous chain. The id must not be null, since the tokenizer
        // would throw NullPointerException.
        encoderChain = new ContentEncoderChain();
        StringTokenizer st = new StringTokenizer(id, ",");
        try{
            while(st.hasMoreTokens()){
                String nextId = st.nextToken();
                encoderChain.add(nextId);
            }
        } catch(Exception e){
            // Encoders added before a failing id stay in the chain; any ids after it are skipped.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setEncoderChain", e.getMessage());
        }
        
    }
    
    /**
     * Gets the encoder chain to be applied to the context. 
     * @return ContentEncoderChain 
     */
    public ContentEncoderChain getEncoderChain() {
        return encoderChain;
    }
}
