/*
 * Keeps one default format per format key for a document definition, where the key is derived from
 * a unit type and subtype. A missing default is created on demand with the release version, and
 * existing ones are read from or written to "rwdfs"/"rwdf" state XML. Version state is loaded
 * lazily: docVersion stays -2 until getVersion reads it from the instance, and fixDefaultFormats
 * calls getVersion first. It then upgrades each default older than the release version by copying
 * in property values that are newer than the document version.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;

import java.util.Set;
import java.util.TreeMap;

import org.xml.sax.SAXException;

class RWControlFormats implements WebFormatHost {

	private static final String CLASSNAME = RWControlFormats.class.getName();

	private RWDefinitionImpl rwDef;

	/**
	 * Keys are Integer format keys, so state XML is written in ascending key order. Key -1 is
	 * stored but never written.
	 */
	private TreeMap controlFormats = new TreeMap();

	/**
	 * The format version given to newly created default formats.
	 */
	private int releaseVersion = 3;

	/**
	 * The format version of the document.
	 */
	private int docVersion = -2;
	/**
	 * Set before the document version is read, so the read happens only once. It is reset only
	 * when a "FlashCompatibility" property set exists, and in that case releaseVersion keeps 3.
	 */
	private boolean gettingVersion;

	private static Integer TEXT_FORMAT_KEY = Integer.valueOf(2);

	private static Integer CROSSTAB_FORMAT_KEY = Integer.valueOf(4);

	private static Integer GRID_TITLE_FORMAT_KEY = Integer.valueOf(15);

	private static Integer IMAGE_FORMAT_KEY = Integer.valueOf(3);

	private static Integer LINE_FORMAT_KEY = Integer.valueOf(5);

	private static Integer SHAPE_FORMAT_KEY = Integer.valueOf(6);

	private static Integer SECTION_FORMAT_KEY = Integer.valueOf(7);

	private static Integer CONTROL_FORMAT_KEY = Integer.valueOf(11);

	private static Integer CONTROL_FORMAT_UNSELECTED_KEY = Integer
			.valueOf(12);

	private static Integer CONTROL_FORMAT_SELECTED_KEY = Integer.valueOf(13);

	private static Integer CONTROL_FORMAT_HIGHLIGHTED_KEY = Integer
			.valueOf(14);

	private static Integer CONTROL_TITLE_FORMAT_KEY = Integer.valueOf(18);

	private static Integer PANEL_STACK_FORMAT_KEY = Integer.valueOf(10);

	private static Integer PANEL_FORMAT_KEY = Integer.valueOf(17);

	private static Integer PANEL_STACK_TITLE_FORMAT_KEY = Integer.valueOf(16);

	private static Integer HTML_FORMAT_KEY = Integer.valueOf(9);

	private static Integer OTHER_FORMAT_KEY = Integer.valueOf(-1);

	RWControlFormats(RWDefinitionImpl rwDef) {
		super();

		this.rwDef = rwDef;
	}

	void reset() {
		controlFormats.clear();
	}

	/**
	 * On a miss, a new format stamped with releaseVersion is stored. A default-format delta is
	 * reported only for a positive key whose new format has a delta, so key -1 never reports one.
	 * Unknown subtypes of unit types 52, 111 and 8 throw IllegalArgumentException.
	 */
	RWFormatImpl getControlFormat(int unitType, int subType) {
		Integer format = getFormatKey(unitType, subType);
		RWFormatImpl result = (RWFormatImpl) controlFormats.get(format);
		if (result == null) {
			result = (RWFormatImpl) RWFormatFactory.createFormat(format.intValue(), "rwfmt", this, true);
			result.setVersion(releaseVersion);
			putControlFormat(format, result);
			if (format.intValue() > 0 && result.hasDelta()) {
				rwDef.addDefaultFormatDelta(unitType, subType);
			}
		}
		return result;
	}

	/**
	 * The format is tagged with its key before it goes into the map.
	 */
	private void putControlFormat(Integer format, RWFormatImpl controlFormat) {
		controlFormat.setControlDefault(format);
		controlFormats.put(format, controlFormat);
	}

	/**
	 * Nothing happens when the document version already reaches the release version. Otherwise
	 * every subtype of every formatted unit type is fetched, which creates missing defaults at
	 * releaseVersion; only those still below it are upgraded. Setting docVersion afterwards makes
	 * later calls return early.
	 */
	void fixDefaultFormats() {
		try {
			getVersion(); // initialize fields
			if (docVersion >= releaseVersion) {
				return;
			}
			for (int u = 0, tl = EnumRWUnitTypes.FORMATTED_UNIT_TYPES.length; u < tl; u++) {
				int unitType = EnumRWUnitTypes.FORMATTED_UNIT_TYPES[u];
				int[] subTypes = rwDef.getFormatTypes(unitType);
				for (int j = 0; j < subTypes.length; j++) {
					int subType = subTypes[j];
					RWFormatImpl format = getControlFormat(unitType, subType);
					if (format.getVersion() < releaseVersion) {
						fixDefaultFormat(format, unitType, subType);
					}
				}
			}
			this.docVersion = this.releaseVersion;
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		} catch (CacheException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Once read, docVersion also sets releaseVersion when "FlashCompatibility" is absent: a
	 * version of 0 gives 1, and 4 gives 4. A WebObjectsException while reading properties is
	 * ignored, leaving releaseVersion at 3.
	 */
	int getVersion() throws IllegalArgumentException {
		if (docVersion == -2) {
			RWInstanceImpl inst = rwDef.getRwInstanceImpl();
			if (!gettingVersion) {
				gettingVersion = true;
				docVersion = inst.getDocumentFormatVersion(true);
				try {
					WebPropertyGroupImpl docProps = (WebPropertyGroupImpl) inst.getDocumentProperties();
					WebPropertySetImpl config = null;
					if (docProps != null) {
						config = docProps.getItemByNameInternal("FlashCompatibility");
					}
					if (config == null) {
						releaseVersion = docVersion < 2 ? 1 : docVersion;
					} else {
						gettingVersion = false;
					}
				} catch (WebObjectsException ex) {
					// ignore
				}
			}
		}
		return docVersion;
	}

	int getReleaseVersion() {
		return releaseVersion;
	}

	/**
	 * Values are copied only for properties whose group and own version both exceed docVersion;
	 * with docVersion 2, a version-3 property in a version-3 group is copied and a version-2 one
	 * is not. An early return, when the whole definition is not newer, leaves the format's version
	 * unchanged.
	 */
	private void fixDefaultFormat(RWFormatImpl result, int unitType, int subType) throws CacheException,
			IllegalArgumentException, WebObjectsException {
		int dssFormatType = toDssFormatType(unitType, subType);
		WebFormatDefImpl dfmt = (WebFormatDefImpl) RWFormatFactory.getFormatDef(dssFormatType, this);
		RWFormatPropertyGroupDefImpl srcGroups = (RWFormatPropertyGroupDefImpl) dfmt.getPropertySetsImpl();
		if (srcGroups.getVersion() <= docVersion) {
			return;
		}

		boolean fixed = false;
		for (int i = 0, gl = srcGroups.size(); i < gl; i++) {
			RWFormatPropertyGroupDefImpl.RWFormatPropertySetDefImpl srcGroup = (RWFormatPropertyGroupDefImpl.RWFormatPropertySetDefImpl) srcGroups.getImpl(i);
			if (srcGroup.getVersion() > docVersion) {
				for (int j = 0, pl = srcGroup.size(); j < pl; j++) {
					RWFormatPropertyDefImpl srcProp = (RWFormatPropertyDefImpl) srcGroup.getImpl(j);
					if (srcProp.getVersion() > docVersion) {
						result.setValue(srcGroup.getName(), srcProp.getName(), srcProp.getValue());
						fixed = true;
					}
				}
			}
		}
		if (fixed) {
			rwDef.addDefaultFormatDelta(unitType, subType);
		}
		result.setVersion(releaseVersion);
	}

	/**
	 * Unit types 52, 111 and 8 map by subtype, and other listed types ignore subtype; for example
	 * (111, 3) gives 13, (111, -100) gives -1, and any unlisted unit type gives -1.
	 */
	private static Integer getFormatKey(int targetUnitType, int subType) {
		Integer format;
		switch (targetUnitType) {
		case 4:
			format = SECTION_FORMAT_KEY;
			break;
		case 52:
			switch (subType) {
			case 1:
				format = CROSSTAB_FORMAT_KEY;
				break;
			case 2:
				format = GRID_TITLE_FORMAT_KEY;
				break;
			default:
				throw new IllegalArgumentException("Unsupported control format type " + subType);
			}
			break;
		case 111:
			switch (subType) {
			case 1:
				format = CONTROL_FORMAT_KEY;
				break;
			case 5:
				format = CONTROL_TITLE_FORMAT_KEY;
				break;
			case 4:
				format = CONTROL_FORMAT_HIGHLIGHTED_KEY;
				break;
			case 3:
				format = CONTROL_FORMAT_SELECTED_KEY;
				break;
			case 2:
				format = CONTROL_FORMAT_UNSELECTED_KEY;
				break;
			case -100:
				format = OTHER_FORMAT_KEY;
				break;
			default:
				throw new IllegalArgumentException("Unsupported control format type " + subType);
			}
			break;
		case 8:
			switch (subType) {
			case 1:
				format = PANEL_STACK_FORMAT_KEY;
				break;
			case 2:
				format = PANEL_STACK_TITLE_FORMAT_KEY;
				break;
			default:
				throw new IllegalArgumentException("Unsupported control format type " + subType);
			}
			break;
		case 9:
			format = PANEL_FORMAT_KEY;
			break;
		case 106:
			format = TEXT_FORMAT_KEY;
			break;
		case 105:
			format = LINE_FORMAT_KEY;
			break;
		case 101:
			format = SHAPE_FORMAT_KEY;
			break;
		case 102:
			format = IMAGE_FORMAT_KEY;
			break;
		case 107:
			format = HTML_FORMAT_KEY;
			break;
		default:
			format = OTHER_FORMAT_KEY;
		}
		return format;
	}

	/**
	 * The format key is used directly as the DSS format type.
	 */
	static int toDssFormatType(int unitType, int subType) {
		return getFormatKey(unitType, subType).intValue();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebFormatHost#getFactory()
	 */
	@Override
	public final WebObjectsFactory getFactory() {
		return rwDef.getRwInstanceImpl().getFactory();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebFormatHost#generateFormatDelta(com.ralrerix.web.objects.WebFormat,
	 * com.ralrerix.web.objects.WebPropertyObj)
	 */
	@Override
	public void generateFormatDelta(WebFormat format, WebPropertyObj propertyObj) {
	}

	/**
	 * Handles tag <code>&lt;rwdfs&gt;</code>
	 */
	void handle(SAXSupport parser, WebObjectInfoImpl info) {
		new ControlFormatsHandler(parser, info);
	}

	/**
	 * Builds state xml
	 */
	void buildControlFormatsState(WebXMLBuilder xml, int stateOptions) {
		xml.addChild("rwdfs");
		for (Integer format : (Set<Integer>) controlFormats.keySet()) {
			if (format.intValue() == -1) {
				continue;
			}
			RWFormatImpl value = (RWFormatImpl) controlFormats.get(format);
			xml.addChild("rwdf").addAttribute("dfmtt", format.intValue());
			value.buildXMLBody(xml);
			xml.closeElement();
		}
		xml.closeElement();
	}

	/**
	 * dssFormatType carries the "dfmtt" value from an "rwdf" element at depth 1 to its "rwfmt"
	 * child at depth 2. That format is created with the parsed "ver" (default 0), stored under the
	 * key before its own parsing starts, and replaces any cached format with the same key.
	 */
	private class ControlFormatsHandler extends WebAbstractHandler {
		private int dssFormatType;

		ControlFormatsHandler(SAXSupport p_parser, WebObjectInfoImpl info) {
			super(p_parser, info);
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws SAXException {
			if (depth == 1) {
				if ("rwdf".equals(localName)) {
					dssFormatType = attributes.getIntValue("dfmtt");
				}
			} else if (depth == 2) {
				if ("rwfmt".equals(localName)) {
					RWFormatImpl format = (RWFormatImpl) RWFormatFactory.createFormat(dssFormatType,
							"rwfmt", RWControlFormats.this);
					format.setVersion(attributes.getIntValue("ver", 0));
					putControlFormat(Integer.valueOf(dssFormatType), format);
					format.handleFmt(parser, attributes);
				}
			}
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}

	}

}
