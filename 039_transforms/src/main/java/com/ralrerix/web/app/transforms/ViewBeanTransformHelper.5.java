package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebComponent;

public class ViewBeanTransformHelper
{
	
	
	/**
	 * Returns how many outline levels start expanded. The result is 1 unless the parent of the
	 * view bean is a ReportBean. In that case it is read from the report's "Template Formatting"
	 * settings and never exceeds getOutlineModeMaxLevels.
	 */
	public static int getDefaultOutlineModeExpansionLevel(ViewBean currentViewBean)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel");
		
		int defaultLevel = 1;
		ReportBean prb;
		if(currentViewBean.getParent() instanceof ReportBean){
			prb = (ReportBean)currentViewBean.getParent();
			
			//read the default option from the report
			String levelsExpanded=null;
			String levelExpanding = "";
			int levExp=0;
			// The maximum is computed before the settings are read, so both the "-1" branch and
			// the final clamp can use it.
			int maxLevels= getOutlineModeMaxLevels(currentViewBean);
			// A NumberFormatException aborts the block before levExp is set, so levExp stays 0.
			// With "OutlineLevelsExpanded" equal to "0", that 0 then gives a level of 1.
			try{
				// Both settings are read before the parse, so levelsExpanded is still usable when
				// only OutlineLevelExpanding is not a number.
				levelsExpanded = ReportTransformHelper.ReadReportSettings(prb, "Template Formatting", "OutlineLevelsExpanded");
				levelExpanding = ReportTransformHelper.ReadReportSettings(prb, "Template Formatting", "OutlineLevelExpanding");
				levExp= Integer.parseInt(levelExpanding);
			} catch (NumberFormatException e)
			{				
				// Only a warning is logged here. The method still returns a value and never passes
				// the parse failure on to the caller.
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel", "Invalid value for OutlineLevelExpanding '" + levelExpanding + "'. Expecting a valid integer");
			}
			// Only the exact strings "-1" and "0" are compared. Any other value, including null,
			// falls through to the last else and expands every level.
			if( "-1".equals(levelsExpanded) ){
				defaultLevel = maxLevels;
			}
			else if( "0".equals(levelsExpanded)){
				// Zero or a negative explicit level is raised to 1. For example,
				// OutlineLevelExpanding "-3" gives 1, and "2" gives 2.
				if(levExp<=0)
					defaultLevel = 1;
				else
					defaultLevel = levExp;
			}
			else
				defaultLevel = maxLevels;
			// This clamp runs after every branch. With "0" and OutlineLevelExpanding "5" but only
			// 3 levels available, the result is 3. If maxLevels is below 1, the result can be
			// below 1 as well.
			if(defaultLevel>maxLevels)
				defaultLevel=maxLevels;
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel", String.valueOf(defaultLevel));
		
		return defaultLevel;
	}

	/**
	 * Creates a link to remove a unit to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to remove.
	 * @param unitID
	 *            The name of the unit to be removed.
	 * @param templateID
	 *            The template id.
	 * @param removeRelated
	 *            Return true if you wish to remove any elements related to the
	 *            metric that is appearing in your report.
	 * @param target
	 *            The target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getRemoveUnitLink(ViewBean currentViewBean,
			String unitID, String templateID, boolean removeRelated,
			String target, boolean submitForm, EventManager eventManager) {
		// Entry and exit are traced only at FINE, so the argument array is never built when FINE
		// is off.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveUnitLink", new Object[] { currentViewBean, unitID, templateID, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// The link is built from the remove-unit event that getRemoveTemplateUnitEvent returns.
		// Target, submitForm and the event manager pass straight to getEventLink.
		link = getEventLink(getRemoveTemplateUnitEvent(currentViewBean, unitID, templateID, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveUnitLink", link);

		return link;
	}

	/**
	 * Creates a link to remove a metric to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to remove.
	 * @param metricID
	 *            The name of the metric as it appeared on the row or column
	 *            axis.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getRemoveMetricLink(ViewBean currentViewBean, String metricID, boolean removeRelated, String target, boolean submitForm, EventManager eventManager) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricLink", new Object[] { currentViewBean, metricID, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// The link is built from the event that getRemoveMetricEvent returns for metricID and
		// removeRelated.
		link = getEventLink(getRemoveMetricEvent(currentViewBean, metricID, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricLink", link);

		return link;
	}

	/**
	 * Creates a link to move a metric to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param metricID
	 *            The name of the metric as it appeared on the row or column
	 *            axis.
	 * @param position
	 *            The position on the axis to which the field is being moved.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getMoveMetricLink(ViewBean currentViewBean, String metricID, String position, boolean removeRelated, String target, boolean submitForm, EventManager eventManager) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricLink", new Object[] { currentViewBean, metricID, position, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// position is passed as a string exactly as given. Callers in this class pass the
		// neighbouring index, as moveIndex - 1 or moveIndex + 1.
		link = getEventLink(getMoveMetricEvent(currentViewBean, metricID, position, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricLink", link);

		return link;
	}
	/**
	 * Generates move left/move right context menu according to various
	 * information about the metric/unit you are interested in. Returns whether
	 * or not the menu was generated.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param moveIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return True if context menu was generated.
	 */
	@Deprecated
	public static boolean generateMoveContextMenu(ViewBean currentViewBean, int moveIndex, boolean firstElement, boolean lastElement, boolean removeRelated, String target, boolean submitForm, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager, EventManager eventManager) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(moveIndex), String.valueOf(firstElement), String.valueOf(lastElement), String.valueOf(removeRelated), target, String.valueOf(submitForm),
					contextMenu, moveContextMenuManager, eventManager });

		// This stays false unless at least one non-empty link produced a menu item. The caller
		// reads it to tell whether the submenu was attached.
		boolean addedItems = false;
		// With no manager, nothing is added and false is returned.
		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			String link = "";

			if (!firstElement) {
				// The link's own submit flag comes from the output format (true unless it is 2).
				// The submitForm parameter only sets the "1"/"0" argument passed to submitCM.
				link = getMoveMetricLink(currentViewBean, String.valueOf(moveIndex), String.valueOf(moveIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
				// A null or empty link adds no item. So "move left" can be missing even when
				// firstElement is false.
				if (link != null && link.length() > 0) {
					// The JavaScript argument has the form 'link',1 or 'link',0. The link goes
					// inside single quotes as is.
					moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					addedItems = true;
				}
			}

			if (!lastElement) {
				// The move target is the next index, so moveIndex 4 moves to position 5.
				link = getMoveMetricLink(currentViewBean, String.valueOf(moveIndex), String.valueOf(moveIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
				if (link != null && link.length() > 0) {
					moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					addedItems = true;
				}
			}

			// The submenu is attached to the parent menu only when it holds at least one item. An
			// empty submenu is never shown.
			if (addedItems) {
				contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", String.valueOf(addedItems));

		return addedItems;

	}

	/**
	 * Generates move left/move right context menu according to various
	 * information about the metric/unit you are interested in. Returns whether
	 * or not the menu was generated.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param moveIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @return True if context menu was generated.
	 */
	@Deprecated
	public static boolean generateMoveContextMenu(ViewBean currentViewBean, int moveIndex, boolean firstElement, boolean lastElement, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(moveIndex), String.valueOf(firstElement), String.valueOf(lastElement), contextMenu, moveContextMenuManager });

		// This overload builds no links. Each item runs client-side JavaScript that hands a
		// one-letter code to processContextMenus on the bone found for the active context menu.
		boolean addedItems = false;
		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			ContextMenuItem moveContextMenuItem = null;

			if (!firstElement) {
				moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
				// 'l' is sent for the move toward the previous position. The next branch sends 'r'
				// for the following one.
				moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
				moveContextMenu.addItem(moveContextMenuItem);
				addedItems = true;
			}

			if (!lastElement) {
				moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
				moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
				moveContextMenu.addItem(moveContextMenuItem);
				addedItems = true;
			}

			// As in the link-based overload, the submenu is attached only when an item was added.
			if (addedItems) {
				contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", String.valueOf(addedItems));

		return addedItems;

	}

	/**
	 * Generates move columns/rows context menu according to various information
	 * about the metric/unit you are interested in.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param axisType
	 *            The axis on which the metric currently appears.
	 * @param currIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 */
	@Deprecated
	public static void generateMoveContextMenu(ViewBean currentViewBean, int axisType, int currIndex, boolean firstElement, boolean lastElement, boolean removeRelated, String target, boolean submitForm, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager, EventManager eventManager) {
		// Unlike the boolean overloads, this method attaches the submenu to contextMenu whenever
		// the manager is not null. That happens even if every link was empty, or axisType matched
		// none of 1, 2 or 3.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(firstElement), String.valueOf(lastElement), String.valueOf(removeRelated), target, String.valueOf(submitForm),
					contextMenu, moveContextMenuManager, eventManager });

		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			String link = "";

			// The parent is read once and used to drop the item that moves to axis 3 when the
			// parent is an RWBean.
			WebComponent parentViewBean = currentViewBean.getParent();

			switch (axisType) {
				case 1:
					if (!(parentViewBean instanceof RWBean)) {
						// This moves to axis 3 at the position getToPageByPosition returns. The
						// other cross-axis moves target position "1".
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(3), String.valueOf(getToPageByPosition(currentViewBean)), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(2), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					// The separator is added when either directional move is allowed. It comes
					// before those links are built, so it can stay even if both links turn out
					// empty.
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						// For a move within the same axis, the source and target axis are both
						// axisType, and only the index shifts by one.
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
				// Axis 2 mirrors axis 1, with the cross-axis move going to axis 1. The within-axis
				// items use descriptors 152 and 153 instead of 2167 and 2166.
				case 2:		
					if (!(parentViewBean instanceof RWBean)) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(3), String.valueOf(getToPageByPosition(currentViewBean)), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(1), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 152), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 153), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
				// Axis 3 offers no move to axis 3. It offers moves to axes 1 and 2, both at
				// position "1".
				case 3:
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(1), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(2), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
			}

			// The submenu label uses descriptor 1889, the same label as in every other overload.
			contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu");

	}
	/**
	 * Generates move columns/rows context menu according to various information
	 * about the metric/unit you are interested in.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param axisType
	 *            The axis on which the metric currently appears.
	 * @param currIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 */
	@Deprecated
	public static void generateMoveContextMenu(ViewBean currentViewBean, int axisType, int currIndex, boolean firstElement, boolean lastElement, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager) {
		// This JavaScript variant follows the same axis layout as the link-based overload. It
		// always adds its cross-axis items, because it has no links that could be empty.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(firstElement), String.valueOf(lastElement), contextMenu, moveContextMenuManager });

		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			ContextMenuItem moveContextMenuItem = null;

			switch (axisType) {
				case 1:							
					// The parent is read again in each case, not cached. An RWBean parent still
					// removes the 'p' item.
					if (!(currentViewBean.getParent() instanceof RWBean)) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('p');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('c');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
				case 2:		
					if (!(currentViewBean.getParent() instanceof RWBean)) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('p');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('c');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 152));
						// Axis 2 sends 'u' and 'd' for the within-axis moves. Axes 1 and 3 send
						// 'l' and 'r'.
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('u');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 153));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('d');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
				case 3:
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890));
					// Axis 3 sends the two-letter codes 'tr' and 'tc', where axes 1 and 2 send
					// single letters for their cross-axis moves.
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('tr');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('tc');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
			}

			// The submenu is attached whenever a manager exists, even if axisType matched no case
			// and nothing was added.
			contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu");

	}
}
