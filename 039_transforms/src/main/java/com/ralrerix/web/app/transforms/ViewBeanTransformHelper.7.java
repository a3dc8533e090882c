package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

public class ViewBeanTransformHelper 
{
	/**
	 * This holds the unit types that block percent-to-total on the other axes. hasUnitType matches
	 * them against WebTemplateUnit.getUnitType().
	 */
	private static final int[] PERCENT_TO_TOTAL_EXCLUSION_FILTER = {4};
	private static final String[] allProperties;
	private static final String[] headerProperties;
	private static final String[] valueProperties;
	private static final String[] subTotalHeaderProperties;
	private static final String[] subTotalValueProperties;

	/*
	 * This function builds the Format Grid context menu item for RWB.
	 */
	@Deprecated
	public static void generateFormattingContextMenuForRWB(ViewBean vb, ContextMenu cm, String boneName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB",
							new Object[] { vb, cm, boneName });
		}

		// The item needs both features. At run time it also shows only when the bone reports one
		// grid and grid format enabled.
		boolean isGridFormattingEnabled = (vb.isFeatureAvailable("enable-grid-format-editor") && vb
				.isFeatureAvailable("show-grid-format-editor"));

		if (isGridFormattingEnabled) {
			// Format Grid 
			ContextMenuItem ctxGridFormatItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(vb, 2215));
			String contextStr =
				"var bone = ralrerix.findBone(ralrerix.activeCXMenu); " +
				"bone.processContextMenus('gridFormat');" ;
			ctxGridFormatItem.setJSCode(contextStr);

			// Show only when the bone has one grid and grid formatting is enabled
			StringBuffer showStr = new StringBuffer();
			showStr.append("ralrerix.bone('");
			showStr.append(boneName);
			showStr.append("').commands.queryEnabled('onegrid') && ralrerix.bone('");
			showStr.append(boneName);
			showStr.append("').commands.queryEnabled('enableGridFormat');");
			ctxGridFormatItem.showItem(showStr.toString());
			cm.addItem(ctxGridFormatItem);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"generateFormattingContextMenuForRWB");
		}
	}	
	/**
	 * In case of menus, we add a "submitCM" call to submit the main beans
	 * commands, return the result and add it as a child of the main menu.
	 */
	@Deprecated
	private static void addRankMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {
		if (template != null) {
			WebEvent evt = viewBean.getWebEvent(4096043);

			if (evt != null) {
				evt.setArgumentValue(4012, String.valueOf("1"));
				evt.setArgumentValue(4122, name);

				ContextMenu ranks = contextMenuMgr.getMenu();

				// add a rank menu item
				evt.setArgumentValue(4165, "");
				ContextMenu rankByMetricValue = contextMenuMgr.getMenu();

				// The same event object is changed and then serialized for each item. Every
				// argument must be set before getEventLink is called, because each link captures
				// the state at that moment.
				evt.setArgumentValue(4012, String.valueOf(1));
				rankByMetricValue.addItem(ReportTransformHelper.getDescriptor(viewBean, 1885), "submitCM",
						"'" + eventManager.getEventLink(evt) + "',"
								+ (asyncDocuments ? "1" : "0"));

				evt.setArgumentValue(4012, String.valueOf(0));
				rankByMetricValue.addItem(ReportTransformHelper.getDescriptor(viewBean, 1886), "submitCM",
						"'" + eventManager.getEventLink(evt) + "',"
								+ (asyncDocuments ? "1" : "0"));
		        String description = StringUtils.replaceString(ReportTransformHelper.getDescriptor(viewBean, 3331),
		            "##",
		            ReportTransformHelper.getDescriptor(viewBean, 2057));
				ranks.addItem(description, rankByMetricValue);

				@SuppressWarnings("unchecked")
				SimpleList templAttributes = template.getTemplateAttributes();

				if (templAttributes != null && templAttributes.size() > 0) {
					Enumeration it = templAttributes.elements();

					WebTemplateAttribute rankAttribute = null;

					// The variable is not cleared at the top of each pass. If a cast fails, the
					// previous attribute's submenu is added a second time.
					while (it.hasMoreElements()) {
						try {
							rankAttribute = (WebTemplateAttribute) it.nextElement();
						} catch (ClassCastException e) {
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
									"addRankMenu", "EXCEPTION", e);
						}

						if (rankAttribute != null) {
							evt.setArgumentValue(4165, rankAttribute.getAttributeInfo().getID());

							ContextMenu rankByAttribute = contextMenuMgr.getMenu();

							// add a rank attribute menu item
							evt.setArgumentValue(4012, String.valueOf(1));
							rankByAttribute.addItem(ReportTransformHelper.getDescriptor(viewBean, 1885),
									"submitCM", "'" + eventManager.getEventLink(evt) + "',"
											+ (asyncDocuments ? "1" : "0"));

							evt.setArgumentValue(4012, String.valueOf(0));
							rankByAttribute.addItem(ReportTransformHelper.getDescriptor(viewBean, 1886),
									"submitCM", "'" + eventManager.getEventLink(evt) + "',"
											+ (asyncDocuments ? "1" : "0"));

		                    String rankDescription = StringUtils.replaceString(ReportTransformHelper.getDescriptor(viewBean, 3331),
                                "##",
                                rankAttribute.getAttributeInfo().getName());
							ranks.addItem(rankDescription, rankByAttribute);
						}
					}
				}

				results.addItem(ReportTransformHelper.getDescriptor(viewBean, 2789), ranks);
			}
		}
	}

	/**
	 * In case of menus, we add a "submitCM" call to submit the main beans
	 * commands, return the result and add it as a child of the main menu.
	 */
	@Deprecated
	private static void addTransformationMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {
	    
		if (template != null && viewBean.isFeatureAvailable("insert-transformation-metrics")) {

			ContextMenu transformations = contextMenuMgr.getMenu();

			WebFolder folder = null;

			try {
				// A failed lookup of the transformation folder is logged, and the whole
				// transformations submenu is then skipped.
				folder = viewBean.getSessionInfo().getFactory().getObjectSource().getTransformationRoles();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
						"addTransformationMenu", "EXCEPTION", e);
			}

			if (folder != null) {
				WebEvent evt = viewBean.getWebEvent(4096044);

				if (evt != null) {
					evt.setArgumentValue(4122, name);

					Enumeration items = folder.elements();

					while (items.hasMoreElements()) {
						WebObjectInfo item = (WebObjectInfo) items.nextElement();

						evt.setArgumentValue(4175, item.getID());

						ContextMenu transformationCM = contextMenuMgr.getMenu();

						// Argument 4032 is set to 1, 2 and 3 in turn, one link per option for the
						// current transformation.
						evt.setArgumentValue(4032, String.valueOf(1));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 2120), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));

						evt.setArgumentValue(4032, String.valueOf(2));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 2132), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));						
						
						evt.setArgumentValue(4032, String.valueOf(3));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 3325), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));							

						transformations.addItem(item.getName(), transformationCM);
					}

					results.addItem(ReportTransformHelper.getDescriptor(viewBean, 3324),
							transformations);
				}
			}
		}
	}
	@Deprecated
	private static void addPercentToTotalMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {

		if (template != null) {
			ContextMenu percentToTotals = contextMenuMgr.getMenu();

			WebEvent evt = viewBean.getWebEvent(4096045);

		    if (evt != null) {
		        evt.setArgumentValue(4122, name);

    		    // Process rows axis
    		    if (hasNonMetricUnits (template.getRows())
    		            && !hasUnitType(template.getColumns(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        evt.setArgumentValue(4176,
    		                String.valueOf(1));
    		        percentToTotals.addItem(
    		                                ReportTransformHelper.getDescriptor(viewBean, 3326),
    		                                "submitCM", "'"
    		                                        + eventManager.getEventLink(evt) + "',"
    		                                        + (asyncDocuments ? "1" : "0"));
    		    }

    		    // Process columns axis
    		    if (hasNonMetricUnits (template.getColumns())
    		            && !hasUnitType(template.getRows(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        evt
    		        .setArgumentValue(4176,
    		                String.valueOf(2));
    		        percentToTotals
    		        .addItem(
    		                 ReportTransformHelper.getDescriptor(viewBean, 3327),
    		                 "submitCM", "'"
    		                         + eventManager.getEventLink(evt) + "',"
    		                         + (asyncDocuments ? "1" : "0"));
    		    }

    		    // Process pages axis
    		    if (hasNonMetricUnits (template.getPages())
    		            && !hasUnitType(template.getRows(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        evt
    		        .setArgumentValue(4176,
    		                String.valueOf(4));
                    percentToTotals
                    .addItem(
                             ReportTransformHelper.getDescriptor(viewBean, 3328),
                             "submitCM", "'"
                                     + eventManager.getEventLink(evt) + "',"
                                     + (asyncDocuments ? "1" : "0"));
    		    }

				// Axis value 0 is used for the grand-total variant. It is set before this link is
				// built so that a leftover axis value from above does not leak into it.
				evt.setArgumentValue(4176,
						String.valueOf(0));

				percentToTotals
						.addItem(
								ReportTransformHelper.getDescriptor(viewBean, 3329),
								"submitCM", "'"
										+ eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));

				// This resets the axis argument to 0 again. Each attribute link below then carries
				// axis 0 along with the attribute ID set in argument 4165.
				evt.setArgumentValue(4176,
						String.valueOf(0));

				@SuppressWarnings("unchecked")
				SimpleList templAttributes = template.getTemplateAttributes();

				if (templAttributes != null && templAttributes.size() > 0) {
                    // For Attribute SubMenu
				    ContextMenu attrPercentToTotals = contextMenuMgr.getMenu();

					Enumeration it = templAttributes.elements();

					WebTemplateAttribute percentAttribute = null;

					// The variable is not cleared at the top of each pass. If a cast fails, the
					// attribute from the previous pass is used again, so a duplicate entry appears
					// instead of a gap.
					while (it.hasMoreElements()) {
						try {
							percentAttribute = (WebTemplateAttribute) it
									.nextElement();
						} catch (ClassCastException e) {
							Log.logger
									.logp(
											Level.WARNING,
											"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
											"addPercentToTotalMenu", "EXCEPTION",
											e);
						}

						if (percentAttribute != null) {
							evt.setArgumentValue(
									4165,
									percentAttribute.getAttributeInfo()
											.getID());

							attrPercentToTotals
									.addItem(
											percentAttribute.getAttributeInfo()
													.getName(),
											"submitCM",
											"'"
													+ eventManager
															.getEventLink(evt)
													+ "',"
													+ (asyncDocuments ? "1"
															: "0"));
						}
					}

					// now make a subMenu item for the attributes
					percentToTotals
							.addItem(
									ReportTransformHelper.getDescriptor(viewBean, 3330),
									attrPercentToTotals);
				}

	            results
	            .addItem(
	                   ReportTransformHelper.getDescriptor(viewBean, 3323),
	                   percentToTotals);
		    }
		}
	}
	private static boolean hasNonMetricUnits (WebAxis axis)
	{
	    // This is true when the axis holds two or more units, or exactly one unit that is not
	    // metrics. For example, an axis holding only the metrics unit gives false, and an empty
	    // axis gives false. It throws if the axis is null.
	    return (axis.size() > 0 && (axis.size() > 1 || (!axis.containsMetrics())));
	}
	private static boolean hasUnitType (WebAxis axis, int[] filteredTypes)
	{
	    boolean result = false;
	    
	    // A null axis counts as having none of the filtered types. The break only leaves the inner
	    // loop, so every unit is still visited.
	    if (axis != null) {
	        Enumeration it = axis.elements();

	        Object object = null;

	        while (it.hasMoreElements()) {
	            object = it.nextElement();

	            WebTemplateUnit unit = (WebTemplateUnit) object;

	            if (unit != null) {
	                for (int i = 0; i < filteredTypes.length; i++) {
	                    if (unit.getUnitType() == filteredTypes[i]) {
	                        result = true;
	                        break;
	                    }
	                }
	            }
	        }
	    }
	    
	    return result;
	}	
	
	/**
	 * Adds the rename option for RWB.
	 */
	@Deprecated
	public static void generateRenameContextMenuForRWB(ViewBean viewBean, int elementID, String boneName,
            boolean asyncDocuments, ContextMenu results, EventManager eventManager) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRenameContextMenuForRWB",
                            new Object[] { viewBean, String.valueOf(elementID), boneName, String.valueOf(asyncDocuments), results, eventManager });
        }
        
		ContextMenuItem showMetricInfoItem = new ContextMenuItem(
			    		                ReportTransformHelper.getDescriptor(viewBean, 2453));
		TemplateParser parser = new TemplateParser (viewBean);
		// The element ID is turned into its index on the template. That index is what the
		// client-side rename handler receives.
		int elemIndex = parser.getTemplateElementIndex (elementID);
	    StringBuffer contextStr = new StringBuffer ();
	    contextStr.append(elemIndex);
		String jsString = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('rename',"
					+ contextStr.toString()+");";					
		showMetricInfoItem.setJSCode(jsString);
       	results.addItem(showMetricInfoItem);
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRenameContextMenuForRWB");
        }		
	}
	/**
	 * Adds the rename option as a submitted event link.
	 */
	@Deprecated
	public static void generateRenameContextMenu(ViewBean viewBean, int elementID, String boneName,
            boolean asyncDocuments, ContextMenu results, EventManager eventManager) {
        
		TemplateParser parser = new TemplateParser (viewBean);
		int elemIndex = parser.getTemplateElementIndex (elementID);
		
        WebEvent viewRenameEvent = viewBean.getWebEvent(6014);
        if (null != viewRenameEvent) {
            viewRenameEvent.setArgumentValue(6036, String.valueOf(elemIndex));
            viewRenameEvent.setArgumentValue(6037, "true");
	        String jsString = getEventLink(viewRenameEvent,
		            boneName, (viewBean.getOutputFormat() != 2), eventManager);
	        if (jsString != null && jsString.length() > 0) {               
	            results.addItem(ReportTransformHelper.getDescriptor(viewBean, 2453),
	                    "submitCM", "'" + jsString + "',"
	                    + (asyncDocuments ? "1" : "0"));
	        }
        }		
	}	
	/*
	 * Adds the attribute forms submenu.
	 */
	@Deprecated
	public static void generateAttributeFormContextMenu(ViewBean viewBean, WebTemplateUnit targetUnit, boolean attributeInRow,
			ContextMenu contextMenuItems, ContextMenuManager contextMenuMgr, String serializedSymbol) {
		if (viewBean.isFeatureAvailable("set-attributeform-display") && contextMenuMgr != null ) {
			ContextMenu attributeFormMenu = contextMenuMgr.getMenu();
		
			WebAttributeForms forms = null;
			
			WebAttribute wa = null;				
			// A non-empty serialized symbol means the attribute sits in a node symbol. In that
			// case the add-form entries and the attribute-forms editor item are left out.
			boolean attributeInNodeSymbol = (serializedSymbol != null && serializedSymbol.length() > 0);
			String atfrPrefix = 
			"var bone = ralrerix.findBone(ralrerix.activeCXMenu); " +
			"bone.processContextMenus";
			try {
				WebTemplateAttribute webTemplateAttribute = (WebTemplateAttribute) targetUnit.getTarget();
				wa = (WebAttribute) webTemplateAttribute.getAttributeInfo();
				WebAttributeForms wafs = webTemplateAttribute.getForms();
				
				// set display in report
				if ( wafs != null){
					for(int j=0; j<wafs.size(); j++){
						ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(wafs.get(j).getUseName()));
						ctxItem.setImageType(1);								
							String contextStr = atfrPrefix 
								+ "('atfr', '"+wafs.get(j).getID()+"');";						
						ctxItem.setJSCode(contextStr);
						
						attributeFormMenu.addItem(ctxItem);	
					}
				}
				
				// Add to report
				try {
					// set display on template				
					WebWorkingSet workingSet = viewBean.getViewInstance().getWorkingSet();
					forms = workingSet.getWorkingSetForms(wa);
				
					if (forms != null){
						for (int j=0; j<forms.size(); j++){
							// Working-set forms not yet displayed are added with the 'atfa'
							// action. This skips duplicates of the forms listed above.
							if (wafs == null || !wafs.contains(forms.get(j))){
								ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(forms.get(j).getUseName()));
									String contextStr = atfrPrefix
										+ atfaEntry(forms.get(j));								
									ctxItem.setJSCode(contextStr);
									attributeFormMenu.addItem(ctxItem);								
							}							
						}												
					}	
					
					forms = workingSet.getAllForms(wa);					
					if (viewBean.isFeatureAvailable("modify-report-list") && forms != null && !attributeInNodeSymbol) {
						// The separator only goes in when there is at least one form in the list.
						if ((forms.size() > 0)) {
							attributeFormMenu.addSeparator();
						}

						for (int j=0; j<forms.size(); j++){
							// Only forms not yet on the working set are listed here. This keeps
							// them from repeating the working-set entries above.
							if (!workingSet.isFormOnWorkingSet(wa, forms.get(j))){								
								ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(forms.get(j).getUseName()));
								String contextStr = atfrPrefix
														+ atfaEntry(forms.get(j));
								ctxItem.setJSCode(contextStr);
								attributeFormMenu.addItem(ctxItem);								
							}
						}
					}
					
					if (!attributeInNodeSymbol){
						attributeFormMenu.addSeparator();						
						
						String contextStr = atfrPrefix
											+ "('atfm')";
						ContextMenuItem ctxItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(viewBean, 1005));
						ctxItem.setJSCode(contextStr);
						attributeFormMenu.addItem(ctxItem);
					}
					// The submenu is attached only if no exception interrupted the build. On
					// IllegalArgumentException or a bean or objects error, the attribute gets no
					// forms menu at all.
					contextMenuItems.addItem(ReportTransformHelper.getDescriptor(viewBean, 2890), attributeFormMenu);
					
				} catch (IllegalArgumentException a) {
					Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"generateAttributeFormContextMenu", "Couldn't add context menus for attribute "+ wa.getDisplayName(), a);	
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
				"generateAttributeFormContextMenu", "Error retrieving view instance for bean " + viewBean.getName());
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
				"generateAttributeFormContextMenu", "Error retrieving working set for bean " + viewBean.getName());
			}	
		}
	}	
	private static String atfaEntry(WebAttributeForm form){
		StringBuffer ret = new StringBuffer();		
		ret.append("('atfa', '");
		ret.append(form.getID());
		ret.append('\u001D');
		ret.append(HTMLHelper.encode(form.getUseName()));
		ret.append("');");
		return ret.toString();
	}
	
	private static Block getNonMetricFormats(WebTemplate style, Block unitBlock, int pos, int type, AppContext context) throws Exception {
		// Non-metric units take the metric formats plus the subtotal header (level 3) and subtotal
		// value (level 4) formats.
		unitBlock = getMetricFormats(style, unitBlock, pos, type, context);
		// subtotal header and value formats
		unitBlock.getProperty("sn").setValue(getBlockProps(style, subTotalHeaderProperties, pos, type, 3, context));
		unitBlock.getProperty("sv").setValue(getBlockProps(style, subTotalValueProperties, pos, type, 4, context));
		return unitBlock;		
	}
	
	private static Block getMetricUnitFormats(WebTemplate style, Block unitBlock, int pos, AppContext context) throws Exception {
		// Metric units use type -1 because pos here is a metric index and not an axis position.
		return getMetricFormats(style, unitBlock, pos, -1, context);
	}
	
	/**
	 * A null block is replaced by a new GridFormatLevel block. The levels are 5 for all, 1 for
	 * header and 2 for values.
	 */
	private static Block getMetricFormats(WebTemplate style, Block unitBlock, int pos, int type, AppContext context) throws Exception {
		if (unitBlock == null) {
			unitBlock = BlockFactory.getInstance().newBlock("GridFormatLevel");
		}
		
		// Find property values for the all, header and value nodes
		unitBlock.getProperty("a").setValue(
				// all
				getBlockProps(style, allProperties, pos, type, 5, context));
		unitBlock.getProperty("h").setValue(
				// header
				getBlockProps(style, headerProperties, pos, type, 1, context));
		unitBlock
				.getProperty("v")
				.setValue(
				// metric values
				getBlockProps(style, valueProperties, pos, type, 2, context));
		return unitBlock;
	}
	
	private static BlockList getUnitsFormats(WebTemplate style, AppContext context) throws Exception{
		// get style units
		SimpleList units = style.getUnits();
		// get style metrics
		WebTemplateMetrics serverTemplateMetrics = style.getTemplateMetrics();
		
		// main block list for units/metrics formats
		BlockList blockList = BlockFactory.getInstance().newBlockList();
		
		// first format non metric units
		for (int i = 0; i < units.size(); i++) {

			WebTemplateUnit unit = (WebTemplateUnit) units.item(i);
			// skip metrics
			if (unit.getUnitType() != 3) {
				// template unit block
				Block unitBlock =  BlockFactory.getInstance().newBlock("GridFormatTemplateUnit");
				
				unitBlock = getNonMetricFormats(style, unitBlock, unit.getAxisIndex(), unit.getPosition(), context);
				// add template unit block to main block list
				blockList.add(unitBlock);				
			}
		}
		
		Block unitBlock2 = null;
		
		// now format metrics
		for (int i=0; i<serverTemplateMetrics.size(); i++){
			// template unit block
			unitBlock2 = BlockFactory.getInstance().newBlock("GridFormatTemplateUnit");
			unitBlock2 = getMetricUnitFormats(style, unitBlock2, i, context);
			// add template unit block to main block list
			blockList.add(unitBlock2);
		}
		
		return blockList;
	}
	
	private static String getGR(WebTemplate style, ArrayList dimProps, int pos, int axis, int level) {
		String defaultValue = "0";
		
		String fillStyle = GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
															"FillStyle", defaultValue, pos, axis, level);
		
		// A gradient string is built only when the fill style is "2". For any other style it
		// returns an empty string.
		if (!"2".equals(fillStyle)) {
			return "";
		}
		
		StringBuilder gr = new StringBuilder();
		// The colors are parsed with Integer.parseInt, so a non-numeric stored value throws
		// NumberFormatException. A missing value falls back to "0".
		int fillColor = Integer.parseInt(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"FillColor", defaultValue, pos, axis, level));
		gr.append(HTMLHelper.convertColorDecimalToRGB(fillColor).toUpperCase(Locale.ENGLISH));
		gr.append(",");
		
		int gradientColor = Integer.parseInt(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientColor", defaultValue, pos, axis, level));
		gr.append(HTMLHelper.convertColorDecimalToRGB(gradientColor).toUpperCase(Locale.ENGLISH));
		gr.append(",");
		
		// The result is fill,gradient,14,angle,xOffset,yOffset, with each color given as uppercase
		// RGB text from convertColorDecimalToRGB.
		gr.append("14,");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientAngle", defaultValue, pos, axis, level));
		gr.append(",");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientXOffset", defaultValue, pos, axis, level));
		gr.append(",");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientYOffset", defaultValue, pos, axis, level));
		
		return gr.toString();
	}
}
