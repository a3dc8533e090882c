/*
 * Fills a WebObjectInfoImpl from its XML form by chaining SAX handlers: an entry handler
 * (standalone or embedded) requires a root "mi" element and creates a MiHandler, which sends each
 * direct child block ("in", "as", "acl", "prompt_instances", "pj", others) to a nested handler or
 * back to the object. Dependent objects share one rfd map, which each entry point clears,
 * getDependent reads, and MiHandler drops at the end of its element when clearDependents returns
 * true. Raw XML can also be held as a cache: setObjectXMLInternally marks it cached, unCache
 * parses it later, and handleOi clears the flag once the object is populated.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebOISAXParser {
	/**
	 * Object being filled; most element content is delegated back to it.
	 */
	WebObjectInfoImpl object;
	/**
	 * Stays -1 until unCache computes an estimate from the cached XML.
	 */
	private int xmlSize;
	private String objectXML;
	/**
	 * True only while objectXML holds non-empty XML that has not yet been parsed into the object.
	 */
	private boolean isCached;
	/**
	 * Maps rfd ids to dependent objects; created lazily by myRfdMap and set to null when a
	 * MiHandler's element ends.
	 */
	Map rfdMap;
	/**
	 * rfd of the root "mi" element; "0" when the attribute is absent.
	 */
	String rootRfd = "0";
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebOISAXParser";
	WebOISAXParser(WebObjectInfoImpl obj) {
		xmlSize = -1;
		object = obj;

		//set to false by default
		isCached = false;
	}

	/**
	 * Clears the flag before parsing, so a failing parse is not retried by a later call; the XML
	 * is parsed only if the object reports itself populated.
	 */
	void unCache() {
		if(!isCached)
			return;
		isCached = false;
		try {
			if (object.isPopulated()) {
				// estimated size of the cached xml
				xmlSize = objectXML.length() * 12 / 10;
				object.handleStandalone(objectXML);
			}
		} catch (Exception e) {
			// Any failure becomes a runtime exception with a fixed error code, is logged, and is
			// rethrown.
			WebObjectsRuntimeException re = new WebObjectsRuntimeException(
					e.getMessage(), -2147205070);
			re.setCause(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "unCache", "EXCEPTION", re);
			throw re;
		}
	}

	/**
	 * An unknown rfd is an error rather than a null result.
	 */
	WebObjectInfoImpl getDependent(String rfd) throws SAXSupportException {
		WebObjectInfoImpl dep = (WebObjectInfoImpl) myRfdMap().get(rfd);
		if (dep == null) {
			SAXSupportException e =
				new SAXSupportException("dependent object with id="+rfd+" not found");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getDependent", "EXCEPTION", e);
			throw e;
		}
		return dep;
	}

	Map myRfdMap() {
		if (rfdMap == null) {
			rfdMap = new HashMap();
		}
		return rfdMap;
	}

	/**
	 * Empties an existing map in place instead of replacing it, so a reference already handed to a
	 * handler still sees the same map.
	 */
	void clearRfdMap() {
		if (rfdMap == null) {
			rfdMap = new HashMap();
		} else {
			rfdMap.clear();
		}
	}

	void handleStandalone(String xmlDoc) throws SAXException {
		// Clearing first keeps rfd ids from an earlier parse from resolving in this one.
		clearRfdMap();
		WebUtils.parseXML(xmlDoc, new StandaloneHandler(), myRfdMap());
	}

	void handleStandalone(Reader xmlDoc) throws SAXException {
		clearRfdMap();
		try
		{
			WebUtils.parseXML(xmlDoc, new StandaloneHandler(), myRfdMap());
		}catch(IOException ioe)
		{
			// The IOException is wrapped so callers only need to handle SAXException.
			throw new SAXException(ioe);
		}
	}

	private class StandaloneHandler extends WebObjectHandlerBase {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebOISAXParser$StandaloneHandler";
		StandaloneHandler() {
			super();
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			// The first element must be "mi"; any other root fails the parse.
			if (depth == 1 && "mi".equals(localName)) {
				WebOISAXParser.this.rootRfd = attrs.getValue("rfd");
				if (WebOISAXParser.this.rootRfd == null)
					WebOISAXParser.this.rootRfd = "0";
				new MiHandler(parser);
			} else {
				SAXSupportException e = 
					new SAXSupportException("Object must start with mi tag");						
				Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION", e);
				throw e;
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}

	private class MiHandler extends WebObjectHandlerBase {
		MiHandler(SAXSupport p) {
			super(p);
		}

		MiHandler(SAXSupport p, Map dependents) {
			super(p, dependents);
		}

		/**
		 * Only direct children (depth 1) are dispatched; deeper events are left to the handlers
		 * created here.
		 */
		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			if (depth == 1) {
				if ("in".equals(localName)) {
					new InHandler(parser, false);
				} else if ("as".equals(localName)) {
					newAsHandler(parser);
				} else if ("acl".equals(localName)) {
					// The security object is created on first use and reused when the object is
					// parsed again.
					if (object.getSecurityInternally() == null) {
						object.setSecurityInternally(new WebObjectSecurityImpl(object.getFactory(), object));
					}
					
					// Modified is set only when the attribute is exactly "1"; a missing or other
					// value clears it.
					if("1".equals(attrs.getValue("modified")))
						object.getSecurityInternally().setModified(true);
					else
						object.getSecurityInternally().setModified(false);
					object.getSecurityInternally().handleACL(parser);
				} else if("prompt_instances".equals(localName)){
					//handling of the state block
					((WebPromptInstancesImpl)object.getPromptInstances()).handleState(parser,myRfdMap());
				}else if("pj".equals(localName)){
					// Reads the default timezone, calendar and dossier template attributes, then
					// still passes the element to handleBody like any other block.
					String s = attrs.getValue("defaultt");
					try
					{
						((WebProjectImpl)object).initializeDefaultTimezone(s,
								attrs.getBoolValue("timezo", false));
					}catch (WebObjectsException e) {
						throw new SAXException(e);
					}	
					//reading calendar type and dossier template info
					String calId = attrs.getValue("defaultc");					
					boolean calEnabled = attrs.getBoolValue("cal", false);
					String dtemplate = attrs.getValue("defaultd");
					if(object instanceof WebProjectImpl){
						((WebProjectImpl)object).setCalendarEnabled(calEnabled);
						((WebProjectImpl)object).setDefaultCalendarId(calId);
						try{
							((WebProjectImpl)object).initializeDefaultDossierTemplate(dtemplate);
						}
						catch (WebObjectsException e) {
							throw new SAXException(e);
						}
					}
					handleBody(parser, localName, attrs);					
				}else {
					handleBody(parser, localName, attrs);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			// At the end of the "mi" element the dependent map is dropped when clearDependents
			// allows it; every end event, including "mi" itself, is then forwarded to
			// handleBodyEnd.
			if (depth == 0 && clearDependents()) {
				rfdMap = null;
			}
			handleBodyEnd(parser, localName);
		}
	}

	void handleBody(SAXSupport parser, String localName, AttributesXt attrs)
			throws SAXException {
		object.handleBody(parser, localName, attrs);
	}
	
	void handleBodyEnd(SAXSupport parser, String localName) throws SAXException {
		object.handleBodyEnd(parser, localName);
	}

	String getRootRfd() {
		return rootRfd;
	}

	void setRootRfd(String rootRfd) {
		this.rootRfd = rootRfd;
	}

	/**
	 * Hook that decides whether the rfd map is dropped after an "mi" element; it always returns
	 * true here.
	 */
	protected boolean clearDependents() {
		return true;
	}

	WebObjectHandlerBase newStandaloneHandler() {
		return new StandaloneHandler();
	}

	/**
	 * "mf" true means the oi element describes this object itself; otherwise an object is fetched
	 * or created with this object's flags.
	 */
	WebObjectInfoImpl getObjForOi(AttributesXt attrs) throws SAXSupportException {
		WebObjectInfoImpl targetObject;
		if (attrs.getBoolValue("mf")) {
			targetObject = object;
		} else {
			targetObject = getNewObjectInfo(object.getFactory(), attrs,
					object.getFlagsInternally());
		}

		return targetObject;
	}

	
	static WebObjectInfoImpl getNewObjectInfo(WebObjectsFactory factory,
			AttributesXt attrs, int flags) throws SAXSupportException{
		return getNewObjectInfo(factory, attrs, flags, null);
	}
	
	/**
	 * When "new" is true a new object of type "tp" and subtype "stp" (default -1) is created;
	 * otherwise one is looked up by "did". The provider is used when given, else the factory's
	 * object source; the name is set only on the factory lookup path.
	 */
	static WebObjectInfoImpl getNewObjectInfo(WebObjectsFactory factory,
			AttributesXt attrs, int flags, ObjectSpaceProvider objectSpaceProvider)
			throws SAXSupportException {
		WebObjectInfoImpl targetObject = null;
		int type = attrs.getIntValue("tp");
		int subtype = attrs.getIntValue("stp", -1);
		boolean isNew = attrs.getBoolValue("new", false);
		
		try {
			if(isNew){
				if(objectSpaceProvider != null)
					targetObject = (WebObjectInfoImpl)objectSpaceProvider.getNewObject(type, subtype);
				else
					targetObject = (WebObjectInfoImpl) factory.getObjectSource()
					.getNewObject(type, subtype);
			} else{
				String did = attrs.getStrValue("did");
				if(objectSpaceProvider != null)
					targetObject = (WebObjectInfoImpl)objectSpaceProvider.getObject(did, type, subtype);
				else {
					targetObject = (WebObjectInfoImpl) factory.getObjectSource()
					.getObject(did, type, subtype);
					targetObject.setNameInternally(attrs.getValue("n", null));
				}
			}
			// Flags and the extended type (default 0) are applied on every path.
			targetObject.setFlags(flags);	
			targetObject.setExtendedType(attrs.getIntValue("ext_type", 0));
		} catch (WebObjectsException e) {
			SAXSupportException se = new SAXSupportException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getNewObjectInfo", "EXCEPTION", se);
			throw se;
		}

		return targetObject;
	}

	/**
	 * With skipSelf true, an oi that resolves to this object is not post-processed, but it is
	 * still recorded under its id.
	 */
	private class InHandler extends WebObjectHandlerBase {
		private boolean skipSelf;
		InHandler(SAXSupport p, boolean skipSelf) {
			super(p);
			this.skipSelf = skipSelf;
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			if (depth == 1 && "oi".equals(localName)) {
				// Each "oi" child is resolved to an object, filled through postProcessOi, and
				// recorded under its "id" attribute for later references.
				WebObjectInfoImpl targetObject = object.getObjForOi(attrs);
				if (!skipSelf || targetObject != object) {
					object.postProcessOi(targetObject, parser, attrs);
				}
				putOi(attrs.getStrValue("id"), targetObject);
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}

	AbstractHandler newAsHandler(SAXSupport p) {
		return new AsHandler(p);
	}

	/**
	 * By default the resolved object reads the oi attributes and body through its own handleOi.
	 */
	protected void postProcessOi(WebObjectInfoImpl ancestor, SAXSupport p, AttributesXt attrs) throws SAXException{
		ancestor.handleOi(p, attrs);
	}

	/**
	 * Collects every "fd" element at any depth, in document order, and sets the list as the
	 * ancestor list when the "as" element ends.
	 */
	private class AsHandler extends WebObjectHandlerBase {
		private SimpleListImpl aList;
		AsHandler(SAXSupport p) {
			super(p);
			aList = new SimpleListImpl();
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			if ("fd".equals(localName)) {
				aList.add(getOi(attrs));
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			if (depth == 0) {
				object.setAncestorListInternally(aList);
			}
		}
	}

	/**
	 * Like handleStandalone but on a parser that is already running; it does not read the root
	 * rfd.
	 */
	void handleEmbedded(SAXSupport p) throws SAXException {
		clearRfdMap();
		new EmbeddedHandler(p, myRfdMap());
	}

	private class EmbeddedHandler extends WebObjectHandlerBase {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebOISAXParser$EmbeddedHandler";
		EmbeddedHandler(SAXSupport p, Map dep) {
			super(p, dep);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			if (depth == 1 && "mi".equals(localName)) {
				new MiHandler(parser);
				// Only the embedded path marks the object fully populated.
				object.setFullyPopulated(true);
			} else {
				SAXSupportException e = 
					new SAXSupportException("Object must start with mi tag");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION", e);
				throw e;
			}
		}
		
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}

	/**
	 * Skips the root "mi" check, for use when the "mi" element is already open, as in OiHandler.
	 */
	void handleEmbeddedMi(SAXSupport p) throws SAXException {
		clearRfdMap();
		new MiHandler(p, myRfdMap());
	}

	/**
	 * Gathers the text of each direct "comment" child; at the end of the block the list is stored
	 * as an array, which is zero-length when there were no comments.
	 */
	private class CommentsHandler extends WebObjectHandlerBase {
		private ArrayList commentList = new ArrayList();
		
		CommentsHandler(SAXSupport p) {
			super(p);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			if (depth == 1 && "comment".equals(localName)) {
				commentList.add(getText());
			}
			if(depth == 0){
				object.setComments((String[])commentList.toArray(new String[commentList.size()]));
			}
		}
	}

	/**
	 * Attributes are loaded before the body handler is created; the object is then marked
	 * populated.
	 */
	void handleOi(SAXSupport p, AttributesXt attrs) throws SAXException {
		loadOiAttrs(attrs);
		new OiHandler(p);
		object.setPopulated(true);
		// the object is now populated, so clear the isCached flag.
		isCached = false;
	}

	/**
	 * For "ab", "icp", "vr", "des", "disp_n" and "acg", a missing attribute keeps the current
	 * value (null becomes ""); the others reset to defaults, e.g. no "n" gives the name "" and no
	 * "sta" gives state 0.
	 */
	protected void loadOiAttrs(AttributesXt attrs) throws SAXSupportException {
		object.setHiddenInternally(attrs.getBoolValue("hid"));
		object.setDssId(attrs.getValue("did")); //$NON-NLS-1$
		object.setAbbreviationInternally(attrs.getStrValue("ab", object.getAbbrevInternally() == null ? "" : object.getAbbrevInternally())); //$NON-NLS-1$ //$NON-NLS-2$
		object.setIconPathInternally(attrs.getStrValue("icp", object.getIconPath() == null ? "" : object.getIconPath())); //$NON-NLS-1$ //$NON-NLS-2$
		object.setVersionIDInternally(attrs.getStrValue("vr", object.getVersionID() == null ? "" : object.getVersionID())); //$NON-NLS-1$ //$NON-NLS-2$
		object.setDescInternally(attrs.getStrValue("des", object.getDescInternally() == null ? "" : object.getDescInternally())); //$NON-NLS-1$ //$NON-NLS-2$
		object.setOIDirty(attrs.getBoolValue("modified"));
		object.setBodyDirty(attrs.getBoolValue("bodyDirty", false));
		object.setNameInternally(attrs.getStrValue("n", "")); //$NON-NLS-1$
		object.setDisplayNameInternally(attrs.getStrValue("disp_n",object.getDisplayNameInternally() == null ? "" : object.getDisplayNameInternally())); //$NON-NLS-1$ //$NON-NLS-2$
		object.setOtherNameTransCountInternally(attrs.getIntValue("otc", 0)); //$NON-NLS-1$
		object.setCreationTimeInternally(attrs.getValue("nct"));
		object.setModificationTimeInternally(attrs.getValue("nmdt"));
		object.setSubType(attrs.getIntValue("stp", 0)); //$NON-NLS-1$
		object.setAccessGrantedInternall(attrs.getIntValue("acg",object.getAccessGrantedInternally()));
		object.setStateInternally(attrs.getIntValue("sta", 0)); //$NON-NLS-1$
		
		object.setWebStateDirty(attrs.getBoolValue("dirty", false));
		object.setIsNew(attrs.getBoolValue("new", false));
		object.setContainerDid(attrs.getStrValue("cont_did", null));
		object.setContainType(attrs.getStrValue("cont_tp", null));
		object.setViewMediaInternally(attrs.getIntValue("vwm", 0));
		object.setIsManagedInternally(attrs.getBoolValue("img", false));
		object.setRelativeIdInternally(attrs.getStrValue("relative_id", null));
		object.setExtendedType(attrs.getIntValue("ext_type", 0));
		object.setNonSchedulable(attrs.getBoolValue("non_schedulable", false));
	}

	protected void handleOiBody(SAXSupport p, String localName, Attributes attrs) throws SAXException {
		object.handleOiBody(p, localName, attrs);
	}
	
	protected void handleOiEnd(SAXSupport p, String localName, String text) {
		object.handleOiEnd(p, localName, text);
	}
	
	/**
	 * Handles direct children of an oi: "ow" gives the owner id at start and the owner name from
	 * its text at end, while other children go to the object.
	 */
	private class OiHandler extends WebObjectHandlerBase {
		OiHandler(SAXSupport p) {
			super(p);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			if (depth == 1) {
				if ("ow".equals(localName)) {
					object.setOwnerDIDInternally(attrs.getValue("did"));
				} else if ("prs".equals(localName)) {
					if (object.getPropertySetsInternally() == null) {
						object.setPropertySetsInternally(new WebPropertyGroupImpl(object.getFactory(), object));
					}
					((WebPropertyGroupImpl)object.getPropertySetsInternally()).handlePrs(parser, attrs);
				} else if("comments".equals(localName)){
					new CommentsHandler(parser);
				} else if ("mi".equals(localName)) {
					// A nested "mi" is handed to the object's handleEmbeddedMi rather than this
					// parser's.
					object.handleEmbeddedMi(parser);
				} else {
					handleOiBody(parser, localName, attrs);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			if (depth == 1) {
				if ("ow".equals(localName)) {
					object.setOwnerNameInternally(getText());
				} else {
					// Every other direct child, including "prs", "comments" and "mi", gets its end
					// event and text through handleOiEnd.
					handleOiEnd(parser, localName, getText());
				}
			}
		}
	}

	WebObjectInfoImpl handleShortObjectElt(String uri, AttributesXt attrs) throws SAXSupportException {
		return handleShortObjectElt(uri, attrs, object.getFactory());
	}
	
	/**
	 * Requires "tp" and a non-empty "did", reporting a missing one through
	 * SAXSupport.missingAttribute. It then looks the object up by id and sets name, display name
	 * and state (default 0).
	 */
	static WebObjectInfoImpl handleShortObjectElt(String uri, AttributesXt attrs, WebObjectsFactory loader)
			throws SAXSupportException {
		int type = attrs.getIntValue("tp", -1);
		if (type == -1) {
			SAXSupport.missingAttribute(uri, "tp");
		}
		int stype = attrs.getIntValue("stp", -1);
		String dssId = SAXSupport.getStrAttribute(attrs, "did", "");
		if(StringUtils.isEmpty(dssId))
			SAXSupport.missingAttribute(uri, "did");
		WebObjectInfoImpl oi;
		try {
			oi = (WebObjectInfoImpl) loader.getObjectSource()
					.getObject(dssId, type, stype, false);
		} catch (WebObjectsException e) {
			SAXSupportException se = new SAXSupportException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "handleShortObjectElt","EXCEPTION", se);
			throw se;
		}
		oi.setNameImpl(attrs.getValue("n"));
		oi.setDisplayName(attrs.getValue("disp_n"));
		oi.setStateInternally(attrs.getIntValue("sta", 0));  //$NON-NLS-1
		// Container id and type are set only when non-empty, so values already on the object are
		// kept otherwise.
		if( StringUtils.isNotEmpty(attrs.getValue("cont_did")) )
			oi.setContainerDid(attrs.getValue("cont_did"));
		if( StringUtils.isNotEmpty(attrs.getValue("cont_tp")) )
			oi.setContainType(attrs.getValue("cont_tp"));

		return oi;
	}
	
    WebObjectHandlerBase newAnsestorsHandler()
    {
        return new AnsestorsHandler();
    }
    /**
     * Reacts only at depth 2: "in" blocks are parsed with skipSelf true, so the object's own oi is
     * not refilled, and "as" blocks rebuild the ancestor list.
     */
    private class AnsestorsHandler extends WebObjectHandlerBase
    {

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            // the acl block of the ancestors is not handled here
            if(depth != 2)
                return;
            if("in".equals(localName))
            {
                new InHandler(parser, true);
            } else
            if("as".equals(localName))
                newAsHandler(parser);
        }

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			//do nothing
		}
        
    }
    
    /**
     * Handles every "prs" element at any depth, creating the property group on first use, and
     * ignores all other content.
     */
    class PropertyRetrievalHandler extends AbstractHandler {
        
        PropertyRetrievalHandler() {
        }

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			
			if ("prs".equals(localName)){
				if (object.getPropertySetsInternally() == null) {
					object.setPropertySetsInternally(new WebPropertyGroupImpl(object.getFactory(), object));
				}
				((WebPropertyGroupImpl)object.getPropertySetsInternally()).handlePrs(parser, attrs);
			}
		}

		@Override
		protected void doEndElement(String uri, String localName,
				String qName) throws SAXException {
		}
    }
    
    AbstractHandler getPropertyRetrievalHandler(){
    	return new PropertyRetrievalHandler();
    }
    
    void resetIsCached(){
    	isCached = false;
    }

	/**
	 * The XML is stored even when empty or null, but only non-empty XML marks the object as
	 * cached.
	 */
	void setObjectXMLInternally(String xml) {
		objectXML = xml;
		if (StringUtils.isEmpty(xml)) {
			isCached = false;
		} else {
			isCached = true;
		}
	}

	String getObjectXML() {
		return objectXML;
	}
	
	/**
	 * Returns -1 until unCache has parsed cached XML for a populated object.
	 */
	int getObjectXMLSize(){
		return xmlSize;
	}
}
