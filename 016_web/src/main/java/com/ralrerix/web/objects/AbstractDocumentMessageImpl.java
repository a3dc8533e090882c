/*
 * Holds a message whose children are other messages, and moves that tree between XML and objects.
 * The constructors fix the request type, and getResultSetInstance uses it to fetch the matching
 * instance lazily. getChildMessages builds the child collection on first use, carrying this
 * message's time zone and sort settings. Parsing enters through handle or loadFromXML and runs
 * through the inner handler: "ic" elements feed the child collection, "im" elements either
 * describe this message or add a report child that parses its own element, and "cld" sets the
 * text. Output wraps the children in a "cld" element that carries a "cc" count.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWInstance;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class AbstractDocumentMessageImpl extends WebMessageImpl
{

	/**
	 * Passed as the source class name to every logger call in this class.
	 */
	private static final String CLASSNAME = AbstractDocumentMessageImpl.class
			.getName();

	//pointer back to the object factory
	WebObjectsFactory factory;
	
    /**
     * Null until getChildMessages first builds it. The handler resets it to null for an "im"
     * element of type 3, 8 or 10, so the next access builds an empty collection again.
     */
    private WebMessages childMessages;
	
	//current timezone value
	private String timeZone;
	
	//pointer back to the corresponding result set instance for this message
    private WebResultSetInstance resultSetInstance = null;
    
    /**
     * Built on the first call to handle and reused for every later call.
     */
    private DocumentMessageHandler handler;
	
	/**
	 * Constructs a document message object with an empty ID and a default timezone obtained from the factory object.
	 * 
	 * @param factory source pointer
	 */
	AbstractDocumentMessageImpl(WebObjectsFactory factory)
	{
		this(factory, "");
	}
	
	/**
	 * Constructs a document message object with the supplied document ID, and the default timezone from the supplied factory source
	 * 
	 * @param factory source pointer
	 * @param id document ID
	 */
	AbstractDocumentMessageImpl(WebObjectsFactory factory, String id)
	{
		super(factory, id);
		
		this.factory = factory;
		this.childMessages = null;
		this.resultSetInstance = null;
		this.timeZone = super.getTimeZone();
		this.handler = null;
	}
	
	/**
	 * Constructs a document message, given a corresponding result set instance.
	 * 
	 * @param factory factory source pointer
	 * @param id ID of the document
	 * @param instance corresponding result set source pointer
	 */
	AbstractDocumentMessageImpl(WebObjectsFactory factory, String id, WebResultSetInstance instance)
	{
		this(factory, id);
		// The request type follows the instance's class: 3 for a WebDocumentInstance and 8 for an
		// RWInstance. Any other instance keeps the type the superclass set.
		if (instance instanceof WebDocumentInstance)
		{
			super.setRequestType(3);
		}
		else if (instance instanceof RWInstance)
		{
			super.setRequestType(8);
		}
		this.resultSetInstance = instance;
	}
	
	/**
	 * Constructs a document message with the supplied result set instance and request type.
	 * 
	 * @param factory factory source pointer
	 * @param id ID of the document
	 * @param instance corresponding result set instance
	 * @param saveAsRequestType request type of the message
	 */
	AbstractDocumentMessageImpl(WebObjectsFactory factory, String id, WebResultSetInstance instance, int saveAsRequestType )
	{
		this(factory, id);

		this.resultSetInstance = instance;
		
		// Here the caller's type wins, whatever the class of the instance.
		super.setRequestType( saveAsRequestType );
		
	}

	/**
	 * Returns the corresponding result set instance.
	 * 
	 * @return WebResultSetInstance to return
	 * @throws WebObjectsException in case of error
	 */
	WebResultSetInstance getResultSetInstance() throws WebObjectsException
	{
		// The instance is fetched on first use and cached. A request type of 3 selects the
		// document source; every other type, not just 8, selects the RW source.
		if (this.resultSetInstance == null)
		{
			if (getRequestType() == 3)
			{
				this.resultSetInstance = this.factory.getDocumentSource().getInstance(super.getID());
			}
			else
			{
				this.resultSetInstance = this.factory.getRWSource().getInstance(super.getID());			
			}
		}
		
		return this.resultSetInstance;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebDocumentMessage#getChildMessages()
	 */
	public WebMessages getChildMessages() throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getChildMessages", "ENTRY");
		}
		try
		{
	        if (this.childMessages == null)
	        {
	            // The collection is created once. It takes the time zone and the inherited
	            // sortField and sortAsc as they stand at that moment.
	            this.childMessages = new WebMessagesImpl(this.factory);
	            WebMessagesImpl.class.cast(this.childMessages).setTimeZone(this.timeZone);
	            this.childMessages.sort(this.sortField, this.sortAsc);
	        }
	
	        return this.childMessages;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getChildMessages", "RETURN", this.childMessages);
			}
		}
	}
	
	private void activateHandler(SAXSupport parser)
    {
        // The first call builds the handler with this parser. Later calls push the existing
        // handler onto the parser, so it keeps the state it has already collected.
        if (this.handler == null)
        {
                this.handler = new DocumentMessageHandler(parser);
        }
        else
        {
                parser.pushContentHandler(this.handler);
        }
    }

	/**
	 * Called when an enclosing parse reaches this message's element. The start element is passed
	 * on directly, because the handler was not yet on the parser when that element was read, so
	 * its attributes would otherwise be lost.
	 */
	void handle(SAXSupport parser, String uri, String localName,
			String qName, Attributes attributes) throws SAXException
    {
          this.activateHandler(parser);
          this.handler.doStartElement(uri, localName, qName, attributes);
    }

	/**
	 * Returns the display units of the child messages.
	 * @return WebDisplayUnits child units
	 */
	public WebDisplayUnits getChildUnits()
	{
		WebDisplayUnits webDisplayUnits = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "ENTRY");
		}
		try
		{
			// The method declares no checked exceptions, so a failure is rethrown as
			// WebObjectsRuntimeException.
			WebMessages messages = this.getChildMessages();
			webDisplayUnits = messages.getChildUnits();
		}
		catch (WebObjectsException e)
		{
			throw new WebObjectsRuntimeException(e);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "RETURN", webDisplayUnits);
			}
		}
		return webDisplayUnits;
	}
	
	void generateDisplayXMLBody(WebXMLBuilder xmlBuilder)
	    throws WebObjectsException
	{
	    // The superclass body comes first. Children follow only when there are any; with two
	    // children the output holds a cld element with cc="2", and with none no cld element is
	    // written.
	    super.generateDisplayXMLBody(xmlBuilder);
	    try
	    {
		    if (this.getChildMessages().size() > 0)
		    {
		    	xmlBuilder.addChild( "cld" );
		    	xmlBuilder.addAttribute( "cc", this.getChildMessages().size() );	    	
		        ((WebMessagesImpl)this.getChildMessages()).generateMessagesDisplayXml(xmlBuilder);
		    	xmlBuilder.closeElement( );	    	
		    }

	    }
	    catch (WebObjectsException e)
	    {
	    	throw new WebObjectsRuntimeException(e);
	    }
	}

	
	Element generateDisplayXMLFragment(Node context)
	{
	    // This builds the DOM form of the same structure. The cld node is attached before the
	    // display node is linked under the context.
	    Element displayNode = super.generateDisplayXMLFragment(context);
	    try
	    {
		    if (this.getChildMessages().size() > 0)
		    {
		    	// add the new child
		        Element msgNode = (displayNode.getOwnerDocument( )).createElement( "cld" );
		        msgNode.setAttribute( "cc", String.valueOf(this.getChildMessages().size()));
		        ((WebMessagesImpl)this.getChildMessages()).generateMessagesDisplayXml( msgNode );
		        displayNode.appendChild(msgNode);
		    }

	    }
	    catch (WebObjectsException e)
	    {
	    	throw new WebObjectsRuntimeException(e);
	    }
	    
	    // finally link the defn.
	    context.appendChild(displayNode);
	    return displayNode;
	}

	/**
	 * append self state as a fragment to an existing XMLBuilder
	 */
	protected void appendImChildNode(XMLBuilder xmlBuilder )
	{
		super.appendImChildNode(xmlBuilder);
		try
		{
			// A failure here is logged as a warning rather than thrown. The superclass state
			// already written stays in the builder.
			if (getChildMessages()!= null && getChildMessages().size() > 0)
				((WebMessagesImpl)getChildMessages()).appendState(xmlBuilder, true);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME,
					"appendImChildNode", "EXCEPTION", e);
		}
	}
	
	/**
	 * <p>Loads this message from the supplied XML.</p>
	 * 
	 * @param xmlString xml string to load
	 */
	void loadFromXML(String xmlString)
	{
		try
		{
			WebUtils.parseXML(xmlString, new DocumentMessageHandler());
		}
		catch ( SAXException e )
		{
			// The exception wrapped inside the SAXException is unwrapped. A WebObjectsException
			// becomes a runtime exception that keeps its message and error code; anything else
			// becomes an IllegalArgumentException.
			Exception nested = (e.getException() != null)? e.getException() : e;
			if (nested instanceof WebObjectsException)
			{
				WebObjectsRuntimeException we =new WebObjectsRuntimeException(((WebObjectsException)nested).getMessage(), 
						((WebObjectsException)nested).getErrorCode() );
				Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML", "EXCEPTION", we);
				throw we;
			}
			else
			{
				IllegalArgumentException iae = new IllegalArgumentException("Inbox XML could not be parsed correctly" + e.getMessage());
				Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML", "EXCEPTION", iae);
				throw iae;
			}
		}
	}

	/**
	 * @return messageText
	 */
	public String getMessageText() {
		String text = null;
		try {
			WebMessages childMsgs = this.getChildMessages();
			int size = childMsgs.size();
			// The loop stops at the first child with non-empty text. For children whose texts are
			// null, "" and "Hi", it returns "Hi" on the third step. If every text is empty, it
			// returns the last child's value; with no children it returns null.
			for (int m=0; m < size && (text == null || text.length() == 0) ; m++) {
				text = childMsgs.get(m).getMessageText();
			}
		}
		catch (WebObjectsException e) {
			; // no text available
		}
		return text;
	}

	private class DocumentMessageHandler extends MessageHandler
    {
              public DocumentMessageHandler(SAXSupport parser)
              {
            	  super (parser);
              }
              public DocumentMessageHandler()
              {
            	  super();
              }

				protected void doStartElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException
                {
                      // Attributes of an "ic" element go to the child collection. A
                      // SAXSupportException is ignored, while a WebObjectsException is wrapped so
                      // that the parse stops.
                      if (localName.equals("ic"))
                      {
                    	  try
                    	  {
                    		  ((WebMessagesImpl)AbstractDocumentMessageImpl.this.getChildMessages()).collectInboxContentAttributes(localName, attributes);
                    	  }
                    	  catch (SAXSupportException unused)
                    	  {
                    		  // nothing much to do
                    	  }
                    	  catch (WebObjectsException e)
                    	  {
                    		  throw new SAXException(e);
                    	  }
                      }
                      
                      if (localName.equals("im"))
                      {
                    	  WebReportMessage report = null;
                    	  this.clearText();
                    	  int type = -1;
                    	  try
                    	  {
                    		  // A missing or non-numeric "rtp" makes parseInt throw
                    		  // NumberFormatException, which is rethrown as a SAXException.
                    		  type = Integer.parseInt(attributes.getValue("rtp"));
                    	  } catch (NumberFormatException nex) {throw new SAXException(nex);}
                    	  switch (type)
                    	  {
                    	  // For types 3, 8 and 10 the element describes this message itself. Its
                    	  // attributes are taken here and the children are cleared. Every other
                    	  // type becomes a report child.
                    	  case 3:
                    	  case 8:
                    	  case 10:
                    		  AbstractDocumentMessageImpl.this.childMessages = null;
	                    	  this.collectMessageAttributes(attributes);
                    		  break;
                    	  default:
                          	// The report instance is keyed by the "mid" attribute and the parsed
                          	// "stid" attribute. A bad "stid" throws NumberFormatException outside
                          	// the try below.
                          	WebReportInstance reportInstance = WebReportInstanceImpl.getNewReportInstance(AbstractDocumentMessageImpl.this.factory,
                                    attributes.getValue("mid"), Integer.parseInt(attributes.getValue("stid")) );
                          	  report = null;
                          	  try
                          	  {
                          		  report = reportInstance.getMessage(false);
                          		  ((WebMessagesImpl)AbstractDocumentMessageImpl.this.getChildMessages()).addMessage(report);
                          	  }
                          	  catch (WebObjectsException   e)
                          	  {
                          		  throw new SAXException(e);
                          	  }
                                // The result flags are set after the report has been added to the
                                // children. The same start element is then given to the report
                                // message so that its own handler processes it.
                                reportInstance.setResultFlags(Integer.parseInt(attributes
                                        .getValue("resf")));
                                ((WebReportMessageImpl)report).handle(this.parser, uri, localName, qName, attributes);
                        	  break;    	            	  
                    	  }
                      }
                      
              // When "cld" opens, the text collected so far becomes this message's text.
              if (localName.equals("cld"))
              AbstractDocumentMessageImpl.this.setMessageText (this.getText());
                }

				protected void doEndElement(String uri, String localName,
						String qName) throws SAXException
                {
                }
    }


}
