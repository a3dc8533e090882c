/*
 * Exposes the page-by units of a target bean through a helper chosen by the target's type. A
 * report target gets units built from grid page titles or a template axis, and an RW target gets
 * units built by walking its group-by chain from level 1. The target bean and the helper are
 * cached on first use. Both caches are cleared when the target path, parent or target bean
 * changes, and the helper is also cleared after collectData, so units are rebuilt on the next
 * access. The open state combines a preference value with explicit and default flags, and those
 * flags are saved and restored in flat state in a fixed order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWGroupBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

class PageByBeanImpl extends AbstractPersistableFrameElement implements
		PageByBean {
	/**
	 * Cached target, filled by getTargetBeanInternal and cleared by each setter that can change
	 * which bean is the target.
	 */
	private WebComponent targetBean;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageByBeanImpl";

	/**
	 * Set by setIsOpen; _openByDefault starts true and is turned false for good by the first
	 * setIsOpen call, whatever its argument.
	 */
	private boolean _explicitOpen = false;
	private boolean _openByDefault = true;
	
	
	/**
	 * Returns 1 while no target can be resolved and 3 once one can; canQueryList checks the
	 * target's own status against the same value 3.
	 */
	public int getXMLStatus() {
		return getTargetBeanInternal() == null ? 
				1 : 3;
	}
	/**
	 * Each call delegates to the helper, so with no target, or a target that is neither an RWBean
	 * nor a ReportBean, getHelper's IllegalArgumentException reaches the caller.
	 */
	public Enumeration getUnits() {
		return getHelper().getUnits();
	}

	public Enumeration getFakedUnits() {
		return getHelper().getFakedUnits();
	}

	public boolean hasActiveUnits() {
		return getHelper().hasActiveUnits();
	}

	public boolean hasInvalidUnits() {
		return getHelper().hasInvalidUnits();
	}
	
	public int getViewMode() {
		return getHelper().getViewMode();
	}

	public boolean canEdit() {
		return getHelper().canEdit();
	}
	
	public boolean isEnabled() {
		return true;
	}
	/**
	 * Lazily built by getHelper; setting it to null throws away the units the old helper cached,
	 * so they are rebuilt from the current target.
	 */
	private PageByHelper _helper;

	/**
	 * Both caches must be cleared, or units would keep coming from the previously resolved target.
	 */
	public void setTargetBeanPath(String targetBeanPath) {
		super.setTargetBeanPath(targetBeanPath);
		targetBean = null;
		_helper = null;
	}

	public void setParent(WebComponent parent)

	{
		super.setParent(parent);
		_helper = null;
		targetBean = null;
	}

	public void setTargetBean(WebComponent targetBean) {
		super.setTargetBean(targetBean);

		// Storing the passed bean directly lets getTargetBeanInternal skip the lookup through
		// getTargetBean.
		this.targetBean = targetBean;
		_helper = null;
	}

	/**
	 * A null result is not remembered, so later calls keep retrying getTargetBean until a target
	 * appears.
	 */
	private WebComponent getTargetBeanInternal() {
		if (targetBean == null)
			targetBean = getTargetBean();
		return targetBean;
	}

	/**
	 * The RWBean test comes first, so a target that is both an RWBean and a ReportBean gets the RW
	 * helper; a null or other target is logged and rejected.
	 */
	PageByHelper getHelper() {
		if (_helper == null) {
			WebComponent target = getTargetBeanInternal();
			if (target instanceof RWBean)
				_helper = new PageByHelperRW();
			else if (target instanceof ReportBean)
				_helper = new PageByHelperReport();
			else if (target == null) {
				Log
						.logger
						.logp(
								Level.SEVERE,
								CLASS_NAME,
								"getHelper",
								"Helper cannot be created. This bean can only be used when it has a valid targetBean. Please ensure that either setTargetBean or setBaseBean has been called with a valid argument.");
				throw new IllegalArgumentException(
						"Helper cannot be created. This bean can only be used when it has a valid targetBean. Please ensure that either setTargetBean or setBaseBean has been called with a valid argument.");
			} else {
				Log
						.logger
						.logp(
								Level.SEVERE,
								CLASS_NAME,
								"getHelper",
								"Helper cannot be created. This bean can only be used with a ReportBean or a RWBean as its target bean. Currently the targetBean is a "
										+ target.getClass().getName());
				throw new IllegalArgumentException(
						"Helper cannot be created. This bean can only be used with a ReportBean or a RWBean as its target bean. Currently the targetBean is a "
								+ target.getClass().getName());
			}
		}

		return _helper;
	}

	/**
	 * Runs after the super's collection so the next getUnits rebuilds units from freshly collected
	 * data rather than from the old helper's cached list.
	 */
	public void collectData() throws WebBeanException {
		super.collectData();

		_helper = null;
	}

	/**
	 * Overridden with no body, so the super's minimal collection is not run for this bean.
	 */
	public void collectMinimalData() throws WebBeanException {
	}

	/**
	 * Contract shared by both helpers; getUnits calls initUnits lazily, and the unit list is then
	 * kept for the helper's lifetime.
	 */
	interface PageByHelper {
		public void initUnits();

		public boolean canEdit();

		public Enumeration getUnits();

		public Enumeration getFakedUnits();

		public boolean hasActiveUnits();
		
		public boolean hasInvalidUnits();

		public int getViewMode();
	}

	private class PageByHelperReport implements PageByHelper {
		private ArrayList fakedPageByUnits = null;
		

		private static final String INNER_CLASS_NAME = CLASS_NAME
				+ "$PageByHelperReport";

		private ArrayList _units = null;

		/**
		 * With view mode 1, units come from template axis 3; otherwise they come from the grid's
		 * page titles. Each unit is linked both ways to its neighbour, so with titles A, B and C,
		 * A's next is B, B's previous is A and C's next stays unset.
		 */
		public void initUnits() {
			_units = new ArrayList();
			ReportBean report = (ReportBean) getTargetBeanInternal();

			boolean viewMode = getViewMode() == 1;

			try {
				if (!viewMode) {
					// If there is no report data or no grid, the list is left empty and no
					// exception is raised.
					if ((report.getReportData() != null)
							&& (report.getReportData().getWebReportGrid() != null)) {
						WebGridTitles titles = report.getReportData()
								.getWebReportGrid().getPageTitles();
						if (titles != null) {
	
							PageByUnitReport previous = null;
							for (int index = 0; index < titles.size(); index++)

							{
								PageByUnitReport currentUnit = new PageByUnitReport(
										report, titles.get(index));
								// The first unit is given a null previous, and each later unit is
								// attached as the next of the one before it.
								currentUnit.setPrevious(previous);
								if (previous != null) {
									previous.setNext(currentUnit);
								}
								previous = currentUnit;

								_units.add(currentUnit);
	
							}
						}
					}
				} else {
					WebAxis titles = report.getReportInstance().getTemplate()
							.getAxis(3);
					PageByUnitReport previous = null;
					for (int index = 0; index < titles.size(); index++)

					{
						PageByUnitReport currentUnit = new PageByUnitReport(
								report, titles.get(index), viewMode);
						currentUnit.setPrevious(previous);
						if (previous != null) {
							previous.setNext(currentUnit);
						}
						previous = currentUnit;

						_units.add(currentUnit);
					}
				}
			} catch (MSTRCheckedException e) {
				// The exception ends the loop, so units built before the failure stay in the list
				// and are not retried.
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initUnits",
						"Could not get paget titles", e);

			}
		}

		/**
		 * The list is built only on the first call; later calls enumerate the same list until a
		 * new helper replaces this one.
		 */
		public Enumeration getUnits() {
			if (_units == null)
				initUnits();
			return Collections.enumeration(_units);
		}
		
		/**
		 * Built once. Only with view mode 0 does it take working-set objects, wrapping each with
		 * its alias; in view mode 1, or when the folder is null, it stays empty.
		 */
		public Enumeration getFakedUnits() {

			if (fakedPageByUnits == null) {
				fakedPageByUnits = new ArrayList();
				ReportBean report = (ReportBean) getTargetBeanInternal();
				boolean getFakedObjects = (getViewMode() == 0);
				try {

					if (getFakedObjects) {
						WebWorkingSet workingSet = report.getReportInstance()
								.getWorkingSet();
						WebFolder wsObjectFolder = workingSet
								.getWorkingSetObjects();

						if (wsObjectFolder != null) {
							for (int i = 0; i < wsObjectFolder.size(); i++) {
								WebObjectInfo objectInfo = wsObjectFolder
										.get(i);
								// working-set objects of type 4 and those already on the template are skipped
								if (!((objectInfo.getType() == 4) || workingSet
										.isOnTemplate(objectInfo))) {

									PageByUnitReportFaked unit = new PageByUnitReportFaked(objectInfo,workingSet.getAlias(objectInfo));
									fakedPageByUnits.add(unit);
								}
							}
						}

					}
				} catch (MSTRCheckedException e) {
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME,
							"getFakedUnits",
							"Could not get faked page-by objects", e);
				}
			}
			return Collections.enumeration(fakedPageByUnits);
		}


		
		
		/**
		 * Builds the units if needed and reports whether at least one exists.
		 */
		public boolean hasActiveUnits() {
			Enumeration units = getUnits();
			return units.hasMoreElements();

		}
		
		public boolean hasInvalidUnits() {
			return false;
		}

		public boolean canEdit() {
			return true;
		}

		/**
		 * Yields 1 when either tested bit of the execution flags is set and 0 otherwise: flags
		 * 0x10000 give 1, and flags 0 give 0.
		 */
		public int getViewMode() {
			ReportBean report = (ReportBean) getTargetBeanInternal();
			return (report.getExecutionFlags() & 0x10000) > 0
					|| (report.getExecutionFlags() & 0x80000) > 0 ? 1
					: 0;
		}

	}

	private class PageByHelperRW implements PageByHelper {
		private static final String INNER_CLASS_NAME = CLASS_NAME
				+ "$PageByHelperRW";

		private ArrayList _units = null;

		/**
		 * Walks getNext from the level-1 group-by while the level is at most 99, so it stops at a
		 * null or at the first unit whose level is above 99. A failure is logged and keeps the
		 * units built so far.
		 */
		public void initUnits() {
			_units = new ArrayList();
			RWBean report = (RWBean) getTargetBeanInternal();

			boolean viewMode = getViewMode() == 1;

			try {
				RWGroupBy unit = report.getRWInstance().getDefinition()
						.getGroupBys().getByLevel(1);
				PageByUnitRW previous = null;
				while ((unit != null)
						&& (unit.getLevel() <= 99)) {
					PageByUnitRW currentUnit = new PageByUnitRW(report, unit,
							viewMode);
					currentUnit.setPrevious(previous);
					if (previous != null) {
						previous.setNext(currentUnit);
					}
					previous = currentUnit;
					_units.add(currentUnit);
					unit = unit.getNext();
				}

			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initUnits",
						"Error while retrieving list of units for RWBean '"
								+ report.getName() + "'," , e);

			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initUnits",
						"Error while retrieving list of units for RWBean '"
								+ report.getName() + "'," , e);
			}
		}

		public Enumeration getUnits() {
			if (_units == null)
				initUnits();
			return Collections.enumeration(_units);
		}
		/**
		 * Returns null rather than an empty enumeration, so with an RW target, callers of
		 * getFakedUnits must check for null.
		 */
		public Enumeration getFakedUnits() {
			return null;
		}		
		/**
		 * Walks the same chain as initUnits without building units and returns true at the first
		 * unit whose page-by style is not 2. It returns false when no unit qualifies or when a
		 * failure is logged.
		 */
		public boolean hasActiveUnits() {
			RWBean report = (RWBean) getTargetBeanInternal();
			try {
				RWGroupBy unit = report.getRWInstance().getDefinition()
						.getGroupBys().getByLevel(1);
				while ((unit != null)
						&& (unit.getLevel() <= 99)) {

					if (unit.getUnit().getPageByStyle() != 2)
						return true;
					
					unit = unit.getNext();
				}

			} catch (WebBeanException e) {
				Log.logger
						.logp(Level.WARNING, INNER_CLASS_NAME,
								"hasActiveUnits",
								"Error while retrieving list of units for RWBean '"
										+ report.getName() + "',", e);

			}  catch (WebObjectsException e) {
				Log.logger
						.logp(Level.WARNING, INNER_CLASS_NAME,
								"hasActiveUnits",
								"Error while retrieving list of units for RWBean '"
										+ report.getName() + "',", e);
			}

			return false;

		}

		public boolean hasInvalidUnits() {
			
			boolean hasInvalidUnit = false;
			
			try {
				hasInvalidUnit = ((RWBean) getTargetBeanInternal()).getRWInstance().getDefinition().getGroupBys().hasInvalidUnits(); 
			} catch (Exception e) {
				// any failure is reported as having no invalid units
			}
			
			return hasInvalidUnit;
		}
		
		/**
		 * Editing is allowed only when the target reports the named feature as available.
		 */
		public boolean canEdit() {
			RWBean report = (RWBean) getTargetBeanInternal();
			return report.isFeatureAvailable("rw-editable-view-mode-eplus");
		}

		/**
		 * Maps execution mode 2 to view mode 1 and every other mode to 0.
		 */
		public int getViewMode() {
			RWBean report = (RWBean) getTargetBeanInternal();
			return report.getExecutionMode() == 2 ? 1
					: 0;
		}

	}

	protected WebEventHandler newDefaultEventHandler() {
		return new PageByEventHandler();

	}

	/**
	 * Only "has-active-units" is answered here, through the helper; other names go to the super. A
	 * null name throws NullPointerException from equals.
	 */
	public boolean isFeatureAvailable(String featureName) {
		if (featureName.equals("has-active-units"))
			return hasActiveUnits();

		return super.isFeatureAvailable(featureName);
	}
	@Override
	public int getResultFilterMode()
	{
		return 1;
	}
	
	/**
	 * With the showPageBy preference equal to "1", the result is true until setIsOpen(false) has
	 * been called. Otherwise the super decides, but only in view mode 1, after an explicit open,
	 * or when the list can be queried and is non-empty; in all remaining cases the result is
	 * false.
	 */
	public boolean isOpen()
	{
		boolean visibleByPreferences = "1".equals(getAppContext().getPreferences().getValue("showPageBy"));
		
		if (!visibleByPreferences && (getViewMode() == 1 || _explicitOpen || (canQueryList() && !isListEmpty())))
			return super.isOpen();
		else
			return (_explicitOpen || _openByDefault) && visibleByPreferences;
	}
	
	/**
	 * Both conditions short-circuit, so isListEmpty is never evaluated when there is no target or
	 * the target's status is not 3.
	 */
	private boolean canQueryList()
	{
		return getTargetBeanInternal() != null && getTargetBeanInternal().getXMLStatus() == 3;
	}
	
	/**
	 * Clears the default for good, so from now on only the explicit flag counts toward opening.
	 */
	public void setIsOpen(boolean isOpen)
	{
		super.setIsOpen(isOpen);
		_explicitOpen = isOpen;
		_openByDefault = false;
	}
	
	/**
	 * Any RuntimeException, such as getHelper's IllegalArgumentException for a missing target, is
	 * treated as an empty list.
	 */
	public boolean isListEmpty()
	{
		try
		{
			Enumeration units = getUnits();
			return !units.hasMoreElements();
		}
		catch (RuntimeException e)
		{
			return true;
		}
	}
	
	/**
	 * A non-null serializer means saving; otherwise both flags are read from the tokenizer. The
	 * super's state comes first and the two flags follow in the same order, so reading matches
	 * what was written.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer)
	{
		super.doFlatState(serializer, flags, tokenizer);
		boolean saving = (serializer != null ? true : false);
		if (saving)
		{
			serializer.addBoolean(_explicitOpen);
			serializer.addBoolean(_openByDefault);
		}
		else
		{
			_explicitOpen = tokenizer.nextBoolean();
			_openByDefault = tokenizer.nextBoolean();
		}
	}
	
	/**
	 * Always enabled, so doFlatState takes part in saving state.
	 */
	protected boolean isSaveStateEnabled()
	{
		return true;
	}
	public boolean isForcedChildrenStateSaving()
	{
		return true;
	}
}
