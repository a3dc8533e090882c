/*
 * Keeps a server definition's list of channels, fills it from "cn" elements read during SAX
 * parsing, and writes it back out as XML. handleCNS empties the list and creates a CNSHandler on
 * the given SAX support. That handler's start-element callback appends one WebChannelImpl for each
 * "cn" element at depth 1, passing along the factory and the owning server definition. The lookup
 * methods read the list by position or by name. buildXMLBody writes a count followed by each
 * channel's own body. The public methods log entry and return at FINE inside try/finally, so the
 * return line is written even when the lookup throws.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

class WebChannelsImpl implements WebChannels {
    private WebObjectsFactory factory;
    private WebServerDefImpl ownerServerDef;
    /**
     * Raw list of channels kept in parse order; buildXMLBody casts every element to
     * WebChannelImpl, so only that type may be stored here.
     */
    private ArrayList channelList;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebChannelsImpl";

    WebChannelsImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef) {
        this.factory = factory;
        this.ownerServerDef = ownerServerDef;
        this.channelList = new ArrayList();
    }

    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "size", "ENTRY");
        }

        int result;
        try {
            result = this.channelList.size();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "size", "RETURN", String.valueOf(this.channelList.size()));
            }

        }

        return result;
    }

    /**
     * The argument is a zero-based list position, not an ID carried by the channel; a position
     * outside 0..size()-1 makes ArrayList throw IndexOutOfBoundsException, after which the finally
     * block logs a null return.
     */
    public WebChannel get(int channelID) {
        WebChannel returnVal = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "get", "ENTRY", String.valueOf(channelID));
        }

        WebChannel result;
        try {
            returnVal = (WebChannel)this.channelList.get(channelID);
            result = returnVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "get", "RETURN", returnVal);
            }

        }

        return result;
    }

    /**
     * Collections.enumeration walks the list through its iterator, so a handleCNS call that clears
     * or adds to the list while a caller is still enumerating can make the enumeration fail.
     */
    public Enumeration elements() {
        Enumeration returnVal = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "elements", "ENTRY");
        }

        Enumeration result;
        try {
            returnVal = Collections.enumeration(this.channelList);
            result = returnVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "elements", "RETURN", returnVal);
            }

        }

        return result;
    }

    /**
     * Linear scan in list order, so the first channel with an equal name wins: for channels named
     * a, b, a, asking for "a" returns the one at position 0. A missing name throws
     * IllegalArgumentException instead of returning null, and a null name throws
     * NullPointerException at equals.
     */
    public WebChannel getItemByName(String channelName) {
        WebChannel returnVal = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "getItemByName", "ENTRY", channelName);
        }

        WebChannel result;
        try {
            boolean channelNameExists = false;

            for(int i = 0; i < this.channelList.size(); ++i) {
                WebChannel tmp = (WebChannel)this.channelList.get(i);
                if (channelName.equals(tmp.getName())) {
                    channelNameExists = true;
                    returnVal = tmp;
                    break;
                }
            }

            if (!channelNameExists) {
                throw new IllegalArgumentException("Channel with name " + channelName + " does not exist.");
            }

            result = returnVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "getItemByName", "RETURN", returnVal);
            }

        }

        return result;
    }

    /**
     * Turns getItemByName's IllegalArgumentException into false; only that exception is caught, so
     * a null name still ends in NullPointerException.
     */
    public boolean contains(String channelName) {
        boolean returnVal = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "contains", "ENTRY", channelName);
        }

        boolean result;
        try {
            this.getItemByName(channelName);
            returnVal = true;
            result = returnVal;
        } catch (IllegalArgumentException e) {
            returnVal = false;
            result = returnVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelsImpl", "contains", "RETURN", String.valueOf(returnVal));
            }

        }

        return result;
    }

    /**
     * Writes the "cns" element and sets its "cn" attribute to the channel count before adding any
     * child, so two channels give cn="2" followed by two channel bodies.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("cns");
        builder.addAttribute("cn", String.valueOf(this.channelList.size()));

        for(int i = 0; i < this.channelList.size(); ++i) {
            WebChannelImpl tmp = (WebChannelImpl)this.channelList.get(i);
            tmp.buildXMLBody(builder);
        }

        builder.closeElements("cns", true);
    }

    void handleCNS(SAXSupport handler) throws SAXSupportException {
        // Clearing first makes a second parse replace the channels instead of appending to them.
        this.channelList.clear();
        new WebChannelsImpl.CNSHandler(handler);
    }

    private class CNSHandler extends AbstractHandler {
        CNSHandler(SAXSupport parent) throws SAXSupportException {
            super(parent);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt is) throws SAXException {
            // Only "cn" elements at depth 1 become channels; elements with other names or at other
            // depths are ignored, and the n, tp and mcs attributes supply the name, channel type
            // and codepage id.
            if (this.depth == 1 && localName.equals("cn")) {
                String name = is.getValue("n");
                int channelType = is.getIntValue("tp");
                int codepageID = is.getIntValue("mcs");
                WebChannelImpl tmpChannel = new WebChannelImpl(WebChannelsImpl.this.factory, WebChannelsImpl.this.ownerServerDef, name, channelType, codepageID);
                WebChannelsImpl.this.channelList.add(tmpChannel);
            }

        }

        /**
         * Each channel is complete once its start tag is read, so the end of an element needs no
         * work.
         */
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }
    }
}
