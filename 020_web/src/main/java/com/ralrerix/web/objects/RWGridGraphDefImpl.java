/*
 * Models one grid or graph node of a document definition: its data set, its view instance
 * (template and formats), its view filter, its controls, its transaction settings and its
 * associated-node categories. Parsing enters through handleBody or handleProps, which start a
 * GridGraphHandler. That handler fills these fields from XML and passes nested elements to
 * RwctlsHandler, ViewFilterHandler and the view instance. onParsingEnd then fixes formatting and
 * links each control to its template unit. Edits go the other way: setters change fields and
 * record deltas between startDelta and endDelta. buildUnitBody writes back the same tags the
 * handler reads.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.EnumWebControlSubType;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDICVisitor;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * 本类的说明：
 * 	1.本类实现了 RWGridGraphDef 接口{@link com.ralrerix.web.objects.rw.RWGridGraphDef} 
 * 	2.表示区段中一个网格或者图形的定义
 */
class RWGridGraphDefImpl extends RWNodeDefImpl implements RWGridGraphDef {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWGridGraphDefImpl";
	/**
	 * Read from the "dmd" attribute of rwtm and written back there. Values 2 and 7 are special:
	 * fixFormatting then forces the width and height modes to "0", and copyContent also copies the
	 * graph object.
	 */
	private int displayMode = 1; 
	/**
	 * Starts as the shared immutable empty list. addControl swaps in an ArrayList on first use, so
	 * controls must only be added through addControl.
	 */
	private List controls = Collections.EMPTY_LIST;// 报告中添加的控件
	Map primaryDataProviders = Collections.EMPTY_MAP;
	private RWDataSetImpl dataSet; //区段中包含的报表实际上就是 数据集
	private RWViewInstanceImpl viewInstance; //视口实际实例
	private WebFilterCustomGroupImpl viewFilter;
	/**
	 * Set from an rd element that follows rwte while parsing, or replaced by
	 * setTransactionElement.
	 */
	private TransactionElement transactionReport = null;
	private RWOfflineTransaction rwOfflineTransaction = null;
	private int txChangeType;
	private int txAutomaticRecordNumber;
	/**
	 * Maps a node key to a bit mask of manipulation categories. Stays null until the first
	 * rw_associated_node is read or addAssociatedNodes runs.
	 */
	private Map<String, Integer> associatedNodes = null;
	/**
	 * Read from "oKey" and copied by copyContent. getOriginalKey falls back to this node's own key
	 * while it is null.
	 */
	private String originalKey;
	private int currentSliceID; // slice of the grid being rendered, set by the renderer
	/**
	 * Built lazily and cached by getIfSettings. setIfSettings can replace it.
	 */
	RWGridIfSettingsImpl ifSettings;
	private static final String PS_NAME = "FormattingAppearance";
	private static final String P_NAME = "Name";

	/**
	 * Both the view instance and the view filter are created here and never reassigned in this
	 * class. Later code dereferences them without null checks.
	 */
	RWGridGraphDefImpl(String key, RWDefinitionImpl def) {
		super(52, key, def);
		viewInstance = new RWViewInstanceImpl(this, def.getFactory());
		viewFilter = new WebFilterCustomGroupImpl(def.getFactory());
	}

	public RWDataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Prefers the definition's joined data set when there is one. Otherwise it returns this grid's
	 * own data set, which may be null.
	 */
	public RWDataSet getEffectiveDataSet() {
		RWDataSetImpl set = getRwDefImpl().getDataSetsImpl()
				.getJoinedDataSetImpl();
		if (set == null)
			set = dataSet;
		return set;
	}

	public RWDataSet getDefaultDataSet() {
		return getRwDefImpl().getDataSetsImpl().getDefault();
	}

	RWDataSetImpl getDataSetImpl() {
		return dataSet;
	}

	@Override
	void onAdd() {
		// The default text font delta is added before the superclass's add handling runs.
		getRwDefImpl().addDefaultTextFontDelta();
		super.onAdd();
	}

	/**
	 * 设置区段在的数据集 {@link com.ralrerix.web.objects.rw.RWGridGraphDef#setDataSet(java.lang.String)}
	 */
	public void setDataSet(String key) {
		// A null or empty key clears the data set. Any other key must name an existing data set of
		// the definition, or an IllegalArgumentException is thrown.
		if (key == null || StringUtils.isEmpty(key))
			clearDataset();
		else {
			final RWDataSetImpl set = (RWDataSetImpl) getRwDefImpl()
					.getDataSets().getByKey(key);
			if (set == null)
				throw new IllegalArgumentException("Wrong dataset ID " + key);
			setDataSet(set);
		}
	}

	/**
	 * Sets the data set to null even when there is no parent. The edit delta, holding the base
	 * edit body plus rw_data_set_type 0, is only recorded once the node has a parent.
	 */
	void clearDataset() {
		dataSet = null;
		//区段定义已有父节点时才产生编辑事件
		if (getParentImpl() != null) {
			RWDelta node = startDelta(getEditActionCode());
			super.generateEditDeltaBody(node);
			node.addValueTag("rw_data_set_type", 0);
			endDelta();
		}
	}

	/**
	 * 设置区段的数据集
	 */
	public void setDataSet(RWDataSet set) {
		// A null set or the same instance is ignored, so repeated calls record no extra edit
		// delta.
		if (set != null && dataSet != set) {
			internalSetDataSet(set);
			generateEditDelta();
		}
	}

	void internalSetDataSet(RWDataSet set) {
		// Keeps the view instance's working set in step with the field. This method records no
		// delta; setDataSet adds one after it.
		dataSet = (RWDataSetImpl) set;
		viewInstance.setWorkingSet((RWDataSetImpl) set);
	}

	/**
	 * 获取显示模式
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * 设置显示模式
	 */
	public void setDisplayMode(int mode) {
		// Records delta 32 on every call, even when the mode is unchanged.
		this.displayMode = mode;
		RWDelta node = startDelta(32);
		node.addValueTag("rw_grid_display_mode", mode);
		endDelta();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.RWNodeDefImpl#hasUnitsBelongingTo(com.ralrerix.web.objects.rw.RWDataSet)
	 */
	boolean hasUnitsBelongingTo(RWDataSet ds) {
		// Compares by identity, and a null argument always gives false.
		return ds != null && dataSet == ds;
	}

	/**
	 * 处理网格图形定义中的消息体中的消息,网格图定义也会处理属性，属性是格式信息
	 * 
	 * @param saxSupport
	 * @param localName
	 * @param attributes
	 * @param ois
	 * @throws SAXException
	 */
	void handleBody(SAXSupport saxSupport, String localName,
			Attributes attributes, WebObjectInfoImpl ois) throws SAXException {
		// The dependent container is set before the handler starts, so template elements parsed
		// below resolve their references against ois. handleProps passes a null map instead.
		viewInstance.setDependentContainer(ois);
		new GridGraphHandler(saxSupport, ois);
	}

	void handleProps(SAXSupport saxSupport, String localName,
			Attributes attributes) throws SAXException {
		new GridGraphHandler(saxSupport, null);
	}

	void handleFormats(SAXSupport saxSupport, String localName,
			AttributesXt attrs) throws SAXException {
		viewInstance.handleFormats(saxSupport, localName, attrs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.rw.RWGridGraphDef#getViewInstance()
	 */
	public WebViewInstance getViewInstance() {
		return viewInstance;
	}

	/**
	 * @return Returns the viewInstance.
	 */
	RWViewInstanceImpl getViewInstanceImpl() {
		return viewInstance;
	}

	/**
	 * 解析结束后修正格式，并把每个控件与其模板单元关联
	 * 
	 * @see com.ralrerix.web.objects.RWNodeDefImpl#onParsingEnd()
	 */
	void onParsingEnd() {
		// Formatting is fixed first. Then each control finishes its own parsing before being
		// linked, in both directions, to its template unit. A control with no matching unit stays
		// unlinked. Secondary data providers are populated only after every control has been
		// processed. A WebObjectsException is rethrown unchecked.
		fixFormatting();
		final int ctCnt = controls.size();
		try {
			final WebTemplate tmpl = viewInstance.getTemplate();
			WebTemplateUnit tu = null;
			for (int i = 0; i < ctCnt; i++) {
				final RWControlImpl ctl = (RWControlImpl) controls.get(i);
				ctl.onParsingEnd();
				final WebTemplateUnitImpl wtumne = getTemplateUnit(ctl, tmpl);
				if (wtumne != null)
					link(wtumne, ctl);
			}
			getRwDefImpl().getRwInstanceImpl().getSecondaryDataProviderHelperImpl().populate(this);
		}catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	private WebTemplateUnitImpl getTemplateUnit(RWControlImpl ctr,
			WebTemplate tmpl) {
		// Finds the unit by the control's source object. When there is no source and the control
		// is a metric selector, the metrics unit is used. Any failure in the source lookup leaves
		// the result null.
		WebTemplateUnitImpl tu = null;
		WebObjectInfoImpl uir = (WebObjectInfoImpl) ctr.getSourceImpl();
		if (uir != null) {
			try {
				tu = (WebTemplateUnitImpl) tmpl.getTemplateUnit(uir);
			} catch (Exception e) {
			}
		} else if (ctr instanceof RWMetricSelectorImpl) {
			tu = (WebTemplateUnitImpl) tmpl.getTemplateMetrics()
					.getTemplateUnit();
		}
		return tu;
	}

	/**
	 * 修正格式：设置宽高模式的回调；旧版本格式时补上默认的边框、填充和标题格式
	 */
	private void fixFormatting() {
		RWFormatImpl df;
		try {
			df = this.getFormatImpl();
			// The callback reads displayMode each time it is asked, so a later setDisplayMode
			// changes its answer. For any other property set or property name it returns null.
			df.setCallback(new RWFormatImpl.Callback() {
				// 如果网格图的显示模式是2或者7，那么宽和高都要重置
				public String getValue(String propertySet, String propertyName)
						throws WebObjectsException, IllegalArgumentException {
					return ((displayMode == 2
							|| displayMode == 7)
							&& "FormattingSize".equals(propertySet) && ("WidthMode"
							.equals(propertyName) || "HeightMode"
							.equals(propertyName))) ? "0" : null;
				}
			});
			// 如果源格式的版本为0
			if (getRwDefImpl().getOriginalFormatVersion() == 0) {
				//网格图的边框格式
				df.setValue("FormattingBorder", "TopStyle", 0);
				df.setValue("FormattingBorder", "LeftStyle", 0);
				df.setValue("FormattingBorder", "BottomStyle", 0);
				df.setValue("FormattingBorder", "RightStyle", 0);

				//边框颜色
				df.setValue("FormattingBorder", "TopColor", 0xA7A7A7);
				df.setValue("FormattingBorder", "LeftColor", 0xA7A7A7);
				df.setValue("FormattingBorder", "BottomColor", 0xA7A7A7);
				df.setValue("FormattingBorder", "RightColor", 0xA7A7A7);
				
				//网格区段的填充样式
				df.setValue("FormattingPatterns", "FillStyle", 1);

				RWFormatImpl hdf = (RWFormatImpl) getFormat(2);
				hdf.setValue("FormattingAlignment", "Horizontal", 0);
				hdf.setValue("FormattingPatterns", "FillStyle", 2);
				hdf.setValue("FormattingPatterns", "FillColor", 0xB3B3B3);
				hdf.setValue("FormattingPatterns", "GradientColor",0xEAEAEA);
				hdf.setValue("FormattingPatterns", "GradientAngle", 90);
				hdf.setValue("FormattingPatterns", "GradientYOffset", 100);
				hdf.setValue("FormattingBorder", "TopStyle", 0);
				hdf.setValue("FormattingBorder", "LeftStyle", 0);
				hdf.setValue("FormattingBorder", "BottomStyle", 0);
				hdf.setValue("FormattingBorder", "RightStyle", 0);
				hdf.setValue("FormattingSize", "Height", "0.2");

				hdf.setValue("FormattingPadding", "LeftPadding", "0");
				hdf.setValue("FormattingPadding", "RightPadding", "0");
				hdf.setValue("FormattingPadding", "TopPadding", "0");
				hdf.setValue("FormattingPadding", "BottomPadding", "0");

				// Stamps format 2 with the current release version of the control formats.
				hdf.setValue("FormattingAppearance", "FormatVersion",
						getRwDefImpl().getControlFormats().getReleaseVersion());
			}
		} catch (WebObjectsException e) {
		}
	}

	/**
	 * Writes the template's dependent objects first, then each control's. The transaction
	 * element's info is added as a dependent only when the definition has no transaction element
	 * list, null or empty. That is the same case in which parsing builds a new element from this
	 * reference.
	 */
	void buildStateOis(WebXMLBuilder xml, final WebObjectInfoImpl oi, int pc) {
		if (viewInstance != null) {
			final WebTemplateImpl wti = viewInstance.getTemplateImpl();
			wti.setDependentContainer(oi);
			wti.buildOis(xml);
			if (controls != null && controls.size() > 0) {
				final int ctCnt = controls.size();
				for (int i = 0; i < ctCnt; i++) {
					((RWControlImpl) controls.get(i)).buildStateOis(xml, oi, pc);
				}
			}
		}
		if (transactionReport != null &&
			(getRwDefinition().getTransactionElements() == null || getRwDefImpl().getTransactionElements().isEmpty()))
			oi.addDependent(xml, (WebObjectInfoImpl) transactionReport.getTransactionElementInfo());
	}

	/**
	 * Writes the tags GridGraphHandler reads: rd, then rwte with its inner rd and ctp, rwtm,
	 * view_template_state, view_filter, rwctls and rw_associated_nodes. The plain rd comes before
	 * rwte, so while parsing it still fills dataSet. Only the rd nested under rwte is taken as the
	 * transaction report.
	 */
	void buildUnitBody(WebXMLBuilder xml, WebObjectInfoImpl oi, int pc) {
		super.buildUnitBody(xml, oi, pc);
		if (dataSet != null) {
			xml.addChild("rd");
			xml.addAttribute("rfd", dataSet.getRfd());
			xml.closeElement();
		}
		if (getTransactionElement() != null) {
			WebObjectInfoImpl te = (WebObjectInfoImpl) getTransactionElement().getTransactionElementInfo();
			if (te != null) {
				xml.addChild("rwte");
				xml.addChild("rd");
					xml.addAttribute("rfd", te.idAttr);
					xml.addText(te.getName());
					xml.closeElement();
				xml.closeElement();
				
				xml.addChild("ctp");
				xml.addText(String.valueOf(txChangeType));
				xml.closeElement();
			}
		}
		//标记的详细信息见 GridGraphHandler
		xml.addChild("rwtm");
			xml.addAttribute("dmd", displayMode);
			xml.addAttribute("oKey", originalKey);
			xml.addAttribute("temp_origin", viewInstance.getOrigin());
		xml.closeElement();
		//标记名称是view_template_state，标记的细信息见 RWViewInstanceImpl.saveXMLState
		xml.addChild("view_template_state");
			viewInstance.saveXMLState(xml);
		xml.closeElement();
		//view_filter 是一个过滤器标记
		xml.addChild("view_filter");
			xml.addChild("f");
				viewFilter.buildXML(xml, true);
			// Closes the open elements back through view_filter, including the inner f.
			xml.closeElements("view_filter", true);
		if (controls != null && controls.size() > 0) {
			//标记名称是 rwctls 将一个区段中所有的控件信息保存到rwctls中
			xml.addChild("rwctls");
				final int cnt = controls.size();
				for (int i = 0; i < cnt; i++)
					((RWControlImpl) controls.get(i)).buildStateBody(xml, null, oi, pc);
			xml.closeElement();
		}
		if (associatedNodes != null && !associatedNodes.isEmpty()) {
			xml.addChild("rw_associated_nodes");
			for (Map.Entry<String, Integer> mapEntry: associatedNodes.entrySet()) {
				xml.addChild("rw_associated_node");
					xml.addAttribute("nk", mapEntry.getKey());
					xml.addAttribute("manipcat", mapEntry.getValue().intValue());
				xml.closeElement();
			}
			xml.closeElement();
		}
	}

	/**
	 * After the base edit body, appends the data set's unit delta when a data set is set.
	 */
	void generateEditDeltaBody(RWDelta node) {
		super.generateEditDeltaBody(node);
		if (dataSet != null) {
			dataSet.generateUnitDelta(node);
		}
	}

	void generateCopyDeltaBody(RWDelta node) {
		super.generateCopyDeltaBody(node);
		// Copy deltas carry the parent's key and the control node key, which here is this node's
		// own key.
		node.addValueTag("rw_node_key_parent", getParent().getKey());
		node.addValueTag("rw_node_key_dest", getControlNodeKey());
	}

	RWDelta startMoveDelta(RWSectionDefImpl parent) {
		return super.startMoveDelta(parent);
	}

	String getMoveNodeKey(RWSectionDefImpl parent) {
		return getKey();
	}

	void generateMoveDeltaBody(RWDelta node) {
		super.generateMoveDeltaBody(node);
		node.addValueTag("rw_node_key_parent", getParent().getKey());
	}

	/**
	 * After the base deltas, pending view-instance changes go out as delta 19. A modified view
	 * filter goes out as delta 49, with its expression's empty parts removed before being written.
	 */
	void addDeltas(boolean addApply) {
		super.addDeltas(addApply);
		if (viewInstance.isModified()) {
			RWDelta rt = startDelta(19);
			viewInstance.addDelta(rt, addApply);
			endDelta();
		}
		if (viewFilter.isFilterModified()) {
			RWDelta rt = startDelta(49);
			WebExpressionImpl expr = (WebExpressionImpl) viewFilter
					.getExpression();
			expr.setRemoveEmpty(true);
			expr.buildXML(rt, false);
			endDelta();
		}
	}

	void addViewDeltas(StringBuffer bf) {
		// Wraps already-built view XML as a delta 19 without checking it.
		RWDelta rt = startDelta(19);
		rt.addRawXML(bf.toString());
		endDelta();
	}

	void discardDeltas() {
		super.discardDeltas();
		viewInstance.discardDeltas();
	}

	void addApplyStyleDelta(String styleId) {
		// Records a report manipulation with method 37 that carries the style id.
		final RWDelta rt = startDelta(19);
		rt.addChild("report_manipulation");
		rt.addValueTag("report_manipulation_method",
				String.valueOf(37));
		// add style id
		rt.addValueTag("style_id", styleId);
		rt.closeElement();
		endDelta();
	}

	void addExtendableParams(WebXMLBuilder ww) {
		viewInstance.addExtendableParams(ww);
	}

	int getCopyActionCode() {
		return 35;
	}

	int getMoveActionCode() {
		return 36;
	}

	int getDssNodeType() {
		return 3;
	}

	/**
	 * @see com.ralrerix.web.objects.RWUnitDefImpl#copyContent(com.ralrerix.web.objects.RWUnitDefImpl,
	 *      boolean)
	 */
	void copyContent(final RWUnitDefImpl anotherGridGraph, boolean sameDef) {
		// The data set is shared by reference, not copied. For display modes 2 and 7 the source
		// graph object is copied onto this node's graph object. Controls are cloned and relinked
		// to this template only when the source belongs to another definition, so with sameDef no
		// controls are copied. Associated nodes go into a new map, so later changes to either map
		// do not affect the other.
		super.copyContent(anotherGridGraph, sameDef);
		RWGridGraphDefImpl another = (RWGridGraphDefImpl) anotherGridGraph;
		originalKey = another.getOriginalKey();
		dataSet = another.dataSet;
		displayMode = another.displayMode;
		viewInstance.copy(another.viewInstance);
		viewFilter.copy(another.viewFilter);
		if (displayMode == 2
				|| displayMode == 7) {
			try {
				((WebViewGraphImpl) getRwDefImpl().getRwInstanceImpl()
						.getGraphObject(anotherGridGraph.getKey())).copyTo(
						(WebViewGraphImpl) getRwDefImpl().getRwInstanceImpl()
								.getGraphObject(getKey()), true);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}
		if(!sameDef) {
			try {
				final WebTemplate tmpl = viewInstance.getTemplate();
				WebTemplateUnit tu = null;
	
				final int ctCnt = another.controls.size();
				//RWControlImpl 的复制
				for (int i = 0; i < ctCnt; i++) {
					final RWControlImpl ctl = ((RWControlImpl) another.controls
							.get(i)).copyCtlImpl(getKey(), this);
					addControl(ctl);
	
					final WebTemplateUnitImpl wtumne = getTemplateUnit(ctl, tmpl);
	
					if (wtumne != null)
						link(wtumne, ctl);
				}
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}

		if(another.associatedNodes != null && !another.associatedNodes.isEmpty()) {
			associatedNodes = new HashMap<String, Integer>();
			associatedNodes.putAll(another.associatedNodes);
		}
	}

	String getOriginalKey() {
		// Returns this node's own key until an original key has been read or copied.
		return originalKey == null ? getKey() : originalKey;
	}

	void addPercentToTotalMetricDelta(WebPercentToTotalMetric metric) {
		// Pending deltas are flushed first, so this manipulation is recorded after them.
		addDeltas(true);
		RWDelta rt = startDelta(19);
		rt.addChild("report_manipulation");
		rt.addValueTag("report_manipulation_method",
				String.valueOf(23));
		String ptm_id = ((WebPercentToTotalMetricImpl) metric).getID();
		rt.addValueTag("metric_id", ptm_id);
		// axes units
		rt.addValueTag("axes_bitmap", metric.getAxesBitMap());
		// Each non-null axis unit adds a unit_id and unit_type pair, and null items are skipped.
		// The axes_units element is written only when the list is non-empty.
		SimpleList list = metric.getAxesUnits();
		if (list != null && list.size() > 0) {
			rt.addChild("axes_units");
			WebObjectInfo oi = null;
			for (int i = 0; i < list.size(); i++) {
				oi = (WebObjectInfo) list.item(i);
				if (oi != null) {
					rt.addValueTag("unit_id", oi.getID());
					rt.addValueTag("unit_type", String.valueOf(oi.getType()));
				}
			}
			rt.closeElement();
		}
		// units collection
		list = metric.getUnits();
		if (list != null && list.size() > 0) {
			rt.addChild("units_collection");
			WebObjectInfo oi = null;
			for (int i = 0; i < list.size(); i++) {
				oi = (WebObjectInfo) list.item(i);
				if (oi != null) {
					rt.addValueTag("unit_id", oi.getID());
					rt.addValueTag("unit_type", String.valueOf(oi.getType()));
				}
			}
			rt.closeElement();
		}
		rt.closeElement();
		endDelta();
	}

	void addRankMetricDelta(WebRankMetric metric) {
		// Flushes pending deltas, then records manipulation 24. Booleans are written as "1" and
		// "0", and the break-by unit is included only when present.
		addDeltas(true);
		RWDelta rt = startDelta(19);
		rt.addChild("report_manipulation");
		rt.addValueTag("report_manipulation_method",
				String.valueOf(24));
		String rank_met_id = ((WebRankMetricImpl) metric).getID();
		rt.addValueTag("metric_id", rank_met_id);
		rt.addValueTag("is_ascending", metric.isAscending() ? "1" : "0");
		rt.addValueTag("is_dynamic", metric.isDynamic() ? "1" : "0");
		// break by unit
		WebObjectInfo oi = (WebObjectInfo) metric.getBreakByUnit();
		if (oi != null) {
			rt.addValueTag("unit_id", oi.getID());
			rt.addValueTag("unit_type", String.valueOf(oi.getType()));
		}
		rt.closeElement();
		endDelta();
	}

	public WebTemplateMetric addUserMetric(RWUserMetric metric, int index)
			throws IllegalArgumentException, WebObjectsException {
		// Inserts the metric at the given index of the template metrics. Any metric returned is
		// marked derived, and null is passed straight through.
		WebTemplateMetricImpl wtm = (WebTemplateMetricImpl) getViewInstanceImpl()
				.getTemplate().getTemplateMetrics().add(
						((RWUserMetricImpl) metric).getMetricImpl(), index);
		if (wtm != null)
			wtm.setDerived(true);
		return wtm;
	}

	public WebTemplateMetric addUserMetric(RWUserMetric metric)
			throws IllegalArgumentException, WebObjectsException {
		WebTemplateMetricImpl wtm = (WebTemplateMetricImpl) getViewInstanceImpl()
				.getTemplate().getTemplateMetrics().add(
						((RWUserMetricImpl) metric).getMetricImpl());
		if (wtm != null)
			wtm.setDerived(true);
		return wtm;
	}

	boolean hasThresholds() throws WebObjectsException {
		// Checks the superclass first and only asks the template metrics when it reports false.
		// The two threshold checks after this one follow the same pattern.
		boolean ret = super.hasThresholds();
		if (!ret && viewInstance != null) {
			ret = viewInstance.getTemplate().getTemplateMetrics()
					.hasThresholds();
		}
		return ret;
	}

	boolean hasToggleableThresholds() throws WebObjectsException {
		boolean ret = super.hasToggleableThresholds();
		if (!ret && viewInstance != null) {
			ret = viewInstance.getTemplate().getTemplateMetrics()
					.canToggleThresholds();
		}
		return ret;
	}

	boolean hasEnabledThresholds() throws WebObjectsException {
		boolean ret = super.hasEnabledThresholds();
		if (!ret && viewInstance != null) {
			ret = viewInstance.getTemplate().getTemplateMetrics()
					.isThresholdsDisplayEnabled();
		}
		return ret;
	}

	void setThresholdsEnabled(boolean enabled) throws WebObjectsException {
		// Applies the flag to the superclass and then to the template metrics, so both stay in
		// step.
		super.setThresholdsEnabled(enabled);
		if (viewInstance != null)
			viewInstance.getTemplate().getTemplateMetrics().setShowThresholds(
					enabled);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.rw.RWGridGraphDef#getName()
	 */
	public String getName() {
		// Returns null when the format has no name property or the read fails.
		String ret = null;
		if (getFormat().hasProperty(PS_NAME, P_NAME))
			try {
				ret = getFormat().getValue(PS_NAME, P_NAME);
			} catch (WebObjectsException e) {
			}
		return ret;
	}

	public void setName(String value) {
		// Does nothing when the format has no name property. A failed write is ignored.
		if (getFormat().hasProperty(PS_NAME, P_NAME))
			try {
				getFormat().setValue(PS_NAME, P_NAME, value);
			} catch (WebObjectsException e) {
			}
	}

	public WebFilter getViewFilter() {
		return viewFilter;
	}

	/**
	 * 获取查看过滤器的查看限制属性 RWGridGraphDef & com.ralrerix.web.objects.rw.RWGridGraphDef.getViewLimits()
	 */
	public WebExpression getViewLimits() throws WebObjectsException {
		// Asks the view instance for its limit summary, passing 512.
		return getViewInstanceImpl().getLimitSummary(512);
	}

	RWObjectImpl newObject() {
		return new RWGridGraphObjectImpl(this);
	}

	RWControlImpl findControlImpl(String key) {
		// Searches linearly and returns the first control whose key matches, or null.
		final int cnt = controls.size();
		for (int i = 0; i < cnt; i++) {
			RWControlImpl ctr = (RWControlImpl) controls.get(i);
			if (ctr.getKey().equals(key)) {
				return ctr;
			}
		}
		return null;
	}

	void addControl(RWControlImpl ctr) {
		// Checks by identity against the shared empty list, which cannot be added to.
		if (controls == Collections.EMPTY_LIST)
			controls = new ArrayList();
		controls.add(ctr);
	}

	List getControlsImpl() {
		return controls;
	}
	
	public List getControls() {
		return getControlsImpl();
	}

	public boolean hasControls() {
		return controls != null && controls.size() > 0;
	}

	// generate filter control ancestor key
	String getControlNodeKey() {
		return getKey();
	}

	public RWControl getControl(String unitKey, int unitType) {
		try {
			// Looks up the template unit by key and type and returns the control linked to it. A
			// WebObjectsException is rethrown unchecked.
			WebTemplateUnitImpl tu = getTemplateUnit(unitKey, unitType,
					getViewInstance().getTemplate());
			return tu.getControl();
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}
	
	public RWControl addControl(String key, int id, int type) throws WebObjectsException {
		// Finds the unit by object id and type, then builds, links and records the control like
		// the key-based overload.
		WebTemplateUnitImpl tu = (WebTemplateUnitImpl) getViewInstance().getTemplate().getTemplateUnit(id, type);
		return addControl(key, tu);
	}

	public RWControl addControl(String key, String unitKey, int unitType)
			throws WebObjectsException {
		WebTemplateUnitImpl tu = getTemplateUnit(unitKey, unitType,
				getViewInstance().getTemplate());
		return addControl(key, tu);
	}

	private WebTemplateUnitImpl getTemplateUnit(String unitKey, int unitType,
			WebTemplate tmpl) throws WebObjectsException {
		final WebTemplateUnitImpl tu;
		// An empty unit key selects the template metrics unit. Unit type 1 is fetched with the
		// extra argument 257, and other types without it.
		if (StringUtils.isEmpty(unitKey))
			tu = (WebTemplateUnitImpl) tmpl.getTemplateMetrics()
					.getTemplateUnit();
		else {
			WebObjectInfo utoi = null;
			if (unitType == 1)
				utoi = getFactory().getObjectSource().getObject(unitKey,
						unitType, 257, false);
			else
				utoi = getFactory().getObjectSource().getObject(unitKey,
						unitType, false);
			tu = (WebTemplateUnitImpl) tmpl.getTemplateUnit(utoi);
		}
		return tu;
	}

	private RWControlImpl addControl(String key, WebTemplateUnitImpl tu)
			throws MSTRUncheckedException {
		RWControlImpl ctr = null;
		final int unitType = tu.getUnitType();
		// Unit type 3 gets a control of kind 2. Types 1, 4 and 5 get kind 1, and any other type
		// throws. The control is then added, linked to the unit and recorded as an add delta, in
		// that order.
		switch (unitType) {
		case 3:
			ctr = RWControlImpl.newControl(2,
					EnumWebControlSubType.UNSPECIFIED, key, this);
			break;
		case 1:
		case 4:
		case 5:
			ctr = RWControlImpl.newControl(1,
					EnumWebControlSubType.UNSPECIFIED, key, this);
			break;
		default:
			throw new MSTRUncheckedException(
					"Can not add control to the template unit of type "
							+ unitType);
		}
		addControl(ctr);
		link(tu, ctr);
		generateAddControlDelta(ctr);
		return ctr;
	}

	private void link(WebTemplateUnitImpl tu, RWControlImpl ctr) {
		// Links in both directions, so the unit and the control can each reach the other.
		tu.setControlImpl(ctr);
		ctr.setTuImpl(tu);
	}

	void generateAddControlDelta(RWControlImpl ctr) {
		// Flushes pending deltas before recording delta 61, so the add comes after earlier edits.
		addDeltas(true);
		RWDelta rt = startDelta(61);
		ctr.populateAddDelta(rt);
		rt.endDelta();
	}

	public void removeControl(String key) throws WebObjectsException {
		removeCtlImpl(findControlImpl(key));
	}

	public void removeControl(String unitKey, int unitType)
			throws WebObjectsException {
		removeCtlImpl((RWControlImpl) getControl(unitKey, unitType));
	}

	private void removeCtlImpl(RWControlImpl ctr) {
		// A null control, for example an unknown key, is ignored. Otherwise the control's targets
		// are cleared, it is unlinked from its template unit, it is removed from the list, and
		// delta 70 records its key.
		if (ctr != null) {
			ctr.removeAllTargets();
			ctr.getTuImpl().setControlImpl(null);
			controls.remove(ctr);

			RWDelta rt = startDelta(70);
			rt.addValueTag("rw_control_key", ctr.getKey());
			rt.endDelta();
		}
	}

	void generateControlActionDelta(int sliceID, int xCoord, int yCoord) {
		// Records the slice, the point coordinates and the instance's DPI preference as delta 75.
		RWDelta rt = startDelta(75);
		rt.addValueTag("slice_id", String.valueOf(sliceID));
		rt.addValueTag("x_coordinate", String.valueOf(xCoord));
		rt.addValueTag("y_coordinate", String.valueOf(yCoord));
		rt.addValueTag("dots_per_inch", getRwDefImpl().getRwInstanceImpl()
				.getDpiPreferenceValue());
		rt.endDelta();
	}

	void addMissingData(RWDataImpl rwData, RWSectionImpl sec, int idx) {
		// Has the data create this node's object at the given index and adds it to the section.
		sec.add((RWGridGraphObjectImpl) rwData.newObject(this, idx));
	}

	public RWControlGroupBys getElementControlGroupBys() {
		return new RWControlGroupBysImpl(this, getRwDefImpl());
	}

	void onRemoveDataset(RWDataSet ds) {
		// Acts only when the removed set is this grid's data set. After flushing deltas, each
		// element selector has its source cleared. A failure is printed and the loop goes on. The
		// dataSet field itself is left unchanged here.
		if (dataSet != ds)
			return;
		addDeltas(true);
		final int cnt = controls.size();
		for (int i = 0; i < cnt; i++) {
			RWControlImpl ctr = (RWControlImpl) controls.get(i);
			if (ctr instanceof RWElementSelectorImpl) {
				// clean source
				try {
					((RWElementSelectorImpl) ctr).setSource(null);
				} catch (WebObjectsException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public RWGridIfSettings getIfSettings() {
		// Built once and cached, so format changes made after the first call are not reflected.
		// Limits are read only when EnableIFOnGrid is true; otherwise the defaults of the settings
		// object are kept. Read errors are ignored.
		if (ifSettings == null) {
			ifSettings = new RWGridIfSettingsImpl(getKey());
			final WebFormat wf = getFormat();
			try {
				if (wf.getBoolValue("FormattingIncrementalFetch",
						"EnableIFOnGrid", false)) {
					// A missing MaxRows gives -1, and a missing RowIFMode gives 1.
					ifSettings.maxRows = wf.getIntValue(
							"FormattingIncrementalFetch", "MaxRows", -1);
					ifSettings.rowMode = wf.getIntValue(
							"FormattingIncrementalFetch", "RowIFMode", 1);
				}
			} catch (WebObjectsException e) {
			}
		}
		return ifSettings;
	}

	void setIfSettings(RWGridIfSettingsImpl ifSettings) {
		this.ifSettings = ifSettings;
	}

	/**
	 * Handles the rwctls element: each rwctl becomes a control of the type given by rwctlt and key
	 * ck.
	 */
	class RwctlsHandler extends WebAbstractHandler {
		RwctlsHandler(SAXSupport saxSupport, WebObjectInfoImpl ois) {
			super(saxSupport, ois);
		}

		public void doStartElement(String uri, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			if ("rwctl".equals(localName)) {
				String key = attrs.getStrValue("ck");
				RWControlImpl ctr = RWControlImpl.newControl(attrs.getIntValue("rwctlt"),
							EnumWebControlSubType.UNSPECIFIED, key,
							RWGridGraphDefImpl.this);
				// When no control is created for the type, the element is skipped. Otherwise the
				// control is added first and then parses its own element.
				if(ctr != null) {
					addControl(ctr);
					ctr.handle(parser, localName, attrs, _oiMap);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
		throws SAXException {
		}
	}

	/**
	 * 对定义节点的消息进行处理
	 */
	private class GridGraphHandler extends UnitHandler {
		private static final String CLASSNAME = "com.ralrerix.web.objects.RWGridGraphDefImpl$GridGraphHandler";

		/**
		 * Set by rwte and cleared by the next rd. That rd is then read as the transaction report
		 * rather than as the data set.
		 */
		private boolean isTransactionReport = false;

		GridGraphHandler(SAXSupport saxSupport, WebObjectInfoImpl ois) {
			super(saxSupport, ois);
		}

		public void doStartElement(String uri, String localName, String qName,
				AttributesXt attrs) throws SAXException {
			// The data set reference is resolved through the dependent map by rfd. An unknown data
			// set is logged at SEVERE and thrown as a SAXSupportException.
			if ("rd".equals(localName)) {
				String rfd = attrs.getStrValue("rfd");
				WebObjectInfo wd = _oiMap.getDependent(rfd);
				if (!isTransactionReport) {
					dataSet = (RWDataSetImpl) getRwDefImpl().getDataSets()
							.getByKey(wd.getID());
					if (dataSet == null) {
						SAXSupportException ex = new SAXSupportException(
								"Data set not found for rfd " + rfd);
						Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement", "EXCEPTION",
								ex);
						throw ex;
					}
					viewInstance.setWorkingSet(dataSet);
				} else {
					// When the definition lists transaction elements, the one whose info ID
					// matches is used, and with no match transactionReport is left as it was. When
					// the list is null or empty, a new element is built around this reference.
					isTransactionReport = false;
					final List txs = getRwDefImpl().getTransactionElements();
					if (txs != null && !txs.isEmpty()) {
						for (Iterator it = txs.iterator(); it.hasNext();) {
							TransactionElement te = (TransactionElement) it
									.next();
							if (te.getTransactionElementInfo().getID().equals(
									wd.getID())) {
								transactionReport = te;
								break;
							}
						}
					} else {
						transactionReport = new TransactionElementImpl();
						((TransactionElementImpl)transactionReport).setTransactionElmentInfo(wd);
					}
				}
			} else if ("rwtm".equals(localName)) {
				// Missing attributes give display mode 1, a null original key and template origin
				// 1.
				displayMode = attrs.getIntValue("dmd", 1);
				originalKey = attrs.getStrValue("oKey", null);
				viewInstance.setOrigin(attrs.getIntValue("temp_origin", 1));
			} else if ("view_template".equals(localName)) {
				viewInstance.handleViewTemplate(parser, _oiMap);
			} else if ("view_template_state".equals(localName)) {
				viewInstance.handleTemplateState(parser, _oiMap);
			} else if ("view_filter".equals(localName)) {
				new ViewFilterHandler(parser);
			} else if ("rwctls".equals(localName)) {
				new RwctlsHandler(parser, _oiMap);
			} else if ("rwte".equals(localName)) {
				isTransactionReport = true;
				getRwDefImpl().setIsTransactableImpl(true);
			} else if ("rw_off_transaction".equals(localName)) {
				// Read as for field groups: an element without a key is ignored.
				String rwTrxKey = attrs.getStrValue("rw_off_transaction_key");
				if (!StringUtils.isEmpty(rwTrxKey)) {
					// The offline transaction is created once. Each later element with a key only
					// replaces its plain text.
					if (rwOfflineTransaction == null)
						rwOfflineTransaction = new RWOfflineTransactionImpl(getFactory(), rwTrxKey);
					((RWOfflineTransactionImpl) rwOfflineTransaction).setCSIPlainText(attrs.getStrValue("value"));
				}
			} else if("rw_associated_node".equals(localName)) {
				if(associatedNodes == null) {
					associatedNodes = new HashMap<String, Integer>();
				}
				// A repeated node key replaces the earlier mask rather than combining with it.
				associatedNodes.put(attrs.getStrValue("nk"), attrs.getIntValue("manipcat"));
			} else
				super.doStartElement(uri, localName, qName, attrs);
		}

		protected void doEndElement(String uri, String localName, String qName)
		throws SAXException {
			// At depth 0 the working set is applied again, so the view instance ends with the
			// parsed data set whichever order rd and the template elements came in.
			if (depth == 0 && dataSet != null && viewInstance != null) {
				viewInstance.setWorkingSet(dataSet);
			}
			// ctp and atrn are read as integer text, only when they are direct children.
			if(depth == 1) {
				if("ctp".equals(localName)) {
					txChangeType = getIntValue();
				} else if ("atrn".equals(localName)) {
					txAutomaticRecordNumber = getIntValue();
				}
			}
			super.doEndElement(uri, localName, qName);
		}
	}

	/**
	 * Hands the embedded f element to the view filter. Every other element is ignored.
	 */
	class ViewFilterHandler extends AbstractHandler {
		ViewFilterHandler(SAXSupport saxSupport) {
			super(saxSupport);
		}

		public void doStartElement(String uri, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			if ("f".equals(localName))
				viewFilter.handleEmbedded(parser);
		}

		protected void doEndElement(String uri, String localName, String qName)
		throws SAXException {
		}
	}

	private class RWGridGraphVisualizationSettingsImpl extends RWUnitVisualizationSettingsImpl {
		private final static String WIDGET_PROPS_PROPERTY_NAME = "WidgetProps";
		private final static String FORMATTING_WIDGET_PROPERTY_SET_NAME = "FormattingWidget"; 

		RWGridGraphVisualizationSettingsImpl(WebFormat wf) {
			super(wf);
		}

		/**
		 * Does nothing when the format lacks the widget property. Errors are rethrown unchecked.
		 */
		public void setProps(String pros) {
			try {
				if (format.hasProperty(FORMATTING_WIDGET_PROPERTY_SET_NAME, WIDGET_PROPS_PROPERTY_NAME))
					format.setValue(FORMATTING_WIDGET_PROPERTY_SET_NAME, WIDGET_PROPS_PROPERTY_NAME, pros);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}

		public String getProps() {
			// Returns the empty string when the property is absent.
			String r = "";
			try {
				if (format.hasProperty(FORMATTING_WIDGET_PROPERTY_SET_NAME, WIDGET_PROPS_PROPERTY_NAME))
					r = format.getValue(FORMATTING_WIDGET_PROPERTY_SET_NAME, WIDGET_PROPS_PROPERTY_NAME);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
			return r;
		}
	}

	@Override
	public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException {
		// Created once from this node's format and then reused.
		if (visualizationSettings == null) {
			visualizationSettings = new RWGridGraphVisualizationSettingsImpl((WebFormat) getFormat());
		}

		return visualizationSettings;
	}

	public TransactionElement getTransactionElement() {
		return transactionReport;
	}

	public RWOfflineTransaction getOfflineTransaction() {
		return rwOfflineTransaction;
	}

	public void setTransactionElement(String id) {
		// Replaces any existing transaction element with a new one built from the id.
		transactionReport = new TransactionElementImpl(id);
	}

	public int getTransactionChangeType() {
		return txChangeType;
	}
	
	public void setTransactionChangeType(int txChangeType) {
		this.txChangeType = txChangeType;
	}

	public int getAutomaticTransactionRecordNumber() {
		return this.txAutomaticRecordNumber;
	}
	
	public Set<String> getAssociatedNodes(int manipulationCategories) {
		// A node is returned only when its mask holds every requested bit. With a stored mask of 6
		// (binary 110), a request of 2 matches but a request of 3 does not. A request of 0 matches
		// every node. The result is an unmodifiable new set.
		Set<String> nodes = new HashSet<String>();
		if(associatedNodes == null || associatedNodes.isEmpty())
			return Collections.unmodifiableSet(nodes);
		for(Map.Entry<String, Integer> map : associatedNodes.entrySet()) {
			if((map.getValue() & manipulationCategories) == manipulationCategories) {
				nodes.add(map.getKey());
			}
		}
		return Collections.unmodifiableSet(nodes);
	}

	public void removeAssociatedNodes(Set<String> nodes, int manipulationCategories) {
		if(nodes == null || nodes.isEmpty())
			return;
		// Delta 132 is recorded even when no given node is known. Only known nodes are written to
		// it.
		RWDelta delta = startDelta(132);
		delta.addChild("rw_associated_nodes");
		for(String node : nodes) {
			if(associatedNodes != null && associatedNodes.containsKey(node)) {
				delta.addChild("rw_associated_node");
					delta.addAttribute("nk", node);
					delta.addAttribute("cat", manipulationCategories);
				delta.closeElement();
				// An entry whose mask equals the request is removed. Otherwise the requested bits
				// are cleared; for example, removing 2 from 6 leaves 4.
				if(associatedNodes.get(node) == manipulationCategories) {
					associatedNodes.remove(node);
				} else {
					associatedNodes.put(node, (associatedNodes.get(node)) & ~manipulationCategories);
				}
			}
		}
		delta.closeElements("rw_associated_nodes", true);
		delta.endDelta();
	}

	public void addAssociatedNodes(Set<String> nodes, int manipulationCategories) {
		if(nodes == null || nodes.isEmpty())
			return;
		if(associatedNodes == null) {
			associatedNodes = new HashMap<String, Integer>();			
		}
		// Every given node is written into delta 131, whether it is already known or not.
		RWDelta delta = startDelta(131);
		delta.addChild("rw_associated_nodes");
		for(String node : nodes) {
			delta.addChild("rw_associated_node");
				delta.addAttribute("nk", node);
				delta.addAttribute("cat", manipulationCategories);
			delta.closeElement();
			// The new bits are ORed into any existing mask; for example, adding 1 to 4 gives 5.
			// Unknown nodes start with just the request.
			int category = (associatedNodes.containsKey(node)) ? 
					(associatedNodes.get(node) | manipulationCategories) : manipulationCategories;
			associatedNodes.put(node, category);
		}
		delta.closeElements("rw_associated_nodes", true);
		delta.endDelta();
	}

	public void setCurrentSliceID(int sliceID) {
		// Stores the slice id supplied by the caller; this class only stores and returns it.
		this.currentSliceID = sliceID;
	}

	public int getCurrentSliceID() {
		return this.currentSliceID;
	}

	/**
	 * No control of a grid is read as top-most (the document XML read here carries no such
	 * flag), so there are no keys to give: returns null.
	 */
	public String getControlKeysWithTopMost() {
		return null;
	}

	/**
	 * Removes the given progressive indexes of this grid from the place holder targets of every
	 * control of the document.
	 */
	public void removePlaceHolderTargets(Set<Integer> indexes) {
		// Checks every unit of type 111 in the definition. Only controls that already have place
		// holder targets for this node's key are changed.
		RWUnitDef[] controlDefs = getRwDefImpl().findUnitsByType(111);
		for (int i = 0; i < controlDefs.length; i++) {
			RWControl control = ((RWControlDef) controlDefs[i]).getControl();
			if (control != null && control.getPlaceHolderTargets().containsKey(getKey()))
				control.removePlaceHolderTarget(getKey(), indexes);
		}
	}

	/**
	 * Returns the input control with the given key among the transactable units of the template
	 * attribute forms and template metrics of this grid, or null.
	 */
	RWControl findInputControl(String key) throws WebObjectsException {
		// Attribute forms are searched before metrics, and the first input control with the key is
		// returned.
		WebTemplate template = getViewInstance().getTemplate();
		SimpleList attributes = template.getTemplateAttributes();
		for (int i = 0, size = attributes.size(); i < size; i++) {
			WebTemplateAttribute attribute = (WebTemplateAttribute) attributes.item(i);
			WebAttributeForms forms = attribute.getForms();
			for (int j = 0, formCount = forms.size(); j < formCount; j++) {
				WebTransactableUnit tu = attribute.getTransactableUnit(forms.get(j).getID());
				if (tu != null && tu.getInputControl() != null && key.equals(tu.getInputControl().getKey()))
					return tu.getInputControl();
			}
		}
		WebTemplateMetrics metrics = template.getTemplateMetrics();
		for (int i = 0, size = metrics.size(); i < size; i++) {
			WebTransactableUnit tu = metrics.get(i).getTransactableUnit();
			if (tu != null && tu.getInputControl() != null && key.equals(tu.getInputControl().getKey()))
				return tu.getInputControl();
		}
		return null;
	}

	/**
	 * Calls the visitor for each form of the template attributes, then each template metric, whose
	 * transactable unit has a transaction selector as its input control.
	 */
	public void iterateDIC(RWDICVisitor visitor) {
		WebTemplate template;
		try {
			// A failure to get the template is rethrown unchecked. The visitor is never called in
			// that case.
			template = getViewInstance().getTemplate();
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
		SimpleList attributes = template.getTemplateAttributes();
		for (int i = 0, size = attributes.size(); i < size; i++) {
			WebTemplateAttributeImpl attribute = (WebTemplateAttributeImpl) attributes.item(i);
			WebAttributeForms forms = attribute.getForms();
			for (int j = 0, formCount = forms.size(); j < formCount; j++) {
				WebAttributeForm form = forms.get(j);
				WebTransactableUnit tu = attribute.getTransactableUnit(form.getID());
				// Attributes are visited with their owner unit and form; metrics are visited alone
				// after all attributes.
				if (tu != null && tu.getInputControl() instanceof RWTransactionSelector)
					visitor.onDIC(this, attribute.getOwnerUnit(), attribute, form,
							(RWTransactionSelector) tu.getInputControl());
			}
		}
		WebTemplateMetrics metrics = template.getTemplateMetrics();
		for (int i = 0, size = metrics.size(); i < size; i++) {
			WebTemplateMetric metric = metrics.get(i);
			WebTransactableUnit tu = metric.getTransactableUnit();
			if (tu != null && tu.getInputControl() instanceof RWTransactionSelector)
				visitor.onDIC(this, metric, (RWTransactionSelector) tu.getInputControl());
		}
	}
}
