/*
 * Handles requests for the attribute bean: event 1001 goes to handleBrowse, and any other request
 * goes to the inherited processing. handleBrowse first lets the superclass process the request
 * and, only when that succeeds, copies each non-empty event argument onto the bean. Object lookup
 * failures are rethrown as WebException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.StringTokenizer;

public class AttributeEventHandler extends ObjectEventHandlerImpl implements EnumAttributeBeanEvents {
    /**
     * Handler type 4107 matches the one the bean's constructor requests from the factory.
     */
    public AttributeEventHandler() {
        setHandlerType(4107);
    }

    public boolean processRequest(RequestKeys requestKeys) throws WebException {
        try {
            AttributeBeanImpl bean = (AttributeBeanImpl) getWebComponent();

            if (requestKeys != null) {
                WebEvent event = getWebEvent(requestKeys);
                if (event != null) {
                    switch (event.getID()) {
                    case 1001:
                        return handleBrowse(requestKeys, bean, event);
                    default:
                        break;
                    }

                }

            }

            return super.processRequest(requestKeys);
        } catch (WebObjectsException e) {
            throw new WebException(e);
        }
    }

    /**
     * Returns the superclass result when it did not process the request, and true after applying
     * the arguments otherwise. An absent or empty argument leaves the matching setting unchanged.
     */
    private boolean handleBrowse(RequestKeys keys, AttributeBeanImpl bean, WebEvent event) throws WebException, WebObjectsException

    {
        boolean webEventProcessed = super.processRequest(keys);

        if (webEventProcessed) {
            // Block values are written straight to the fields, so unlike setBlockBegin they are
            // not forwarded to an existing element source; a non-numeric value makes parseInt
            // throw NumberFormatException.
            String s = event.getArgumentValue(4107001);
            if (StringUtils.isNotEmpty(s))
                bean._blockBegin = Integer.parseInt(s);
            s = event.getArgumentValue(4107002);
            if (StringUtils.isNotEmpty(s))
                bean._blockCount = Integer.parseInt(s);
            s = event.getArgumentValue(4107003);
            if (StringUtils.isNotEmpty(s))
                bean.setDimensionID(s);
            s = event.getArgumentValue(4107004);
            // Full filter state takes priority; the short XML form is used only when it is absent.
            if (StringUtils.isNotEmpty(s))
                bean.getFilter().restoreState(s);
            else {
                s = event.getArgumentValue(4107010);
                if (StringUtils.isNotEmpty(s)) {
                    bean.getFilter().populateFromShortXML(s);
                }
            }

            s = event.getArgumentValue(4107005);
            // A lone "*" is ignored and leaves the current pattern.
            if ((StringUtils.isNotEmpty(s)) && (!"*".equals(s))) {
                bean.setSearchPattern(s);
            }

            s = event.getArgumentValue(4107009);
            if (StringUtils.isNotEmpty(s)) {
                // Boolean.valueOf accepts "true" in any case, and "1" also counts as true; any
                // other non-empty value sets false.
                if ((Boolean.valueOf(s)) || ("1".equals(s)))
                    bean.setSearchMatchCase(true);
                else {
                    bean.setSearchMatchCase(false);
                }

            }

            s = event.getArgumentValue(4107006);
            if (StringUtils.isNotEmpty(s))
                bean.getBrowsePath().restoreState(s);

            s = event.getArgumentValue(4107007);
            // Collect forms can only be switched on here, never off.
            if ((StringUtils.isNotEmpty(s)) &&
                ((Boolean.valueOf(s)) || ("1".equals(s))))
                bean.setCollectForms(true);
            s = event.getArgumentValue(4107008);
            if (StringUtils.isNotEmpty(s)) {
                bean.setDataSources(s);
            }

            String messageID = event.getArgumentValue(4107011);
            if (StringUtils.isNotEmpty(messageID)) {
                bean.setMessageID(messageID);
            }
            // The data set ID is only applied together with a message ID
            s = event.getArgumentValue(4107012);
            // With a message ID present, the data set ID is overwritten by whatever this argument
            // holds, even when it is empty.
            if (StringUtils.isNotEmpty(messageID)) {
                bean.setDataSetID(s);
            }

            s = event.getArgumentValue(4107013);
            if (StringUtils.isNotEmpty(s)) {
                // Each semicolon-separated ID is loaded as a form. A lookup failure aborts the
                // handler, and the settings already applied to the bean stay applied.
                StringTokenizer tokenizer = new StringTokenizer(s, ";");
                WebAttributeForm[] forms = new WebAttributeForm[tokenizer.countTokens()];
                int index = 0;
                while (tokenizer.hasMoreTokens()) {
                    String param = tokenizer.nextToken();
                    forms[(index++)] = ((WebAttributeForm) getObjectSource().getObject(param, 21));
                }

                bean.setSearchForms(forms);
            }

            return true;
        }
        return webEventProcessed;
    }
}
