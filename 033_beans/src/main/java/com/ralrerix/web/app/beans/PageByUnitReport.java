package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.ArrayList;

/**
 * This is the PageByUnit implementation for templates of a report.
 */
class PageByUnitReport extends AbstractPageByUnit {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageByUnitReport"; //$NON-NLS-1$

	private ReportBean _rb;

	/**
	 * the pageby unit
	 */
	private WebTemplateUnit _unit;

	/**
	 * the alias for the pageby unit
	 */
	private String _alias;

	/**
	 * is this in design mode
	 */
	private boolean _isDesignMode;

	/**
	 * the optional title for this pageby unit
	 */
	private WebTitle _title;

	/**
	 * Returns the WebTemplateUnit corresponding to the given WebTitle object.
	 * 
	 * @param wt
	 *            the WebTitle that will be used to retrieve the WebTemplateUnit.
	 * 
	 * @return the WebTemplateUnit corresponding to the given WebTitle object, or <tt>null</tt> if it cannot be retrieved.
	 */
	private static WebTemplateUnit getWebTemplateUnit(WebTitle wt) {
		// Any WebObjectsException becomes null here, so the title constructor then fails in the
		// main constructor's null check with an IllegalArgumentException.
		try {
			return wt.getWebTemplateUnit();
		} catch (WebObjectsException e) {
			return null;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param rb
	 *            the report bean
	 * @param title
	 *            the title of the pageby unit
	 */
	PageByUnitReport(ReportBean rb, WebTitle title) {
		// The unit must be resolved before delegating, because the delegated constructor rejects a
		// null unit; the title is kept only on this path and stays null for units built directly.
		this(rb, getWebTemplateUnit(title), false);
		_title = title;
	}

	PageByUnitReport(ReportBean rb, WebTemplateUnit unit, boolean isDesignMode) {
		// Both arguments are required; every later method dereferences _unit and _rb without
		// further checks.
		if (unit == null) {
			throw new IllegalArgumentException();
		}

		if (rb == null) {
			throw new IllegalArgumentException();
		}

		_unit = unit;
		_rb = rb;
		_isDesignMode = isDesignMode;

		// The list is created before initElements, which only appends to it; in design mode it
		// stays empty.
		_lists = new ArrayList();

		// The target must be set before anything reads _target, such as isRenameAvailable; the
		// alias and element steps do not depend on it.
		initTarget();

		initAlias(isDesignMode);

		// Element lists come from the executed report grid, so they are built only outside design
		// mode.
		if (!isDesignMode) {
			initElements();
		}
	}

	/**
	 * Initializes the target object info from the unit type.
	 */
	private void initTarget() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initTarget"); //$NON-NLS-1$
		}

		// unit types: 1 attribute, 2 dimension, 4 custom group, 5 consolidation
		switch (_unit.getUnitType()) {
			case 1:
				// Each cast assumes the unit type matches its target class; a mismatch throws
				// ClassCastException from the constructor.
				_target = ((WebTemplateAttribute) _unit.getTarget()).getAttributeInfo();
				break;
			case 2:
				_target = ((WebTemplateDimension) _unit.getTarget()).getDimensionInfo();
				break;
			case 4:
				_target = ((WebTemplateCustomGroup) _unit.getTarget()).getCustomGroupInfo();
				break;
			case 5:
				_target = ((WebTemplateConsolidation) _unit.getTarget()).getConsolidationInfo();
				break;
			default:
				// Other unit types, including the metrics unit, have no target info, which turns
				// rename off for them.
				_target = null;
				break;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initTarget"); //$NON-NLS-1$
		}
	}

	/**
	 * Initializes the alias of the pageby unit.
	 */
	private void initAlias(boolean isDesignMode) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initAlias", String.valueOf(isDesignMode)); //$NON-NLS-1$
		}

		// unit type 3 is the metrics unit
		if (_unit.getUnitType() == 3) {
			// The metrics unit always takes a localized label instead of its own alias, whatever
			// the mode.
			_alias = getDescriptor(1158);
		} else if (isDesignMode) {
			_alias = _unit.getAlias();
		} else {
			// Outside design mode a dimension takes its displayed name from the page titles, and
			// every other type keeps the template alias.
			switch (_unit.getUnitType()) {
				case 2:
					try {
						WebGridTitles gts = _rb.getReportData().getWebReportGrid().getPageTitles();

						for (int i = 0; i < gts.size(); i++) {
							WebTitle t = gts.get(i);
							// Titles are matched to the unit by template position; when several
							// match, the last one with a subtitle wins.
							if (t.getWebTemplateUnit().getPosition() == _unit.getPosition()) {
								if (t.getGridSubTitles().size() > 0) {
									_alias = t.getGridSubTitles().get(0).getName();
								}
							}
						}

						// The fallback also covers a matching title that has no subtitles.
						if (_alias == null) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "initAlias", "Couldn't find a title of dimension " + //$NON-NLS-1$ //$NON-NLS-2$
									_unit.getAlias() + ". Will use default alias."); //$NON-NLS-1$
							_alias = _unit.getAlias();
						}
					} catch (WebBeanException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "initAlias", "Cannot initialize alias for dimension " + //$NON-NLS-1$ //$NON-NLS-2$
								_unit.getAlias() + " in bean: " + _rb.getName(), e); //$NON-NLS-1$
						_alias = _unit.getAlias();
					} catch (WebObjectsException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "initAlias", "Cannot initialize alias for dimension " + //$NON-NLS-1$ //$NON-NLS-2$
								_unit.getAlias() + " in bean: " + _rb.getName(), e); //$NON-NLS-1$
						_alias = _unit.getAlias();
					}

					break;

				default:
					_alias = _unit.getAlias();
					break;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initAlias"); //$NON-NLS-1$
		}
	}

	private String getDescriptor(int key) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescriptor", String.valueOf(key)); //$NON-NLS-1$
		}

		// This placeholder is returned when the bean context or its message source is missing.
		String msg = "[na]"; //$NON-NLS-1$
		if (_rb != null && _rb.getBeanContext() != null && _rb.getBeanContext().getMessages() != null) {
			msg = _rb.getBeanContext().getMessages().getString("mstrWeb." + key); //$NON-NLS-1$
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescriptor", msg); //$NON-NLS-1$
		}
		return msg;
	}

	/**
	 * Builds the element lists of this pageby unit from the report's page headers.
	 */
	private void initElements() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initElements"); //$NON-NLS-1$
		}

		try {
			WebGridHeaders headers = _rb.getReportData().getWebReportGrid().getPageHeaders();

			// A null header collection leaves the lists empty without logging.
			if (headers != null) {
				for (int i = 0; i < headers.size(); i++) {
					WebHeaders wh = headers.get(i);

					// The loop walks down one nested header chain per page-by column, following
					// the current element's children until no current element remains.
					while (wh != null) {
						WebHeader h = wh.getCurrentElement();
						if (h == null) {
							break;
						}
						WebTitle t = h.getTitle();

						// Only header levels whose title sits at this unit's position produce a
						// list, so one unit can collect a list for each level it spans.
						if (t != null && t.getWebTemplateUnit().getPosition() == _unit.getPosition()) {

							// With no titled target the list key stays an empty string.
							String key = ""; //$NON-NLS-1$
							if (h.getWebElementsTitleUnit() != null && h.getWebElementsTitleUnit().getTarget() != null) {
								key = h.getWebElementsTitleUnit().getTarget().getDisplayName();
							}

							PageByElementListImpl impl = new PageByElementListImpl(key);

							for (int el = 0; el < wh.size(); el++) {
								WebHeader wheader = wh.get(el);

								PageByElementImpl elem = new PageByElementImpl(wheader);

								impl.add(elem);
							}
							_lists.add(impl);
						}
						// Every level is descended into, whether or not it matched this unit.
						wh = h.getChildren();
					}
				}
			}
		} catch (WebBeanException e) {
			// Failure leaves whatever lists were already added in place, so the lists may be only
			// partly built.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initElements", "Cannot initialize elements list for bean: " + _rb.getName() + " unit: " + _unit.getAlias(), //$NON-NLS-1$ //$NON-NLS-2$
					e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initElements", "Cannot initialize elements list for bean: " + _rb.getName() + " unit: " + _unit.getAlias(), //$NON-NLS-1$ //$NON-NLS-2$
					e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initElements"); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#getAlias()
	 */
	public String getAlias() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getAlias", "Property value", _alias); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _alias;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#getUnitType()
	 */
	public int getUnitType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getUnitType"); //$NON-NLS-1$
		}

		int type = _unit.getUnitType();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getUnitType", String.valueOf(type)); //$NON-NLS-1$
		}
		return type;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#getUnit()
	 */
	public Object getUnit() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUnit", "Property value", _unit); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _unit;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#isSortAvailable()
	 */
	public boolean isSortAvailable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isSortAvailable", "Property value", Boolean.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}

	/**
	 * Returns whether the pivot is available on this PageByUnit.
	 * 
	 * @param direction
	 *            the pivot direction
	 * @return whether the pivot feature is available for the report bean.
	 */
	public boolean isPivotAvailable(int direction) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isPivotAvailable", "Property value", _unit); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _rb.isFeatureAvailable("web-pivot"); //$NON-NLS-1$
	}

	public boolean isRemoveAvailable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isRemoveAvailable", "Property value", _unit); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _rb.isFeatureAvailable("web-remove-from-grid"); //$NON-NLS-1$
	}

	public boolean isDeleteAvailable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isDeleteAvailable", "Property value"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Removal needs both features and must also leave the report valid, which
		// canRemoveFromReport checks.
		return _rb.isFeatureAvailable("web-remove-from-report") && _rb.isFeatureAvailable("modify-report-list") && canRemoveFromReport(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean canRemoveFromReport() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "canRemoveFromReport"); //$NON-NLS-1$
		}

		boolean can = false;
		// In design mode removal is allowed without inspecting the working set.
		if (_isDesignMode) {
			can = true;
		} else {
			try {
				ViewBean viewBean = _rb.getViewBean();
				WebTemplate wt = viewBean.getViewInstance().getTemplate();
				WebWorkingSet wws = viewBean.getViewInstance().getWorkingSet();

				if ((wws == null) || (wt == null)) {
					// no working set or template to check
					can = false;
				} else {
					int templateMetrics = wt.getTemplateMetrics().size();
					int totalMetrics = wws.getWorkingSetObjects().size();

					// The working set must keep more objects than the template's metrics; for
					// example, 3 template metrics and 4 working set objects allows removal, but 3
					// and 3 does not.
					if (templateMetrics > 0) {
						can = (totalMetrics > templateMetrics);
					} else {
						// without template metrics, at least one working set object must remain
						can = (totalMetrics > 1);
					}
				}
			} catch (WebBeanException e) {
				// On either exception removal reports false, since can keeps its initial value.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "canRemoveFromReport", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "canRemoveFromReport", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "canRemoveFromReport", String.valueOf(can)); //$NON-NLS-1$
		}
		return can;
	}

	public boolean isRenameAvailable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isRenameAvailable"); //$NON-NLS-1$
		}

		boolean isRenameAvailable;
		// Units without target info cannot be renamed, and design mode never allows rename.
		if (_target == null) {
			isRenameAvailable = false;
		} else if (_isDesignMode) {
			isRenameAvailable = false;
		} else {
			isRenameAvailable = this._rb.isFeatureAvailable("rename-edit-object"); //$NON-NLS-1$
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isRenameAvailable", String.valueOf(isRenameAvailable)); //$NON-NLS-1$
		}
		return isRenameAvailable;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#isPropertiesEditorAvailable()
	 */
	public boolean isPropertiesEditorAvailable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isPropertiesEditorAvailable", "Property value", Boolean.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#getSortType()
	 */
	public int getSortType() {
		int sortType = 0;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSortType", "Property value", String.valueOf(sortType)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sortType;
	}

	/**
	 * @see com.ralrerix.web.app.beans.PageByUnit#getKey()
	 */
	public String getKey() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getKey"); //$NON-NLS-1$
		}

		// The key is the unit's position, the same value used to match titles and headers to this
		// unit.
		String key = String.valueOf(_unit.getPosition());

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getKey", key); //$NON-NLS-1$
		}
		return key;
	}

	/**
	 * Returns a key to be used for rename operations: the index of the corresponding template element, or the unit key if
	 * the view bean cannot be retrieved.
	 * 
	 * @see com.ralrerix.web.app.beans.PageByUnit#getRenameKey()
	 */
	public String getRenameKey() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getRenameKey"); //$NON-NLS-1$
		}

		int position = -1;
		// If the view bean cannot be obtained, the unit's own key is used instead of a template
		// element index.
		String keyAsString = String.valueOf(_unit.getKey());
		try {
			TemplateParser tp = new TemplateParser(_rb.getViewBean());
			position = tp.getTemplateElementIndex(_unit.getKey());
			// Whatever index the parser returns is used as it is, including any negative result.
			keyAsString = String.valueOf(position);
		} catch (WebBeanException wbx) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRenameKey", "Couldn't retrieve the viewbean from rb", wbx); //$NON-NLS-1$
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getRenameKey", keyAsString); //$NON-NLS-1$
		}
		return keyAsString;
	}

	public WebTitle getTitle() {
		return _title;
	}

	public WebComponent getTargetBean() {
		return _rb;
	}

	/**
	 * Returns the <tt>PageByUnit</tt>'s display type, which is always the default one for reports.
	 * 
	 * @return the <tt>PageByUnit</tt>'s display type.
	 */
	public int getDisplayType() {
		return 1;
	}

	/**
	 * Returns the attribute forms for displaying this PageBy Unit. Reports do not specify any, so this method always returns
	 * <tt>null</tt>.
	 * 
	 * @return <tt>null</tt>.
	 */
	public WebAttributeForms getDisplayAttrForms() {
		return null;
	}

}
