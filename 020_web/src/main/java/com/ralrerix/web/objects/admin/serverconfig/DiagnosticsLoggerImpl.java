/*
 * Holds one diagnostics logger's channels, each with its list of destination names, read by a SAX
 * handler during a running parse and written back as a logger element. handleDiagnosticsLoggerXML
 * is called with the parser at the logger's start element. It clears the channels first, so a
 * second read replaces the list instead of appending to it. buildDeltaXML writes the channels and
 * destinations in list order.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.SimpleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * A diagnostics logger read from its logger element: channel children (n the channel name), each
 * with destination children (n the log destination name). The same layout is written back by
 * buildDeltaXML for a changed logger.
 */
class DiagnosticsLoggerImpl implements DiagnosticsLogger {
	private DiagnosticsConfigurationImpl ownerConfiguration;
	private String name;
	private ArrayList channels = new ArrayList();

	DiagnosticsLoggerImpl(DiagnosticsConfigurationImpl ownerConfiguration, String name) {
		this.ownerConfiguration = ownerConfiguration;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Enumeration elements() {
		return Collections.enumeration(channels);
	}

	public int size() {
		return channels.size();
	}

	/**
	 * Linear search by exact, case-sensitive name that returns the first match. A null channelName
	 * throws NullPointerException; an unknown name throws IllegalArgumentException instead of
	 * returning null.
	 */
	public Channel getItemByName(String channelName) {
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = (Channel) channels.get(i);
			if (channelName.equals(channel.getName())) {
				return channel;
			}
		}
		throw new IllegalArgumentException("Channel with name " + channelName + " not found");
	}

	/**
	 * Nothing of the logger is recorded apart from its place in the owner's changed list.
	 */
	void resetChangesRecords() {
	}

	/**
	 * Each addChild is matched by a closeElement, so the builder ends at the depth it started. A
	 * channel with no destinations still writes an empty channel element.
	 */
	void buildDeltaXML(XMLBuilder xml) {
		xml.addChild("logger");
		xml.addAttribute("n", name);
		for (int i = 0; i < channels.size(); i++) {
			ChannelImpl channel = (ChannelImpl) channels.get(i);
			xml.addChild("channel");
			xml.addAttribute("n", channel.getName());
			for (int j = 0; j < channel.destinations.size(); j++) {
				xml.addChild("destination");
				xml.addAttribute("n", (String) channel.destinations.item(j));
				xml.closeElement();
			}
			xml.closeElement();
		}
		xml.closeElement();
	}

	/**
	 * The handler is not stored: constructing it with the parser is what attaches it. It then sees
	 * channel children at depth 1 and their destinations at depth 2.
	 */
	void handleDiagnosticsLoggerXML(SAXSupport parser) {
		channels.clear();
		new LoggerHandler(parser);
	}

	private static class ChannelImpl implements Channel {
		private String name;
		/**
		 * getDestinations returns this list itself, so callers edit it in place and buildDeltaXML
		 * writes those edits.
		 */
		private SimpleList destinations = new SimpleListObj();

		ChannelImpl(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public SimpleList getDestinations() {
			return destinations;
		}
	}

	private class LoggerHandler extends AbstractHandler {
		private ChannelImpl current;

		LoggerHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
				throws SAXException {
			// A destination that arrives before any channel, or at another depth, is ignored.
			if (depth == 1 && localName.equals("channel")) {
				current = new ChannelImpl(atts.getValue("n"));
				channels.add(current);
			} else if (depth == 2 && localName.equals("destination") && current != null) {
				current.destinations.add(atts.getValue("n"));
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}
	}
}
