package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.exporters.BlockExporter;
import com.ralrerix.web.blocks.exporters.BlockExporterFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.WebTransformException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MojoRWDTransform extends AbstractMojoRWTransform {

    protected class RWLayoutContext implements RWBeanVisitor2 {

        private class TargetKey {
            String gridKey;
            int axesMap;

            TargetKey(String gridKey, int axesMap) {
                this.gridKey = gridKey;
                this.axesMap = axesMap;
            }
            @Override
            public boolean equals(Object obj) {
                if(obj instanceof TargetKey) {
                    TargetKey key = (TargetKey) obj;
                    return (gridKey.equals(key.gridKey) && axesMap == key.axesMap);
                }
                return false;
            }
            /**
             * The hash uses only gridKey, which keeps it consistent with equals: equal keys share
             * a grid key. Keys that differ only in axesMap land in the same bucket. gridKey must
             * not be null, or equals and hashCode both throw.
             */
            @Override
            public int hashCode() {
                return gridKey.hashCode();
            }
        }

        private class TargetKeysWithPartialDisplay {

            private Set<String> targetKeys;
            private boolean usePartialDisplay;
            private String targetKeyString;
            private ViewBean vb; 

            private TargetKeysWithPartialDisplay(ViewBean vb, Set<String> targetKeys, boolean usePartialDisplay) {
                this.vb = vb;
                this.targetKeys = targetKeys;
                this.usePartialDisplay = usePartialDisplay;
                this.targetKeyString = getTargetsAsString(targetKeys);
            }

            private String getTargetsAsString(Set<String> targetKeys) {
                StringBuilder sb = new StringBuilder();
                
                Iterator<String> it = targetKeys.iterator();
                while(it.hasNext()) {
                    sb.append(it.next());
                    if(it.hasNext()) {
                        sb.append("\u001e");
                    }
                }
                
                if(vb.getViewMode() == 3 &&
                   sb.length() > 0) {
                    sb.append("\u001e").append(vb.getName());
                }
                
                return sb.toString();
            }

        }

        private Map<MojoRWDTransform.RWLayoutContext.TargetKey, MojoRWDTransform.RWLayoutContext.TargetKeysWithPartialDisplay> targetKeyMap;

        protected String getAndroidVisualization(ViewBean vb) throws WebObjectsException, WebBeanException {
            // The Android visualization is honored only when the parameter is true. The current
            // layout's setting takes precedence over the view instance's setting, and "" means
            // none applies.
            if(!AbstractAppTransform.isTrue(honorAndroidVisParam)) {
                return "";
            }

            String androidVis = "";
            RWLayoutSectionDef currentLayoutDef = getRWBean().getRWInstance().getDefinition().getCurrentLayout();
            if( currentLayoutDef != null ) {
                androidVis = currentLayoutDef.getVisualizationSettings().getSelectedAndroidVisualization(); 
                if(isAndroidVisualizationStyle(androidVis)) {	            
                    return androidVis;
                }
            }
            
            if(vb != null) {
                WebViewInstance viewInstance = vb.getViewInstance();
                if( viewInstance != null ) {
                    androidVis = viewInstance.getVisualizationSettings().getSelectedAndroidVisualization();
                }
                if( isAndroidVisualizationStyle(androidVis)) {
                    return androidVis;
                }
            }

            return "";
        }

        private boolean isQuickSwitchEnabled(WebFormat fmt) {
            boolean isPrefetch = WFProperty.Prefetch.getBoolValue(fmt, false);                    
            return (isPrefetch && isFeatureAvailable("change-view-mode")); 
        }

        /**
         * Quick switch needs Prefetch on the format and the "change-view-mode" feature. It never
         * applies to a grid/graph already in display mode 7.
         */
        protected boolean isQuickSwitchEnabled(RWGridGraphDef rwBean) {
            return (isQuickSwitchEnabled(rwBean.getFormat()) && rwBean.getDisplayMode() != 7);
        }

        /**
         * Quick switch renders as display mode 7 regardless of the stored mode.
         */
        protected int getEffectiveDisplayMode(RWGridGraphDef rwBean) {
            return isQuickSwitchEnabled(rwBean) ? 7 : rwBean.getDisplayMode();
        }

        private int minimumDocHeight;

        protected Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> subsectionBoundingBoxMap;

        private void updateDocumentHeight(RWSection rwBean, RWSubsectionDef ssDef) {
            int calculatedHeight;
            // When precomputed bounding boxes exist, a subsection without a box adds nothing to
            // the height. Only when no map exists is the height computed from the format.
            if (subsectionBoundingBoxMap != null) {
                FormatPropertyConverterFactory.SubsectionBoundingBox box = subsectionBoundingBoxMap.get(ssDef.getID());
                if (box == null) {
                    return;
                }
                calculatedHeight = box.getHeight();
            } else {
                FormatPropertyConverterFactory.ConverterContext c = createConverterContext(rwBean, ssDef.getFormat());
                calculatedHeight = c.convertLocaleSpecificDimensionToPixels(getHeightInInches(ssDef, c));
            }
            // The height accumulates across calls, so each subsection must be passed in exactly
            // once.
            minimumDocHeight += calculatedHeight;
        }

        private String getHeightInInches(RWSubsectionDef ssDef, FormatPropertyConverterFactory.ConverterContext c) {
            String heightStr = WFProperty.Height.getStringValue(ssDef.getFormat(), null);
            boolean canIncrease = WFProperty.CanGrow.getBoolValue(ssDef.getFormat(), false);
            boolean canDecrease = WFProperty.CanShrink.getBoolValue(ssDef.getFormat(), false);

            // A subsection that can grow or shrink is sized from its children, using the largest
            // top + height among them. Children excluded by isPSAsInfoWindow, or with HeightMode
            // 2, do not count.
            if (canIncrease || canDecrease) {
                //look at child objects to see the required height
                double maxAbsoluteHeightOfChildFiftyFilteredObjects = 0;

                int childCount = ssDef.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    RWUnitDef childDef = ssDef.getChild(i);
                    if (!MojoRWDTransform.isPSAsInfoWindow(childDef) && 
                    		WFProperty.HeightMode.getIntValue(childDef.getFormat(), -1) != 2) {
                        String childHeightStr = WFProperty.Height.getStringValue(childDef.getFormat(), null);
                        String topStr = WFProperty.Top.getStringValue(childDef.getFormat(), null);

                        double absHeight = c.convertLocaleSpecificNumberToDouble(childHeightStr) + c.convertLocaleSpecificNumberToDouble(topStr);
                        maxAbsoluteHeightOfChildFiftyFilteredObjects = Math.max(maxAbsoluteHeightOfChildFiftyFilteredObjects, absHeight);
                    }
                }

                //get subsection height
                double heightValue = c.convertLocaleSpecificNumberToDouble(heightStr);

                // Growing is capped by MaxHeight, and a MaxHeight of 0 means no cap. With height
                // 2, lowest child bottom 3.5 and MaxHeight 3, the result is 3; with MaxHeight 0 it
                // is 3.5. Shrinking goes down to the lowest child bottom.
                if (canIncrease && heightValue < maxAbsoluteHeightOfChildFiftyFilteredObjects) {
                    String maxHeightInInchesStr = WFProperty.MaxHeight.getStringValue(ssDef.getFormat(), null);
                    double maxHeightInInches = c.convertLocaleSpecificNumberToDouble(maxHeightInInchesStr);
                    heightValue = (maxHeightInInches == 0 || maxHeightInInches > maxAbsoluteHeightOfChildFiftyFilteredObjects) ? maxAbsoluteHeightOfChildFiftyFilteredObjects : maxHeightInInches;
                } else if (canDecrease && heightValue > maxAbsoluteHeightOfChildFiftyFilteredObjects) {
                    heightValue = maxAbsoluteHeightOfChildFiftyFilteredObjects;
                }                

                // Without grow or shrink, the stored Height string is returned unchanged, and it
                // may be null.
                heightStr = String.valueOf(heightValue);
            }
            return heightStr;
        }

        protected boolean skipSubsection(RWSection rwBean, RWSubsectionDef ssDef) {
            int subsecType = ssDef.getType();
            // Overlay subsections (type 9) are never skipped. CanShrink counts as a reason to skip
            // only when the documentSectionHeightMode preference is "0".
            boolean isOverlay = subsecType == 9;
            boolean noVisibleChildren = noVisibleChildren(rwBean, ssDef);
            boolean hideIfEmpty = WFProperty.HideIfEmpty.getBoolValue(ssDef.getFormat(), false);
            boolean canShrink = false;

            if("0".equals(getPreferenceValue("documentSectionHeightMode"))) {
                canShrink = WFProperty.CanShrink.getBoolValue(ssDef.getFormat(), false);
            }

            return !isOverlay && noVisibleChildren && (hideIfEmpty || canShrink);
        }

        /**
         * Counts as visible any child whose type is not 52, any child without a data bean, and any
         * visualization. A type-52 child is invisible only when its format-1 Enable is on and
         * NonFlashRender is 2. No children at all means nothing is visible.
         */
        private boolean noVisibleChildren(RWSection rwBean, RWSubsectionDef ssDef) {
            int childCount = rwBean.getChildCount();

            if(childCount == 0) {
            	return true;
            }
            RWBean rwb = getRWBean();

            for (int i = 0; i < childCount; ++i) {
                RWUnit child = rwBean.getChild(i);
                if(child.getDefinition().getType() != 52) {
                    return false;
                }
                try {
                    ViewBean currentVB = (ViewBean)rwb.getDataWebBean(child);

                    if(currentVB == null) {
                    	return false;
                    }
                    
                    if(isVisualization(currentVB) || isAndroidVisualization(currentVB)) {
                    	return false;//should show something
                    }

                    WebFormat fmt = currentVB.getFormat(1);
                    if(fmt == null || !WFProperty.Enable.getBoolValue(fmt, false)) {
                    	return false;
                    }
                    if(WFProperty.NonFlashRender.getIntValue(fmt, 0) != 2) {
                    	return false;
                    }
                } catch (Exception e) {
                    storeException(e);
                    return false;
                }
            }

            return true;
        }

        private BlockList createGraphDrillBlock(WebDrillMap drillMap) throws Exception {
            BlockList drillList = blockFactory.newBlockList();
            WebDrillMap uniqueDrillPaths = drillMap.getUniqueDrillPaths();

            for (int drillpathCount = 0; drillpathCount < uniqueDrillPaths.size(); ++drillpathCount) {
                Block drillBlock = blockFactory.newBlock();
                WebDrillPath webDrillPath = uniqueDrillPaths.get(drillpathCount);

                drillBlock.setOrCreateProperty("n", "String", webDrillPath.getName());
                drillBlock.setOrCreateProperty("tp", "Integer", webDrillPath.getDrillType());
                drillBlock.setOrCreateProperty("key", "String", webDrillPath.getKey());
                drillBlock.setOrCreateProperty("dwi", "Boolean", webDrillPath.isDrillWithin());
                // displayMode -1 means none is set, so the property is left out.
                if (webDrillPath.getDisplayMode() != -1) {
                    drillBlock.setOrCreateProperty("displayMode", "Integer", webDrillPath.getDisplayMode());
                }
                drillList.add(drillBlock);
            }

            return drillList;
        }

		/**
		 * Returns true when the block is final and the caller must stop filling it. An empty
		 * template always ends with an empty "eg". When the format's Enable property is off, or
		 * NonFlashRender is 0 or any other unlisted value, the result is false and rendering
		 * continues. Value 1 shows descriptor 4945 and value 2 shows an empty message.
		 */
		protected boolean addRWTemplateProperties(Block tmpBlock, ViewBean currentVB, RWGridGraphDef rwBean, RWGridGraphObject graphObj, Map<String, String> disabledPropOverrides) {
			if(currentVB.isTemplateEmpty()) {
                tmpBlock.getProperty("eg").setValue("");
                return true;
            }
            
            tmpBlock.getProperty("sid").setValue(graphObj.getSliceID());
            WebFormat rwtvdFormat = currentVB.getFormat(1);
            
            if(rwtvdFormat != null && WFProperty.Enable.getBoolValue(rwtvdFormat, false)) {
                int nonFlashRenderOption = WFProperty.NonFlashRender.getIntValue(rwtvdFormat, 0); 
                
                switch(nonFlashRenderOption)
                {
                    case 0: 
                        return false; 
                    case 1:
                        String customMsg = getDescriptor(4945);
                        tmpBlock.getProperty("eg").setValue(customMsg);
                        return true;
                    case 2:                        
                        tmpBlock.getProperty("eg").setValue("");
                        return true;
                }
            }
            
            return false; 
        }

		protected TransformInstance getXtabTransformInstance(ViewBean graphViewBean, RWGridGraphDef rwBean) throws WebTransformException {
			FormalParameter formalParam = MojoRWDTransform.this.templateStyleParam;
			Object paramValue = formalParam.getValue();

			// The template style parameter must have a value, otherwise the xtab transform cannot
			// be added.
			if (paramValue == null) {
				throw new WebTransformException(
						"Missing value for formal parameter: " + formalParam.getName());
			}

			String transformStyle = paramValue.toString();
			TransformInstance transformInstance = graphViewBean.addTransformByStyle(transformStyle);
			initXtabTransform(transformInstance, rwBean.getKey(), transformInstance.getTransform().getFormalParams());
			return transformInstance;
		}

		private void setErrorMessageProperty(ViewBean viewBean, Block errBlock, String propName) throws WebObjectsException,
				WebBeanException {
			String errMsg = getDescriptor(2388);
			String gridError = viewBean.getViewInstance().getGridData().getErrorMsg();
			// A non-empty grid error message replaces the default descriptor 2388.
			if (gridError != null && gridError.length() > 0) {
				errMsg = gridError;
			}

			errBlock.getProperty(propName).setValue(errMsg);
		}

        /**
         * A null bean, view instance or graph counts as empty. So does a graph with zero rows and
         * zero columns together, but one zero alone does not.
         */
        private boolean isDataEmpty(ViewBean rwBean) throws WebObjectsException, WebBeanException {
            if(rwBean == null) {
                return true;
            }

            WebViewInstance viewInstance = rwBean.getViewInstance();
            if(viewInstance == null) {
                return true;
            }

            WebGraph graph = viewInstance.getGraphObject();
            if(graph == null) {
                return true;
            }

            int graphTotalRows = graph.getGraphTotalRows();
            int graphTotalColumns = graph.getGraphTotalColumns();

            return (graphTotalRows == 0 && graphTotalColumns == 0); 
        }

		private String getTargetKeys(ViewBean vb, String targetKey, int axes, boolean[] usePartialDisplay) {
            boolean partialDisplay = true;    

            if(targetKeyMap == null) {
                targetKeyMap = new HashMap<MojoRWDTransform.RWLayoutContext.TargetKey, MojoRWDTransform.RWLayoutContext.TargetKeysWithPartialDisplay>();
            }

            // Entries are cached per grid key and axis bitmap for the life of this context. A
            // request for axes 3 first fills the axis 1 and axis 2 entries, then stores their
            // union under 3. When the template cannot be read, both exceptions are swallowed and
            // nothing is cached, so a later call tries again and this one returns null. Bitmaps
            // with neither bit 1 nor bit 2 set also return null.
            TargetKey currentTargetKey = new TargetKey(targetKey, axes);
            if(!targetKeyMap.containsKey(currentTargetKey)) {
                WebTemplate template = null;
                try {
                    template = vb.getViewInstance().getTemplate();
                } catch (WebObjectsException we) {} 
                  catch (WebBeanException wbe) {}

                if(template != null) {
                    //calculate all possible values
                    TargetKey axisOneKey = new TargetKey(targetKey, 1);
                    TargetKey axisTwoKey = new TargetKey(targetKey, 2);
                    
                    if((axes & 1) == 1) {
                        if(!targetKeyMap.containsKey(axisOneKey)) {
                            Set<String> targetKeys = new HashSet<String>();
                            partialDisplay = appendTargetKeyForAxis (targetKeys, template.getAxis(1));
                            targetKeyMap.put(axisOneKey, new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                        }
                    }

                    if((axes & 2) == 2) {
                        if(!targetKeyMap.containsKey(axisTwoKey)) {
                            Set<String> targetKeys = new HashSet<String>();
                            partialDisplay = appendTargetKeyForAxis(targetKeys, template.getAxis(2));
                            targetKeyMap.put(axisTwoKey, new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                        }
                    }

                    // The axis 1 and axis 2 entries always exist here, because a bitmap with both
                    // bits set passed both blocks above. The union has partial display only when
                    // both axes have it.
                    if((axes & 3) == 3) {
                        Set<String> targetKeys = new HashSet<String>();
                        targetKeys.addAll(targetKeyMap.get(axisOneKey).targetKeys);
                        targetKeys.addAll(targetKeyMap.get(axisTwoKey).targetKeys);
                        
                        partialDisplay = (targetKeyMap.get(axisOneKey).usePartialDisplay && 
                                          targetKeyMap.get(axisTwoKey).usePartialDisplay);
                        targetKeyMap.put(new TargetKey(targetKey, 3), 
                                         new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                    }
                }
            }

            if(targetKeyMap.containsKey(currentTargetKey)) {
                // usePartialDisplay is an out parameter and only element 0 is written. It is left
                // untouched when null is returned.
                usePartialDisplay[0] = targetKeyMap.get(currentTargetKey).usePartialDisplay;
                return targetKeyMap.get(currentTargetKey).targetKeyString;
            }
            return null;
        }

        private boolean appendTargetKeyForAxis(Set<String> targetKeys, WebAxis axis) {
            boolean partialDisplay = true;
            int columnUnitCount = axis.size();

            // Units without a control add nothing. Duplicate keys collapse in the set.
            for (int u = 0; u < columnUnitCount; ++u) {
                RWControl control = axis.get(u).getControl();
                if(control != null) {
                    String[] groupByTargetKeys = control.getGroupByTargetKeys();
                    for(int i=0; i < groupByTargetKeys.length; i++) {
                        targetKeys.add(groupByTargetKeys[i]);
                    }
                }
            }
            return partialDisplay;
        }

        private Block createRWGraphBlock(ViewBean currentVB, RWGridGraphDef rwBean, RWGridGraphObject graphObj, Map<String, String> disabledPropOverrides) throws Exception {
			Block graphBlock = blockFactory.newBlock("RWGraph");
            addRWUnitProperties(graphBlock, rwBean, graphObj);

            String tooltip = graphObj.getToolTip();
            String encodedTooltip = null;
            if (GridTransformHelper.encodeTooltips()) {
                // Display mode 7 uses tooltip encoding, and the other modes use the grid helper's
                // encoding. When tooltip encoding is turned off, plain HTML encoding is used.
                if (rwBean.getDisplayMode() == 7) {
                    encodedTooltip = HTMLHelper.encodeForTooltip(tooltip);
                } else {
                    encodedTooltip = GridTransformHelper.encode(tooltip);
                }
            } else {
                encodedTooltip = HTMLHelper.encode(tooltip);
            }
            String tooltipText = WFProperty.TooltipText.getStringValue(rwBean.getFormat(), null);

            // When the TooltipText format is static, the encoded tooltip goes into
            // disabledPropOverrides instead of onto the block.
            if (!StringUtils.isEmpty(encodedTooltip)) {
                if(TransformStringUtil.isStatic(tooltipText)) {
                    disabledPropOverrides.put("tooltip", encodedTooltip);
                } else {
                    graphBlock.getProperty("tooltip").setValue(encodedTooltip);
                }
            }

            // Export options are set before the early return below, so blocks finished by
            // addRWTemplateProperties still carry them.
            setExportOptions(graphBlock);

            if(addRWTemplateProperties(graphBlock, currentVB, rwBean, graphObj, disabledPropOverrides)) {
                return graphBlock;
            }

            setActionsOptions(graphBlock);

            if (!currentVB.isTemplateEmpty()) {
                // With no graph data, "eg" is set only in quick-switch mode, display mode 2 or
                // display mode 7. "hgie" is set in every case and is the inverse of the session's
                // show-empty-message setting. The custom no-data message overrides descriptor 2388
                // when it is non-empty.
                if(isDataEmpty(currentVB)) {
                    WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
                    boolean showEmptyMessage = ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(session);	
                    if (isQuickSwitchEnabled(rwBean) || rwBean.getDisplayMode() == 2) {
                        if (showEmptyMessage) {
                            String errMsg = getDescriptor(2388);
                            String customMessage = ReportTransformHelper.getNoDataCustomMessage(session);
                            if (customMessage != null && customMessage.length() > 0) {
                                errMsg = customMessage;
                            }
                            graphBlock.getProperty("eg").setValue(errMsg);
                        } else {
                            graphBlock.getProperty("eg").setValue("");
                        }
                    } else if (rwBean.getDisplayMode() == 7) {
                        graphBlock.getProperty("eg").setValue("");
                    }
                    graphBlock.setOrCreateProperty("hgie", "Boolean", !showEmptyMessage);
                    return graphBlock;
                }

                WebGraph graph = currentVB.getGraphBean().getGraphObject();
                // Any missing chart, graph error or empty graph-type set replaces the graph with
                // descriptor 6201.
                if (!graph.isChartAvailable() || StringUtils.isNotEmpty(graph.getErrorInGraph()) || graph.getGraphTypesAvailable() == 0) {
                    graphBlock.getProperty("eg").setValue(getDescriptor(6201));
                    return graphBlock;
                }
            }

            SimpleList gaList = GridTransformHelper.RemoveDulicateGraphAreas(currentVB.getGraphBean().getGraphObject().getGraphAreas());
            BlockExporter ge = BlockExporterFactory.getInstance().getExporter(WebGraphArea.class);
            boolean encodeTooltip = GridTransformHelper.encodeTooltips();
            if (gaList != null) {
                BlockList areas = getList(graphBlock, "as");
                
                // Shared by every area in the loop. getTargetKeys overwrites element 0 each time
                // it finds cached keys.
                boolean hasPartialDisplay[] = {true};

                for (int gaListCount = 0; gaListCount < gaList.size(); ++gaListCount) {
                    WebGraphArea graphArea = (WebGraphArea) gaList.item(gaListCount);

                    // zoomCoordinates rewrites coordinates, so it acts on the object returned by
                    // copy() rather than on the entry held in gaList.
                    graphArea = graphArea.copy();

                    zoomCoordinates(graphArea);

                    Block areaBlock = ge.exportBlock(null, "RWGraphArea", graphArea);
                    // The tooltip is read before encoding. Both this raw value and "tgbs" decide
                    // below whether the area is kept.
                    String toolipText = (String) areaBlock.getProperty("tooltip").getValue();
                    if (encodeTooltip && StringUtils.isNotEmpty(toolipText)) {
                        areaBlock.setOrCreateProperty("tooltip", "String", GridTransformHelper.encode(toolipText));
                    }

                    WebDrillMap drillMap = graphArea.getDrillMap();
                    if (drillMap != null) {
                        areaBlock.setOrCreateProperty("dp", "List", createGraphDrillBlock(drillMap));
                    }

                    areaBlock.setOrCreateProperty("ggid", "Integer", graphArea.getGroupID());
                    areaBlock.setOrCreateProperty("goid", "Integer", graphArea.getObjectID());
                    areaBlock.setOrCreateProperty("gsid", "Integer", graphArea.getSeriesID());
                    boolean control = false;
                    if (graphArea.isLinkedToControl()) {
                        int axisBitMap = graphArea.getAxesBitMap();
                        
                        String targetKeys = getTargetKeys(currentVB, rwBean.getKey(), axisBitMap, hasPartialDisplay);
                        
                        if(targetKeys != null) {
                            areaBlock.getProperty("tgbs").setValue(targetKeys); 
                        }
                        
                        @SuppressWarnings("unchecked")
                        Set<RWControl> rwControls = graphArea.getRWControls();
                        StringBuilder controlKeys = new StringBuilder();
                        StringBuilder infoWindowsForControlTargets = new StringBuilder();
                        for (Iterator<RWControl> it = rwControls.iterator(); it.hasNext();) {
                            RWControl rwControl = it.next();
                            controlKeys.append(rwControl.getKey());
                            if(it.hasNext()) {
                                controlKeys.append("\u001e");    
                            }                            
                            if(rwControl instanceof RWSelectorControl) {
                                // A single selector with a non-zero target type marks the whole
                                // area as control-targeting (tty = 1).
                                control = control || (((RWSelectorControl)rwControl).getTargetType() != 0);
                            }
                            if(StringUtils.isNotEmpty(rwControl.getInfoWindowTarget())) {
                            	if(infoWindowsForControlTargets.length() > 0) {
                        			infoWindowsForControlTargets.append("\u001e");
                        		}
                        		infoWindowsForControlTargets.append(rwControl.getInfoWindowTarget());
                            }
                        }
                        if(control){
                            areaBlock.getProperty("tty").setValue(1);
                        }
                        String keys = controlKeys.toString();
                        if(StringUtils.isNotEmpty(keys)){
                            areaBlock.getProperty("cks").setValue(keys);
                        }
                        if(StringUtils.isNotEmpty(infoWindowsForControlTargets.toString())) {
                        	areaBlock.setOrCreateProperty("ifw", "String", infoWindowsForControlTargets.toString());
                        }
                    }

                    buildHyperLinksForGraphAreas(areaBlock, graphArea);

                    // Areas with neither a tooltip nor group-by target keys are dropped, although
                    // their drill paths and links have already been built.
                    if (StringUtils.isNotEmpty(toolipText) || StringUtils.isNotEmpty((String)areaBlock.getProperty("tgbs").getValue())) {
                        areas.add(areaBlock);
                    }
                }
            }

            return graphBlock;
		}

        private void buildHyperLinksForGraphAreas(Block blocks, WebGraphArea graphArea) throws Exception {
            List hyperlinks = graphArea.getHyperLinks();
            BlockList blockList = BlockFactory.getInstance().newBlockList();

            for(int i=0; i< hyperlinks.size(); i++) {
                MojoXtabTransformImpl.buildLinkMap(blockList,(WebHyperLinks)hyperlinks.get(i));
            }
            // "lm" is always set, as an empty list when the area has no hyperlinks.
            blocks.setOrCreateProperty("lm", "List", blockList);
        }

        private void zoomCoordinates(WebGraphArea graphArea) {
            String originalCoordinates = graphArea.getCoordinates();
            String[] coords = originalCoordinates.split(",");

            String calculatedCoordinates = "";

            // A factor of 0 or 1 leaves the coordinates untouched. Otherwise each integer is
            // scaled and rounded: "10,20,35" at 1.5 becomes "15,30,53", since 52.5 rounds up. A
            // non-integer entry, including one from an empty coordinate string, makes
            // Integer.valueOf throw NumberFormatException.
            if (desiredZoomFactor != 0.0 && desiredZoomFactor != 1.0) {
                for (int i = 0; i < coords.length; ++i) {
                    int x = Integer.valueOf(coords[i]).intValue();
                    long calcedX = Math.round(x * desiredZoomFactor);

                    if (i == 0) {
                        calculatedCoordinates = String.valueOf(calcedX);
                    } else {
                        calculatedCoordinates = calculatedCoordinates + "," + calcedX;
                    }
                }

                if (!calculatedCoordinates.isEmpty()) {
                    graphArea.setCoordinates(calculatedCoordinates);
                }
            }
        }

    }

    private BlockFactory blockFactory;
    private FormalParameter templateStyleParam;
    private FormalParameter honorAndroidVisParam;
    /**
     * 0 and 1 both mean no zoom is applied to graph-area coordinates.
     */
    protected double desiredZoomFactor;
}
