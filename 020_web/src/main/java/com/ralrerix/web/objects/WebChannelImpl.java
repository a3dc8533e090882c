/*
 * Holds one communication channel of a server definition: its name, a numeric type and a
 * connection limit, all set at construction. The getters log the value at FINE and return what is
 * stored. Only the connection limit can change afterwards; the new value is both kept locally and
 * reported to the owning server definition. buildXMLBody writes the current values out as a single
 * element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebChannelImpl implements WebChannel {
	private WebServerDefImpl ownerServerDef;
    private String name;
    private int type;
    private int maxConnections;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebChannelImpl";
    
    WebChannelImpl (WebObjectsFactory factory, WebServerDefImpl ownerServerDef, String name, int type, int maxConnections)
    {
		this.ownerServerDef = ownerServerDef;
		this.name = name;
		this.type = type;
		this.maxConnections = maxConnections;
    }

    public String getName() {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelImpl", "getName", "Property value", this.name);
        }

        return this.name;
    }

    public int getType() {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelImpl", "getType", "Property value", String.valueOf(this.type));
        }

        return this.type;
    }

    public int getMaximumConnections() {
    	if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelImpl", "getMaximumConnections", "Property value", String.valueOf(this.maxConnections));
        }

        return this.maxConnections;
    }

    public void setMaximumConnections(int maxConnections) {
    	if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelImpl", "setMaximumConnections", "ENTRY", String.valueOf(maxConnections));
        }

        try {
        // Stores the new limit first, then appends a modify entry to the owner's delta, keyed by
        // this channel's name and type, so the server definition holds the change alongside its
        // other pending edits.
        this.maxConnections = maxConnections;
        ownerServerDef.getServerDefDelta().appendModifyCommunicationSetting(name, type, maxConnections);
        } finally {
        	if (Log.logger.isLoggable(Level.FINE)) {
            	Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebChannelImpl", "setMaximumConnections", "RETURN");
            }
        }
    }
	
	/**
	 * Writes one childless cn element holding the name, type and limit, and closes it right after
	 * the attributes so nothing else nests inside it.
	 */
	void buildXMLBody(WebXMLBuilder xmlBuilder) {
		// <cn n="..." tp="..." mcs="..."/>
		xmlBuilder.addChild("cn");
		xmlBuilder.addAttribute("n", name);
		xmlBuilder.addAttribute("tp", type);
		xmlBuilder.addAttribute("mcs", maxConnections);
		xmlBuilder.closeElement();
	}
}
