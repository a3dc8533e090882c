package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWFieldGroupDef;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MojoRWDTransform extends AbstractMojoRWTransform {

	private BlockFactory blockFactory;

	private FormalParameter availableHeightParam;

	private boolean buildDefnTree;
	private boolean buildDataTree;

	private HashList<String,Integer> elementList;

	private int zoomType;
	private int docHeight;

	@SuppressWarnings("unchecked")
	private BlockList getDatasetTablesBlock(List<WebTable> tables)
	{
		BlockFactory factory = BlockFactory.getInstance();
		BlockList tablesList = factory.newBlockList();
		for (WebTable table : tables)
		{
			Block tableBlock = factory.newBlock();
			BlockList attributeRefs = factory.newBlockList();
			BlockList metricRefs = factory.newBlockList();
			// The raw double cast adapts the untyped list returned by the table.
			for (WebAttribute attribute : (List<WebAttribute>) (List) table.getAllAttributes())
			{
				String id = attribute.getID();
				Block refBlock = factory.newBlock();
				refBlock.put("did", id);
				attributeRefs.add(refBlock);
			}
			for (WebMetric metric : (List<WebMetric>) (List) table.getMetrics())
			{
				String id = metric.getID();
				Block refBlock = factory.newBlock();
				refBlock.put("did", id);
				metricRefs.add(refBlock);
			}
			tableBlock.put("did", table.getID());
			tableBlock.put("n", table.getName());
			tableBlock.put("attRefs", attributeRefs);
			tableBlock.put("mxRefs", metricRefs);
			tableBlock.put("dict", table.getConnectorType());
			tablesList.add(tableBlock);
		}
		return tablesList;
	}

	protected BlockList getAttributeFormsBlock(WebAttributeForms attForms, WebAttributeForms obForms)
	{
		BlockList formsList = BlockFactory.getInstance().newBlockList();
		for (int i = 0; i < attForms.size(); i++)
		{
			Block formBlock = BlockFactory.getInstance().newBlock();
			WebAttributeForm form = (WebAttributeForm) attForms.get(i);
			// The use name is preferred, and the display name is used when it is empty.
			String formName = StringUtils.isNotEmpty(form.getUseName()) ? form.getUseName() : form.getDisplayName();

			formBlock.put("fid", form.getID()); // att form id
			formBlock.put("fnm", formName); // att form name
			formBlock.put("fgr", form.getGeoRole());
			formBlock.put("ftr", form.getTimeRole());
			formBlock.put("t", form.getType()); // att form type
			formBlock.put("idf", Boolean.valueOf(form.isIDForm()));
			formBlock.put("dtp", form.getBaseAttributeFormDataType()); // att form datatype
			// obForms may be null. "obf" is written only for forms it contains.
			if (obForms != null && obForms.contains(form))
			{
				formBlock.put("obf", Boolean.TRUE);
			}
			if (form.hasBaseAttributeForm())
			{
				formBlock.put("bfid", form.getBaseAttributeFormID());
				formBlock.put("bftp", form.getBaseAttributeFormType());
			}
			if (StringUtils.isNotEmpty(form.getBaseFormFormula()))
			{
				formBlock.put("f", form.getBaseFormFormula());
			}
			if (form.isIndexed())
			{
				formBlock.put("iidx", Boolean.TRUE);
			}
			formsList.add(formBlock);
		}
		return formsList;
	}

	// Hook for subclasses; no root definition block by default.
	protected Block getRootDefn(RWSectionDef parent) throws Exception
	{
		return null;
	}

	private boolean isBlankRW(RWBean rwBean)
	{
		// Stays empty when there is no bean or its ID can't be read. A missing config value never
		// matches.
		String linkID = "";
		String blankRWID = getAppContext().getConfigParameter("blankReportWritingId");

		if (null != rwBean)
		{
			try
			{
				linkID = rwBean.getObjectID();
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "isBlankRW",
					"Cannot determine document ID for document " + rwBean.getName(), e);
			}
		}

		if ((linkID != null) && (linkID.equals(blankRWID)))
			return true;
		else
			return false;
	}

	@SuppressWarnings("unchecked")
	private Set<String> prepareUpdatedKeys(Set<String> updatedKeys) throws WebObjectsException, WebBeanException
	{
		if (updatedKeys == null || updatedKeys.isEmpty())
		{
			return null;
		}

		Iterator<String> updatedKeysIterator = null;
		Set<String> updatedKeysToReturn = null;
		String key = null;
		RWUnitDef rwUnitDef = null;
		RWFieldDef rwFieldDef = null;
		RWFieldGroupDef rwFieldGroupDef = null;
		RWDefinition rwDefinition = null;
		List<RWFieldDef> fields = null;

		updatedKeysToReturn = new HashSet<String>();

		updatedKeysIterator = updatedKeys.iterator();

		rwDefinition = getRWBean().getRWInstance().getDefinition();

		while (updatedKeysIterator.hasNext())
		{
			key = updatedKeysIterator.next();
			rwUnitDef = rwDefinition.findUnit(key);

			/* keys without a unit are skipped. */
			if (rwUnitDef != null)
			{
				/* if it's a fieldGroup, then we have to add all the children-keys into the set. */
				if (rwUnitDef.getType() == 51)
				{
					rwFieldGroupDef = (RWFieldGroupDef) rwUnitDef;
					fields = rwFieldGroupDef.getFields();

					if (fields != null)
					{
						for (int i = 0; i < fields.size(); i++)
						{
							rwFieldDef = (RWFieldDef) fields.get(i);
							updatedKeysToReturn.add(rwFieldDef.getKey());
						}
					}
				}
				else
				{
					updatedKeysToReturn.add(key);
				}
			}
		}

		return updatedKeysToReturn;
	}

	private void calculateDocHeight(RWBean rwBean)
	{
		RWLayoutContext4Height walker = null;

		try
		{
			// A layout property that is missing or not a number falls back to zoom type 1, the
			// same as a bean or objects failure.
			zoomType = Integer.parseInt(FormatPropertyConverterFactory.getLayoutProperty(rwBean, WFProperty.ZoomType));
		}
		catch (NumberFormatException e1)
		{
			zoomType = 1;
		}
		catch (WebBeanException e) {
			zoomType = 1;
		}
		catch (WebObjectsException e) {
			zoomType = 1;
		}

		// The height walk runs only for a non-zero zoom type and a positive available height.
		// docHeight keeps its previous value when the walk finds no positive minimum or throws.
		if (zoomType != 0 && ((Integer) availableHeightParam.getValue()).intValue() > 0)
		{
			walker = new RWLayoutContext4Height();

			try
			{
				walkLayout(walker);

				if (walker.getMinimumDocHeight() > 0)
					this.docHeight = walker.getMinimumDocHeight();
			}
			catch (Exception e)
			{
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "calculateDocHeight",
					"EXCEPTION", e);
			}
		}
	}

	private static void addCacheInfo(Block rootBlock, ResultSetBean rwBean)
	{
		try
		{
			Block ci = MobileTaskUtils.generateCacheInfoBlock(rwBean.getResultSetInstance(), rwBean.getSessionInfo());
			// The cache info block is attached only when one is generated. Bean failures are
			// logged and the root is left unchanged.
			if (null != ci)
			{
				rootBlock.getOrCreateProperty("ci", "Block").setValue(ci);
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addCacheInfo", "EXCEPTION", e);
		}
	}

	/**
	 * Returns {@code true} if the document's default view mode is HTML5 visual insight.
	 *
	 * @return boolean
	 */
	private boolean isHTML5VI()
	{
		boolean ret = false;

		try
		{
			// Default mode 8192 is the HTML5 visual insight mode. A bean failure reads as false.
			if (getRWBean().getObjectInfo().getViewMediaSettings().getDefaultMode() == 8192)
				ret = true;
		}
		catch (WebBeanException e)
		{
			// ignore.
		}

		return ret;
	}

	private boolean needToSave()
	{
		// Defaults to true, so a failure to read the instance still offers the save-dependent
		// options. A dirty instance or request type 10 needs saving.
		boolean bRet = true;
		try
		{
			RWInstance rwi = getRWBean().getRWInstance();

			bRet  =  rwi.isDirty() || rwi.getMessage().getRequestType() == 10;
		}
		catch (WebObjectsException ex)
		{
			// do nothing
		}
		catch (WebBeanException ex)
		{
			// do nothing
		}

		return bRet;
	}

	private boolean isNew() {
		// Defaults to false on failure. Request type 10 or a template-based document counts as
		// new.
		boolean bRet = false;
		try
		{
			RWInstance rwi = getRWBean().getRWInstance();

			bRet  =  rwi.getMessage().getRequestType() == 10 || isFromRWTemplate(getRWBean());
		}
		catch (WebObjectsException ex) {
			// do nothing
		}
		catch (WebBeanException ex)
		{
			// do nothing
		}

		return bRet;
	}

	private boolean isFromRWTemplate(RWBean rwBean) throws WebObjectsException, WebBeanException{
    	boolean rwTemplate = false;
    	WebFolder folder = rwBean.getParentFolderBean("bean_name").getFolderObject();
    	// Treated as a template if the bean says so or its parent folder is one of three named
    	// folders.
    	if(rwBean.getIsFromTemplate() || folder.isNamedFolder(60) || folder.isNamedFolder(90) || folder.isNamedFolder(93))
    		rwTemplate = true;
	    return rwTemplate;
	}

	private Block getExportOptions() throws Exception
	{
		Block exportOptionBlock = blockFactory.newBlock("RWExportOptions");

		boolean isExportToExcelEnabled = isFeatureAvailable("show-rw-export-options");

		exportOptionBlock.getProperty("s").setValue(isExportToExcelEnabled);

		exportOptionBlock.getProperty("n").setValue(
			isFeatureAvailable("export-new-window"));

		Block descriptorsBlock =  blockFactory.newBlock();
		exportOptionBlock.getProperty("ds").setValue(descriptorsBlock);

		setDescriptorOnBlock(descriptorsBlock, 1442);
		setDescriptorOnBlock(descriptorsBlock, 2140);

		if(isExportToExcelEnabled)
		{
			// The settings of export type 1 are cast to Excel settings to read the range.
			RWExportSettings exportSettings = getRWBean().getRWInstance().getExportSettings(1);

			exportOptionBlock.getProperty("m").setValue(exportSettings.getMode());

			exportOptionBlock.getProperty("r").setValue(
				((RWExcelExportSettings)exportSettings).getRange());


			setDescriptorOnBlock(descriptorsBlock, 246, ": ");
			setDescriptorOnBlock(descriptorsBlock, 5137);
			setDescriptorOnBlock(descriptorsBlock, 5138);
			setDescriptorOnBlock(descriptorsBlock, 5165);
			setDescriptorOnBlock(descriptorsBlock, 1442);
			setDescriptorOnBlock(descriptorsBlock, 2140);
		}

		setDescriptorOnBlock(descriptorsBlock, 971);
		setDescriptorOnBlock(descriptorsBlock, 7482);
		if (isFeatureAvailable("web-export-to-flash") && isFeatureAvailable("enable-flash"))
		{
			setDescriptorOnBlock(descriptorsBlock, 5873, ".");
		}
		// Delivery and Office descriptors are offered only for documents that need saving.
		if(needToSave())
		{
			if (isFeatureAvailable("use-immediate-delivery"))
				setDescriptorOnBlock(descriptorsBlock, 2513);
			if (isFeatureAvailable("useOffice"))
			{
				setDescriptorOnBlock(descriptorsBlock, 3809);
			}
		}
		return exportOptionBlock;
	}

	private void setDescriptorOnBlock(Block descriptorsBlock, int key, String postfix)
	{
		// A null postfix leaves the descriptor as is. The property name is the key in decimal,
		// e.g. 246 becomes "246".
		String desc = postfix == null ? getDescriptor(key) : getDescriptor(key) + postfix;
		descriptorsBlock.setOrCreateProperty(
				Integer.toString(key), "String", desc);
	}

	private void setDescriptorOnBlock(Block descriptorsBlock, int key)
	{
		setDescriptorOnBlock(descriptorsBlock, key, null);
	}

	private void walkLayout(RWLayoutContext walker) throws Exception
	{
		RWIterateSettings settings =  getRWBean().getSessionInfo()
		.getFactory().getRWSource().createIterateSettings();
		// Design mode only when building the definition tree without the data tree.
		boolean designMode = this.buildDefnTree && !this.buildDataTree;

		settings.setDesignMode(designMode);
		settings.setLayoutKey(walker.iterationLayoutKey);

		if (designMode)
		{
			// Design mode visits header, footer and detail sections and keeps empty ones. Other
			// modes suppress empty sections.
			settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_HEADER_FOOTER_DETAIL);
			settings.setSuppressEmptySections(false);
		}
		else
		{
			// SDP
			if(getRWBean().getBeanContext().getRequestKeys().getValue("sdpKeys") != null)
				settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_NONE);
			else
				settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_ALL);

			settings.setSuppressEmptySections(true);
		}

		getRWBean().iterate(walker, settings, null);

		// The walker collects exceptions during iteration, and only the first one is rethrown.
		if (walker.hasExceptions())
		{
			throw walker.firstException();
		}
	}

	private Block processGroupBy(RWDefinition rwDefinition) throws Exception
	{
		Block groupBysBlock = null;
		BlockList groupBysList = null;
		boolean showGroupBy = false;
		RWGroupBys groupBys = rwDefinition.getGroupBys();
		int size = groupBys.size();
		for (int i = 0; i < size; i++)
		{
			RWGroupBy groupBy = groupBys.get(i);
			// only group-bys with a level from 1 to 99 are added
			if (1 <= groupBy.getLevel() && groupBy.getLevel() <= 99)
			{
				Block groupByBlock = createRWGroupByBlock(groupBy);
				if (groupBysBlock == null)
				{
					groupBysBlock = blockFactory.newBlock("RWGroupBys");
					groupBysList = getList(groupBysBlock, "groupbys");
				}
				groupBysList.add(groupByBlock);
			}
		}
		if (groupBysBlock != null)
		{
			BrowserSettings browserSettings = getAppContext().getBrowserSettings();
			if (browserSettings != null && groupBys.size() > 0)
			{
				// The group-by bar is shown only when the browser setting "pbs" is "1".
				showGroupBy = "1".equals(browserSettings.getValue("pbs"));
			}
			groupBysBlock.getProperty("showGroupby").setValue(showGroupBy);
		}
		return groupBysBlock;
	}

	private Block createRWGroupByBlock(RWGroupBy groupBy) throws Exception
	{
		Block groupByBlock = blockFactory.newBlock("RWGroupBy");
		groupByBlock.getProperty("k").setValue(groupBy.getKey());
		groupByBlock.getProperty("lvl").setValue(groupBy.getLevel());
		Block unitBlock = createRWGroupByUnitBlock(groupBy.getUnit());
		groupByBlock.getProperty("unit").setValue(unitBlock);
		return groupByBlock;
	}

	private Block createRWGroupByUnitBlock(RWGroupByUnit unit) throws Exception
	{
		Block unitBlock = blockFactory.newBlock("RWGroupByUnit");
		unitBlock.getProperty("t").setValue(unit.getType());
		Object targetBlock = createGroupByOIBlock(unit.getTarget());
		unitBlock.getProperty("target").setValue(targetBlock);
		unitBlock.getProperty("style").setValue(unit.getPageByStyle());
		BlockList elementsList = getList(unitBlock, "elms");
		int currentIndex = addElementBlocks(unit.getElements(), elementsList, false);
		// "idx" is written only when some element is current.
		if (currentIndex > -1)
		{
			unitBlock.getProperty("idx").setValue(currentIndex);
		}
		return unitBlock;
	}

	private Object createWebObjectInfoBlock(WebObjectInfo objectInfo) throws Exception
	{
		Block objectBlock = blockFactory.newBlock("WebObjectInfo");
		objectBlock.getProperty("did").setValue(objectInfo.getID());
		objectBlock.getProperty("t").setValue(objectInfo.getType());
		objectBlock.getProperty("st").setValue(objectInfo.getSubType());
		objectBlock.getProperty("n").setValue(objectInfo.getName());
		return objectBlock;
	}

	private Object createGroupByOIBlock(WebObjectInfo objectInfo) throws Exception
	{
		Block objectBlock = (Block) createWebObjectInfoBlock(objectInfo);
		if (buildDefnTree)
		{
			// Attribute forms (type 21) show their use name. Other objects show their alias in the
			// default dataset.
			if (objectInfo.getType() == 21)
			{
				if (objectInfo instanceof WebAttributeForm)
				{
					WebAttributeForm form = (WebAttributeForm) objectInfo;
					objectBlock.getProperty("n").setValue(form.getUseName());
				}
			}
			else
			{
				// use the object's alias in the default dataset when there is one
				WebWorkingSet workingSet = getWorkingSet();
				if (workingSet != null)
				{
					try
					{
						objectBlock.getProperty("n").setValue(workingSet.getAlias(objectInfo));
					}
					catch (IllegalArgumentException e)
					{
						Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform",
							"createGroupByOIBlock",
							"Didn't find object '" + objectInfo.getName()
							+ "' within the dataset. It might have been removed. Will use object's name.", e);
					}
				}
			}
		}
		return objectBlock;
	}

	protected WebWorkingSet getWorkingSet()
	{
		WebWorkingSet workingSet = null;
		try
		{
			// Returns null when there is no default dataset or the definition can't be read.
			RWDataSet dataSet = getRWBean().getRWInstance().getDefinition().getDataSets().getDefault();
			if (dataSet != null)
			{
				workingSet = dataSet.getWorkingSet();
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getWorkingSet",
				"Cannot retrieve RWInstance to read the unit alias.", e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getWorkingSet",
				"Cannot retrieve datasets from rwd-definition to read the unit alias.", e);
		}
		return workingSet;
	}

	// Adds a block per element and returns the index of the current element, or -1.
	private int addElementBlocks(RWGroupByElements elements, BlockList elementsList, boolean sanitize) throws Exception
	{
		int currentIndex = -1;
		int size = elements.size();
		for (int i = 0; i < size; i++)
		{
			RWGroupByElement element = elements.get(i);
			Block elementBlock = createElementBlock(element, sanitize);
			// If several elements are current, the last one's index is returned.
			if (element.isCurrent())
			{
				currentIndex = i;
			}
			elementsList.add(elementBlock);
		}
		return currentIndex;
	}

	/**
	 * Maps an element ID to a dense index. The first call seeds index 0, so the first new ID gets
	 * 1, the next new ID gets 2, and a repeated ID gets its earlier index back.
	 */
	private int addElementList(String elementId)
	{
		// the first entry depends on the presentation of the element
		if (elementList.isEmpty())
		{
			// The seed entry at index 0 depends on the presentation of the first element seen:
			// "OA" for presentations 1 and 5, "u;" otherwise.
			switch (WebElementHelper.determinePresentation(elementId))
			{
			case 1:
			case 5:
				elementList.put("OA", 0);
				break;
			default:
				elementList.put("u;", 0);
				break;
			}
		}
		// Type 14 elements always map to 0 and are never stored, so they don't use up an index.
		if (WebElementHelper.getElementType(elementId) == 14)
		{
			return 0;
		}
		Integer index = (Integer) elementList.get(elementId);
		if (index == null)
		{
			// The size is read before the add, so the new index is one past the last, e.g. size 3
			// gives index 3.
			index = elementList.size();
			elementList.add(elementId, index);
		}
		return index;
	}

	private Block createElementBlock(RWGroupByElement element, boolean sanitize) throws Exception
	{
		Block elementBlock = blockFactory.newBlock("Element");
		int type = element.getType();
		String id = element.getID();
		// Type 15 IDs are reduced to their node key.
		if (type == 15)
		{
			id = WebElementHelper.getNodeKey(id);
		}
		elementBlock.getProperty("v").setValue(id);
		String displayName = element.getDisplayName();
		if (sanitize)
		{
			// Sanitizing happens before the empty check, so a name that sanitizes to empty also
			// gets the default label.
			displayName = HtmlSanitizer.sanitize(displayName);
		}
		// An unnamed "u;" element gets a localized label.
		if ("u;".equals(id) && StringUtils.isEmpty(displayName))
		{
			displayName = getAppContext().getMessages().getString("mstrWeb.4928");
		}
		elementBlock.getProperty("n").setValue(displayName);
		elementBlock.getProperty("t").setValue(type);
		return elementBlock;
	}

	private RWLayoutContext processAllLayouts(RWDefinition rwDefinition, Block rootBlock, Block defnBlock, Block dataBlock)
		throws Exception
	{
		RWLayoutContext currentContext = null;
		BlockList defnLayouts = null;
		BlockList dataLayouts = null;
		if (buildDefnTree)
		{
			defnLayouts = getList(defnBlock, "layouts");
		}
		if (buildDataTree)
		{
			dataLayouts = getList(dataBlock, "layouts");
		}
		WebPropertyGroupFormatAdapter adapter = new WebPropertyGroupFormatAdapter(getRWBean().getRWInstance()
			.getDocumentProperties());
		boolean showTabsForSingleLayout = WFProperty.ShowTabsForSingleLayout.getBoolValue(adapter, false);
		rootBlock.getProperty("tss").setValue(WFProperty.layoutBarStyle.getIntValue(adapter, 0));
		rootBlock.getProperty("tsp").setValue(WFProperty.layoutBarPosition.getIntValue(adapter, 1));
		boolean documentWidthModeAuto = isDocumentWidthModeAuto();
		if (WFProperty.ExecutionFullScreenMode.getBoolValue(adapter, false))
		{
			rootBlock.getProperty("fs").setValue(true);
		}
		int layoutCount = rwDefinition.getLayoutCount();
		// With no layouts defined, a single default layout is built. Its key comes from the bean
		// or falls back to "L1", and it supports orientations 3. A null iteration key makes the
		// height walk run without a layout key.
		if (layoutCount == 0)
		{
			// no layouts defined: build a single default layout
			String currentLayoutKey = getRWBean().getCurrentLayoutKey();
			if (currentLayoutKey == null)
			{
				currentLayoutKey = "L1";
			}
			currentContext = createLayoutBlocks(null, defnLayouts, dataLayouts, currentLayoutKey,
				showTabsForSingleLayout ? getDescriptor(3437) + " 1" : null, 3, documentWidthModeAuto);
			rootBlock.getProperty("currlaykey").setValue(currentLayoutKey);
			currentContext.iterationLayoutKey = null;
		}
		else
		{
			for (int i = 0; i < layoutCount; i++)
			{
				RWLayoutSectionDef layout = rwDefinition.getLayout(i);
				String key = layout.getKey();
				WebFormat format = layout.getFormat();
				String title = WFProperty.Title.getStringValue(format, "");
				// A blank or whitespace title becomes the descriptor plus a 1-based position, e.g.
				// the third layout gets "<descriptor> 3".
				String tabName = title.trim().length() == 0 ? getDescriptor(3437) + " " + (i + 1) : title;
				if (getHideLayoutTabStrip(layoutCount, showTabsForSingleLayout))
				{
					tabName = null;
				}
				RWLayoutContext layoutContext = createLayoutBlocks(layout, defnLayouts, dataLayouts, key, tabName,
					WFProperty.SupportedOrientations.getIntValue(layout.getFormat(), 3), documentWidthModeAuto);
				// Stays null if no layout is current. If several report current, the last one
				// wins.
				if (layout.isCurrent())
				{
					currentContext = layoutContext;
					rootBlock.getProperty("currlaykey").setValue(key);
					currentContext.iterationLayoutKey = key;
				}
			}
		}
		return currentContext;
	}

	protected boolean getHideLayoutTabStrip(int layoutCount, boolean showTabsForSingleLayout)
	{
		// The tab strip is hidden only for exactly one layout when tabs for a single layout are
		// turned off.
		if (layoutCount == 1 && !showTabsForSingleLayout)
		{
			return true;
		}
		return false;
	}

	private boolean isDocumentWidthModeAuto()
	{
		// The "documentWidthMode" preference "1" forces fixed width whatever the document property
		// says. A failure to read the property also gives fixed width.
		if ("1".equals(getPreferenceValue("documentWidthMode")))
		{
			return false;
		}
		try
		{
			WebPropertyGroupFormatAdapter adapter = new WebPropertyGroupFormatAdapter(getRWBean().getRWInstance()
				.getDocumentProperties());
			return WFProperty.CalculateDocWidth.getBoolValue(adapter, false);
		}
		catch (WebObjectsException e)
		{
			return false;
		}
		catch (WebBeanException e)
		{
			return false;
		}
	}

	private RWLayoutContext createLayoutBlocks(RWLayoutSectionDef layout, BlockList defnLayouts, BlockList dataLayouts,
		String key, String tabName, int orientations, boolean documentWidthModeAuto) throws Exception
	{
		Block defnBlock = null;
		Block dataBlock = null;
		Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> sbbMap = null;
		// A null layout is the default layout built when none is defined, and it counts as
		// current.
		boolean isCurrent = layout != null ? layout.isCurrent() : true;
		if (buildDataTree)
		{
			dataBlock = blockFactory.newBlock("RWLayout");
			dataBlock.getProperty("k").setValue(key);
			// Only the current layout is marked loaded in the data tree.
			dataBlock.getProperty("loaded").setValue(isCurrent);
			dataLayouts.add(dataBlock);
		}
		if (buildDefnTree)
		{
			defnBlock = blockFactory.newBlock("RWLayoutDef");
			defnLayouts.add(defnBlock);
			setLayoutDefProperties(layout, defnBlock, key, tabName, orientations, documentWidthModeAuto, isCurrent);
			RWLayoutContextDefn defnContext = createLayoutContextDefn(defnBlock, dataBlock, documentWidthModeAuto);
			try
			{
				RWDefinition rwDefinition = getRWBean().getRWInstance().getDefinition();
				RWIterateSettings defnIterateSettings = getDefnIterateSettings();
				// The layout key is applied to the definition walk only for multi-layout
				// definitions.
				if (rwDefinition != null && rwDefinition.isMultiLayout())
				{
					defnIterateSettings.setLayoutKey(key);
				}
				getRWBean().iterate(defnContext, defnIterateSettings, null);
			}
			catch (WebBeanException e)
			{
				// ignore.
			}
			// Read even if the iteration failed with a WebBeanException, so the map may be
			// partial.
			sbbMap = defnContext.getSubsectionBoundingBoxMap();
		}
		else if (layout != null && (zoomType == 1 || zoomType == 2))
		{
			getLayoutProperties(layout, layout.getFormat());
		}
		return createLayoutContext(defnBlock, dataBlock, sbbMap);
	}
}
