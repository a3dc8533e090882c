package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DerivedElementsEditorBean;
import com.ralrerix.web.app.beans.EnumDerivedElementsEditorEvents;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.HashMap;

/**
 * Renders {@link DerivedElementsEditorBean}.
 * <p>
 * The control is consisted of the following parts:
 * <ul>
 * <li>action buttons for displayed elements</li>
 * <li>DHTML Elements list</li>
 * <li>editor window</li>
 * </ul>
 * 
 */
public class DerivedElementsEditorTransform extends AbstractEditorTransform
		implements LayoutTransform, EnumDerivedElementsEditorEvents {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementsEditorTransform";

	// the bean to transform
	private DerivedElementsEditorBean _myBean = null;

	// Usable formal params
	protected FormalParameterImpl _listStyle;
	protected FormalParameterImpl _calculationStyle;
	protected FormalParameterImpl _filterStyle;

	/**
	 * Registers three usable style parameters, one per editable derived element type, so a layout
	 * can swap the style that renders each editor pane.
	 */
	public DerivedElementsEditorTransform() {
		_listStyle = new FormalParameterImpl("listElementStyle", 1);
		_listStyle.setDefaultValue("DerivedElementListStyle");
		_listStyle.setDescription("List derived element style.");
		addFormalParam(_listStyle);
		setAnnotation(_listStyle, FormalParameterAnnotation.USABLE);

		_calculationStyle = new FormalParameterImpl("calculationElementStyle", 1);
		_calculationStyle.setDefaultValue("DerivedElementCalculationStyle");
		_calculationStyle.setDescription("Calculation derived element style.");
		addFormalParam(_calculationStyle);
		setAnnotation(_calculationStyle, FormalParameterAnnotation.USABLE);

		_filterStyle = new FormalParameterImpl("filterElementStyle", 1);
		_filterStyle.setDefaultValue("DerivedElementFilterStyle");
		_filterStyle.setDescription("Filter derived element style.");
		addFormalParam(_filterStyle);
		setAnnotation(_filterStyle, FormalParameterAnnotation.USABLE);
	}

	public void initializeTransform(Transformable ibean) {
		super.initializeTransform(ibean);

		// Every later member relies on this cast; a bean of any other type fails here with a
		// ClassCastException.
		_myBean = (DerivedElementsEditorBean) ibean;

		if (isDhtml()) {
			getClientSideHelper().addScriptDependency("mstrDerivedElementsEditorImpl.js",
					"mstrDerivedElementsEditorImplScript");

			if (isBlockMode()) {
				// Skip the sub block when this bean is being shown or the element editor is refreshed
				if (getAppContext() != null && getAppContext().getRequestKeys() != null) {
					// Request keys may be absent, so show, bean and evt may each be null;
					// StringUtils.isEqual is used so a null compares as unequal rather than
					// throwing.
					String show = getAppContext().getRequestKeys().getValue("show");
					String bean = getAppContext().getRequestKeys().getValue("bean");
					String evt = getAppContext().getRequestKeys().getValue("evt");

					// && binds tighter than ||, so the sub block is skipped either when this bean
					// is being shown, or on evt 6021 whatever the show and bean keys hold.
					if (StringUtils.isEqual("true", show) && StringUtils.isEqual(this._bean.getName(), bean)
							|| StringUtils.isEqual(evt, String.valueOf(6021))) {
						setRenderSubBlock(false);
					}
				}
			}
		}
	}

	protected void initEditor(Editor editor) {
		super.initEditor(editor);

		editor.getActionButtonsBar().setId(getID() + "_actionButtonsBar");
	}

	protected String getEditorTitle() {
		String title = super.getEditorTitle();

		String objName = _myBean.getLinkedObjectName();
		if (objName != null) {
			title += ": " + HTMLHelper.encode(objName);
		}

		return title;
	}

	/**
	 * Adds the iframe=true attribute to the shell attributes so that document
	 * manipulation code knows that the current document is sent out in the
	 * response as an iframe.
	 */
	public void setShellAttributeOnClosedComponent(HashMap shellAttributes) {
		super.setShellAttributeOnClosedComponent(shellAttributes);

		if (isIFrameEnabled()) {
			shellAttributes.put("iframe", "true");
		}
	}

	/*
	 * If it's partial update, no tag to render
	 */
	public boolean isIFrameDisplayMode() {
		// A partial update writes only an iframe fragment, so the full iframe display mode is
		// turned off for it.
		return super.isIFrameDisplayMode() && !isPartialUpdate();
	}

	public void transformForRequestSuccessful(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}

		// A partial update re-renders only the pieces the request flags ask for, in place of the
		// whole editor.
		if (isPartialUpdate()) {
			// The element browser is also redrawn when the bean reports a changed element, even
			// without the refreshElementBrowser flag.
			if (refreshElementBrowser() || _myBean.hasElementChanged()) {
				renderBean(output, _myBean.getBrowserBean(), null, true);
			}

			if (refreshElementEditor()) {
				// The iframe id matches the div id set in renderCurrentElement, so the client can
				// replace the edit window in place.
				Tag iframeTag = generateIFrameTag("deElementEditWindow");
				renderCurrentElement(iframeTag.getContent());
				iframeTag.render(output);
			}
		} else {
			super.transformForRequestSuccessful(output);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	private boolean refreshElementBrowser() {
		boolean refresh = false;
		String refreshFlag = getAppContext().getRequestKeys().getValue("refreshElementBrowser");
		if (StringUtils.isNotEmpty(refreshFlag)) {
			// Only the value 1 enables a refresh; a non-numeric value throws NumberFormatException
			// and an empty or missing value means no refresh.
			refresh = Integer.parseInt(refreshFlag) == 1;
		}
		return refresh;
	}

	private boolean refreshElementEditor() {
		boolean refresh = false;
		String refreshFlag = getAppContext().getRequestKeys().getValue("refreshElementEditor");
		if (StringUtils.isNotEmpty(refreshFlag)) {
			refresh = Integer.parseInt(refreshFlag) == 1;
		}
		return refresh;
	}

	private boolean isPartialUpdate() {
		// A validation error disables the partial path, so the full editor, error message
		// included, is rendered instead.
		return (refreshElementBrowser() || refreshElementEditor()) && _myBean.getValidationErrorInfo() == null;
	}

	/**
	 * Renders the HTML representation of this bean to the output stream.
	 */
	public void renderEditorContents(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}

		// Render the contents of the Derived Element control.
		Tag div = getTagsFactory().newDivTag();
		renderLayout(div.getContent());
		div.render(output);

		// we generate the hidden tags concerning the events to be handled by
		// the
		// Derive Element Bean
		generateHiddenInputsForEvent(output, 109001);
		generateHiddenInputsForEvent(output, 109002);
		generateHiddenInputsForEvent(output, 109003);
		generateHiddenInputsForEvent(output, 109004);
		generateHiddenInputsForEvent(output, 109005);
		generateHiddenInputsForEvent(output, 109006);
		generateHiddenInputsForEvent(output, 109007);
		generateHiddenInputsForEvent(output, 109008);
		generateHiddenInputsForEvent(output, 109010);
		generateHiddenInputsForEvent(output, 109011);
		generateHiddenInputsForEvent(output, 109013);
		generateHiddenInputsForEvent(output, 109014);
		generateHiddenInputsForEvent(output, 109015);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}
	}

	/**
	 * Renders the current element if any.
	 * 
	 * @param out
	 *            the MarkupOutput to which information should be rendered
	 * 
	 */
	public void renderCurrentElement(MarkupOutput out) {
		Tag div = getTagsFactory().newDivTag();
		// This id and the iframe attribute let client code find this div and swap it in during a
		// partial update.
		div.setId("deElementEditWindow");
		div.setAttribute("iframe", "true");

		WebDerivedElement elementBean = _myBean.getCurrentElement();
		if (elementBean != null) {
			renderElementEditor(div, elementBean);
			// Bone properties are written only when an element exists; with no current element the
			// client gets no element properties.
			renderBoneProperties(elementBean);
			if (isPartialUpdate()) {
				// generate js that re-creates the proper bone object
				this.getClientSideHelper().generateUpdateBoneJS(div.getContent(), this.getBoneId());
			}
		} else {
			renderNoCurrentElement(div.getContent());
		}
		div.render(out);
	}

	private void renderBoneProperties(WebDerivedElement derivedElt) {
		getClientSideHelper().getBonePropertiesGenerator().setProperty("eltType", derivedElt.getElementType());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("applyToAllOthers",
				derivedElt.getApplyToAllOthers());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("consolidateElements",
				derivedElt.getShowParent());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("separateElements", derivedElt.getShowChildren());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("aggregationType", derivedElt.getAggregationMode());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("isEditable", _myBean.isEditable());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("editorTitle", this.getEditorTitle());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("usage", derivedElt.getUsage());
		// forSort is true only when usage is 1 and the bean is for sorting.
		getClientSideHelper().getBonePropertiesGenerator().setProperty("forSort",
				derivedElt.getUsage() == 1 && _myBean.isForSort());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("deSrcMode", _myBean.getSourceMode());
	}

	private void renderElementEditor(Tag tag, WebDerivedElement derivedElt) {
		// Type 4 has no editor pane and shows a text message instead; types 1 to 3 each map to one
		// style parameter.
		if (derivedElt.getElementType() != 4) {
			String styleName = null;
			// get the style to use for the editor pane
			switch (derivedElt.getElementType()) {
			case 1:
				styleName = (String) _listStyle.getValue();
				break;

			case 2:
				styleName = (String) _calculationStyle.getValue();
				break;

			case 3:
				styleName = (String) _filterStyle.getValue();
				break;

			default:
				// Any type other than 1 to 4 is rejected rather than rendered with no style.
				throw new IllegalStateException("Unsupported derived element type");
			}

			// render the sub-bean
			renderBean(tag.getContent(), _myBean.getCurrentElementBean(), styleName);
		} else {
			// remote element
			tag.addTextChild(this.getDescriptor(5639));
		}
	}

	/**
	 * Renders the 'No element selected' message.
	 * 
	 * @param out
	 *            the MarkupOutput to which information should be rendered
	 * 
	 */
	protected void renderNoCurrentElement(MarkupOutput out) {
		out.append("<p><b>" + this.getDescriptor(5749) + "</b>");
	}

	/**
	 * Return a short English language description of this Transform.
	 */
	public String getDescription() {
		return "Renders derived elelments editor";
	}

	/**
	 * Return the bean class that this transform supports.
	 */
	public Class getSupportedBeanType() {
		return DerivedElementsEditorBean.class;
	}

	public boolean hasValidationError() {
		return _myBean.getValidationErrorInfo() != null;
	}

	public void renderValidationErrorMessage(MarkupOutput out) {
		Tag div = getTagsFactory().newDivTag();
		div.setCssClass("mstrStandardHighlighted");
		div.setId("deEderrorMessage");
		if (this.isIFrameRequest()) {
			// Lets document manipulation code treat the message as a partial update of the whole
			// document.
			div.setAttribute("iframe", "true"); // add this attribute so that
			// document manipulation code
			// knows that it's partial
			// update for the entire
			// document
		}

		if (_myBean.getValidationErrorInfo() != null) {
			Tag img = getTagsFactory().newImageTag();
			img.setAttribute("src", _imgBlank);
			img.setAttribute("width", "23");
			img.setAttribute("height", "23");
			img.setAttribute("border", "0");
			img.setAttribute("alt", getDescriptor(981));

			img.setCssClass("mstrIconPromptError");
			img.addTextChild("&nbsp;");
			// The second argument marks the error text for encoding, unlike the literal nbsp added
			// just before.
			img.addTextChild(_myBean.getValidationErrorInfo().getErrorMessage(), true);

			img.render(div.getContent());
		}

		div.render(out);
	}

	protected void setBoneProperties(JsonGenerator generator) {
		super.setBoneProperties(generator);
		// isRA is true only when the attribute subtype is 3076.
		generator.setProperty("isRA", _myBean.getAttribute().getSubType() == 3076);
	}

}
