package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for all the event handler factories.
 * <ul>
 * <li>It provides an algorithm to initialize all the event handlers.</li>
 * <li>It separates the initialization and creation of individual event handlers
 * from the algorithm. Subclass must implement<code>initEventHandler(int, Element) </code>
 * to do this.</li>
 * <li>It provides other common functions for event handlers</li>
 * </ul>
 * @deprecated
 * 
 */
@Deprecated
public abstract class AbstractEventHandlerFactory implements WebEventTags
{
	/**
	 * Keys are the handler type as a decimal string, so 7 is stored under "7"; every read and
	 * write goes through String.valueOf(int) to keep the same form.
	 */
	private Hashtable handlerTable = new Hashtable();

	private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractEventHandlerFactory";

	/**
	 * Static and lazily created, so all factories share one generic handler for type 1024, and it
	 * never enters handlerTable.
	 */
	static GenericEventHandler genericEventHandler = null;

	/**
	 * Protected constructor for use by subclasses.
	 */
	protected AbstractEventHandlerFactory()
	{
	}

	/**
	 * Returns -1 when the type cannot be resolved; callers skip such elements, so -1 is never
	 * usable as a real handler type.
	 */
	private int getHandlerType(Element eventHandlerNode)
	{
		String attr = eventHandlerNode.getAttribute("type");
		int type = -1;
		// An empty "type" attribute counts as absent. Only then is "enum" read, naming a static
		// int field resolved by reflection.
		if ((attr == null) || (attr.length() == 0))
		{
			// can not find handler type
			// try load "enum" instead
			attr = eventHandlerNode.getAttribute("enum");
			try
			{
				// use reflection to get the value from the enum class
				type = WebBeanUtils.getStaticFieldValueInt(attr);
				
			}
			catch (WebBeanException e)
			{
				// An unresolvable enum reference becomes -1 rather than an error, so one bad entry
				// does not stop the other handlers from loading.
				type = -1;
			}
			
		}
		else
		{
			// try to convert the type
			try
			{
				// A numeric "type" takes priority; "enum" is ignored whenever "type" is non-empty,
				// even if "type" then fails to parse.
				type = Integer.parseInt(attr);
			}
			catch (NumberFormatException e)
			{
				type = -1;
			}
		}
		return type;
	}

	/**
	 * Initialize all event handlers
	 * 
	 * @param data
	 *            event handler data in xml format
	 */
	protected void initEventHandlers(Document data)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.entering(CLASSNAME, "initEventHandlers", new Object[]
					{ data });
		}

		// Only direct children of the document element are scanned. Handlers nested deeper, or
		// under other element names, are ignored.
		NodeList clist = data.getDocumentElement().getChildNodes();

		Node node = null;
		Element ehandler = null;

		WebEventHandler eventhandler = null;
		int handlerType = -1;
		for (int i = 0; i < clist.getLength(); i++)
		{
			node = clist.item(i);
			if ("eventHandler".equals(node.getNodeName()))
			{
				// The cast is safe because only element nodes carry the name "eventHandler"; text
				// and comment nodes have names starting with '#'.
				ehandler = (Element) node;
				handlerType = getHandlerType(ehandler);
				if (handlerType != -1)
				{
					Element eventsElement = getSingleEventsNode(ehandler);
					// Reset on each pass so a handler built for an earlier element is not stored
					// again under this element's type.
					eventhandler = null;
					if (eventsElement != null)
					{
						//create event handler
						 eventhandler = initEventHandler(handlerType, eventsElement);
					}
					// save the event handler
					if (eventhandler != null)
					{
						// A generic handler is marked initialized before it is stored, so later
						// lookups always see it in its initialized state.
						if (eventhandler instanceof GenericEventHandler)
						{
							((GenericEventHandler) eventhandler).markInitailized();
						}
						// A later element with the same type replaces the earlier handler in the
						// table.
						handlerTable.put(String.valueOf(handlerType),
								eventhandler);
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "initEventHandlers");
		}
	}

	/**
	 * Finds the first "events" child element of an event handler element
	 * 
	 * @param eventhandler
	 *            an eventHandler element
	 * @return the "events" element, or null if there is none.
	 */
	private Element getSingleEventsNode(Element eventhandler)
	{
		NodeList kids = eventhandler.getChildNodes();
		Element events = null;
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node node = kids.item(i);
			// Only the first "events" child counts; any further "events" children are ignored.
			if ("events".equals(node.getNodeName()))
			{
				events = (Element) node;
				break;
			}
		}
		return events;
	}
	/**
	 * This method creates a new event handler of the specified type using the attribute data stored with it
	 * @param evHanType the event handler type
	 * @param gEv the "events" element of the event handler
	 * @return the new event handler, or null
	 */
	protected abstract WebEventHandler initEventHandler(int evHanType, Element gEv);
	

	/**
	 * This method allows a subclass to dispatch an event handler of the 
	 * specified type.
	 * @param type the type of WebEventHandler.
	 * @return WebEventHandler subclass.
	 */
	protected WebEventHandler getEventHandler(int type)
	{
		// 1024 is the generic event handler type
		if(type == 1024)
		{
			// Lazy creation without synchronization; concurrent first calls may each create an
			// instance, and the last one assigned stays.
			if(genericEventHandler == null)
			{
				genericEventHandler = new GenericEventHandler();
			}
			return genericEventHandler;
		}
		else
		{
			// Returns null when no handler is registered for the type.
			return(WebEventHandler) handlerTable.get(String.valueOf(type));
		}
	}

	/**
	 * This method allows a subclass to set the event handler of the specified
	 * type.
	 * 
	 * @param type
	 *            the type of WebEventHandler.
	 * @param handler
	 *            event handler
	 */
	protected void setEventHandler(int type, WebEventHandler handler)
	{
		handlerTable.put(String.valueOf(type), handler);
	}

	/**
	 * This method should be called to add new events to the RalreRix bean
	 * subml types.
	 * 
	 * @param xmlFile
	 *            XMLFile containing a list of new events
	 */
	public void addEventsToHandlers(File xmlFile) throws WebBeanException
	{
		try
		{
			DOMSupport domsupport = DOMSupport.newInstance();
			Document data = domsupport.parse(xmlFile);
			// Parse failures are wrapped as WebBeanException; the merge itself runs on the parsed
			// document.
			addEventsToHandlers(data);
		}
		catch (XMLSupportException e)
		{
			throw new WebBeanException(e);
		}

	}
	
	public void addEventsToHandlers(Document data) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.entering(CLASSNAME, "addEventsToHandlers", new Object[]
					{ data });
		}

		WebEventHandler eventhandler = null;
		int type = -1;
		
		NodeList clist = data.getDocumentElement().getChildNodes();
		Node node = null;
		Element ehandler = null;
		
		for (int i = 0; i < clist.getLength(); i++)
		{
			node = clist.item(i);
			if ("eventHandler".equals(node.getNodeName()))
			{
				ehandler = (Element) node;
				type = getHandlerType(ehandler);
				if (type != -1)
				{
					// get the handler
					eventhandler = getEventHandler(type);
					// The cast means every handler found here must be a GenericEventHandler, or a
					// ClassCastException follows. A type with no registered handler is skipped, so
					// new events can only extend existing handlers.
					if (eventhandler != null)
					{
						((GenericEventHandler) eventhandler).addEvents(this
								.getSingleEventsNode(ehandler));
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "addEventsToHandlers");
		}
	}

	/**
	 * Frees system resources
	 */
	public void destroy()
	{
		// After destroy, any get, set or init call fails with a NullPointerException, because the
		// table is not recreated.
		handlerTable = null;
	}
}
