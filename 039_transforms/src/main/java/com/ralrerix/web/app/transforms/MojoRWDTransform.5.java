package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.GetRWTransactionsHelper;
import com.ralrerix.web.app.utils.AndroidUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.FormalParameter;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

public class MojoRWDTransform extends AbstractMojoRWTransform {
	// Application Parameters
	private FormalParameter honorAndroidVisParam;
	private FormalParameter availableWidthParam;
	private FormalParameter availableHeightParam;
	private FormalParameter clientZoomFactorParam;
	private FormalParameter clientDesiredZoomFactorParam;

	private FormalParameter executionOrientationParam;

	private String currentLayoutVisualization;

	protected int zoomFactor;

	private int zoomType;

	/**
	 * Conversion factor from inches to pixels.
	 */
	protected int dpiConversion;

	protected double desiredZoomFactor;

	private Map<String, Block> transactableDefBlockList;

	private int docHeight;

	protected RWIterateSettings getDefnIterateSettings() {
		RWIterateSettings rwis = getRWBean().getSessionInfo().getFactory().getRWSource().createIterateSettings();
		rwis.setDesignMode(true);
		// Iterates in design mode over all units regardless of visibility and keeps empty
		// sections, so the definition is complete.
		rwis.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_NONE);
		rwis.setSuppressEmptySections(false);
		return rwis;
	}

	/**
	 * Returns the key seed of the document definition, or 120 if it cannot be retrieved.
	 * 
	 * @return the key seed
	 */
	protected int getNextId() {
		// 120 is the fallback returned when reading the key seed throws; the failure is logged
		// with that value.
		int result = 120;

		try {
			result = this.getRWBean().getRWInstance().getDefinition().getKeySeed();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getNextId",
					"Error when retrieving keySeed, using own random number: '" + result + "'. " + e.getLocalizedMessage());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getNextId",
					"Error when retrieving keySeed, using own random number: '" + result + "'. " + e.getLocalizedMessage());
		}
		return result;
	}

	protected RWLayoutContextDefn createLayoutContextDefn(Block blkRoot, Block node, boolean includeAllPageInfo) {
		return new RWLayoutContextDefn(blkRoot, node, includeAllPageInfo);
	}

	protected RWLayoutContext createLayoutContext(Block blkRoot, Block node,
			Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> boundingBoxes) {
		return new RWLayoutContext(blkRoot, node, boundingBoxes);
	}

	/** set all layout properties needed for display. */
	protected void setLayoutDefProperties(RWLayoutSectionDef lDef, Block node, String sKey, String title, int windowWidth, boolean autoWidth,
			boolean isCurrentLayout) throws WebObjectsException, WebBeanException {
		
		RWInstance rwInstance = this.getRWBean().getRWInstance();
		
		WebFormat layoutfmt = null;

		if (lDef != null) {
			layoutfmt = lDef.getFormat();
		} else {
			layoutfmt = new WebPropertyGroupFormatAdapter(rwInstance.getDocumentProperties());
		}

		node.getProperty("k").setValue(sKey);
		node.getProperty("title").setValue(HTMLHelper.encode(title));

		node.getProperty("loaded").setValue(isCurrentLayout);

		if (autoWidth) {
			// aw is written only when auto width is on.
			node.getProperty("aw").setValue(autoWidth);
		}

		node.getProperty("or").setValue(windowWidth);

		boolean dpb = true;

		if (lDef != null) {
			dpb = layoutfmt.getBoolValue("FormattingLayout", "DisplayPageByBar");
		}

		// dpb is written only when true. Without a layout definition it is always true.
		if (dpb != true) {
		} else {
			node.getProperty("dpb").setValue(true);
		}
		// This runs before zf and dzf are written below, because it refreshes zoomFactor and
		// desiredZoomFactor when lDef is the current layout.
		final Block blkLayout = this.getLayoutProperties(lDef, layoutfmt);

		if (isCurrentLayout) {
			// zoomFactor is a percentage, sent as a ratio: 125 becomes 1.25.
			node.getProperty("zf").setValue(this.zoomFactor / 100.0);
			node.setOrCreateProperty("dzf", "Double", this.desiredZoomFactor);
		}

		if (blkLayout != null) {
			node.getProperty("fmts").setValue(blkLayout);
		}

		currentLayoutVisualization = (String) WFProperty.APhoneVisualization.getObjectValue(layoutfmt, "");
		
		boolean isInfoWindow = false;
		try {
			// A layout format without this property throws IllegalArgumentException, which is read
			// as false.
			isInfoWindow = layoutfmt.getBoolValue("FormattingLayout", "UseAsInfoWindow", false);
		} catch (IllegalArgumentException e) {
			//notExist
		}
		node.setOrCreateProperty("iw", "Boolean", Boolean.valueOf(isInfoWindow));

		// If Android visualizations are honored and the layout has one, send its name, default grid key and properties
		if (isTrue(this.honorAndroidVisParam) && isAndroidVisualizationStyle(currentLayoutVisualization)) {
			node.setOrCreateProperty("visName", "String", currentLayoutVisualization);
			String defaultGridKey = new String();
			String[] keys = AndroidUtils.getGridKeys(rwInstance);
			// Without grid keys the default grid key stays empty.
			if (keys != null) {
				defaultGridKey = keys[0];
			}
			node.setOrCreateProperty("visGK", "String", defaultGridKey);

			final ViewBean bn = (ViewBean) this.getRWBean().getDefinitionWebBean(defaultGridKey);
			String visPropsBlock = null;
			visPropsBlock = (String) WFProperty.VisProps.getObjectValue(layoutfmt, "");
			node.setOrCreateProperty("vp", "Block",
					VisualizationsHelper.createVisPropsBlock(VisualizationsHelper.generateVisPropsList(visPropsBlock), bn));
		}
	}

	private Block getLayoutProperties(RWLayoutSectionDef lDef, WebFormat fmt) throws WebBeanException, WebObjectsException {
		Block blkLayout = null;
		final FormatPropertyConverterFactory instance = FormatPropertyConverterFactory.getInstance();
		final FormatPropertyConverterFactory.FormatPropertyConverter fpc = instance.getLayoutFormatter();
		if (fpc != null) {
			final FormatPropertyConverterFactory.ConverterContext ctx = new FormatPropertyConverterFactory.ConverterContext(null,
					this.getRWBean(), this.getAppContext());

			ctx.setDocHeight(this.docHeight); // Could be "0".

			ctx.setZoomType(this.zoomType);

			int orientation = ((Integer) this.executionOrientationParam.getValue()).intValue();
			boolean reorientToFormat = false;
			if (lDef != null) {
				int fmtOrient = WFProperty.SupportedOrientations.getIntValue(lDef.getFormat(), 3);
				// The requested orientation must be wholly contained in the layout's orientation
				// mask. The mask defaults to 3 when the property is absent. For example, mask 1
				// with a request of 2 gives 1 & 2 = 0, which is not 2, so the layout is
				// reoriented.
				if ((fmtOrient & orientation) != orientation) {
					// The orientation that the client has requested is not
					// supported by the layout definition.
					reorientToFormat = true;
				}
			}

			boolean isPhone = this.getAppContext().getFeatures().isFeatureAvailable("mobile-server");
			// On a phone with an unsupported orientation, width and height are swapped
			Integer availWidth = isPhone && reorientToFormat ? (Integer) this.availableHeightParam.getValue()
					: (Integer) this.availableWidthParam.getValue();
			if (availWidth > 0) {
				ctx.setDesiredScreenWidth(availWidth);
			}

			Integer availHeight = isPhone && reorientToFormat ? (Integer) this.availableWidthParam.getValue()
					: (Integer) this.availableHeightParam.getValue();
			if (availHeight > 0) {
				ctx.setDesiredScreenHeight(availHeight);
			}

			// The parameter value must be a Float. Zero or less keeps the context default.
			float clFactor = ((Float) this.clientZoomFactorParam.getValue()).floatValue();
			if (clFactor > 0)
				ctx.setClientZoomFactor(clFactor);

			String clDesiredFactor = (String) this.clientDesiredZoomFactorParam.getValue();
			// The string must parse as a number. A non-numeric value throws NumberFormatException
			// and null throws NullPointerException. Zero or less keeps the context default.
			if (Double.parseDouble(clDesiredFactor) > 0)
				ctx.setClientDesiredZoomFactor(Double.parseDouble(clDesiredFactor));

			ctx.setWebFormat(fmt);
			fpc.convert(ctx, false);
			blkLayout = ctx.getCSSPropertiesBlock(false);

			// Only the current layout updates the shared zoom fields, so converting other layouts
			// leaves them unchanged.
			if (lDef != null && lDef.isCurrent()) {
				this.zoomFactor = ctx.getZoomFactor();
				this.desiredZoomFactor = ctx.getDesiredZoomFactor();
			}
		}
		return blkLayout;
	}

	boolean isAndroidVisualizationStyle(String visName) {
		// Let's check whether this is a valid Android Visualization.
		if (this.getAppContext() != null
				&& this.getAppContext().getPageManager() != null && StringUtils.isNotEmpty(visName)) {
			// Only visualizations registered for view mode 72 count. An empty name, a missing list
			// or an unknown name gives false.
			VisualizationList vList = this.getAppContext().getPageManager().getVisualizations().getVisualizationListForViewMode(72);
			if (vList == null) {
				return false;
			} else {
				if (vList.get(visName) != null) {
					return true;
				}
			}
		}
		return false;
	}

	protected FormatPropertyConverterFactory.ConverterContext createConverterContext(RWUnit rwu, WebFormat formatSource) {
		final FormatPropertyConverterFactory.ConverterContext context = new FormatPropertyConverterFactory.ConverterContext(rwu,
				this.getRWBean(), this.getAppContext());
		context.setWebFormat(formatSource);
		return context;
	}

	private void addTransactionInfoToDefinition(RWUnitDef def, Block txTreeBlock) throws Exception {

		// Without the transaction feature, txTreeBlock and the key map are left untouched.
		if (!getRWBean().isFeatureAvailable("execute-transactions"))
			return;

		boolean isTransactionDefinition = false;
		Block dicBlockTree = null;
		String nodeKey = null;
		Wrapper<Block> dicBlock = new Wrapper<Block>();
		boolean showChangeIndication = false;
		switch (def.getType()) {
			case 52: // grid/graph
			{
				RWGridGraphDef railroad = (RWGridGraphDef) def;
				if (railroad.getTransactionElement() == null)
					break; // Document does not contains any transactions

				SimpleList units = railroad.getViewInstance().getTemplate().getUnits();
				// One metrics tree is shared by all metric units, so every editable metric lands
				// under a single "mtx" node of the same DIC block.
				final Wrapper<Block> metricsList = new Wrapper<Block>();
				for (int i = 0; i < units.size(); i++) {
					WebTemplateUnit unit = (WebTemplateUnit) units.item(i);
					switch (unit.getUnitType()) {
						case 1: // attribute
							WebTemplateAttribute wa = (WebTemplateAttribute) unit.getTarget();
							// The tree is created per attribute unit, but createBlockTree reuses
							// an existing "att" / attribute-ID path if an earlier unit built it.
							Wrapper<Block> formBlockTree = new Wrapper<Block>();
							if (wa != null) {
								WebAttributeForms was = wa.getForms();
								for (int j = 0; j < was.size(); j++) {
									WebAttributeForm waf = was.get(j);
									WebTransactableUnit ttlu = wa.findTransactableUnit(waf.getID());
									isTransactionDefinition |= addDICIfEditable(ttlu, new String[] { "att", wa.getAttributeInfo().getID() },
											dicBlock, formBlockTree, waf.getID());
								}
							}
							break;
						case 3: // metrics
							WebTemplateMetrics ttlus = (WebTemplateMetrics) unit.getTarget();
							for (int k = 0; k < ttlus.size(); k++) {
								WebTemplateMetric wtm = ttlus.get(k);
								WebTransactableUnit ttlu = wtm.getTransactableUnit();
								isTransactionDefinition |= addDICIfEditable(ttlu, new String[] { "mtx" }, dicBlock, metricsList, wtm.getMetric()
										.getID());
							}
							break;
						default:
					}
				}

				// TXI property is set if there are editable attribute forms/metrics
				// or the transaction change type is 2
				int changeType = getTransactionChangeType(railroad);
				// Change type 2 marks the grid as transactional even when no attribute form or
				// metric is editable.
				isTransactionDefinition = isTransactionDefinition || changeType == 2;
				if (isTransactionDefinition) {
					showChangeIndication = getSCI(def.getFormat());
					// Each call stores a new empty txi block on txTreeBlock. The null check below
					// keeps it to one per definition.
					dicBlockTree = getTXIBlock(txTreeBlock);
					// Add the transaction's AutoRefreshAfterDataChange value to
					// the TXI block
					WebPropertySet templateProps = railroad.getViewInstance().getTemplatePropertySet("GeneralTemplateProperties");
					if (templateProps.hasItemByName("AutoRefreshAfterDataChange")) {
						dicBlockTree.setOrCreateProperty("txar", "Boolean",
								!"0".equals(templateProps.getItemByName("AutoRefreshAfterDataChange").getValue()));
					}
					// tca is written only for a nonzero change type.
					if (changeType != 0) {
						dicBlockTree.setOrCreateProperty("tca", "Integer", changeType);
					}

					nodeKey = def.getKey();
				}
			}
				break;

			case 106: // text field
			{
				RWTextDef rwtd = (RWTextDef) def;
				WebTransactableUnit ttlu = rwtd.getTransactableUnit();
				// Check if paragraph belongs to an tabular PS unit
				boolean parentIsTablePS = false;
				// A text field inside a panel stack shown as a table control is never treated as
				// editable.
				if (((RWUnitDef)def).getParent() != null && ((RWUnitDef)def).getParent().getParent() != null) {
					parentIsTablePS = isPSAsTableControl(((RWUnitDef)def).getParent().getParent());
				}
				if (!parentIsTablePS && MojoXtabTransformImpl.isEditable(ttlu)) {
					isTransactionDefinition = true;
				}

				if (isTransactionDefinition) {
					dicBlock.set(getDICBlock(ttlu, zoomFactor, dpiConversion, this.getLocale()));
					showChangeIndication = getSCI(((RWUnitDef)def).getParent().getFieldGroup().getFormat());
					// The key joins the field group key and the text definition key with U+001F.
					nodeKey = ((RWUnitDef)def).getParent().getFieldGroup().getKey() + "\u001f" + def.getKey();
				}
				break;
			}
			default:
		}

		if (isTransactionDefinition) {
			if (dicBlockTree == null) {

				dicBlockTree = getTXIBlock(txTreeBlock);
			}

			// set the DIC property on TXI.
			if (dicBlock.get() != null) {
				String treeType = def.getTreeType();
				BlockProperty ckeyProp = dicBlock.get().getProperty("ckey");
				if (ckeyProp != null) {
					// The control key is prefixed with the tree type and two U+001E separators.
					String ckey = treeType + "\u001e\u001e" + ckeyProp.getValue();
					dicBlock.get().getOrCreateProperty("ck", "String").setValue(ckey);
				}
				dicBlockTree.setOrCreateProperty("dic", "Block", dicBlock.get());
			}

			if (showChangeIndication) {
				dicBlockTree.setOrCreateProperty("sci", "Boolean", showChangeIndication);
			}

			// Add to the map of definition keys to blocks
			if (nodeKey != null) {
				// A later definition with the same key replaces the earlier entry.
				transactableDefBlockList.put(nodeKey, dicBlockTree);
			}
		}

	}

	private static Block getTXIBlock(Block txTreeBlock) {
		Block result = BlockFactory.getInstance().newBlock();
		txTreeBlock.setOrCreateProperty("txi", "Block", result);
		return result;
	}

	private boolean addDICIfEditable(WebTransactableUnit ttlu, String[] metaData, Wrapper<Block> dicBlock,
			Wrapper<Block> formBlockTree, String formID) throws Exception {
		boolean isTransactionDefinition = MojoXtabTransformImpl.isEditable(ttlu);

		if (isTransactionDefinition) {
			// The DIC block is created once, by the first editable unit, and shared by all later
			// ones.
			if (dicBlock.get() == null) {
				// Build blocks once on demand
				dicBlock.set(BlockFactory.getInstance().newBlock());
			}

			if (formBlockTree.get() == null) {
				formBlockTree.set(createBlockTree(metaData, dicBlock.get()));
			}

			// The leaf gets one property per form or metric ID. Its value can be null when the
			// input control properties yield no block.
			formBlockTree.get().setOrCreateProperty(formID, "Block", getDICBlock(ttlu, this.zoomFactor, this.dpiConversion, this.getLocale()));
		}
		return isTransactionDefinition;
	}

	/**
	 * Walks the path in metaData from mainBlock, reusing existing child blocks and creating
	 * missing ones, and returns the last one. For example {"att", id} yields mainBlock.att.id. An
	 * empty array returns mainBlock itself.
	 */
	private static Block createBlockTree(String[] metaData, Block mainBlock) {
		Block treeRoot = mainBlock;

		for (String name : metaData) {
			BlockProperty bp = treeRoot.getOrCreateProperty(name, "Block");
			if (bp.getValue() == null) {
				Block childBlock = BlockFactory.getInstance().newBlock();
				bp.setValue(childBlock);
				treeRoot = childBlock;
			} else {
				treeRoot = (Block) bp.getValue();
			}
		}
		return treeRoot;
	}

	private static boolean getSCI(WebFormat format) throws WebObjectsException {
		boolean showChangeIndication = false;
		if (format.hasProperty("FormattingTransactions", "ShowChangeIndication")) {
			// Change indication is on only when the value is exactly "-1". An absent property
			// means off.
			showChangeIndication = "-1".equals(format.getValue("FormattingTransactions", "ShowChangeIndication"));
		}
		return showChangeIndication;
	}

	private int getTransactionChangeType(RWGridGraphDef def) throws WebBeanException, WebObjectsException {
		int transactionChangeType = 0;
		if (def == null) {
			return transactionChangeType;
		}

		transactionChangeType = def.getTransactionChangeType();
		// On a crosstab, change type 2 is reported as 1.
		if (transactionChangeType == 2
				&& MojoXtabTransformImpl.isCrosstab(def.getViewInstance().getTemplate())) {
			transactionChangeType = 1;
		}

		return transactionChangeType;
	}

	private static Block getDICBlock(WebTransactableUnit ttlu, int zoomFactor, int dpiConversion, Locale locale) throws Exception {
		Block dic = GetRWTransactionsHelper.processInputControlProperties(ttlu.getInputControlProperties());
		if (dic == null)
			return null;

		// Set DT info
		dic.getProperty("dt").setValue(ttlu.getDataType());

		// Set Block width
		BlockProperty prop = dic.getProperty("w");
		if (prop != null) {
			// The width must be a Double in points. It is scaled by dpiConversion and then
			// normalized for the zoom factor.
			double points = (Double) prop.getValue();
			prop.setValue(MojoXtabTransformImpl.normalizePixels(points * dpiConversion, zoomFactor, dpiConversion));
		}

		// Translate and encode the values list
		BlockProperty valuesProp = dic.getProperty("vls");
		if (valuesProp != null) {
			BlockList vListProp = (BlockList) valuesProp.getValue();
			if (vListProp != null) {
				for (int i = 0; i < vListProp.size(); i++) {
					Block element = (Block) vListProp.get(i);
					translateProperty(element, "v", ttlu.getDataType(), locale);
					encodeProperty(element, "n");
				}
			}
		}

		encodeProperty(dic, "ust");

		// For input control type 5, translate min and max to the user's locale
		if (Integer.valueOf(5).equals(dic.getProperty("t").getValue())) {
			translateProperty(dic, "min", ttlu.getDataType(), locale);
			translateProperty(dic, "max", ttlu.getDataType(), locale);
		}

		RWControl control = ttlu.getInputControl();
		if (control != null) {
			dic.getProperty("k").setValue(control.getKey());
			dic.getOrCreateProperty("ct", "Integer").setValue(control.getType());
			dic.getOrCreateProperty("ckey", "String").setValue(control.getKey());

			StringBuilder sb = new StringBuilder();
			String delim = "";
			String[] groupByTargetKeys = control.getGroupByTargetKeys();
			if (groupByTargetKeys != null) {
				for (int i = 0; i < groupByTargetKeys.length; i++) {
					sb.append(delim).append(groupByTargetKeys[i]);
					// The group-by target keys are joined with U+001E. A null array gives an empty
					// string.
					delim = "\u001e";
				}
			}
			dic.getOrCreateProperty("tks", "String").setValue(sb);

			WebFormat controlFormat = ttlu.getInputControlFormat();
			if (controlFormat != null) {
				dic.getOrCreateProperty("include", "Boolean").setValue(WFProperty.Include.getBoolValue(controlFormat, true));
			}
		}

		// req is set only for required inputs; otherwise its existing value stays.
		if (MojoXtabTransformImpl.isRequired(ttlu)) {
			dic.getProperty("req").setValue(1);
		}

		return dic;
	}

	private static void encodeProperty(Block blk, String propName) {
		BlockProperty prop = blk.getProperty(propName);
		if (prop != null) {
			prop.setValue(HTMLHelper.encode((String) prop.getValue()));
		}
	}

	private static void translateProperty(Block blk, String propName, int dataType, Locale locale) throws ParseException {
		BlockProperty prop = blk.getProperty(propName);
		if (prop == null) {
			return;
		}

		String valueStr = (String) prop.getValue();
		if (StringUtils.isEmpty(valueStr)) {
			return;
		}

		String fixedVal = null;
		switch (dataType) {
		case 14:
		case 15:
		case 16:
			// Values are stored in US form and rewritten for the user's locale: data types 14 to
			// 16 as dates, the listed numeric types as numbers, and 30 as a big decimal. Any other
			// type is kept as is. Missing or empty values are left untouched.
			fixedVal = FormatUtils.convertAnyDate(valueStr, Locale.US, locale);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 21:
		case 22:
		case 24:
		case 34:
			fixedVal = FormatUtils.convertNumber(valueStr, Locale.US, locale);
			break;
		case 30:
			fixedVal = FormatUtils.convertBigDecimal(valueStr, Locale.US, locale);
			break;
		default:
			fixedVal = valueStr;
		}
		prop.setValue(fixedVal);
	}

	private ViewBean getDefinitionViewBean(ViewBean rwBean) {
		ViewBean result = null;

		if (rwBean.getParent() instanceof RWBean) {
			try {
				// Null when the parent is not an RWBean or the definition lookup fails.
				result = (ViewBean) ((RWBean) rwBean.getParent()).getDefinitionWebBean(rwBean.getName());
			} catch (WebBeanException e) {
				//ignore
			}
		}

		return result;
	}

	private boolean isAncestorNamedFolder(WebFolder folderList, int systemFolderID) throws WebObjectsException {
		try {
			return folderList.isAncestorNamedFolder(systemFolderID);
		} catch (WebObjectsException e) {
			// A system folder missing from the metadata is logged and treated as not an ancestor.
			if (e.getErrorCode() == -2147008845) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "isAncestorNamedFolder", "System folder '"
						+ systemFolderID + "' is not found in the metadata.", e);
				return false;
			} else {
				throw e;
			}
		}
	}
	
	private int getActualHeight(String docHeight, RWDefinition rwDef, Block result) throws WebObjectsException {
		// The height string is parsed as a float and truncated, then reduced by fixed amounts. For
		// example "768.5" gives 768 - 44 = 724, then 696 with more than one layout, then 667 with
		// a level-1 group-by. A non-numeric string throws NumberFormatException.
		int height = Float.valueOf(docHeight).intValue() - 44;
		if (rwDef.isMultiLayout() && rwDef.getLayoutCount() > 1) {
			height = height - 28;
			result.setOrCreateProperty("multiLayout", "Boolean", Boolean.valueOf(true));
		}
		RWGroupBys groupBys = rwDef.getGroupBys();
		if (hasGroupBy(groupBys)) {
			height = height - 29;
		}
		return height;
	}
	
	private boolean hasGroupBy(RWGroupBys groupBys) {
		if (groupBys != null) {
			for (int i = 0; i < groupBys.size(); i++) {
				// Only level-1 group-bys count toward the height reduction.
				if (groupBys.get(i).getLevel() == 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void setExportOptions(Block result) {
		// Flag the export options the user has no privilege for.
		boolean pdfExportToDiskPrivilege = !getRWBean().isFeatureAvailable("web-export-to-pdf-privilege");
		result.setOrCreateProperty("disablePDF", "Boolean", Boolean.valueOf(pdfExportToDiskPrivilege));
		boolean excelExportToDiskPrivilege = !getRWBean().isFeatureAvailable("web-export-to-excel-privilege");
		result.setOrCreateProperty("disableEXCEL", "Boolean", Boolean.valueOf(excelExportToDiskPrivilege));
	}
	
	private void setActionsOptions(Block result) throws IllegalArgumentException, WebObjectsException, WebBeanException {
		long actionsFlag = 0;
		RWInstance rwInstance = getRWBean().getRWInstance();
		// Sorting is allowed unless the property is exactly "0", so a missing value also enables
		// it.
		if (!"0".equals(getRWDocumentProperty(rwInstance, "ShowFloatingToolbars"))) {
			actionsFlag = MojoXtabTransformImpl.ActionType.SORT.add(actionsFlag);
		}
		result.setOrCreateProperty("actions", "Integer", actionsFlag);
	}
	
	/**
	 * Checks the pull-down style system preference against the given page type.
	 * 
	 * @param pageType
	 * @return true if the pull-down style should be optimized for this page type
	 * @throws PreferencesException
	 */
	private boolean shouldOptimizePullDownStyle(int pageType) throws PreferencesException {
		Preferences pref = PreferencesMgr.getInstance().getSysDefaultPreferences();
		if (pref != null) {
			int pullDownStyle = pref.getIntValue("pullDownStyleOptions", 1);
			// Style 3 applies to every page type, 2 only to page type 2, and 1 (the default) only
			// to page type 0. Without system preferences the result is false.
			return pullDownStyle == 3 || 
					 (pullDownStyle == 2 && pageType == 2) || 
					 (pullDownStyle == 1 && pageType == 0);
		}
		return false;
	}

	/**
	 * A mutable holder, so helper methods can create a block once and share it with the caller
	 * across loop iterations.
	 */
	private static class Wrapper<T> {
		private T t;

		T get() {
			return t;
		}

		void set(T t) {
			this.t = t;
		}
	}
}
