package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Transform that turns crosstab headers, titles, drill paths, selectors and hyperlinks into Block
 * models, and answers the control-selection check used by GridTransformHelper.
 */
public class MojoXtabTransformImpl extends MojoTemplateTransformImpl  implements GridTransformHelper.ControlSelectionCheck  {
    /**
     * When this parameter is true, a selector control's title block also lists the IDs of the
     * selector's current elements under "ces".
     */
    protected FormalParameter includeGridSelectorCurrentElementsParam;

    /**
     * Drill modes that getDrillOption() can report; canDrill treats NO_DRILLING as a hard off
     * switch.
     */
    private enum DrillOptions {
        NO_DRILLING, DRILL_ANYWHERE, DRILL_WITHIN
    };

    public Block getParentIndex(WebHeader wh, long recursiveCallType) throws Exception
    {
		Block blk =null;

		int rightAxisType;
		boolean rightMostHasHeight;
		WebTemplateMetrics tplMetrics=null;


		if (!ActionType.hasActions(recursiveCallType)) {
            int relatedAxisType = wh.getTitle().getAxisType();
            WebTemplate tpl = getWebTemplate();

            // Check if right-most header has height (metric name)
            if (relatedAxisType == 2 && tpl != null)
            {
                tplMetrics = tpl.getTemplateMetrics();

                if (tplMetrics != null)
                {
                    rightAxisType = tplMetrics.getTemplateUnit().getAxisIndex();
                    rightMostHasHeight = rightAxisType == 2;
                }
            }
		}
		// The position block is always created; "ri" and "ci" stay null for a header without a
		// parent.
		blk = BlockFactory.getInstance().newBlock("HeaderPosition");
		blk.getProperty("ri").setValue( getParentRowIndex(wh) );
		blk.getProperty("ci").setValue( getParentCellIndex(wh) );
		return blk;
	}

	/**
	 * Returns the position of the parent's container, or null when there is no parent or the
	 * parent has no container.
	 */
	public Integer getParentRowIndex( WebHeader wh ){
		Integer rowIndex = null;
		WebHeader parentHeader = wh.getParent();
		if( parentHeader != null ){
			WebHeaders parentChildHeaders = parentHeader.getContainer();
			if( parentChildHeaders != null ){
				rowIndex = new Integer( parentChildHeaders.getPositionInContainer() );
			}
		}
		return rowIndex;
	}

	/**
	 * Returns the parent's own position within its container, or null for a top-level header.
	 */
	public Integer getParentCellIndex( WebHeader wh ){
		Integer cellIndex = null;
		WebHeader parentHeader = wh.getParent();
		if( parentHeader != null ){
			cellIndex = new Integer( parentHeader.getPositionInContainer() );
		}
		return cellIndex;
	}

	/**
	 * Row headers (axis type 1) may be widened to cover the padding column, for example a last
	 * header spanning 1 becomes 2 when column titles exist. On a lookup failure the warning is
	 * logged and the unmodified span is returned.
	 */
	public int getColSpan( WebHeader wh ){
		int colSpan;
		colSpan = wh.getColSpan();

		try {
			if (wh.getTitle().getAxisType() == 1) {
				WebReportGrid tempGrid = this.getGridData().getWebReportGrid();
				int columnHeaderCount = tempGrid.getRowTitles().size();

				if (!this.removeExtraColumn()) {
					if (padLastRowHeaderCol(tempGrid)) {
						// In fit-to-contents or fit-to-window mode, the padding goes to the header
						// before the last when it is multi-form and the setting reads "0".
						// Otherwise it goes to the last header.
						if (this.isFitToContents() || this.isFitToWindow()) {
							String showInAllColumns = ViewBeanTransformHelper.ReadReportSettings(getViewBean(), "Template Formatting", "LongNames");
							boolean show = "0".equals(showInAllColumns);
							if ((wh.isBeforeLast() && wh.isMultiForm() && show) ||
									(wh.isLast() && (!wh.isMultiForm() || !show))) {
								colSpan++;
							}

						} else if (wh.isLast()) {
							colSpan++;
						}

					}

					// With no row titles, the first header takes one more column. Together with
					// the padding rule above, a span of 1 can reach 3.
					if (columnHeaderCount == 0 && wh.isFirst()) {
						colSpan += 1;
					}
				}
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getColSpan", e.getMessage());
		} catch (WebBeanException ex) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getColSpan", ex.getMessage());
		}
		return colSpan;
	}

	/**
	 * Padding applies only when the extra column is kept and the grid has at least one column
	 * title.
	 */
	private boolean padLastRowHeaderCol(WebReportGrid grid){
		boolean pad = !this.removeExtraColumn() && grid.getColumnTitles().size() > 0;
		return pad;
	}

	/**
	 * Returns null when the title has no drill map or a lookup throws. Subtitles defer to their
	 * parent title.
	 */
	public BlockList getDrillPathBlock( WebTitleUnit titleUnit ){
		BlockList blkList = null;
		WebDrillMap titleDrillMap = null;
		WebTemplateUnit wtu = null;
		try {
		    if( titleUnit instanceof WebTitle ){
		        WebTitle wt = (WebTitle)titleUnit;
		        wtu = wt.getWebTemplateUnit();
		        titleDrillMap = getDrillMap( wt );
		        if (titleDrillMap != null)  {
					// Paths are reduced to unique ones and sorted before blocks are built, so the
					// block order follows the sorted map.
					titleDrillMap = titleDrillMap.getUniqueDrillPaths();
		            sortWebDrillMap(titleDrillMap);

		            blkList = BlockFactory.getInstance().newBlockList();
		            // For a metrics unit (type 3), the per-metric builder emits one block per
		            // template metric. Other units get one block for each included path.
		            if( wtu.getUnitType() == 3 ){
		                buildDrillPathBlock( blkList, titleDrillMap, (WebTemplateMetrics) wtu.getTarget() );
		            } else {
		                for( int i=0; i < titleDrillMap.size(); i++ ){
		                    if( shouldIncludeDrillPath(titleDrillMap.get(i))) {
		                        buildDrillPathBlock( blkList, titleDrillMap.get(i) );
		                    }
		                }
		            }
		        }
		    } else if( titleUnit != null ){
		        // try parent title (WebSubtitle)
		        blkList = getDrillPathBlock( titleUnit.getParent() );
		    }
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getDrillPathBlock", e.getMessage() );
		}

		return blkList;
	}

	/**
	 * Drill type 4 paths are appended in map order. Type 6 paths are indexed by their path
	 * object's ID, and a later path with the same ID replaces an earlier one. An empty or null map
	 * adds nothing, not even per-metric placeholders.
	 */
	private void buildDrillPathBlock( BlockList blkList, WebDrillMap titleDrillMap, WebTemplateMetrics tplMetrics ) throws Exception {
	    WebDrillPath dp;
	    Map oid2DpMap = new HashMap();
	    if( titleDrillMap != null && titleDrillMap.size() > 0 ){
	        for( Enumeration dpEnum = titleDrillMap.elements(); dpEnum.hasMoreElements(); ){
	            dp = (WebDrillPath) dpEnum.nextElement();
	            if(shouldIncludeDrillPath(dp)) {
			        int dt = dp.getDrillType();
			        if( dt == 4 ){
			            buildDrillPathBlock( blkList, dp );
			        } else if( dt == 6 ){
			            WebObjectInfo obj = dp.getPathObject();
			            if( obj != null ){
			                String objId = obj.getID();
			                oid2DpMap.put(objId, dp);
			            }
			        }
	            }
	        }
			// get the drill path of each metric, if none, build an empty block
	        for( int m=0; m < tplMetrics.size(); m++ ){
				String metricId = tplMetrics.get(m).getMetric().getID();
				dp = (WebDrillPath) oid2DpMap.get(metricId);
				buildDrillPathBlock(blkList, dp, metricId);
	        }
	    }
	}

	/**
	 * "oid" is set to the metric ID passed in, not read from the path. With a null path the block
	 * is added with no properties.
	 */
	private void buildDrillPathBlock( BlockList blkList, WebDrillPath dp, String metricId) throws Exception {
		Block dpBlk = BlockFactory.getInstance().newBlock( "TitleDrillPath" );
		if (dp != null) {
			dpBlk.getProperty("k").setValue( dp.getKey() );
			dpBlk.getProperty("within").setValue((Boolean)getDrillWithin(dp, false));
			dpBlk.getProperty("dt").setValue( dp.getDrillType() );
			dpBlk.getProperty("n").setValue( dp.getName() );
			dpBlk.getProperty("oid").setValue(metricId);
		}
		blkList.add( dpBlk );
	}

	private void buildDrillPathBlock( BlockList blkList, WebDrillPath dp ) throws Exception {
		Block dpBlk = BlockFactory.getInstance().newBlock( "TitleDrillPath" );
		if (dp != null) {
			dpBlk.getProperty("k").setValue( dp.getKey() );
			dpBlk.getProperty("within").setValue((Boolean)getDrillWithin(dp, false));
			dpBlk.getProperty("dt").setValue( dp.getDrillType() );
			dpBlk.getProperty("n").setValue( dp.getName() );
		}
		blkList.add( dpBlk );
	}

	/**
	 * Returns null when the title's unit has no control or a lookup throws. Subtitles defer to
	 * their parent title.
	 */
	public Block getSelectorBlock( WebTitleUnit titleUnit ) {
		Block ctlBlk = null;
		Block groupByBlock = null;

		try {
			if (titleUnit instanceof WebTitle) {
				WebTitle wt = (WebTitle) titleUnit;
				WebTemplateUnit wtu = wt.getWebTemplateUnit();

				if (wtu != null) {
					RWControl ctl = wtu.getControl();

					if (ctl != null) {
						ctlBlk = BlockFactory.getInstance().newBlock("TitleSelectorDef");
						String[] gbTargetKeys = ctl.getGroupByTargetKeys();

						// "ces" is present only for selector controls and only when the include
						// parameter is true. An empty current-element set yields an empty list.
						if(ctl instanceof RWSelectorControl && isTrue(includeGridSelectorCurrentElementsParam)){
							RWSelectorControl selectorControl = (RWSelectorControl) ctl;
							RWGroupByElements currentElements = selectorControl.getCurrentElements();
							BlockList currentElementBlockList = BlockFactory.getInstance().newBlockList();
							ctlBlk.getProperty("ces").setValue(currentElementBlockList);
							for (int ii = 0; ii < currentElements.size(); ii++) {
								Block elemBlock = BlockFactory.getInstance().newBlock("ElementModel");
								currentElementBlockList.add(elemBlock);
								RWGroupByElement groupByElement = currentElements.get(ii);
								elemBlock.getProperty("id").setValue(groupByElement.getID());
							}
						}

						if (ctl instanceof RWSelectorControl && isTrue(includeGridSelectorCurrentElementsParam)) {
							RWSelectorControl selectorControl = (RWSelectorControl) ctl;
							RWGroupByElements currentElements = selectorControl.getCurrentElements();
							BlockList currentElementBlockList = BlockFactory.getInstance().newBlockList();
							ctlBlk.getProperty("ces").setValue(currentElementBlockList);
							for (int ii = 0; ii < currentElements.size(); ii++) {
								Block elemBlock = BlockFactory.getInstance().newBlock("ElementModel");
								currentElementBlockList.add(elemBlock);
								RWGroupByElement groupByElement = currentElements.get(ii);
								elemBlock.getProperty("id").setValue(groupByElement.getID());
							}
						}

						if (ctl.hasTargets() && ctlBlk != null) {
							ctlBlk.getProperty("ck").setValue(ctl.getKeyContext());
							ctlBlk.getProperty("ckey").setValue(ctl.getKey());

							StringBuilder tksBuilder = new StringBuilder();
							Enumeration tgtEnum = ctl.getTargets();
							if (tgtEnum.hasMoreElements()) {
								RWUnitDef target = (RWUnitDef) tgtEnum.nextElement();
								tksBuilder.append(target.getKey());
								while (tgtEnum.hasMoreElements()) {
									target = (RWUnitDef) tgtEnum.nextElement();
									tksBuilder.append("\u001e").append(target.getKey());
								}
							}

							if (tksBuilder.length() > 0) {
								ctlBlk.getProperty("tks").setValue(tksBuilder);
							} else if (ctl.getDatasetTargets().size() > 0) {
								ctlBlk.setOrCreateProperty("isUConDS", "Boolean", Boolean.valueOf(true));
							}

							ctlBlk.getProperty("ct").setValue(ctl.getType());
							ctlBlk.getProperty("all").setValue(ctl.isShowAll());
                        }

						// Get target attribute group by model
						groupByBlock = BlockFactory.getInstance().newBlock();
						if (gbTargetKeys != null) {
							for (int ii = 0; ii < gbTargetKeys.length; ii++) {
								String key = Integer.toString(ii);
								groupByBlock.setOrCreateProperty(key, "String", gbTargetKeys[ii]);
							}
                        }
						if (ctlBlk != null) {
							ctlBlk.getProperty("cgb").setValue(groupByBlock);
                        }

						if (StringUtils.isNotEmpty(ctl.getInfoWindowTarget())) {
							ctlBlk.setOrCreateProperty("ifw", "String", ctl.getInfoWindowTarget());
						}
					}
				}
			} else if (titleUnit != null) {
				// try parent title (WebSubtitle)
				ctlBlk = getSelectorBlock( titleUnit.getParent() );
			}
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getSelectorBlock", e.getMessage() );
		}

		return ctlBlk;
	}

	/**
	 * Never returns null. A failure part-way is logged and leaves whatever was already added.
	 * Subtitles defer to their parent title.
	 */
	public BlockList getLinkMapBlock( WebTitleUnit titleUnit ){
		BlockList blkList = BlockFactory.getInstance().newBlockList();
		WebTemplateUnit wtu = null;
		try {
		    if( titleUnit instanceof WebTitle ){
		        WebTitle wt = (WebTitle)titleUnit;
		        wtu = wt.getWebTemplateUnit();
		        if( wtu != null ){
		            if( wtu.getUnitType() == 3 )
		            {
		                buildLinkMap( blkList, (WebTemplateMetrics) wtu.getTarget() );
		            } else {
		                buildLinkMap( blkList, wtu );
		            }
		        }
		    } else if( titleUnit != null ){
		        // try parent title (WebSubtitle)
		        blkList = getLinkMapBlock( titleUnit.getParent() );
		    }
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getLinkMapBlock", e.getMessage() );
		}

		return blkList;
	}

	private void buildLinkMap( BlockList blkList, WebHyperLinkContainer linkContainer ) throws Exception {
	    buildLinkMap( blkList, linkContainer.getHyperLinks() );
	}

	/**
	 * Adds at most one "LinksContainer" block, and only when at least one non-null link produced a
	 * block.
	 */
	static void buildLinkMap( BlockList blkList, WebHyperLinks links ) throws Exception {
	    if( links == null ){
	        return;
	    }

	    Block linksBlk = null;
	    BlockList _blkList = BlockFactory.getInstance().newBlockList();
	    WebHyperLink link = null; 
	    int defIdx = -1;
	    int i = 0;
	    // i counts every entry, including null links that produce no block. If several links are
	    // default, the last one sets "di".
	    for(Iterator it=links.elements(); it.hasNext();) {
	        link = (WebHyperLink) it.next(); 
	        buildLinks( _blkList, link );
	        if (link!= null && link.isDefault()) {
	            defIdx = i;
	        }
	        i++;
	    }
	    if( _blkList.size() > 0 ){
	        linksBlk = BlockFactory.getInstance().newBlock("LinksContainer");
	        linksBlk.getProperty("onw").setValue( links.getOpenInNewWindow() );
	        if (defIdx >= 0)
	            linksBlk.getProperty("di").setValue(defIdx);
	        linksBlk.getProperty("links").setValue(_blkList);
	        blkList.add( linksBlk );
	    }
	}

	/**
	 * Link types 0 and 2 carry only a URL, omitted when empty. All other types carry the target
	 * object, when present, plus the default answer mode and an answer list that may be empty.
	 */
	static void buildLinks( BlockList blkList, WebHyperLink link ) throws Exception {
	    if( link == null ){
	        return;
	    }
	    Block linkBlk = BlockFactory.getInstance().newBlock("Link");
	    linkBlk.getProperty("t").setValue( link.getLinkType() );

	    if( link.getLinkType() == 0 || link.getLinkType() == 2)
	    {
	        String url = link.getURL();
	        if( StringUtils.isNotEmpty(url) ){
	            linkBlk.getProperty("url").setValue(url);
	        }
	    }
	    else
	    {
	        WebObjectInfo targetObj = link.getTargetObject();
	        if( targetObj != null ){
	            Block targetObjBlk = BlockFactory.getInstance().newBlock( "WebObjectInfo" );
	            targetObjBlk.getProperty("did").setValue(targetObj.getID());
	            targetObjBlk.getProperty("t").setValue(targetObj.getType());
	            targetObjBlk.getProperty("st").setValue(targetObj.getSubType());
	            targetObjBlk.getProperty("n").setValue(targetObj.getName());
	            targetObjBlk.getProperty("dvm").setValue(targetObj.getViewMediaSettings().getDefaultMode());
	            linkBlk.getProperty("target").setValue(targetObjBlk);
	            linkBlk.getProperty("n").setValue(link.getDisplayText());
	            linkBlk.getProperty("so").setValue(link.getSelectorOptions());
	        }

	        linkBlk.getProperty("daMode").setValue(link.getDefaultAnswerMode());
	        WebHyperLinkAnswers linkAnswers = link.getAnswers();
	        WebHyperLinkAnswer linkAnswer = null; 
	        BlockList _blkList = BlockFactory.getInstance().newBlockList();
	        for( int k=0; k < linkAnswers.size(); k++ )
	        {
	            linkAnswer = linkAnswers.get( k );
	            _blkList.add( getLinkAnswerBlock( linkAnswer ));
	        }
	        linkBlk.getProperty("ans").setValue(_blkList);
	    }
	    blkList.add( linkBlk );
	}

	/**
	 * "bfid" and "formMap" are added only when the prompt origin ID is non-empty, a form ID is
	 * present and the origin type is 12.
	 */
	static Block getLinkAnswerBlock( WebHyperLinkAnswer linkAnswer ) throws Exception
	{
		BlockFactory blkFactory = BlockFactory.getInstance();
		Block linkAnswerBlk = blkFactory.newBlock("LinkAnswer");
		linkAnswerBlk.getProperty("pid").setValue(linkAnswer.getPromptId());
		linkAnswerBlk.getProperty("pt").setValue(linkAnswer.getPromptType());
		linkAnswerBlk.getProperty("m").setValue(linkAnswer.getAnswerMode());
		String promptOriginId = linkAnswer.getPromptOriginId();
		if( StringUtils.isNotEmpty(promptOriginId) ){
			Block promptOriginBlk = blkFactory.newBlock( "WebObjectInfo" );
			promptOriginBlk.getProperty("did").setValue(promptOriginId);
			promptOriginBlk.getProperty("t").setValue(linkAnswer.getPromptOriginType());
			linkAnswerBlk.getProperty("po").setValue(promptOriginBlk);
			String formId = linkAnswer.getFormID();
			if( StringUtils.isNotEmpty(formId) && (linkAnswer.getPromptOriginType() == 12)){
			    linkAnswerBlk.getProperty("bfid").setValue(formId);
				linkAnswerBlk.setOrCreateProperty("formMap", "Block", getLinkAnswerFormMapBlock(linkAnswer));
			}
		}

		switch( linkAnswer.getAnswerMode() ){
    		// Mode 5 lists static element answers, and only when the static answer is a
    		// WebElements.
    		case 5:
			{
    			Object obj =  linkAnswer.getStaticAnswer();
    			if( obj instanceof WebElements ){
    				WebElements staticAnswers = (WebElements) obj;
    				Block elemBlk;
    				BlockList _blkList = blkFactory.newBlockList();
    				for( int i=0; i < staticAnswers.size(); i++ ){
    					WebElement elem = staticAnswers.get(i);
    					elemBlk = blkFactory.newBlock("ElementModel");
    					elemBlk.getProperty("id").setValue( elem.getID() );
    					elemBlk.getProperty("n").setValue( elem.getDisplayName() );
    					_blkList.add( elemBlk );
    				}
    				linkAnswerBlk.getProperty("es").setValue(_blkList);
    			}
			}
			break;
    		// Modes 4, 6, 7 and 9 always get "dunits", built from the dynamic units that are
    		// WebTitleUnits.
    		case 4:
    		case 6:
    		case 7:
    	    case 9:
			{
			    boolean selectorAnswerModel = false;
				List dUnits = linkAnswer.getDynamicUnits();
				WebTitleUnit unit = null;
				BlockList _blkList = blkFactory.newBlockList();
				for (Object obj : dUnits) {
					if (obj instanceof WebTitleUnit) {
						unit = (WebTitleUnit) obj;
						String unitId = unit.getTarget().getID();
						Block elemBlk = blkFactory.newBlock("ElementModel");
						elemBlk.getProperty("id").setValue(unitId);
						_blkList.add(elemBlk);
					}
				}

				linkAnswerBlk.getProperty("dunits").setValue(_blkList);
				
				// Only mode 4 with no dynamic units falls back to the selector's current values
				// for the prompt origin. "dsUnits" is set only when that list is non-empty.
				if(dUnits.size() == 0 && linkAnswer.getAnswerMode() == 4 )
				{
				    RWGroupByElements selectorAnswer = linkAnswer.getDynamicSelectorValue(promptOriginId);
				    if(selectorAnswer.size() > 0){
				        BlockList selectedElements = blkFactory.newBlockList();
				        for(int iAnswer = 0; iAnswer < selectorAnswer.size();iAnswer++) {
				            RWGroupByElement ge = selectorAnswer.get(iAnswer);
				            // an element of type 14 drops the whole selected element list
				            if(ge.getType() == 14) {
				                selectorAnswerModel = true;
				                break;
				            }
				            Block selectedElementBlock = blkFactory.newBlock();
				            selectedElementBlock.setOrCreateProperty("ei", "String", ge.getID());
				            selectedElementBlock.setOrCreateProperty("disp_n", "String", ge.getDisplayName());
				            selectedElementBlock.setOrCreateProperty("emt", "Integer",ge.getType());
				            selectedElements.add(selectedElementBlock);
				        }

				        if (selectorAnswerModel == false)
				            linkAnswerBlk.setOrCreateProperty("dsUnits", "List", selectedElements);
				    }
				}
			}
			break;
		}
		return linkAnswerBlk;
	}

	/*
	 * create a Block with key/value pairs mapping element index to display name
	 */
	private static Block getLinkAnswerFormMapBlock(WebHyperLinkAnswer linkAnswer) throws WebObjectsException {
		Block formMapBlock = BlockFactory.getInstance().newBlock();
		int promptType = linkAnswer.getPromptType();
		int originType = linkAnswer.getPromptOriginType();
		int mode = linkAnswer.getAnswerMode();
		
		if (!(promptType == 1 && originType == 12
				&& (mode == 4
						|| mode == 9))) {
			return formMapBlock;
		}
		
		List dUnits = linkAnswer.getDynamicUnits();
		WebTitleUnit unit = null;

		for (Object obj : dUnits) {
			if (obj instanceof WebTitleUnit) {
				unit = (WebTitleUnit) obj;
				Enumeration childNodes = unit.getChildEnum();
				String targetId = unit.getTarget().getID();

				// look for the form among the children of the prompt origin unit
				if (targetId.equals(linkAnswer.getPromptOriginId())) {
					for (Enumeration e = childNodes; e.hasMoreElements();) {
						WebTitleUnit childNode = (WebTitleUnit) e.nextElement();
						String childId = childNode.getTarget().getID();
						String formId = linkAnswer.getFormID();
						if (childId.equals(formId)) {
							List webElements = childNode.getWebElements();
							for (int ii = 0; ii < webElements.size(); ii++) {
								String key = String.valueOf(ii);
								formMapBlock.setOrCreateProperty(key, "String", ((WebElement) webElements.get(ii)).getDisplayName());
							}
							break;
						}
					}
					// Only the first unit whose target matches the prompt origin is searched,
					// whether or not a matching form was found.
					break;
				}
			}
		}

		return formMapBlock;
	}

	/**
	 * Per-metric link blocks are appended in template order.
	 */
	private void buildLinkMap( BlockList blkList, WebTemplateMetrics tplMetrics ) throws Exception 
	{
	    WebTemplateMetric templateMetric;
	    Block titlePrompt;
	    // a metric without links gets an empty block
	    for( int i=0; i < tplMetrics.size(); i++ ){
	    	templateMetric = tplMetrics.get(i);
	    	if(templateMetric.getHyperLinks() == null || templateMetric.getHyperLinks().size() < 1 ){
	    	    titlePrompt = BlockFactory.getInstance().newBlock();
	            blkList.add( titlePrompt );
	    	}
	    	buildLinkMap( blkList, templateMetric );
	    }
	}
	/**
	 * A title of type 3 uses descriptor 1158 instead of its own name. All other results are
	 * HTML-encoded.
	 */
	public String getName( WebTitleUnit titleUnit ) throws WebObjectsException {
		if( titleUnit instanceof WebTitle && ((WebTitle)titleUnit).getType() == 3 ){
			return getDescriptor(1158);
		}
		WebObjectInfo ti = titleUnit.getTarget();
		// A subtitle whose target has type 21 shows only its own name when showSubTitleOnly
		// accepts its index minus one.
		if( ti != null && ti.getType() == 21 && titleUnit instanceof WebSubTitle ){
			WebSubTitle st = (WebSubTitle) titleUnit;
			int titlePos = st.getIndex();
			if( showSubTitleOnly( titlePos-1 ) ){
				return HTMLHelper.encode(st.getName());
			}
		}
		return HTMLHelper.encode(titleUnit.getDisplayName());
	}

	/*
	 * If drilling is off by document or preference, return false directly.
	 * Otherwise at least one path with high importance and the drill-metrics feature are needed.
	 */
	private Boolean canDrill( WebRowValue wrv ){
		Boolean canDrill = Boolean.TRUE;
		// Preference value "4" disables drilling the same way NO_DRILLING does.
		if(getDrillOption() == DrillOptions.NO_DRILLING || "4".equals(getAppContext().getPreferences().getValue("rwDrillOption"))){
			canDrill = Boolean.FALSE;
		}else{
			if( canDrill ){
				WebDrillMap drillPaths = wrv.getDrillMap();
				drillPaths = drillPaths.getDrillPathsWithHighImportance();
				// Only paths with high importance count. A row value with none of them cannot
				// drill, even when the feature is available.
				canDrill = drillPaths != null && ! drillPaths.isEmpty();
			}
			return canDrill && isFeatureAvailable("drill-metrics");
		}

		return canDrill;
	}
}
