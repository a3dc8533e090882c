package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

/**
 * ScheduleWidgetImpl is a renderable HTML scheduling component. It renders an
 * input form that collects the necessary scheduling information for the object
 * to be scheduled.
 * 
 * This element works with the ScheduleBean or the SubscriptionEditorBean.
 */
class ScheduleWidgetImpl extends AbstractGuiElement implements ScheduleWidget {

    private static final String CLASS_NAME =
        "com.ralrerix.web.app.gui.ScheduleWidgetImpl";

    private SimpleList _triggers;
    private String _triggerId;
    private String _reuseMsg;
    private int _subscriptionObjectType;
    private String _objectName;
    private String _mobileArg;
    private String _triggerArg;
    private String _reuseMessageArg;

    // name of the RWD execution flags argument
    private String _rwdFormatArg;

    // scheduled execution flags for RWD format
    private int _executionFlags;

    private int indent;

    // Resolved lazily from the web component.
    ScheduleBean _schedBean = null;

    // Resolved lazily from the web component.
    SubscriptionEditorBean _subsBean = null;

    /**
     * Create a new ScheduleWidget object.
     */
    ScheduleWidgetImpl() {
        super();
        initializeElement();
    }

    /**
     * Initialize the state of the element to defaults.
     */
    private void initializeElement() {

        _triggers = null;
        _triggerId = "";
        _triggerArg = "tridId";
        _reuseMessageArg = "reuseMsg";
        _rwdFormatArg = "execFlags";
        _mobileArg = null;
        _reuseMsg = null; // Will cause getReuseMessage() to get the default
							// value.
        _objectName = "";
        indent = 0;
        _executionFlags = -1;
    }

    /**
     * Returns the ScheduleBean instance from the web component.
     * 
     * @return ScheduleBean
     */
    private ScheduleBean getScheduleBean() {

        // The cast result is cached, so once a ScheduleBean is found it is kept even if the web
        // component changes later; while none is found, every call checks again.
        if (_schedBean == null && getWebComponent() instanceof ScheduleBean) {
            _schedBean = ((ScheduleBean) getWebComponent());
        }
        return _schedBean;
    }

    /**
     * Returns the SubscriptionEditorBean instance from the web component.
     * 
     * @return SubscriptionEditorBean
     */
    private SubscriptionEditorBean getSubscriptionEditorBean() {

        // Same lazy caching as getScheduleBean; when the component is a ScheduleBean this stays
        // null, and getSubscriptionType only asks for it after the ScheduleBean check fails.
        if (_subsBean == null && getWebComponent() 
                  instanceof SubscriptionEditorBean) {
            _subsBean = ((SubscriptionEditorBean) getWebComponent());
        }
        return _subsBean;
    }

    /**
     * Returns the subscription type.
     * 
     * @return int
     */
    private int getSubscriptionType() {

        // If neither bean is available, assume a regular subscription (1);
        // a mobile-enabled ScheduleBean gives a mobile subscription (6).
        int type = 1;
        // The ScheduleBean check comes first, so a component that were both beans would be typed
        // by its mobile flag and never by getSubscriptionType().
        if (getScheduleBean() != null) {
            type = getScheduleBean().isMobileEnabled() 
                ? 6 
                : type;
        } else if (getSubscriptionEditorBean() != null) {
            type = getSubscriptionEditorBean().getSubscriptionType();
        }
        return type;
    }

    /**
     * Renders the ScheduleWidget. This is done by rendering a fieldset form
     * that lists the allowable triggers and allowing the user to select a
     * trigger.
     * 
     * @return MarkupOutput
     */
    public MarkupOutput renderElement() {

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        // A null or empty trigger list renders no form at all, only two plain descriptor texts, so
        // the hidden reuse and mobile inputs are left out as well.
        if (_triggers != null && _triggers.size() != 0) {
            Tag set = getTagsFactory().newTag("fieldSet");
            set.setId("fsSubscription");

            Tag legend = getTagsFactory().newTag("legend");

            // Type 6 gets its own legend; any other subscription type, including ones from the
            // editor bean, shares the default legend.
            switch (getSubscriptionType()) {
                case 6:
                    legend.addTextChild(getDescriptor(5006));
                    break;
                default:
                    legend.addTextChild(getDescriptor(3462));
                    break;
            }

            set.addChild(legend);

            // Children are added in a fixed order: name, trigger select, hidden reuse message,
            // hidden mobile flag, then the optional RWD format select.
            renderObjectName(set.getContent(), getObjectName());
            renderTriggerList(set.getContent(), _triggers, _triggerId, 
                         _triggerArg);
            renderResuseMessage(set.getContent(), getReuseMessage(),
                                _reuseMessageArg);
            renderMobileArgument(set.getContent(), _mobileArg);
            
            renderRWDFormats(set.getContent(), _rwdFormatArg);
            
            set.render(output);
        } else {
            // Only this fallback path uses the indent directly; in the fieldset path indent is
            // passed to each generated option instead.
            HTMLHelper.generateIndent(output, indent);
            output.append("<NOBR>");
            output.append(getDescriptor(1237));
            output.append("</NOBR>");
            output.append(getDescriptor(456));
            output.append("\n");
        }
        return output;
    }

    /**
     * Render the trigger list into a HTML Select tag.
     * 
     * @param output
     * @param history
     * @param selectId id of the selected trigger
     * @param selectName id of the select tag
     */
    public void renderTriggerList(MarkupOutput output, SimpleList history,
                                  String selectId, String selectName) {

        Tag div = getTagsFactory().newDivTag();
        div.setId("DIV_location");

        Tag label = getTagsFactory().newTag("label");
        // The label's "for" and the select's id both use selectName, so the label points at the
        // select only while the two stay equal.
        label.setAttribute("for", selectName);
        label.addTextChild(getDescriptor(3464));
        div.addChild(label);

        SelectTag selectTag = getTagsFactory().newSelectTag();
        selectTag.setId(selectName);
        selectTag.setAttribute("size", "1");

        // Every item is cast to WebScheduleTrigger, so the list must hold only triggers or a
        // ClassCastException is thrown here.
        for (int i = 0; i < history.size(); ++i) {
            WebScheduleTrigger trigger = (WebScheduleTrigger) history.item(i);
            // Only the option whose ID equals selectId is marked selected; with the default empty
            // trigger id, no option is selected unless a trigger has an empty ID.
            HTMLHelper.generateOPTION(selectTag.getContent(), indent,
                                        trigger.getID(),
                                        trigger.getDisplayName(),
                                        trigger.getID().equals(selectId), "");
        }

        div.addChild(selectTag);
        div.render(output);
    }
    
    
    /**
     * Renders list to have possibility choose sending RWD report in any supported format. 
     * @param output The output markup.
     * @param rwdExecFlags the name of RWD execution flags parameter.
     */
    public void renderRWDFormats(MarkupOutput output, 
                                          String rwdExecFlags) {
        
        // Skipped for mobile subscriptions and for every object type except 14081, so any other
        // type set through setSubscriptionObjectType shows no format choice.
        if (getSubscriptionType() == 6
                || _subscriptionObjectType != 14081) {
            // RWD format options are required only for regular subscriptions of RWD documents
            return;
        }
               
        Tag rwdFormatDiv = getTagsFactory().newDivTag();
        
        Tag label = getTagsFactory().newTag("label");
        label.addTextChild(getDescriptor(3584));
        rwdFormatDiv.addChild(label);

        SelectTag selectTag = getTagsFactory().newSelectTag();
        selectTag.setId( rwdExecFlags );
        selectTag.setAttribute("size", "1");
        // The preference codes "1", "2" and "3" match the three options in the order they are
        // written below; the HTML option exists only when the feature is available, so a "1"
        // preference without that feature leaves no option selected.
        String selectedValue = getDefaultRWDFormatPreference();
        
        if (getWebComponent().isFeatureAvailable("document-html-view-mode")) {
            // The HTML option sends the bare 0x40 flag (64) with no 0x800 added, unlike the two
            // options built by getBinaryExecutionFlags.
            HTMLHelper.generateOPTION(selectTag.getContent(), indent, 
                    String.valueOf(64), getDescriptor(3957),
                            "1".equals(selectedValue), "");
        }
        HTMLHelper.generateOPTION(selectTag.getContent(), indent, 
                getBinaryExecutionFlags(268435456), getDescriptor(1877),
                        "2".equals(selectedValue), "");
        HTMLHelper.generateOPTION(selectTag.getContent(), indent, 
                getBinaryExecutionFlags(536870912), getDescriptor(3958), 
                        "3".equals(selectedValue), "");   
        rwdFormatDiv.addChild(selectTag);
        
        rwdFormatDiv.render(output);
    }
    
    
    /**
     * Determines what execution preference is selected.
     * Reads both execution flags as well as user Profile preference.  
     */
    private String getDefaultRWDFormatPreference()  {
        // Never assigned; the method returns from inside the branches instead.
        Object selectedValue = null;
        
        // first look at execution flags 
        if (_executionFlags >= 0) {
            // When several format bits are set, the order of checks decides: 0x10000000 wins over
            // 0x20000000, which wins over 0x40. For example, flags 0x10000040 give "2".
            if ((_executionFlags & 0x10000000)  != 0) {
                return "2";
            } else if ((_executionFlags & 0x20000000)  != 0) {
                return "3";
            } else if ((_executionFlags & 0x40) != 0) {
                return "1";
            }
        }
        
        // else, read from user Profile
        return getAppContext().getPreferences().getValue("scheduledRWDFormat");
        
    }
    
    private String getBinaryExecutionFlags(int additionalFlag) {
        
        // Every binary option keeps 0x40 set. For example, 0x40 | 268435456 (0x10000000) gives
        // 268435520, and with 0x800 added it gives 268437568.
        int executionFlag = 0x40 | additionalFlag;
        
        String value = getAppContext().getPreferences().getValue("scheduledRWDInstanceAvailable");
        
        // when no instance is available, add flag 0x800
        if ("0".equals(value)) {
            executionFlag |= 0x800;
        }
        
        return String.valueOf(executionFlag);
        
    }

    /**
     * @see com.ralrerix.web.app.gui.ScheduleWidget#renderObjectName(MarkupOutput,String)
     */
    public void renderObjectName(MarkupOutput output, String name) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderObjectName",
                                new Object[] { output, name });

        Tag div = getTagsFactory().newDivTag();

        Tag label = getTagsFactory().newTag("label");
        // Types other than 3, 55 and 14081 get an empty label, which is still added so the markup
        // stays the same.
        switch (getSubscriptionObjectType()) {
            case 3:
                label.addTextChild(getDescriptor(1226));
                break;
            case 55:
            case 14081:
                label.addTextChild(getDescriptor(3314));
                break;
            default:
                break;
        }

        div.addChild(label);

        Tag span = getTagsFactory().newSpanTag();
        span.setCssClass("name");
        // The name comes from getObjectName, which has already HTML-encoded it.
        span.addTextChild(name);
        div.addChild(span);

        div.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderObjectName");
    }

    /**
     * Renders a hidden reuse message.
     * 
     * @param output
     *            MarkupOutput
     * @param reuseMessage
     * @param reuseMsgArgument
     */
    private void renderResuseMessage(MarkupOutput output, String reuseMessage,
                                     String reuseMsgArgument) {

        // A null message renders no hidden input; through renderElement this happens only if
        // getReuseMessage could not fall back to a default.
        if (reuseMessage != null) {
            HTMLHelper.newInputHidden(reuseMsgArgument, reuseMessage,
                                      newNamespaceEncoder())
                .render(output);
        }
    }

    /**
     * Renders a hidden mobile argument.
     * 
     * @param output
     *            MarkupOutput
     * @param mobileArgument
     */
    private void renderMobileArgument(MarkupOutput output, String mobileArgument) {
        if (mobileArgument != null) {
            // The value is always "on"; only the field name varies, and a null name turns the
            // field off.
            HTMLHelper.newInputHidden(mobileArgument, "on",
                                      newNamespaceEncoder())
                .render(output);
        }
    }

    /**
     * Set the available triggers
     * 
     * @param triggers
     */
    public void setTriggers(SimpleList triggers) {
        _triggers = triggers;
    }

    /**
     * Get the available triggers.
     * 
     * @return SimpleList
     */
    public SimpleList getTriggers() {
        return _triggers;
    }

    /**
     * Set the trigger id
     * 
     * @param triggerId
     */
    public void setTriggerId(String triggerId) {
        _triggerId = triggerId;
    }

    /**
     * Get the trigger id
     * 
     * @return String
     */
    public String getTriggerId() {
        return _triggerId;
    }

    /**
     * Set the name for the trigger argument.
     * 
     * @param argument
     */
    public void setTriggerArg(String argument) {
        _triggerArg = argument;
    }

    /**
     * Set the name for the mobile argument.
     * 
     * @param argument
     */
    public void setMobileArg(String argument) {
        _mobileArg = argument;
    }

    /**
     * Returns the name of the mobile argument.
     */
    public String getMobileArg() {
        return _mobileArg;
    }
    
    /**
     * Set the name for the RWD execution flags.
     * 
     * @param argument
     */
    public void setRWDFormatArg(String argument) {
        _rwdFormatArg = argument;
    }

    /**
     * Returns the name of the RWD  execution flags.
     */
    public String getRWDFormatArg() {
        return _rwdFormatArg;
    }

    /**
     * sets execution flags for RWD format.
     * should be called before renderElement() method is called.
     */
    public void setExecutionFlags(int executionFlags) {
        _executionFlags = executionFlags;
    }

    /**
     * Get the trigger argument.
     */
    public String getTriggerArg() {
        return _triggerArg;
    }

    /**
     * @see ScheduleWidget#setReuseMessage(String)
     */
    public void setReuseMessage(String msg) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setReuseMessage",
                                new Object[] { msg });
        _reuseMsg = msg;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setReuseMessage");
    }

    /**
     * @see ScheduleWidget#getReuseMessage()
     */
    public String getReuseMessage() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getReuseMessage");
        String result = _reuseMsg;
        // An explicit setting, even "0", overrides the defaults. Without an app context or
        // preferences the result stays null, and then no hidden reuse input is rendered.
        if (result == null && getAppContext() != null
            && getAppContext().getPreferences() != null) {
            // Without the history-list feature, reuse is forced to "1" whatever the user
            // preference says.
            if (!getWebComponent().isFeatureAvailable(
                    "history-list")) {
                result = "1";
             } else if ("1".equals(getAppContext().getPreferences().getValue("inboxReuseMessage"))) {
               result = "1";
            } else {
               result = "0";
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getReuseMessage", result);
        return result;
    }

    /**
     * @see ScheduleWidget#setReuseMessageArg(String)
     */
    public void setReuseMessageArg(String msg) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setReuseMessageArg",
                                new Object[] { msg });
        _reuseMessageArg = msg;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setReuseMessageArg");
    }

    /**
     * @see ScheduleWidget#getReuseMessageArg()
     */
    public String getReuseMessageArg() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getReuseMessageArg");
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getReuseMessageArg",
                               _reuseMessageArg);
        return _reuseMessageArg;
    }

    /**
     * Set the indent level of the fragment.
     * 
     * @param indentLevel
     */
    public void setInitialiIndent(int indentLevel) {
        indent = indentLevel;
    }

    /**
     * @see ScheduleWidget#getInitialiIndent()
     */
    public int getInitialiIndent() {
        return indent;
    }

    /**
     * Set the subscription object type.
     * 
     * @param subscriptionObjectType
     */
    public void setSubscriptionObjectType(int subscriptionObjectType) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setSubscriptionObjectType",
                                new Object[] { String
                                    .valueOf(subscriptionObjectType) });
        _subscriptionObjectType = subscriptionObjectType;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setSubscriptionObjectType");
    }

    /**
     * Get the subscription object type.
     * 
     * @return int
     */
    public int getSubscriptionObjectType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getSubscriptionObjectType");
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getSubscriptionObjectType",
                               String.valueOf(_subscriptionObjectType));
        return _subscriptionObjectType;
    }

    /**
     * Set the subscription object name.
     * 
     * @param name
     */
    public void setObjectName(String name) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setObjectName",
                                new Object[] { name });
        _objectName = name;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setObjectName");
    }

    /**
     * Get the subscription object name, HTML-encoded.
     * 
     * @return String
     */
    public String getObjectName() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getObjectName");
        if (Log.logger.isLoggable(Level.FINE))
            Log
                .logger
                .exiting(CLASS_NAME, "getObjectName", _objectName);
        // Encoded on every read, so callers get the escaped form and setObjectName should be given
        // the raw name.
        return HTMLHelper.encode(_objectName);
    }

}
