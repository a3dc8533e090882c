/*
 * Renders the derived elements browser: one entry per derived element, with a span for the
 * element, a text summary, a visibility check box and two radio buttons for the parent and
 * children options. initializeTransform must run first, because it stores the bean that the
 * rendering methods and the private summary bean read. In DHTML mode it also registers client
 * scripts and passes the current element's state to the client as properties. Summaries are built
 * with a single reused SummeryBean and with summary transforms that are created on first use. Each
 * element type has its own summary transform, and the transforms are kept in fields for later
 * calls.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DerivedElementsBrowserBean;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.DerivedElementBeanImpl;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.WebTransformException;

import java.util.HashMap;
import java.util.Map;

/**
 * This transform is for rendering derived elements browser. 
 * 
 */
public class DerivedElementsBrowserTransform extends AbstractObjectExplorerTransform {
	
	/**
	 * Used as the source class name in every logging call of this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementsBrowserTransform";
	
	/**
	 * Set by initializeTransform and read later by getSbean, renderContextMenus and
	 * SummeryBean.getParent, so calling any of them before initialization would dereference null.
	 */
	private DerivedElementsBrowserBean _myBean = null;

	/**
	 * @see com.ralrerix.web.transform.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable aBean) {
		super.initializeTransform(aBean);
		_myBean = (DerivedElementsBrowserBean)aBean;

		// Client scripts and properties are only needed for DHTML output. The cast below requires
		// the current unit to be a WebDerivedElement, or a ClassCastException is thrown.
		if (this.isDhtml()) {
			getClientSideHelper().addScriptDependency("mstrDerivedElementsBrowserImpl");
			getClientSideHelper().addScriptDependency("mstrDerivedElementsEditorImpl");
			if(_myBean != null && _myBean.getCurrentUnit() != null) {
				getClientSideHelper().getBonePropertiesGenerator().setProperty ("currentElmtId", _myBean.getCurrentUnit().getID() );
				getClientSideHelper().getBonePropertiesGenerator().setProperty("currentElmtIsNew", ((WebDerivedElement)_myBean.getCurrentUnit()).isNew() );
				getClientSideHelper().getBonePropertiesGenerator().setProperty("shallEditName", _myBean.shallEditName());
				getClientSideHelper().getBonePropertiesGenerator().setProperty("isEditable", _myBean.isEditable());
			}
		}
	}
	
	
	@Override
	public void transformForRequestSuccessful(MarkupOutput aMarkupOutput) {
	  super.transformForRequestSuccessful(aMarkupOutput);
	}

	
	@Override
	public void renderEditorContents(MarkupOutput aMarkupOutput){
		super.renderEditorContents(aMarkupOutput);
	}
	

	/**
	 * This transform returns Derived Elements Browser Bean.
	 * 
	 * @return Class DerivedElementsBrowserBean
	 */
	public Class getSupportedBeanType() {
		// The check keeps the log call from running when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", DerivedElementsBrowserBean.class);
		return DerivedElementsBrowserBean.class;
	}
	
	
	
	public Map getUnitAttributes(WebDisplayUnit anObject)
	{
		// Returns a new empty map on each call, so units get no extra attributes from here.
		return new HashMap();
	}

	public void renderUnit(MarkupOutput theMarkupOutput, WebDisplayUnit anObject)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderUnit", theMarkupOutput);
		try {
			// The id and oid attributes both carry the unit ID. The element type and usage are
			// written as decimal strings, so type 2 becomes sty="2".
			Tag span = getTagsFactory().newSpanTag();
			span.setAttribute("id", anObject.getID());
			span.setAttribute("oid", anObject.getID());
			span.setAttribute("sty", String.valueOf(((WebDerivedElement) anObject).getElementType()));
			span.setAttribute("usg", String.valueOf(((WebDerivedElement) anObject).getUsage()));
			span.addTextChild(getUnitName(anObject), true);
			span.render(theMarkupOutput);
		} finally {
			// Because the log is in a finally block, the exit is logged even if a cast or render
			// throws.
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderUnit");
		}
	}

	public void renderUnitSummary(MarkupOutput theMarkupOutput, WebDisplayUnit anObject) throws WebTransformException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderUnitSummary", theMarkupOutput);
		try {
			WebDerivedElement elmt = (WebDerivedElement) anObject;
			// The same summary bean is reused for all units. setElement resets it before storing
			// the new element, so state from the previous element does not carry over.
			SummeryBean bean = getSbean();
			bean.setElement(elmt);
			Tag span = TagsFactory.getInstance().newDivTag();
			// The scratch output collects the summary text, which is then used as both the div's
			// title and its text.
			MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
			span.setCssClass("mstrDEDesc");
			// Types 1 and 2 are previewed through a DerivedElementTransform fed with the summary
			// bean. Type 3 renders the element's expression as plain text. Any other type leaves
			// the output empty, which produces an empty div.
			if (elmt.getElementType() == 1 || elmt.getElementType() == 2) {
				DerivedElementTransform trans = getSummeryTransform(elmt);
				if (trans != null) {
					// The transform is cached and shared, so it is reinitialized with the summary
					// bean before each preview.
					trans.initializeTransform(bean);
					trans.renderPreview(mo);
				}
			} else if (elmt.getElementType() == 3) {
				// Created on the first type-3 element and reused for all later ones.
				if (filterSummeryTransform == null) {
					filterSummeryTransform = new ExpressionPlainTextTransform();
				}
				if (filterSummeryTransform != null) {
					ExpressionObject bean2 = WebBeanFactory.getInstance().newExpressionObject(elmt.getExpression(), this.getAppContext());
					filterSummeryTransform.transform(bean2, mo);
				}
			}
			span.setAttribute("title", mo.getCopyAsString());
			span.addTextChild(mo.getCopyAsString(), true);
			span.render(theMarkupOutput);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderUnitSummary");
		}
	}

	/**
	 * Lazily filled caches, one per summary kind. The two DerivedElementTransform fields are
	 * looked up from the style catalog once and then reused.
	 */
	private DerivedElementTransform listSummeryTransform;
	private DerivedElementTransform calcSummeryTransform;
	private ExpressionPlainTextTransform filterSummeryTransform;

	/**
	 * Returns the cached transform for type 1 ("DerivedElementListStyle") or type 2
	 * ("DerivedElementCalculationStyle") and null for every other type. A style that does not map
	 * to a DerivedElementTransform causes a ClassCastException.
	 */
	private DerivedElementTransform getSummeryTransform(WebDerivedElement elmt) throws WebTransformException, IllegalArgumentException {
		switch (elmt.getElementType()) {
			case 1 :
				if (listSummeryTransform == null) {
					listSummeryTransform = (DerivedElementTransform) getAppContext().getStyleCatalog().getTransformByStyle("DerivedElementListStyle");
				}
				return listSummeryTransform;
			case 2 :
				if (calcSummeryTransform == null) {
					calcSummeryTransform = (DerivedElementTransform) getAppContext().getStyleCatalog().getTransformByStyle("DerivedElementCalculationStyle");
				}
				return calcSummeryTransform;
		}
		return null;
	}
	
	public void renderContextMenus(MarkupOutput aMarkupOutput)
	{
		if (this.isDhtml()) {
			if (_myBean.getContents() != null ) {
				if(_myBean.getBeanContext() instanceof AppContext) {	
					Object targetBean = _myBean.getTargetBean();
					if( targetBean instanceof ReportBean ){
						return; // no context menu is rendered
					}
					else
						return; // no context menu is rendered
				}
			}
		}
	}
	
	public void renderVisibleCheckBox(MarkupOutput theMarkupOutput, WebDisplayUnit anObject) {
		// The check box is checked when the element is visible and disabled when its usage equals
		// 1. Both conditions can hold at once.
		Tag tag = getTagsFactory().newInputCheckTag();
		WebDerivedElement elmt = (WebDerivedElement) anObject;
		if (elmt.isVisible()) {
			tag.setAttribute("checked", "1");
		}
		if (elmt.getUsage() == 1) {
			tag.setAttribute("disabled", "1");
		}
		tag.setAttribute("name", "deVisible");
		tag.setAttribute("title", getDescriptor(4083));
		tag.render(theMarkupOutput);
	}

	
	public void renderShowParentsCheckBox(MarkupOutput theMarkupOutput, WebDisplayUnit anObject) {
		// Both radio buttons of an element share the name "dOptions_" plus its ID, so for ID "X"
		// the parent and members radios form one group named "dOptions_X". The group attribute
		// marks which option each button is.
		Tag tag = getTagsFactory().newInputRadioTag();
		WebDerivedElement elmt = (WebDerivedElement) anObject;
		if (elmt.getShowParent()) {
			tag.setAttribute("checked", "1");
		}
		tag.setAttribute("name", "dOptions_"+anObject.getID());
		tag.setAttribute("group", "prt");
		tag.render(theMarkupOutput);
	}

	public void renderShowMembersCheckBox(MarkupOutput theMarkupOutput, WebDisplayUnit anObject) {
		Tag tag = getTagsFactory().newInputRadioTag();
		WebDerivedElement elmt = (WebDerivedElement) anObject;
		if (elmt.getShowChildren()) {
			tag.setAttribute("checked", "1");
		}
		tag.setAttribute("name", "dOptions_"+anObject.getID());
		tag.setAttribute("group", "children");
		tag.render(theMarkupOutput);
	}

	
	protected String getCssName(WebDisplayUnit anObject) {
		// Every unit gets the same CSS name "a", whatever the argument.
		return "a";
	}

	protected boolean shouldDisplay() {
		return true;
	}

	/**
	 * Built once by getSbean and then shared by all summary renders.
	 */
	private SummeryBean _sBean;

	/**
	 * On the first call this copies the bean context from _myBean and the app's active session,
	 * and sets output format 2. Later calls return the same instance unchanged.
	 */
	private SummeryBean getSbean() {
		if (_sBean == null) {
			_sBean = new SummeryBean();
			_sBean.setBeanContext(_myBean.getBeanContext());
			_sBean.setSessionInfo(getAppContext().getAppSessionManager().getActiveSession());
			_sBean.setOutputFormat(2);
		}
		return _sBean;
	}

	/**
	 * Summary-only bean: it always reports itself as not editable and uses the browser bean as its
	 * parent. getHost walks two parents up from it and casts that component to
	 * DerivedElementBean.Host.
	 */
	private class SummeryBean extends DerivedElementBeanImpl {
		WebDerivedElement _de;

		public boolean isEditable(){
			return false;
		}
		void setElement(WebDerivedElement d) {
			this.reset();
			_de = d;
		}

		public WebDerivedElement getElement() {
			return _de;
		}

		protected DerivedElementBean.Host getHost() {
			return ((DerivedElementBean.Host) getParent().getParent());
		}

		protected void saveXMLState(XMLStateSerializer a_pw, int a_Flags) {
			super.saveXMLState(a_pw, a_Flags);
		}

		public WebComponent getParent() {
			return _myBean;
		}
	}
}
