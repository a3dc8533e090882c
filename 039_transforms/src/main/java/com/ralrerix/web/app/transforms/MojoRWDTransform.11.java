package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebFieldShortcutNode;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridUnitShortcutNode;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MojoRWDTransform extends AbstractMojoRWTransform
{
	private BlockFactory blockFactory;

	private Set<String> sourceTargetSet;

	// Set when an element selector uses data filter mode 1
	private boolean hasUC = false;

	// Layout context that builds the definition property blocks for selectors, search boxes,
	// thresholds, hyperlinks and the panel, subsection and template definitions.
	protected class RWLayoutContextDefn extends RWLayoutContext
	{
        protected RWDataSet getDatasetForSearchBox(String objectId) throws WebObjectsException, WebBeanException
        {
            RWDataSets dataSets = MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets();
            RWDataSet rwDataSet = dataSets.getDefault();
            rwDataSet = containsAttributeInDS(rwDataSet, objectId)? rwDataSet: null;
            for (int i = 0; rwDataSet == null && i < dataSets.size(); i++)
            {
                rwDataSet = dataSets.get(i);
                // use first dataset that contains the attribute.
                if (containsAttributeInDS(rwDataSet, objectId))
                {
                    break;
                }
                // Resetting to null keeps the loop going. It also makes the method return null
                // when the last dataset does not match either.
                rwDataSet = null;
            }
            return rwDataSet;
        }

        
        private void addRWSelectorDefProperties(Block rwSelectorDef, RWControlDef controlDef, RWUnit unit) throws Exception
        {
          	addRWUnitDefProperties(rwSelectorDef, controlDef, unit);
          	RWControl control = controlDef.getControl();
            rwSelectorDef.getProperty("ct").setValue(control.getType());
          	rwSelectorDef.getProperty("style").setValue(controlDef.getStyle());
          	rwSelectorDef.getProperty("ckey").setValue(controlDef.getKey());
          	rwSelectorDef.getProperty("ck").setValue(controlDef.getKeyContext());
          	rwSelectorDef.getProperty("horiz").setValue(controlDef.getOrientation() == 1);
          	rwSelectorDef.getProperty("ob").setValue(controlDef.getOrientationBehavior());
          	rwSelectorDef.getProperty("multi").setValue(controlDef.isMultiSelect());
          	rwSelectorDef.getProperty("showall").setValue(controlDef.isShowAll());
          	rwSelectorDef.getProperty("allStr").setValue(controlDef.getAllAlias());
          	// A missing setting reads as -1, so "min" is written only for a configured value of
          	// zero or more. "max" below follows the same rule.
          	int min = WFProperty.MinSelectionCount.getIntValue(controlDef.getFormat(), -1);
          	if (min >= 0)
          		rwSelectorDef.getProperty("min").setValue(min);
          	int max = WFProperty.MaxSelectionCount.getIntValue(controlDef.getFormat(), -1);
          	if (max >= 0)
          		rwSelectorDef.getProperty("max").setValue(max);
          	rwSelectorDef.getProperty("nsb").setValue(WFProperty.NoSelectionBehavior.getIntValue(controlDef.getFormat(),0));
          	rwSelectorDef.getProperty("sec").setValue(WFProperty.ShowElementCount.getBoolValue(controlDef.getFormat(), false));
          	// getOrCreateProperty is used because "ifw" is added even if the block does not
          	// already define it. It defaults to null when the format has no target.
          	rwSelectorDef.getOrCreateProperty("ifw", "String").setValue(WFProperty.InformationWindowTarget.getStringValue(controlDef.getFormat(), null));
          	
          	if(control.getType() == 3)
          	{
		            rwSelectorDef.getProperty("dk").setValue((WFProperty.DisplaySelectorDocked.getBoolValue(controlDef.getFormat(), false)));
          	}
          	else if(control.getType() == 1)
          	{
          	    if (control instanceof RWElementSelector)
          	    {
          	        RWElementSelector elementSelector = (RWElementSelector) control;
          	        int dataFilterMode = elementSelector.getDataFilterMode();
          	        rwSelectorDef.getProperty("dfm").setValue(dataFilterMode);
          	    	rwSelectorDef.getProperty("sus").setValue(((RWSelectorControl) control).getUnsetStatus());
          	    	rwSelectorDef.getProperty("suc").setValue(((RWSelectorControl) control).getUnsetCount());
          	    	rwSelectorDef.getProperty("htot").setValue(control.getSubtotals().getShowTotal());
          	    	// hasUC is never reset in this class. Once any selector uses data filter mode
          	    	// 1, it stays true for the rest of this transform.
          	    	if (dataFilterMode == 1)
          	    	{
          	    		rwSelectorDef.getProperty("dfm").setValue(dataFilterMode);
          	    		MojoRWDTransform.this.hasUC = true;
          	    	}
          	        // Search form properties are exposed only for selector style 9.
          	        if (controlDef.getStyle() == 9)
          	            addSearchSelectorProperties(rwSelectorDef, controlDef, elementSelector);
          	    }
          	}
          	StringBuilder targetKeys = new StringBuilder();
          	StringBuilder datasetIds = new StringBuilder();
            String sep = "";
            String sepForDatasets = "";
            Enumeration targetEnum = control.getTargets();
            while (targetEnum.hasMoreElements())
            {
                RWUnitDef parentUnit = (RWUnitDef) targetEnum.nextElement();
                targetKeys.append(sep).append(parentUnit.getKey());
                sep = "\u001e";
            }
            for (int i = 0; i < control.getDatasetTargets().size(); ++i)
            {
                String datasetId = (String) control.getDatasetTargets().get(i);
                datasetIds.append(sepForDatasets).append(datasetId);
                sepForDatasets = "\u001e";
            }
            rwSelectorDef.getProperty("dsTks").setValue(datasetIds);

            String[] cgbs = control.getGroupByTargetKeys();
            Block cgbsBlock = MojoRWDTransform.this.blockFactory.newBlock();
            if (cgbs != null )
            {
                for(int i = 0; i < cgbs.length; i++)
                {
                    // Group-by keys go into the "cgb" block keyed by index ("0", "1", ...) for
                    // every control type except 3. For type 3 they are merged into the target keys
                    // instead.
                    if (control.getType() != 3)
                    {
                        cgbsBlock.setOrCreateProperty(Integer.toString(i), "String", cgbs[i]);
                    }
                    else
                    {
                        // The duplicate check is a substring match on the joined key string, so a
                        // group-by key that already appears inside any listed target key is not
                        // appended again.
                        if (!targetKeys.toString().contains(cgbs[i]))
                        {
                            targetKeys.append(sep).append(cgbs[i]);
                            sep = "\u001e";
                        }
                    }
                }
            }
            // "cgb" is always set, even when there are no group-by keys. In that case the block is
            // empty.
            rwSelectorDef.getProperty("cgb").setValue(cgbsBlock);
            
            // This is set after the group-by merge, so for type 3 "tks" also holds the merged
            // group-by keys.
            rwSelectorDef.getProperty("tks").setValue(targetKeys);
            WebFormat format = controlDef.getFormat();
            int wm = WFProperty.WidthMode.getIntValue(format, -1);
            int hm = WFProperty.HeightMode.getIntValue(format, -1);
            rwSelectorDef.getProperty("wm").setValue(wm);
            rwSelectorDef.getProperty("hm").setValue(hm);
            rwSelectorDef.getProperty("iwm").setValue(controlDef.getItemWidthMode());
            // Whether the pull-down style is optimized depends only on the height mode read above.
            rwSelectorDef.setOrCreateProperty("optStyle", "Boolean", MojoRWDTransform.this.shouldOptimizePullDownStyle(hm));

            int sstyle = WFProperty.SelectorSelectionFillStyle.getIntValue(format, 0);
            int borderColor = WFProperty.SelectorSelectionColor.getIntValue(format, 16167264);
            int fillStyle = WFProperty.FillStyle.getIntValue(format, 0);
            int bgColor = WFProperty.FillStyle.getIntValue(format, 16777215);
            // selection color is skipped only for no selection fill on a transparent or solid white background
            if (sstyle != 0
                ||
                fillStyle != 0 && (fillStyle != 1 || bgColor != 16777215))
            {
                // A color of -1 is written as "transparent". Any other value is converted to a "#"
                // RGB hex string. The default is 16167264.
                rwSelectorDef.getProperty("ssc").setValue(borderColor == -1?"transparent":"#"+HTMLHelper.convertColorDecimalToRGB(borderColor));
            }
            rwSelectorDef.getProperty("sstyle").setValue(sstyle);
            rwSelectorDef.getProperty("include").setValue(WFProperty.Include.getBoolValue(format, true));

			if(shuoldIncludeSelectorTitleProperties(controlDef))
			{
				setSelectorTitleProperties(rwSelectorDef, controlDef, format);
			}
        }

		/**
		 * Tells whether the selector title properties (such as 'ds', 'ttl') are generated,
		 * based on the title bar setting of the selector.
		 */
		protected boolean shuoldIncludeSelectorTitleProperties(RWControlDef controlDef)
		{
			return WFProperty.ShowTitleBar.getBoolValue(controlDef.getFormat(5), false);
		}

        
		protected void setSelectorTitleProperties(Block rwSelectorDef, RWControlDef controlDef, WebFormat format)
		{
			// If the format has no title, the title falls back to the source's alias in the
			// datasets, then to the source's name. On exception the title stays empty.
			String title = WFProperty.Title.getStringValue(format, "");
			if(title == null || title.length() == 0) // If no title, display the source object alias or name
			{
				RWControl control = controlDef.getControl();
				if(control instanceof RWElementSelector)
				{
					RWElementSelector elemSelector = (RWElementSelector)control;
					WebObjectInfo src = elemSelector.getSource();
					if(src != null)
					{
						try
						{
							title = MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets().getItemAlias(src.getID());
							if(title == null || title.length()==0)
								title = src.getName();
						}
						catch(WebObjectsException e)
						{
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "setSelectorTitleProperties", "EXCEPTION", e);
						}
						catch(WebBeanException e)
						{
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "setSelectorTitleProperties", "EXCEPTION", e);
						}
					}
				}
			}
			// The title is HTML encoded before it is stored.
			rwSelectorDef.getProperty("ttl").setValue(HTMLHelper.encode(title));
            int displayState = WFProperty.WindowState.getIntValue(controlDef.getFormat(), 0);
            rwSelectorDef.getProperty("ds").setValue(displayState);
		}

        /**
         * For Advanced element search box controls, the search forms need to be exposed to applications.
         *
         * @throws WebBeanException
         * @throws WebObjectsException
         */
        private void addSearchSelectorProperties(Block rwSelectorDef, RWControlDef controlDef, RWElementSelector elemSelector) throws WebObjectsException, WebBeanException
        {
            rwSelectorDef.getProperty("sos").setValue(WFProperty.SearchOnServer.getBoolValue(controlDef.getFormat(), true));
            if (StringUtils.isNotEmpty(elemSelector.getDataSourcesXML()))
            {
                rwSelectorDef.getProperty("dsrc").setValue(elemSelector.getDataSourcesXML());
            }
            final String DID = "did";
            WebObjectInfo src = elemSelector.getSource();
            // Returning here leaves "srcid", "dsid" and "sfs" unset. "sos" and "dsrc" are already
            // written.
            if ( src == null)
            {
                return;
            }
            rwSelectorDef.getProperty("srcid").setValue(src.getID());
            RWDataSet rwds = getDatasetForSearchBox(src.getID());
            // "srcid" is already set at this point, but "dsid" and "sfs" stay unset when no
            // dataset contains the source.
            if (rwds == null)
            {
                return;
            }

            rwSelectorDef.getProperty("dsid").setValue(rwds.getSourceObject().getID());

            int formDisplayType = elemSelector.getControlAttributeFormsDisplayType();
            WebWorkingSet ws = rwds.getWorkingSet();
            Enumeration items = null;
            // The type check runs first and short-circuits, so isDerivedAttribute only receives
            // the source as a WebAttribute when its type is 12.
            final boolean isDerivedAttr = ((src.getType() == 12 && ws.isDerivedAttribute((WebAttribute) src)));
            if (formDisplayType == 1)
            {
                items = !isDerivedAttr
                        // for search box control, we need to pull all the forms of the attribute from all the other datasets
                        ?getSearchFormsFromDatasets(MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets(), (WebAttribute) src)
                        :((WebAttribute)src).getForms().elements();
            }
            else
            {
                items = elemSelector.getControlAttributeForms().elements();
                // For derived attributes the source attribute's own forms override the configured
                // control forms.
                items = isDerivedAttr ? ((WebAttribute) src).getForms().elements() : items;
            }
            if (items != null)
            {
                // Builds one block per form, holding only the form ID under "did". If the
                // enumeration is empty, "sfs" is still set to an empty list.
                BlockList bl = BlockFactory.getInstance().newBlockList();
                rwSelectorDef.getProperty("sfs").setValue(bl);

                WebAttributeForm item = null;
                while (items.hasMoreElements())
                {
                    item = (WebAttributeForm) items.nextElement();
                    Block b = bl.addNewBlock();
                    b.put(DID, item.getID());
                }
            }


        }


        /**
         * Get the forms for the specified attribute from the attached datasets.  Return forms without duplicates.
         *
         * @throws WebObjectsException
         * @throws WebBeanException
         */
        private Enumeration<WebAttributeForm> getSearchFormsFromDatasets(RWDataSets rwDataSets, WebAttribute attribute) throws WebObjectsException,
                WebBeanException
        {
            // With this feature on, forms come only from the single dataset picked by
            // getDatasetForSearchBox, not from all datasets.
            if (MojoRWDTransform.this.getAppContext().getFeatures().isFeatureAvailable("single-source-grid"))
            {
                return getDatasetForSearchBox(attribute.getID()).getWorkingSet().getForms(attribute).elements();
            }

            // Forms are keyed by form ID and the first one seen wins. The result follows HashMap
            // iteration order, not dataset order.
            HashMap<String, WebAttributeForm> ret = new HashMap<>();

            final int _ct = rwDataSets.size();
            WebAttributeForm attributeForm;
            for (int i = 0; i < _ct; i++)
            {
                RWDataSet rwDataSet = rwDataSets.get(i);
                if (rwDataSet.getWorkingSet().optObject(attribute.getID()) != null)
                {
                    Enumeration forms = rwDataSet.getWorkingSet().getForms(attribute).elements();
                    while (forms.hasMoreElements())
                    {
                        attributeForm = (WebAttributeForm) forms.nextElement();
                        if (!ret.containsKey(attributeForm.getID()))
                        {
                            ret.put(attributeForm.getID(), attributeForm);
                        }
                    }
                }
            }
            return Collections.enumeration(ret.values());
        }


    	/**
    	 * Convenience overload with no grid/graph view.
    	 */
    	private void addRWUnitDefProperties(Block rwUnitDef, RWUnitDef unitDef, RWUnit unit) throws Exception
    	{
    		addRWUnitDefProperties(rwUnitDef, unitDef, unit, null);
    	}

        private void setAssociatedNodeInfo(RWGridGraphDef gridDef, Block rwUnitDef) throws Exception
        {
            // Each associated node key becomes a block with "k" set to the key and "muc" set to
            // 24, in the set's iteration order. "an" is left unset when there are none.
            Set assoNodeInfo = gridDef.getAssociatedNodes(24);

            if (!assoNodeInfo.isEmpty())
            {
                BlockFactory blkFactory = BlockFactory.getInstance();
                String propName;
                String[] assoNodeKeys = (String[])(assoNodeInfo.toArray(new String[0]));
                BlockList assoNodeList = blkFactory.newBlockList();

                Block blk;
                for (int i = 0; i < assoNodeKeys.length; i ++)
                {
                    propName = assoNodeKeys[i];
                    blk = blkFactory.newBlock();
                    blk.setOrCreateProperty("k", "String", propName);
                    blk.setOrCreateProperty("muc", "Integer", 24);
                    assoNodeList.add(blk);
                }
                rwUnitDef.getProperty("an").setValue(assoNodeList);
            }
        }

        private void buildExpressionSourceList(WebThreshold threshold)
        {
			List<String> sources = getSourceList(threshold.getExpression().getRootNode());
			// The set is created lazily on the first transaction threshold and is never cleared
			// here.
			if(MojoRWDTransform.this.sourceTargetSet == null)
				MojoRWDTransform.this.sourceTargetSet = new HashSet<String>();
			for (String source : sources)
			{
				if(!MojoRWDTransform.this.sourceTargetSet.contains(source))
				{
					MojoRWDTransform.this.sourceTargetSet.add(source);
				}
			}
        }

        private void buildTxnThresholdsSourceList(WebThresholds thresholds)
        {
            // Null or empty thresholds add nothing, and only transaction thresholds contribute
            // sources.
            if(null != thresholds && thresholds.size() > 0)
            {
                for(Enumeration e = thresholds.elements(); e.hasMoreElements(); )
                {
                    WebThreshold t = (WebThreshold)e.nextElement();
                    if(t.isTransaction())
                    {
                        buildExpressionSourceList(t);
                    }
                }
            }
        }

        private void buildTransactableUnitExpressionSourceList(WebTransactableUnit transactableUnit)
        {
        	// Sources come from the transactions of the input control's parent, so units without
        	// an input control are skipped.
        	if(null != transactableUnit && null != transactableUnit.getInputControl())
        	{
        		buildTxnThresholdsSourceList(transactableUnit.getInputControl().getParent().getTransactions());
        	}
        }

        private void buildRWUnitAssociatedExpressionSourceList(RWUnitDef unitDef) throws WebObjectsException
        {
    		if(null != unitDef)
    		{
    			// Only types 106 and 52 have associated expression sources. For type 52, attribute
    			// units (1) scan the transactable unit of each form, and metric units (3) scan
    			// each metric's transactable unit.
    			switch(unitDef.getType())
    			{
    			case 106:
    				buildTransactableUnitExpressionSourceList(((RWTextDef)unitDef).getTransactableUnit());
    				break;
    			case 52:
    				SimpleList units = ((RWGridGraphDef)unitDef).getViewInstance().getTemplate().getUnits();
    				for(int i = 0; i < units.size(); ++i)
    				{
    					WebTemplateUnit templateUnit = (WebTemplateUnit)units.item(i);
    					switch (templateUnit.getUnitType())
    					{
    					case 1:
    						WebTemplateAttribute templateAttribute = (WebTemplateAttribute)templateUnit.getTarget();
    						if(null != templateAttribute)
    						{
        						Enumeration e = templateAttribute.getForms().elements();
        						while(e.hasMoreElements())
        						{
        							buildTransactableUnitExpressionSourceList(templateAttribute.findTransactableUnit(((WebAttributeForm)e.nextElement()).getID()));
        						}
    						}
    						break;
    					case 3:
    						Enumeration metrics = ((WebTemplateMetrics)templateUnit.getTarget()).elements();
    						while(metrics.hasMoreElements())
    						{
    							buildTransactableUnitExpressionSourceList(((WebTemplateMetric)metrics.nextElement()).getTransactableUnit());
    						}
    						break;
						default:
							break;
    					}
    				}
    				break;
    			}
    		}
        }

		private void addRWUnitDefProperties(Block rwUnitDef, RWUnitDef unitDef, RWUnit unit, ViewBean gridGraphView) throws Exception
    	{
            // This value is overwritten below by the encoded unit name.
            rwUnitDef.put("n",unitDef.getFormat().getValue("FormattingAppearance","Name"));
    		int type = unitDef.getType();
    		// the rw bean defines a rounded rectangle as a rectangle, mojo has it separated out.
    		if (type == 101 && hasRoundedRectangles(unitDef))
    			type = 112;

            // Setting the interactive grid grid type
            if (type == 52)
            {
                RWGridGraphDef gridGraphDef = (RWGridGraphDef) unitDef;
                // Get flag value for independent node selector
                rwUnitDef.put("ins", WFProperty.IndependentNodeSelector.getIntValue(unitDef.getFormat(), 0));
                
                //Set Associated Node Info
                setAssociatedNodeInfo(gridGraphDef, rwUnitDef);
                
                //Information for Binary Grid(multiselect)
				boolean isMultiselect = gridGraphDef.getFormat().getBoolValue("FormattingSelector", "Multiselect", false);
                if(isMultiselect)
                {
                	rwUnitDef.put("msuc", isMultiselect);
                }

                if (isVisualization(gridGraphView) || isAndroidVisualization(gridGraphView))
                {
                    // Visualizations are typed 113. Their transaction info is added only for the
                    // Android interactive grid visualization style.
                    type = 113;
                    if ("InteractiveGridAjaxVisualizationStyle".equals(getAndroidVisualization(gridGraphView)))
                    {
                        MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
                    }
                }
                else
                {
                    // The grid type is offset from 520 by the effective display mode. For example,
                    // display mode 1 gives type 521.
                    type= 520 + getEffectiveDisplayMode(gridGraphDef);
                    MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
                }
            }
            else if (type == 106)
			{
				MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
			}
            rwUnitDef.getProperty("n").setValue(HTMLHelper.encode(unitDef.getName()));
            rwUnitDef.getProperty("t").setValue(type);
            // "dk" is written only when the block already has that property.
            if(rwUnitDef.getProperty("dk") != null)
            {
            	rwUnitDef.getProperty("dk").setValue(unitDef.getFormat().getIntValue("FormattingSection","DockSection", 0));
            }
            // The formatting block receives the remapped type (such as 112, 113 or 520+), not the
            // raw unit type.
            Block defFmt = createFormattingBlock(unitDef, unit, type);
            if (defFmt != null)
            	rwUnitDef.getProperty("fmts").setValue(defFmt);
            WebThresholds thresholds = unitDef.getThresholds();
            if (thresholds != null && thresholds.size() > 0)
            {
                Block thresholdFormattingBlock = BlockFactory.getInstance().newBlock();
                rwUnitDef.getProperty("thresholds").setValue(thresholdFormattingBlock);
                for ( Enumeration e = thresholds.elements(); e.hasMoreElements(); )
                {
                    WebThreshold threshold  = (WebThreshold)e.nextElement();
                    Block         fmtBlock  = createThresholdFormattingBlock(unitDef, unit, threshold);
                    if (fmtBlock != null)
                    	thresholdFormattingBlock.setOrCreateProperty(getThresholdKey(threshold.getId()), "Block", fmtBlock );
                }
            }
			// Source keys of transaction thresholds accumulate in sourceTargetSet across every
			// unit processed by this transform.
			buildTxnThresholdsSourceList(unitDef.getTransactions());

            // Only type 111 units are cast to RWControlDef to add the thresholds of their control
            // nodes.
            if(type == 111)
            {
                RWControlDef controlDef = (RWControlDef)unitDef;
                buildTxnThresholdsSourceList(controlDef.getControlNodeThresholds());
            }
			// A failure while collecting associated expression sources is logged and skipped, so
			// the rest of the definition is still built.
			try
			{
				buildRWUnitAssociatedExpressionSourceList(unitDef);
			}
			catch (WebObjectsException e)
			{
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addRWUnitDefProperties", e.getMessage());
			}

			// The hyperlink target is resolved only for unit types 102 and 106.
			if (type == 102 || type == 106)
            {
				addHyperlinkOpenInNewWinProperty(rwUnitDef, unitDef);
            }
    	}

        private List<String> getSourceList(WebNode node)
		{
			List<String> sources = new ArrayList<String>();
			int expType = node.getExpressionType();
			int children = node.getChildCount();
			int nodeType = node.getNodeType();
			if (children > 0)
			{
				for (int i = 0; i < children; i++)
					sources.addAll(getSourceList(node.getChild(i)));
			}
			else if (expType == 1)
			{
				switch (nodeType)
				{
					case 17:
						WebGridUnitShortcutNode gridNode = (WebGridUnitShortcutNode) node;
						sources.add(gridNode.getNodeKey());
						break;
					case 18:
						WebFieldShortcutNode fieldNode = (WebFieldShortcutNode) node;
						sources.add(fieldNode.getNodeKey() + "\u001f" + fieldNode.getFieldKey());
						break;
					default:
						break;
				}
			}
			return sources;
		}


    	/**
    	 * Adds hyperlink's OpenInNewWindow property to the definition object
    	 * Gets open in new window property of Image Grid Unit from the formatting object
    	 * Gets open in new window property of Text Box from the drilling object
    	 * @param rwUnitDef The rwUnitDef block from which we want to retrieve property
    	 * @param unitDef The unit RWUnitDef object from which we want to retrieve property
    	 * @throws Exception
    	 */
    	private void addHyperlinkOpenInNewWinProperty(Block rwUnitDef, RWUnitDef unitDef) throws Exception
    	{
            WebFormat fmt = unitDef.getFormat();
            boolean isHyperlink = WFProperty.IsHyperlink.getBoolValue(fmt, false);
            // The format hyperlink setting takes precedence. The hyperlink container is consulted
            // only when the format is not a hyperlink.
            if (isHyperlink)
            {
                boolean openInNewWindow = WFProperty.OpenInNewWindow.getBoolValue(fmt, false);
                if (openInNewWindow)
                {
                    rwUnitDef.getProperty("target").setValue("_blank");
                }
            }
            else if(unitDef instanceof WebHyperLinkContainer)
            {
            	WebHyperLinkContainer hyperLinkContainer =  (WebHyperLinkContainer)unitDef;
            	WebHyperLinks hl = hyperLinkContainer.getHyperLinks();
            	if(hl != null && hl.getOpenInNewWindow())
            	{
            		rwUnitDef.getProperty("target").setValue("_blank");
            		// The drill links block also gets target _blank, so drill links open in a new
            		// window along with the unit.
            		Block dlBlock = MojoRWDTransform.this.blockFactory.newBlock("RWDrillLinksContainer");
            		dlBlock.getProperty("target").setValue("_blank");
            		rwUnitDef.getProperty("dl").setValue(dlBlock);
            	}
            }
    	}

        private Block createRWSubsectionDefBlock(RWSubsectionDef def, RWSection rwSection) throws Exception
        {
            Block rwSubsectionDef = MojoRWDTransform.this.blockFactory.newBlock("RWSubsectionDef");

            addRWUnitDefProperties(rwSubsectionDef, def, rwSection);

            return rwSubsectionDef;
        }

		/**
		 * We shall create the right panel property block from the panel definition.
		 * @param def
		 * @param rwSection
		 * @return
		 * @throws Exception
		 */
        protected Block createRWPanelDefBlock(RWSubsectionDef def, RWSection rwSection) throws Exception
        {
			// The section's parent is assumed to be a panel stack, so its definition is cast to
			// RWPanelStackDef.
			RWPanelStackDef panelStackDef = (RWPanelStackDef)rwSection.getParent().getDefinition();

            Block rwPanelDef = MojoRWDTransform.this.blockFactory.newBlock("RWPanelDef");

            addRWUnitDefProperties(rwPanelDef, def, rwSection);

			// The || binds looser than &&. If panels are not loaded on demand, every panel is
			// marked loaded. Otherwise only the current panel is marked, matched by key ignoring
			// case, and never when the stack is shown as an info window.
			if (!panelStackDef.onDemandPanels() || !MojoRWDTransform.isPSAsInfoWindow(panelStackDef) && panelStackDef.getCurrentPanel().getKey().equalsIgnoreCase(def.getKey()))
				rwPanelDef.getProperty("l").setValue(true);
			// The panel's own title is written only when the stack's title source is 0.
			if (getPanelStackTitleSource(panelStackDef) == 0)
				rwPanelDef.getProperty("ttl").setValue(HTMLHelper.encode(WFProperty.Title.getStringValue(def.getFormat(), "")));

            return rwPanelDef;
        }

        private Block createRWTemplateDefBlock(String blockType, RWGridGraphDef def, RWUnit unit, ViewBean view) throws Exception
        {
            Block rwGridGraphDef = MojoRWDTransform.this.blockFactory.newBlock(blockType);

            addRWTemplateDefProperties(def, unit, rwGridGraphDef, view);

            return rwGridGraphDef;
        }
	}
}
