/*
 * Keeps the server machine's log destinations in memory and records pending changes until save
 * writes them. The parsing handler fills destinationsList and destinationsMap from configuration
 * XML, and it holds types 1 and 2 in their own fields instead of the list. add and remove update
 * the list and map together, then queue the entry in addUpdateList or deleteList depending on
 * whether it already exists on the server. save builds one configuration document from both queues
 * and sends it through the owner machine's bridge. Only after that call succeeds does it mark
 * added entries as existing and empty both queues, so a failed send leaves them in place for
 * another attempt.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Collection of all the log destination objects configured for the server
 * machine.
 * 
 */

class LogDestinationsImpl implements LogDestinations {
	/**
	 * Ordered store behind get, remove and elements; parsing never puts type 1 or 2 here and add
	 * rejects them, so it only holds other types.
	 */
	private ArrayList destinationsList = new ArrayList();
	/**
	 * Name index kept in step with the list; a second destination with the same name replaces the
	 * map entry, while the list keeps both.
	 */
	private HashMap destinationsMap = new HashMap();
	/**
	 * Pending additions and updates written by save; the same list object is handed to every
	 * FileLogDestinationImpl created here.
	 */
	private ArrayList addUpdateList = new ArrayList();
	/**
	 * Pending deletions; save writes only those whose isExisting is true.
	 */
	private ArrayList deleteList = new ArrayList();
	private LogDestination debugOutputDestination = null;
	private LogDestination systemLogDestination = null;

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.LogDestinationsImpl";

	private ServerMachineImpl ownerMachine;

	LogDestinationsImpl(ServerMachineImpl machine) {
		this.ownerMachine = machine;
	}

	public LogDestination add(String name, int type)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new Object[] {
					name, String.valueOf(type) });
		FileLogDestinationImpl logDest = null;

		try {
			// only diagnostics (3) and performance (4) destinations can be added
			if (type != 3 && type != 4) {
				IllegalArgumentException iex = new IllegalArgumentException(
						"Only log destinations of type diagnostics and Performance Log can be added ");
				Log.logger.logp(Level.WARNING, CLASSNAME, "add",
						"EXCEPTION", iex);
				throw iex;
			}

			// The false flag, where the parser passes true, separates a destination made in memory
			// from one read from the server configuration.
			logDest = new FileLogDestinationImpl(name, type, false,
					addUpdateList);
			destinationsList.add(logDest);
			// A reused name overwrites the map entry, so getItemByName finds only the newest one.
			destinationsMap.put(name, logDest);
			addUpdateList.add(logDest);
		} finally // guarantees exit trace
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "add", "RETURN", logDest);
		}
		return logDest;
	}

	public LogDestination get(int index) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String
					.valueOf(index));

		LogDestination logDest = (LogDestination) destinationsList.get(index);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", logDest);

		return logDest;
	}

	public LogDestination remove(int index) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY", String
					.valueOf(index));

		// A bad index makes ArrayList throw IndexOutOfBoundsException; unlike the object overload
		// there is no type check, but types 1 and 2 never reach the list.
		LogDestinationImpl logDest = (LogDestinationImpl) destinationsList
				.remove(index);
		if (logDest != null) {
			destinationsMap.remove(logDest.getName());

			// A destination already on the server must be deleted there, while one not yet saved
			// is simply dropped from the pending additions, so nothing about it is sent.
			if (logDest.isExisting()) {
				deleteList.add(logDest);
			} else {
				try {
					addUpdateList.remove(logDest);
				} catch (Exception ex) // ignore if log destination not present
				{
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN", logDest);

		return logDest;
	}

	public boolean remove(LogDestination logDestination)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY",
					logDestination);

		// debug output (1) and system log (2) destinations cannot be removed
		if ((logDestination.getType() == 1)
				|| (logDestination.getType() == 2)) {
			IllegalArgumentException iex = new IllegalArgumentException(
					"Only log destinations of type diagnostics and Performance Log can be deleted");
			Log.logger.logp(Level.WARNING, CLASSNAME, "remove",
					"EXCEPTION", iex);
			throw iex;
		}

		// Matching uses equals; if nothing matches, the map and both queues are left untouched and
		// false is returned.
		boolean success = destinationsList.remove(logDestination);
		if (success) {
			destinationsMap.remove(logDestination.getName());

			if (((LogDestinationImpl) logDestination).isExisting()) {
				deleteList.add(logDestination);
			} else {
				try {
					addUpdateList.remove(logDestination);
				} catch (Exception ex) // ignore if log destination not present
				{
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN", String
					.valueOf(success));

		return success;
	}

	public Enumeration elements() {
		// The enumeration reads the live list, so changing the collection while it is walked can
		// fail.
		return Collections.enumeration(destinationsList);
	}

	public int size() {
		int size = destinationsList.size();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "RETURN", String
					.valueOf(size));

		return size;
	}

	public LogDestination getItemByName(String itemName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName", "ENTRY",
					itemName);

		LogDestination item = null;

		try {
			// An unknown name throws instead of returning null, so callers must know the name
			// exists.
			if (!destinationsMap.containsKey(itemName)) {
				IllegalArgumentException iex = new IllegalArgumentException(
						"Destination with name " + itemName + " not found");
				Log.logger.logp(Level.WARNING, CLASSNAME, "getItemByName",
						"EXCEPTION", iex);
				throw iex;
			}

			item = (LogDestination) destinationsMap.get(itemName);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName",
						"RETURN", item);
		}

		return item;
	}

	public boolean isEmpty() {
		boolean empty = destinationsList.isEmpty();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
					String.valueOf(empty));

		return empty;
	}

	public LogDestination getDebugOutputDestination() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDebugOutputDestination",
					"Property value", debugOutputDestination);

		return debugOutputDestination;
	}

	public LogDestination getSystemLogDestination() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSystemLogDestination",
					"Property value", systemLogDestination);

		return systemLogDestination;
	}

	public void clear() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");

		try {
			// Example: the list holds A, already existing, and B, newly added and in
			// addUpdateList; deleteList becomes A and B, removeAll drops B, and only A is deleted
			// on save.
			deleteList = (ArrayList) destinationsList.clone();
			destinationsList.clear();
			destinationsMap.clear();
			deleteList.removeAll(addUpdateList);
			addUpdateList.clear();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN");
		}
	}

	public void save() throws ServerConfigException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY");

		XMLBuilder xmlBuilder = new XMLBuilder();
		try {
			xmlBuilder.addChild("configuration").addChild(
					"log_destinations");

			int elems, i;
			// Additions and updates are written with the delete flag false, then deletions with it
			// true, all inside one log_destinations element.
			for (i = 0, elems = addUpdateList.size(); i < elems; i++) {
				LogDestinationImpl logDest = (LogDestinationImpl) addUpdateList
						.get(i);
				logDest.buildXML(xmlBuilder, false);
			}

			for (i = 0, elems = deleteList.size(); i < elems; i++) {
				LogDestinationImpl logDest = (LogDestinationImpl) deleteList
						.get(i);

				if (logDest.isExisting()) {
					logDest.buildXML(xmlBuilder, true);
				}
			}

			// Closes every open element up to configuration so the buffer holds a complete
			// document.
			xmlBuilder.closeElements("configuration", true);

			try {
				// The whole document goes to the server in a single bridge call for this machine;
				// a control failure is rethrown as ServerConfigException before any queue is
				// cleared.
				ownerMachine.getBridge().SetServerConfiguration(
						ownerMachine.getMachineName(),
						ServerMachineImpl.convertIntToServerName(1),
						xmlBuilder.getBuffer().toString());
			} catch (ServerControlException scx) {
				throw new ServerConfigException(scx);
			}

			// Marking the saved entries as existing makes a later remove queue a server deletion
			// rather than just dropping them.
			for (i = 0, elems = addUpdateList.size(); i < elems; i++) {
				LogDestinationImpl logDest = (LogDestinationImpl) addUpdateList
						.get(i);
				logDest.setExisting(true);
			}
			addUpdateList.clear();
			deleteList.clear();

		}

		finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN");
		}
	}

	void handleDestinationsXML(SAXSupport sax) {
		// The handler is created only for what its AbstractHandler constructor does with sax; the
		// reference is not kept.
		new DestinationsHandler(sax);
	}

	private class DestinationsHandler extends AbstractHandler {
		DestinationsHandler(SAXSupport sax) {
			super(sax);
		}

		DestinationsHandler() {
		}

		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			// Only direct children of the element being handled are read, so nested
			// log_destination elements are ignored.
			if (depth == 1
					&& localName.equals("log_destination")) {
				String destName = attrs.getValue("n");
				int type = attrs.getIntValue("tp");
				// Debug output and system log entries go into dedicated fields, so they are
				// neither listed nor removable through this collection.
				if (type == 1) {
					debugOutputDestination = new LogDestinationImpl(destName,
							type, true);
				} else if (type == 2) {
					systemLogDestination = new LogDestinationImpl(destName,
							type, true);
				} else {
					// When max_size is absent, -1 is passed on.
					int maxFileSize = attrs.getIntValue(
							"max_size", -1);
					FileLogDestinationImpl logDest = new FileLogDestinationImpl(
							destName, type, maxFileSize, true, addUpdateList);
					// Parsed entries are not added to addUpdateList, so save does not send them
					// back unless they change.
					destinationsList.add(logDest);
					destinationsMap.put(destName, logDest);
				}
			}
		}

		/**
		 * Nothing is done at element end because each destination is built entirely from its start
		 * tag attributes.
		 */
		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException {
		}
	}
}
