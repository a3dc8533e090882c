/*
 * Builds a submenu of the attribute forms of a title cell's attribute. Each item carries
 * JavaScript that sends a form command to the bone of the active context menu. Title cells get a
 * builder that is always valid, and other cells get an invalid one. The item is enabled only when
 * the cell may modify attribute forms and the builder is valid. Population runs in a fixed order:
 * view forms, working-set forms not in the view, derived-attribute forms not in the view, then a
 * generic option. Form lists are fetched lazily and cached in the builder.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * The ReportCellAttributeForms class provides "Edit Attribute Form Expressions" context menu modifier.
 */
public class ReportCellAttributeForms extends AbstractReportCellComposedContextMenuItemBuilder {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellAttributeForms"; //$NON-NLS-1$

	public ReportCellAttributeForms(Shortcut itemDefinition) {
		super(itemDefinition);
	}

	@Override
	protected ComposedContextMenuBuilder getComposedContextMenuBuilder(
			TransformContext context) {

		AbstractComposedContextMenuBuilder cb = null;

		if (getCell(context) instanceof ReportGridCellTitle){
			// Both builders cast the context to ReportGridDisplayCell.Context, so any other
			// context type fails here.
			cb = new ReportCellAttributeForms.TitleAttributeFormsContextMenuBuilder((ReportGridDisplayCell.Context) context);
		} else {
			cb = new ReportCellAttributeForms.InvalidAttributeFormsContextMenuBuilder((ReportGridDisplayCell.Context) context);
		}

		return cb;
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		boolean isEnabled = false;
		
		// getComposedContextMenuBuilder creates a new builder on every call, so this check builds
		// one of its own.
		isEnabled = ((ReportGridDisplayCell.Context) context).getDisplayCell().canModifyAttributeForm() && getComposedContextMenuBuilder(context).isValid();

		return isEnabled;
	}

	/**
	 * Builder for cells that are not titles; beyond its superclass it only adds the marker
	 * interface.
	 */
	protected static class InvalidAttributeFormsContextMenuBuilder extends
			InvalidComposedContextMenuBuilder
			implements AttributeFormsContextMenuBuilder {

		public InvalidAttributeFormsContextMenuBuilder(
				ReportGridDisplayCell.Context context) {
			super(context);
		}

	}

	/**
	 * Marker type with no members of its own, implemented by both attribute form builders.
	 */
	protected interface AttributeFormsContextMenuBuilder extends ComposedContextMenuBuilder {
		
	}
	
	protected static abstract class AbstractAttributeFormsContextMenuBuilder extends
			AbstractComposedContextMenuBuilder implements AttributeFormsContextMenuBuilder {

		private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellAttributeForms$AbstractAttributeFormsContextMenuBuilder"; //$NON-NLS-1$

		/**
		 * Cached forms of the template attribute in the view, filled on first use by
		 * getViewAttributeForms.
		 */
		private WebAttributeForms _viewAttributeForms;

		/**
		 * Cached working-set forms. processDerivedAttributeForms overwrites this field with the
		 * derived attribute's forms, so later reads return those.
		 */
		private WebAttributeForms _wsAttributeForms;

		/**
		 * Cached result of getBaseForms, used only by the deprecated base form methods.
		 */
		private WebAttributeForms _baseForms;

		public AbstractAttributeFormsContextMenuBuilder(
				ReportGridDisplayCell.Context context) {
			super(context);
		}
		
		/**
		 * Type tags that generateJSCode uses to pick the command: none gives 'atfm', view gives
		 * 'atfr', and working set and base give 'atfa'.
		 */
		private final static int ATTRIBUTE_FORM_NONE = -1;

		private final static int ATTRIBUTE_VIEW_FORM = 0;

		private final static int ATTRIBUTE_WORKING_SET_FORM = 1;

		private final static int ATTRIBUTE_BASE_FORM = 2;
		
		protected abstract WebTemplateUnit getWebTemplateUnit();

		/**
		 * True when the component's parent is an RWBean, and false when there is no component.
		 */
		private boolean isRW() {
			boolean isRW = false;
			final WebComponent webComponent = getContext().getWebComponent();
			if (webComponent != null) {
				isRW = webComponent.getParent() instanceof RWBean;
			}
			return isRW;
		}
		
		@Override
		protected void internalPopulate() {
			// The order sets the menu order. The working-set step must run before the derived
			// step, which replaces the cached working-set forms that step would otherwise read.
			processViewForms();
			processWorkingSetForms();
			processDerivedAttributeForms(); //derived attributes without a corresponding working set attribute
			processGenericOption();
		}

		protected void processGenericOption() {
			// Documents get no generic option. Elsewhere the option follows a separator, is
			// labelled by descriptor 1005, and sends 'atfm' with no form.
			if (!isRW()) {
				getSubMenu().addSeparator();
				ContextMenuItem genericOption = new ContextMenuItem(getDescriptor(1005));
				genericOption.setJSCode(generateJSCode(null, ATTRIBUTE_FORM_NONE));
				getSubMenu().addItem(genericOption);
			}
		}

		/*
		 * Generate the appropriate JS codes based on the parameters.
		 */
		private String generateJSCode(WebAttributeForm wbf, int type) {
			// Example: a view form with ID F gives processContextMenus('atfr', 'F');. An unknown
			// type adds no arguments and leaves processContextMenus();.
			final StringBuffer code = new StringBuffer();
			code.append("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus(");
			
			switch (type) {
				case ATTRIBUTE_FORM_NONE:
					code.append("'atfm'");
					break;
				case ATTRIBUTE_VIEW_FORM:
					code.append("'atfr', '")
						.append(wbf.getID())
						.append("'");
					break;
				case ATTRIBUTE_WORKING_SET_FORM:
				case ATTRIBUTE_BASE_FORM:
					code.append("'atfa', '")
						.append(wbf.getID())
						.append("\u001d")
						.append(GenericJsonGenerator.applyGenericEncoding(HTMLHelper.encode(wbf.getUseName())))
						.append("'");
					break;
				default:
					break;
			}
			code.append(");");
			return code.toString();
		}
		
		/*
		 * Generate and add an attribute form option. 
		 */
		private ContextMenuItem generateFormOption(WebAttributeForm wbf, int type) {
			// The label gets the same encoded use name. The item is added to the submenu and also
			// returned, so callers can adjust it further.
			final ContextMenuItem option = new ContextMenuItem(GenericJsonGenerator.applyGenericEncoding(HTMLHelper.encode(wbf.getUseName())));
			option.setJSCode(generateJSCode(wbf, type));
			getSubMenu().addItem(option);

			return option;
		}

		/*
		 * Add view form options, each shown with the selected image.
		 */
		protected void processViewForms() {
			final WebAttributeForms webAttributeForms = getViewAttributeForms();
			if (webAttributeForms != null) {
				for (int i = 0; i < webAttributeForms.size(); i++) {
					// Only view forms are marked with image type 1; the other groups keep the
					// default image.
					generateFormOption(webAttributeForms.get(i), ATTRIBUTE_VIEW_FORM).setImageType(1);
				}
			}
		}
		
		/*
		 * Add working set forms.
		 */
		protected void processWorkingSetForms() {
			final WebAttributeForms viewAttrForms = getViewAttributeForms();
			final WebAttributeForms wsAttrForms = getWorkingSetAttributeForms();

			// Nothing is added if either list is missing. Forms already in the view are skipped so
			// they are not listed twice.
			if ((viewAttrForms != null) && (wsAttrForms != null)) {
				for (int i = 0; i < wsAttrForms.size(); i++) {
					if (!viewAttrForms.contains(wsAttrForms.get(i))) {
						generateFormOption(wsAttrForms.get(i), ATTRIBUTE_WORKING_SET_FORM);
					}
				}
			}
		}

		/*
		 * Add the forms of a derived attribute that are not already in the view.
		 */
		protected void processDerivedAttributeForms() {
			// The template unit must be non-null and target a WebTemplateAttribute, or this line
			// throws.
			WebTemplateAttribute wta = (WebTemplateAttribute) getWebTemplateUnit().getTarget();
			if (wta.isDerived()) {
				WebAttribute wAttr = (WebAttribute) wta.getAttributeInfo();
				// Replaces the shared working-set cache with the derived attribute's forms, then
				// lists those not in the view using the working-set command.
				_wsAttributeForms = wAttr.getForms();
				final WebAttributeForms viewAttrForms = getViewAttributeForms();
				if ((viewAttrForms != null) && (_wsAttributeForms != null)) {
					for (int i = 0; i < _wsAttributeForms.size(); i++) {
						if (!viewAttrForms.contains(_wsAttributeForms.get(i))) {
							generateFormOption(_wsAttributeForms.get(i), ATTRIBUTE_WORKING_SET_FORM);
						}
					}
				}
			}
		}
		
		/*
		 * Used to determine whether we should display the base form values to the user. 
		 */
		@Deprecated
		protected boolean canDisplayBaseForms() {
			return (((ViewBean) getContext().getWebComponent()).isFeatureAvailable("modify-report-list") 
						&& getBaseForms() != null && !isRW() && getWebTemplateUnit() != null && getWorkingSet() != null);
		}

		/*
		 * Add all base forms that are not on the working set, preceded by a separator.
		 */
		@Deprecated
		protected void processBaseForms() {
			final WebWorkingSet ws = getWorkingSet();
			if ((getWebTemplateUnit() != null) && (ws != null)) {
				final WebAttributeForms baseForms = getBaseForms();
				final WebAttribute wAttr = (WebAttribute) ((WebTemplateAttribute) getWebTemplateUnit().getTarget()).getAttributeInfo();
				if (baseForms != null) {
					// The flag stays true until the first base form is added. So one separator
					// comes before the base forms, and none appears when every base form is
					// already on the working set.
					boolean insertedSep = true;
					for (int i = 0; i < baseForms.size(); i++) {
						if (!ws.isFormOnWorkingSet(wAttr, baseForms.get(i))) {
							if (insertedSep) {
								getSubMenu().addSeparator();
							}
							generateFormOption(baseForms.get(i), ATTRIBUTE_BASE_FORM);
							insertedSep = false;
						}
					}
				}
			}
		}

		@Override
		public ContextMenu generateSubMenu() {
			// Populates on every call before returning the submenu.
			internalPopulate();
			return getSubMenu();
		}

		protected WebAttributeForms getViewAttributeForms() {
			// Only a non-null result is cached; with no template unit this returns null and
			// retries on the next call.
			if (_viewAttributeForms == null && getWebTemplateUnit() != null) {
				_viewAttributeForms = ((WebTemplateAttribute) getWebTemplateUnit().getTarget()).getForms();
			}

			return _viewAttributeForms;
		}
		
		private WebWorkingSet getWorkingSet() {
			WebWorkingSet workingSet = null;
			try {
				// The result is not cached, so each call asks the view instance again. A failure
				// is logged as a warning and yields null.
				workingSet = ((ViewBean) getContext().getWebComponent()).getViewInstance().getWorkingSet();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Could not retrieve working set attribute forms: " + e.getMessage());
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Could not retrieve working set attribute forms: " + e.getMessage());
			}
			return workingSet;
		}

		protected WebAttributeForms getWorkingSetAttributeForms() {
			if (_wsAttributeForms == null && getWebTemplateUnit() != null) {
				final WebAttribute wAttr = (WebAttribute) ((WebTemplateAttribute) getWebTemplateUnit().getTarget()).getAttributeInfo();
				WebWorkingSet ws = getWorkingSet();
				try {
					// Forms are read only when the attribute is one of the working set's objects.
					// Otherwise, or after a swallowed WebObjectsException, the field stays null
					// and the lookup repeats on the next call.
					if (ws != null && ws.getWorkingSetObjects().contains(wAttr)) {
						_wsAttributeForms = ws.getWorkingSetForms(wAttr);
					}
				} catch (WebObjectsException e) {
					// Silent
				}
			}

			return _wsAttributeForms;
		}

		@Deprecated
		protected WebAttributeForms getBaseForms() {
			final WebWorkingSet ws = getWorkingSet();
			// Cached once a working set is found; holds every form of the attribute that the
			// working set reports.
			if (_baseForms == null && ws != null) {
				WebAttribute wAttr = (WebAttribute) ((WebTemplateAttribute) getWebTemplateUnit().getTarget()).getAttributeInfo();
				_baseForms = ws.getAllForms(wAttr);
			}

			return _baseForms;
		}
	}
	
	private static class TitleAttributeFormsContextMenuBuilder extends
			AbstractAttributeFormsContextMenuBuilder {

		private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellAttributeForms$TitleAttributeFormsContextMenuBuilder"; //$NON-NLS-1$

		public TitleAttributeFormsContextMenuBuilder(
				ReportGridDisplayCell.Context context) {
			super(context);
		}

		protected ReportGridCellTitle getDisplayCell() {
			return (ReportGridCellTitle)((ReportGridDisplayCell.Context)getContext()).getDisplayCell();
		}

		@Override
		protected WebTemplateUnit getWebTemplateUnit(){
			// Prefers the cell's own unit and falls back to its web title's unit. If that lookup
			// fails, a warning is logged and null is returned.
			WebTemplateUnit unit = getDisplayCell().getWebTemplateUnit();
			if (unit == null && getDisplayCell().getWebTitle() != null) {
				try {
					unit = getDisplayCell().getWebTitle().getWebTemplateUnit();
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebTemplateUnit", "Could not retrieve the template unit information: " + e.getMessage());
				}
			}
			return unit;
		}

		@Override
		public boolean isValid() {
			// Title cells are always valid, so enabling rests on canModifyAttributeForm alone.
			return true;
		}
	}
}
