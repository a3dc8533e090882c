/*
 * Holds incremental-fetch paging for one report instance: which section unit is paged (gbKey), the
 * 1-based first element, the block size and the total reported by the server. The setters mirror
 * the enabled flag and block size into that unit's "FormattingIncrementalFetch" format properties.
 * MyHandler reads "teln" and "seln" from a response, addExtParams writes the request parameters,
 * and buildStateBody writes the state XML. Flat state saves and restores six fields in a fixed
 * order, and XML state is not written.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWUnitDef;

import org.xml.sax.SAXException;

class RWIncrementalFetchSettingsImpl extends AbstractPersistableWebObject
		implements RWIncrementalFetchSettings {

	private boolean enabled = false;
	private String gbKey;
	/**
	 * gbId is null when the unit is at group-by level 100, which isOnDetails treats as the details
	 * level.
	 */
	private String gbId;
	private int blockBegin = 1;
	private int blockCount = 0;
	private int totalElements = 0;
	private RWInstanceImpl parent;
	/**
	 * -9999 means unset; hasExtParams and addExtParams use only values of -1 or more.
	 */
	private int maxRows = -9999;
	private int maxCols = -9999;

	public RWIncrementalFetchSettingsImpl(RWInstanceImpl parentInstance) {
		super();
		parent = parentInstance;
	}

	public String getGBKey() {
		return gbKey;
	}

	public int getBlockBegin() {
		return blockBegin;
	}

	public int getBlockCount() {
		return blockCount;
	}

	/**
	 * An equal key returns early, so no format property is touched. After the switch, the new unit
	 * gets the current enabled flag and block size.
	 */
	public void setGBKey(String newGBKey) throws WebObjectsException {

		if (StringUtils.isEqual(gbKey, newGBKey))
			return;

		// clears IF property on prev unit
		if (StringUtils.isNotEmpty(gbKey)) {
			RWSectionDefImpl unit = getIfSection();
			if (unit != null)
				setEnabledProperty(unit, false);
		}

		// set IF property on current unit
		gbKey = newGBKey;
		RWSectionDefImpl unit = getIfSection();
		setEnabledProperty(unit, enabled);
		setBlockSizeProperty(unit, blockCount);

		setGbId(unit);
	}

	public void setBlockBegin(int newBlockBegin) {
		blockBegin = newBlockBegin;
	}

	/**
	 * Changing the block size always restarts at block 1; a count of 0 or less also disables
	 * fetching.
	 */
	public void setBlockCount(int newBlockCount) throws WebObjectsException {
		RWSectionDefImpl unit = getIfSection();

		blockCount = newBlockCount;
		if (unit != null) {
			setBlockSizeProperty(unit, newBlockCount);
		}

		blockBegin = 1;
		if (newBlockCount <= 0)
			setEnabled(false);
	}

	/**
	 * Any WebObjectsException from resetting the block count is ignored.
	 */
	void clear() {
		try {
			setBlockCount(0);
		} catch (WebObjectsException e) {
		}
	}

	public int getTotalElements() {
		return totalElements;
	}

	/**
	 * Integer division: 25 elements with a block of 10 gives 2, and 5 with a block of 10 gives 0,
	 * which Math.max raises to 1. If fetching is disabled or either value is 0, the result is 1.
	 */
	public int getTotalBlocks() {
		int totalBlocks = 1;
		if (enabled && totalElements != 0 && blockCount != 0)
			totalBlocks = Math.max(1, totalElements / blockCount);
		return totalBlocks;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Requires more elements than one block holds. At level 100 that alone is enough. Otherwise it
	 * takes the group-by's current element if that element is in the list, or else the only
	 * element or the first one flagged current, and fetching is available only when that element's
	 * ID equals the literal checked below.
	 */
	public boolean isFetchAvailable() {
		boolean available = false;
		try {
			// getUnit also clears enabled when the key no longer resolves to a unit.
			RWSectionDefImpl unit = getUnit();
			if (unit != null && enabled && blockCount > 0
					&& totalElements > blockCount) {
				RWGroupBy unitGroupBy = unit.getGroupBy();
				if (unitGroupBy.getLevel() == 100) {
					available = true;
				} else {
					RWGroupByElements elemns = unitGroupBy.getUnit()
							.getElements();
					RWGroupByElement current = unitGroupBy.getUnit()
							.getCurrentElement();
					if (current == null || !elemns.contains(current.getID())) {
						current = null;
						// if singular gbelement, allow IF even
						// unit is not
						// selected.
						if (elemns.size() == 1)
							current = elemns.get(0);
						else
							for (int i = 0, len = elemns.size(); i < len; i++) {
								RWGroupByElement el = elemns.get(i);
								if (el.isCurrent()) {
									current = el;
									break;
								}
							}
					}
					// a current element is taken to mean the unit is selected
					if (current != null && "u;".equals(current.getID()))
						available = true;
				}
			}
		} catch (WebObjectsException e) {
			/**
			 * data model parsing error shall not affect client API.
			 */
			available = false;
		}
		return available;
	}

	/**
	 * The flag is always updated, but the format property is written only when a key is set and
	 * the unit is found.
	 */
	public void setEnabled(boolean enable) throws WebObjectsException {
		if (this.enabled != enable) {
			if (StringUtils.isNotEmpty(gbKey)) {
				RWSectionDefImpl unit = getUnit();
				if (unit != null)
					setEnabledProperty(unit, enable);
			}
			this.enabled = enable;
		}
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int rows) {
		maxRows = rows;
	}

	public int getMaxCols() {
		return maxCols;
	}

	public void setMaxCols(int cols) {
		maxCols = cols;
	}

	/**
	 * Enables fetching and reads the block size from the unit's "MaxElements" property.
	 */
	void init(RWSectionDefImpl unit) throws NumberFormatException,
			WebObjectsException, IllegalArgumentException {
		enabled = true;
		gbKey = unit.getKey();
		setGbId(unit);
		blockCount = unit.getFormatImpl().getIntValue(
				"FormattingIncrementalFetch", "MaxElements");
	}

	private void setGbId(RWSectionDefImpl unit) {
		if (unit.getGroupByLevel() != 100)
			gbId = unit.getGroupBy().getUnit().getTarget().getID();
		else
			gbId = null; // details does not need gbuid
	}

	/**
	 * @return RWSection unit associated with this IF settings
	 * @throws WebObjectsException
	 */
	private RWSectionDefImpl getIfSection() throws WebObjectsException {
		return (RWSectionDefImpl) parent.getDefinition().findUnit(gbKey);
	}

	private void setEnabledProperty(RWUnitDef unit, boolean enabled)
			throws WebObjectsException, IllegalArgumentException {
		unit.getFormat().setValue("FormattingIncrementalFetch",
				"EnableIncrementalFetch", enabled);
	}

	private void setBlockSizeProperty(RWUnitDef unit, int blockSize)
			throws WebObjectsException, IllegalArgumentException {
		unit.getFormat().setValue("FormattingIncrementalFetch", "MaxElements",
				blockSize);
	}

	private RWSectionDefImpl getUnit() throws WebObjectsException {
		RWUnitDef unit = parent.getDefinition().findUnit(gbKey);
		if (unit == null) /* unit not found: disable incremental fetch */
			enabled = false;
		return (RWSectionDefImpl) unit;
	}

	/**
	 * The namespace and attributes are ignored; only the handler is created.
	 */
	void hanlde(SAXSupport support, String namespaceURI, AttributesXt attrs) {
		new MyHandler(support);
	}

	class MyHandler extends AbstractHandler {

		public MyHandler(SAXSupport support) {
			super(support);
		}

		protected void doStartElement(String nsURI, String localName,
				String qname, AttributesXt attrs) throws Exception {
		}

		/**
		 * Values are read at the end of depth-2 elements, once their text is complete; other
		 * elements are ignored.
		 */
		protected void doEndElement(String nsURI, String localName, String qname)
				throws SAXException {
			if (depth == 2) {
				if ("teln".equals(localName)) {
					totalElements = bufToInt();
				} else if ("seln".equals(localName)) {
					blockBegin = bufToInt();
				}
			}
		}

		private int bufToInt() {
			// Empty or non-numeric text throws NumberFormatException.
			return Integer.parseInt(getText());
		}
	}

	/**
	 * Returns true exactly when at least one of the two blocks in addExtParams would be written.
	 */
	boolean hasExtParams() {
		return enabled
				&& ((blockBegin > 0 && blockCount > 0) || maxRows >= -1 || maxCols >= -1);
	}

	void addExtParams(WebXMLBuilder xmlBuilder) {
		if (enabled && blockBegin > 0 && blockCount > 0) {
			// The details level sends "ifdp" without a group-by ID; other levels send "ifgbp" with
			// gbId as "gbuid".
			if (isOnDetails()) {
				xmlBuilder.addChild("ifdp");
			} else {
				xmlBuilder.addChild("ifgbp");
				xmlBuilder.addValueTag("gbuid", gbId);
			}
			xmlBuilder.addValueTag("seln", blockBegin);
			xmlBuilder.addValueTag("meln", blockCount);
			xmlBuilder.closeElement();
		}
		if (enabled && (maxRows >= -1 || maxCols >= -1)) {
			xmlBuilder.addChild("ifgdps");
			xmlBuilder.addChild("ifgdp");
			xmlBuilder.addChild("wds");
			xmlBuilder.addAttribute("wsr", 0);
			xmlBuilder.addAttribute("wsc", 0);
			// For example, maxRows 50 and maxCols -9999 give wmr 50 and wmc -1.
			xmlBuilder.addAttribute("wmr", maxRows >= -1 ? maxRows : -1);
			xmlBuilder.addAttribute("wmc", maxCols >= -1 ? maxCols : -1);
			xmlBuilder.closeElements("ifgdps", true);
		}
	}

	/**
	 * indicator of if request is supposed to be lowest level or not.
	 */
	boolean isOnDetails() {
		return StringUtils.isEmpty(gbId);
	}

	protected void doFlatState(FlatStateSerializer fss, int arg1,
			FlatStateTokenizer fst) {
		// A non-null tokenizer means restore; otherwise the state is saved.
		if (fst != null) {
			restoreFlatState(fst);
		} else {
			saveFlatState(fss);
		}
	}
/**
 * generic flat state
 */
	private void saveFlatState(FlatStateSerializer fss) {
		// The order must match restoreFlatState exactly; maxRows, maxCols and parent are not part
		// of the flat state.
		fss.addBoolean(enabled);
		fss.addStr(gbKey);
		fss.addStr(gbId);
		fss.addInt(blockBegin);
		fss.addInt(blockCount);
		fss.addInt(totalElements);
	}

	private void restoreFlatState(FlatStateTokenizer fst) {
		this.enabled = fst.nextBoolean();
		this.gbKey = fst.nextStr();
		this.gbId = fst.nextStr();
		this.blockBegin = fst.nextInt();
		this.blockCount = fst.nextInt();
		this.totalElements = fst.nextInt();
	}

	/**
	 * does not support xml type state in save/restore.
	 */
	protected void saveXMLState(StringBuffer sb, int arg1) {
		throw new UnsupportedOperationException(
				"XML state format is not supported in "
						+ this.getClass().getName());
	}

	protected void restoreXMLState(String xmlState) throws SAXException {
		// The state handler ignores every element, so parsing leaves all fields unchanged.
		SAXSupport.getInstance().parse(xmlState, getStateHandler());
	}

	protected AbstractHandler getStateHandler()
			throws UnsupportedOperationException {
		return new AbstractHandler() {
			@Override
			protected void doStartElement(String nsURI, String localName, String qname,
					AttributesXt attrs) {
			}

			@Override
			protected void doEndElement(String nsURI, String localName, String qname) {
			}
		};
	}

	void buildStateBody(WebXMLBuilder xmlBuilder, RWInstanceObjectInfo instance,
			int index) {
		// Writes only the total and the first element, the same "teln" and "seln" names that
		// MyHandler reads.
		xmlBuilder.addChild("rwifd");
		xmlBuilder.addChild("ifdp");
		xmlBuilder.addValueTag("teln", totalElements);
		xmlBuilder.addValueTag("seln", blockBegin);
		xmlBuilder.closeElement(); // ifdp
		xmlBuilder.closeElement(); // rwifd
	}
}
