/*
 * Keeps one cached default format per format key for the formatted document controls, and reads,
 * upgrades and writes those formats. getControlFormat maps a unit type and format type to a key
 * through getFormatKey. It then returns the cached format, or creates and stores a new one stamped
 * with the release version. getVersion loads the document's format version once and may lower
 * releaseVersion from its starting value of 3. fixDefaultFormats then uses that version to push
 * newer definition values into older formats. ControlFormatsHandler fills the map from parsed XML,
 * and buildControlFormatsState writes it back out using the same element and attribute names.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;

import java.util.Iterator;
import java.util.TreeMap;

import org.xml.sax.SAXException;

/**
 * This class implements the WebFormatHost interface. It holds the default format of each formatted RW control,
 * keyed by format type. Customizations of these default formats are recorded as default format deltas on the
 * document definition.
 */
class RWControlFormats implements WebFormatHost {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWControlFormats";
	
	/**
	 * Maps a boxed format key to its RWFormatImpl; because it is a TreeMap, output walks the keys
	 * in ascending order.
	 */
	private TreeMap controlFormats = new TreeMap();
	private RWDefinitionImpl rwDef;
	private int releaseVersion = 3;
	/**
	 * -2 means the document version has not been read yet; getVersion replaces it, and
	 * fixDefaultFormats sets it to releaseVersion once the upgrade is done.
	 */
	private int docVersion = -2;
	/**
	 * Set while getVersion is loading; a nested call during that time gets -2 back instead of
	 * starting a second load.
	 */
	private boolean gettingVersion;

	RWControlFormats(RWDefinitionImpl rwDef) {
		this.rwDef = rwDef;
	}

	void reset() {
		controlFormats.clear();
	}
	
	/**
	 * Throws IllegalArgumentException through getFormatKey for format types that are not
	 * supported. Every unrecognised unit type shares key -1 and so shares one cached format.
	 */
	RWFormatImpl getControlFormat(int unitType, int formatType) {
		Integer formatKey = getFormatKey(unitType, formatType);
		
		RWFormatImpl format = (RWFormatImpl) controlFormats.get(formatKey);
		
		if (format == null) {
			format = RWFormatFactory.createFormat(formatKey.intValue(), "rwfmt", this, true);
			format.setVersion(releaseVersion);
			putControlFormat(formatKey, format);

			// Key -1 is never reported as a delta to the definition, and buildControlFormatsState
			// does not write it either.
			if(formatKey.intValue() > 0 && format.hasDelta())
				rwDef.addDefaultFormatDelta(unitType, formatType);
		}
		
		return format;
	}

	/**
	 * Both lazy creation and XML parsing come through here, so a parsed format replaces any cached
	 * format with the same key.
	 */
	private void putControlFormat(Integer formatKey, RWFormatImpl format) {
		format.setControlDefault(formatKey);
		controlFormats.put(formatKey, format);
	}
	
	void fixDefaultFormats() {
		try {
			getVersion();
			
			// For example, when docVersion is 3 and releaseVersion is 3, nothing needs upgrading.
			if(docVersion >= releaseVersion)
				return;
			
			int numTypes = EnumRWUnitTypes.FORMATTED_UNIT_TYPES.length;
			int unitType;
			int[] formatTypes;
			RWFormatImpl format;
			
			for(int i=0; i<numTypes; i++) {
				unitType = EnumRWUnitTypes.FORMATTED_UNIT_TYPES[i];
				formatTypes = rwDef.getFormatTypes(unitType);
				
				for (int formatType : formatTypes) {
					// Creates any format not yet cached, so after the loop every format type of
					// every formatted unit has an entry.
					format = getControlFormat(unitType, formatType);
				
					if(format.getVersion() < releaseVersion)
						fixDefaultFormat(format, unitType, formatType);
				}
			}
			
			// Marks the upgrade as done, so later calls return at the version check.
			docVersion = releaseVersion;
		} 
		catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		} 
		catch (CacheException e) {
			throw new MSTRUncheckedException(e);
		}
	}
	
	int getVersion() throws IllegalArgumentException {
		// The version is loaded only on the first call; after that the stored value is returned.
		if(docVersion == -2) {
			RWInstanceImpl rwInstanceImpl = rwDef.getRwInstanceImpl();
			
			if(gettingVersion) 
				return docVersion;
			
			gettingVersion = true;
			
			docVersion = rwInstanceImpl.getDocumentFormatVersion(true);
		
			WebPropertyGroupImpl props;
			
			try {
				props = (WebPropertyGroupImpl) rwInstanceImpl.getDocumentProperties();
				
				WebPropertySetImpl firstFlash = null;
				
				if(props != null)
					firstFlash = props.getItemByNameInternal("FlashCompatibility");
				
				// When no FlashCompatibility property set is found, or there are no properties,
				// the release version follows the document. Document version 0 gives 1, and 5
				// gives 5. The loading flag also stays set in that case.
				if (firstFlash == null)
					releaseVersion = docVersion < 2 ? 1 : docVersion;
				else
					gettingVersion = false;
			} 
			catch (WebObjectsException e) {
			}
		}
		
		return docVersion;
	}
	
	int getReleaseVersion() {
		return releaseVersion;
	}
	
	private void fixDefaultFormat(RWFormatImpl format, int unitType, int formatType) throws CacheException, IllegalArgumentException, WebObjectsException {
		WebFormatDefImpl formatDef = (WebFormatDefImpl) 
    		RWFormatFactory.getFormatDef(toDssFormatType(unitType, formatType), this);
    	
		RWFormatPropertyGroupDefImpl props = (RWFormatPropertyGroupDefImpl) formatDef.getPropertySetsImpl();
		
    	// If the whole definition group is no newer than the document, the format is left as it
    	// is, including its version stamp.
    	if(props.getVersion() <= docVersion) 
    		return;
    	
    	int size = props.size();
    	
    	boolean deltaAdded = false;
    	
    	for(int i=0; i<size; i++) {
    		RWFormatPropertyGroupDefImpl.RWFormatPropertySetDefImpl propSet = (RWFormatPropertyGroupDefImpl.RWFormatPropertySetDefImpl) props.getImpl(i);
    	
    		if(propSet.getVersion() > docVersion) {
    			int propSize = propSet.size();
    	    	
    			for(int j=0; j<propSize; j++)
    	    	{
    				RWFormatPropertyDefImpl prop = (RWFormatPropertyDefImpl) propSet.getImpl(j);
    					
    	    		// Only properties added after the document's version are copied. With
    	    		// docVersion 1, a property of version 3 gets its definition value, while one
    	    		// of version 1 keeps the stored value.
    	    		if(prop.getVersion() > docVersion) {
    	    			format.setValue(propSet.getName(), prop.getName(), prop.getValue());
    	    			deltaAdded = true;
    	    		}
    			}
    		}
    	}
    	
    	if(deltaAdded)
    		rwDef.addDefaultFormatDelta(unitType, formatType);
    
    	format.setVersion(releaseVersion);
	}
	
	private static Integer TEXT_FORMAT_KEY = 2;
	private static Integer CROSSTAB_FORMAT_KEY = 4;
	private static Integer GRID_TITLE_FORMAT_KEY = 15;
	private static Integer IMAGE_FORMAT_KEY = 3;
	private static Integer LINE_FORMAT_KEY = 5;
	private static Integer SHAPE_FORMAT_KEY = 6;
	private static Integer SECTION_FORMAT_KEY = 7;	
	private static Integer CONTROL_FORMAT_KEY = 11;
	private static Integer CONTROL_FORMAT_UNSELECTED_KEY = 12;
	private static Integer CONTROL_FORMAT_SELECTED_KEY = 13;
	private static Integer CONTROL_FORMAT_HIGHLIGHTED_KEY = 14;
	private static Integer CONTROL_TITLE_FORMAT_KEY = 18;
	private static Integer PANEL_STACK_FORMAT_KEY = 10;
	private static Integer PANEL_FORMAT_KEY = 17;
	private static Integer PANEL_STACK_TITLE_FORMAT_KEY = 16;
	
	private static Integer HTML_FORMAT_KEY = 9;
	private static Integer OTHER_FORMAT_KEY = -1;
	
	/**
	 * Grid format types 20, 21 and 24 through 31 use their own number as the key. The type
	 * combinations listed under each unit with a nested switch are the only ones accepted there.
	 * Unit 111 with type 3 gives key 13, and unit 111 with type -100 gives -1.
	 */
	private static Integer getFormatKey(int unitType, int formatType) {
		Integer formatKey;

		switch(unitType) {
			case 52 : // grid
				switch(formatType) {
					case 1:
						formatKey = CROSSTAB_FORMAT_KEY;
						break;
					case 2:
						formatKey = GRID_TITLE_FORMAT_KEY;
						break;
					case 20:
					case 21:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
						formatKey = formatType;
						break;
					default:
						throw new IllegalArgumentException("Unsupported control format type " + formatType);
				}
				break;
			case 4 : // section
				formatKey = SECTION_FORMAT_KEY;
				break;
			case 106 : // text
				formatKey = TEXT_FORMAT_KEY;
				break;
			case 102 : // image
				formatKey = IMAGE_FORMAT_KEY;
				break;
			case 105 : // line
				formatKey = LINE_FORMAT_KEY;
				break;
			case 101 : // shape
				formatKey = SHAPE_FORMAT_KEY;
				break;
			case 107 : // HTML
				formatKey = HTML_FORMAT_KEY;
				break;
			case 8 : // panel stack
				switch(formatType) {
					case 1:
						formatKey = PANEL_STACK_FORMAT_KEY;
						break;
					case 2:
						formatKey = PANEL_STACK_TITLE_FORMAT_KEY;
						break;
					default:
						throw new IllegalArgumentException("Unsupported control format type " + formatType);
				}
				break;
			case 9 : // panel
				formatKey = PANEL_FORMAT_KEY;
				break;
			case 111 : // control
				switch(formatType) {
					case 1:
						formatKey = CONTROL_FORMAT_KEY;
						break;
					case 2:
						formatKey = CONTROL_FORMAT_UNSELECTED_KEY;
						break;
					case 3:
						formatKey = CONTROL_FORMAT_SELECTED_KEY;
						break;
					case 4:
						formatKey = CONTROL_FORMAT_HIGHLIGHTED_KEY;
						break;
					case 5:
						formatKey = CONTROL_TITLE_FORMAT_KEY;
						break;
					case -100:
						formatKey = OTHER_FORMAT_KEY;
						break;
					default:
						throw new IllegalArgumentException("Unsupported control format type " + formatType);
				}
				break;
			default:
				formatKey = OTHER_FORMAT_KEY;
				break;
		}

		return formatKey;
	}
	
	static int toDssFormatType(int unitType, int formatType) {
		return getFormatKey(unitType, formatType).intValue();
	}
	
	public final WebObjectsFactory getFactory() {
		return rwDef.getRwInstanceImpl().getFactory();
	}

	public void generateFormatDelta(WebFormat format, WebPropertyObj obj) {
		// Intentionally empty: default format deltas are not generated here.
	}

	/**
	 * The handler instance is not stored here.
	 */
	void handle(SAXSupport parser, WebObjectInfoImpl info) {
		new ControlFormatsHandler(parser, info);
	}
	
	private class ControlFormatsHandler extends WebAbstractHandler {
		/**
		 * Carries the rwdf element's dfmtt value over to its rwfmt child, so the depth-1 start
		 * must come before the depth-2 start.
		 */
		private int dssFormatType;
	
		ControlFormatsHandler(SAXSupport parser, WebObjectInfoImpl info) {
			super(parser, info);
		}
	
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws SAXException {
			if(depth == 1) {
				if("rwdf".equals(localName))
					dssFormatType = attributes.getIntValue("dfmtt");
			}
			else if(depth == 2) {
				if("rwfmt".equals(localName)) {
					RWFormatImpl format = RWFormatFactory.createFormat(dssFormatType, "rwfmt", RWControlFormats.this);
					// A format saved without ver counts as version 0, so fixDefaultFormats brings
					// it up to date whenever releaseVersion is above 0.
					format.setVersion(attributes.getIntValue("ver", 0));
					putControlFormat(dssFormatType, format);
					format.handleFmt(parser, attributes);
				}
			}
		}
	
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
	
		}
	}
	
	void buildControlFormatsState(WebXMLBuilder b, int explicitOnly) {
        b.addChild("rwdfs");

        for(Iterator iter = controlFormats.keySet().iterator(); iter.hasNext(); ) {
        	Integer key = (Integer) iter.next();
        	
        	// The shared key -1 is in-memory only and never serialised.
        	if(key.intValue() == OTHER_FORMAT_KEY.intValue())
        		continue;
        	
            RWFormatImpl rwf = (RWFormatImpl) controlFormats.get(key);
            
            b.addChild("rwdf");
            b.addAttribute("dfmtt", key.intValue());
            rwf.buildXMLBody(b);
            b.closeElement();
        }

        b.closeElement();
	}
}
