package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a small icon view for the contents of a folder.
 */
public class FolderSmallIconTransform extends AbstractFolderTransform {

	/**
	 * Registers the two click parameters and marks which inherited parameters this view honors;
	 * the ones marked NOT_USED have no effect on the small icon markup rendered here.
	 */
	public FolderSmallIconTransform() {
		// An empty default means no custom script, so setObjectClickJS falls back to forwarding
		// the click to the first child.
		objectClickJS     = addFormalParameter(FP_OBJECT_CLICK_JS, 1, "",
				"The javascript function to execute when you click on on a folder's subitem");
		folderJS      = addFormalParameter(FP_FOLDER_JS, 1, "",
				"The javascript function to execute when you click on the folder links");
		setAnnotation(objectClickJS, FormalParameterAnnotation.USABLE);
		setAnnotation(folderJS, FormalParameterAnnotation.USABLE);
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(sortAscending, FormalParameterAnnotation.USABLE);
		setAnnotation(sortField, FormalParameterAnnotation.USABLE);
		setAnnotation(extraInput,FormalParameterAnnotation.NOT_USED);
		setAnnotation(maxObjectTypeCount, FormalParameterAnnotation.NOT_USED);
		setAnnotation(tableId,FormalParameterAnnotation.NOT_USED);
		setAnnotation(folderImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(graphImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(gridGraphImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(reportImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(datamartImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(documentImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(rwDocumentImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(filterImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(templateImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(imageWidth, FormalParameterAnnotation.NOT_USED);
		setAnnotation(imageHeight, FormalParameterAnnotation.NOT_USED);
	}

	/**
	 * FormalParameter indicating the javascript to execute when you click anywhere on a
	 * folder's subitem.
	 */
	public FormalParameter objectClickJS          = null;

	/**
	 * FormalParameter indicating the javascript to execute when you click on the
	 * folder links.
	 */
	public FormalParameter folderJS               = null;

	/** the static variable name for the objectClickJS property **/
	public static final String FP_OBJECT_CLICK_JS = "objectClickJS";

	/** the static variable name for the folderJS property **/
	public static final String FP_FOLDER_JS       = "folderJS";

	/** the class name **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSmallIconTransform";

	/** 
	 * Uses a div to render a list of WebObjectInfo objects into HTML.
	 * @param sink the MarkupOutput object where the HTML is written
	 * @param objects list of WebObjectInfo objects
	 */
	@Deprecated
	@Override
	public void renderList(MarkupOutput sink, WebDisplayUnits objects) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderList", sink);
		}
		// Each member becomes one div inside a single container div; a null list still renders the
		// empty container so the markup shape stays stable.
		WebDisplayUnits objectList = objects;
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setCssClass(_cssPrefix + "mstrSmallIconView");
		divTag.setAttributes(getContainerAttributes());
		MarkupOutput tableInnerHTML = divTag.getContent();
		// Items are rendered in list order, so any sorting must already be applied to the list
		// passed in.
		if (objectList != null) {
			for (int i = 0; i < objectList.size(); i++) {
				renderObject(tableInnerHTML, (WebObjectInfo)objectList.get(i));
			}
		}

		divTag.render(sink);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderList");
		}
	}

	/**
	 * returns  the attributes for the DIV.
	 * @return hashmap of attributes
	 */
	public Map getObjectAttributes(WebObjectInfo webObjectInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectAttributes", webObjectInfo);
		}
		HashMap attributes = new HashMap();
		// The result is discarded here; only subclasses that override getCssName with side effects
		// would notice this call.
		getCssName(webObjectInfo);
		// The onclick handler is only added in DHTML mode, because the fallback relies on
		// client-side script.
		if (isDhtml()) {
			setObjectClickJS(attributes,webObjectInfo);
		}
		String toolTipInfo = getTooltipInfo(webObjectInfo);
		// The title is always set, even when the tooltip is empty, because getTooltipInfo returns
		// an empty string by default.
		attributes.put("title", toolTipInfo);
		// The same tooltip text is repeated as longDesc only when the accessibility feature is on.
		if (isFeatureAvailable("accessibility")) {
			attributes.put("longDesc", getTooltipInfo(webObjectInfo));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectAttributes", attributes);
		}
		return attributes;
	}

	/**
	 * sets the objectClickJS attribute for the DIV.
	 * @param attributes map receiving the onclick attribute
	 */
	protected void setObjectClickJS(HashMap attributes,WebObjectInfo webObjectInfo) {
		String clickJS = getStringValue(objectClickJS);
		// A null or empty parameter both count as unset.
		if (clickJS != null && clickJS.length() > 0) {
			attributes.put("onclick",clickJS);
		} else {
			// Fallback: forward a click on the item div to its first child, which is the anchor
			// written by renderNameInfo when the object has an event. The click method is checked
			// first so an item without an anchor does nothing.
			attributes.put("onclick", "if(this.firstChild.click){return this.firstChild.click();}");
		}
	}

	/**
	 * Renders a single object as a div containing its name.
	 */
	@Override
	public void renderObject(MarkupOutput sink, WebObjectInfo webObjectInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {sink, webObjectInfo});
		}
		Tag divTag = getTagsFactory().newDivTag();
		// Attributes are set before the content is rendered, so the onclick fallback applies to
		// the div that will hold the anchor as its first child.
		divTag.setAttributes(getObjectAttributes(webObjectInfo));

		MarkupOutput divContent = divTag.getContent();
		renderNameInfo(divContent,webObjectInfo);

		divTag.render(sink);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObject");
		}
	}

	/**
	 * Renders the name of the object.
	 */
	public void renderObjectName(MarkupOutput sink, WebObjectInfo webObjectInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderObjectName", new Object[] {sink, webObjectInfo});
		}

		// The name is appended as HTML without escaping here, so getObjectName must return
		// markup-ready text.
		sink.appendHtml(getObjectName(webObjectInfo));

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObjectName");
		}
	}

	/**
	 * Renders the name of the object, inside an anchor when the object has an event.
	 */
	@Override
	public void renderNameInfo(MarkupOutput sink, WebObjectInfo webObjectInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] {sink, webObjectInfo});
		}

		AnchorTag anchor = null;
		MarkupOutput aContent = null;

		WebEvent webEvent = getEvent(webObjectInfo);
		// Without an event the name is written straight into the sink, and the div's fallback
		// onclick finds no clickable first child.
		if (webEvent != null) {
			anchor = generateAnchor(webEvent);
			// A non-empty folderJS replaces the anchor's onclick; otherwise the onclick from
			// generateAnchor is kept.
			if(StringUtils.isNotEmpty(getStringValue(folderJS))) {
				anchor.setAttribute("onclick", getStringValue(folderJS));
			}
			anchor.setUseIFrame(isIFrameEnabled());
			// Called after the framework settings are applied, so a subclass can override onclick
			// or the iframe flag.
			postAnchorGenerated(anchor);
			aContent = anchor.getContent();
		} else {
			// no event: the name is written directly without an anchor
			aContent = sink;
		}
		// The name goes into the anchor content before the anchor is rendered; rendering first
		// would emit an empty link.
		renderObjectName(aContent, webObjectInfo);
		if (anchor != null) {
			anchor.render(sink);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}
	}

	/**
	 * Hook for subclasses to adjust the anchor after it is generated.
	 */
	protected void postAnchorGenerated(AnchorTag anchor){}

	/**
	 * Returns a description of this transform.
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String desc = "This is the Transform that makes a small icon view of Folder Bean.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		}
		return desc;
	}

	/**
	 * @return HashMap of attributes
	 */
	public Map getContainerAttributes() {
		return new HashMap();
	}

	/**
	 * returns  information about the tooltip in the DIV.
	 * @param obj WebObjectInfo object
	 * @return  information about the tooltip in the DIV
	 */
	protected String getTooltipInfo(WebObjectInfo obj) {
		return "";
	}

	@Override
	public void renderLayeredIconInfo(MarkupOutput sink, WebObjectInfo wo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLayeredIconInfo", new Object[] {sink, wo});
		}

		Tag span1 = getTagsFactory().newSpanTag();
		Tag span2 = getTagsFactory().newSpanTag();

		//create arrays of css class
		String cssName = getCssName(wo);
		// Splits at the first underscore only. For example "rpt_grid" gives the outer class
		// "mstrIcon-lv-rpt mstrIcon-lv" and the inner class "mstrIcon-lv grid". With no
		// underscore, the inner span gets no class. A null cssName would throw here.
		String[] cssClasses = cssName.split("_",2);
		String span1CSSClass = "mstrIcon-lv";
		String span2CSSClass = "mstrIcon-lv-" + cssClasses[0];
		span1.setCssClass(span2CSSClass + " " +span1CSSClass);
		if (cssClasses.length > 1) {
			span2.setCssClass(span1CSSClass + " " + cssClasses[1]);
		}
		span1.addChild(span2);
		span1.render(sink);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLayeredIconInfo");
		}
	}
}
