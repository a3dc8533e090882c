/*
 * Renders the datasets held by an object browser tab bean as a nested HTML tree of ul and li
 * elements, inside a single-cell table, with one top-level entry per dataset. The call chain is
 * renderEditorContents, then renderTreeTable, then renderTreeTableBody, then renderTreeEntry for
 * each dataset. renderTreeEntry and renderChildrenElements call each other to add child lists.
 * Each entry is a span whose attributes (oid, id, oty, ost, ds, FRMLIST and others) carry object
 * data to the client scripts registered in initializeTransform. initializeTransform must run first
 * because it stores the bean that every render reads, and initializeImages and initializeCss fill
 * the paths and class names used here. The instance counter _index builds each span id, and
 * _primaryDataSetId, set before the tree is drawn, decides which title is highlighted.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.AttributeRemappingError;
import com.ralrerix.web.app.beans.ObjectBrowserTabBean;
import com.ralrerix.web.app.beans.RWWorkingSetBrowserTabBean;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.objects.rw.RWUserDEObjects;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The ObjectBrowserTabRWWorkingSetTransform renders the content of the ObjectBrowserTab bean as a working set tree.
 * It extends the AbstractObjectBrowserTabTransform class. 
 * 
 * It includes various render methods that will fill in the table where the objects will be displayed.   
 */
public class ObjectBrowserTabRWWorkingSetTransform extends AbstractObjectBrowserTabTransform
{
	/**
	 * Applied as the inline style of the tree div in renderTreeTableBody; the default is "height:
	 * 100%".
	 */
	public FormalParameter listStyle; // Optional. This can be used to include any style information in the HTML tag surrounding the main list view area.

	/**
	 * Each image parameter holds only a file name; its paired private field gets the full path,
	 * the image resource folder plus that name, in initializeImages, and stays null until then.
	 */
	public FormalParameter dataSetNewImage;
	private String _imgDataSetNew;
	public FormalParameter dataSetDeleteImage;
	private String _imgDataSetDelete;
	public FormalParameter userDerivedMetricImage;
	private String _userDerivedMetricImage;
	public FormalParameter userSummaryMetricImage;
	private String _userSummaryMetricImage;
	public FormalParameter linkAttributeImage;
	private String _linkAttribueImage; 
	
	/**
	 * Boolean parameter, TRUE by default, read by elementHasChildren: when it is false, type 12
	 * entries get no child list of forms unless their subtype qualifies on its own.
	 */
	public FormalParameter showAttributeForms;
	
	/**
	 * Stays "-1" until renderEditorContents copies the default dataset's source object id here;
	 * renderTreeEntry highlights the entry whose id matches it, ignoring case, so every render
	 * call must come after that assignment.
	 */
	private String _primaryDataSetId = "-1";
	/**
	 * Counter appended to a dataset source id to build each span id; every entry render increments
	 * it and only increments occur here, so ids stay distinct across renders on one instance; for
	 * example, source id "D1" with counter 0 and then 1 gives "D10" and then "D11".
	 */
	private int _index = 0;

	/**
	 * Keys under which the constructor registers its formal parameters.
	 */
	public static final String FP_LIST_STYLE = "listStyle";
	public static final String FP_DATASET_NEW_IMAGE = "dataSetNewImage";
	public static final String FP_DATASET_EDIT_IMAGE = "dataSetEditImage";
	public static final String FP_DATASET_DELETE_IMAGE = "dataSetDeleteImage";
	public static final String FP_SHOW_ATTRIBUTE_FORMS = "showAttributeForms";	
	public static final String FP_DATASET_USER_DERIVED_METRIC_IMAGE = "userDerivedMetricImage";
	public static final String FP_DATASET_USER_SUMMARY_METRIC_IMAGE = "userSummaryMetricImage";
	public static final String FP_DATASET_LINK_ATTRIBUTE_IMAGE = "linkAttributeImage";

    /**
     * Passed as the source class name in every log call of this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectBrowserTabRWWorkingSetTransform";

	/**
	 * Filled by initializeCss from the inherited prefix; cssOpen and cssClosed go on li entries
	 * that have child lists.
	 */
	protected String cssTreeTable;
	protected String cssTree;	
	protected String cssOpen;
	protected String cssClosed;
	
	/**
	 * Set by initializeTransform from the transformable; the render methods cast its contents to
	 * RWDataSets, so they rely on that call having happened first.
	 */
	private ObjectBrowserTabBean _objBrowserBean;

	/**
	 * Registers the seven parameters with their defaults, marks each one as usable, and points the
	 * client script class at the script that initializeTransform loads; closeJS, from the
	 * superclass, is also marked usable because initEditor reads it.
	 */
	public ObjectBrowserTabRWWorkingSetTransform()
	{
		super();
		
		dataSetNewImage = addFormalParameter(FP_DATASET_NEW_IMAGE, 1, "datasetnew.gif", "Indicates the image to use when displaying the New Data Set button.");
		dataSetDeleteImage = addFormalParameter(FP_DATASET_DELETE_IMAGE, 1, "datasetdelete.gif", "Indicates the image to use when displaying the Delete Data Set button.");		
		listStyle = addFormalParameter(FP_LIST_STYLE,	1,"height: 100%","Indicates any special style specifications for the HTML tag for the main list on the tab.");
		userDerivedMetricImage = addFormalParameter(FP_DATASET_USER_DERIVED_METRIC_IMAGE, 1, "UserDerivedMetric.gif", "Indicates the image to use when displaying an user's derived metric.");
		userSummaryMetricImage = addFormalParameter(FP_DATASET_USER_SUMMARY_METRIC_IMAGE, 1, "UserSummaryMetric.gif", "Indicates the image to use when displaying an user's summary metric.");
		linkAttributeImage = addFormalParameter(FP_DATASET_LINK_ATTRIBUTE_IMAGE, 1, "linkIndicator.png", "Indicates the image to use when displaying a link attribute.");
		showAttributeForms = addFormalParameter(FP_SHOW_ATTRIBUTE_FORMS, 4, Boolean.TRUE, "Indicates if attribute forms should be displayed or not.");

		scriptClass.setValue("mstrRWObjectsImpl");
		
		setAnnotation(dataSetNewImage, FormalParameterAnnotation.USABLE);
		setAnnotation(dataSetDeleteImage, FormalParameterAnnotation.USABLE);		
		setAnnotation(listStyle, FormalParameterAnnotation.USABLE);
		setAnnotation(userDerivedMetricImage, FormalParameterAnnotation.USABLE);
		setAnnotation(userSummaryMetricImage, FormalParameterAnnotation.USABLE);		
		setAnnotation(linkAttributeImage, FormalParameterAnnotation.USABLE);
		setAnnotation(showAttributeForms, FormalParameterAnnotation.USABLE);
		
		setAnnotation(closeJS, FormalParameterAnnotation.USABLE);
	}

	
	/**
	 * Wraps the tree table in a div, relatively positioned in DHTML mode, and records the primary
	 * dataset before drawing so the highlight in renderTreeEntry can match it; the context menu
	 * call that follows writes nothing.
	 */
	@Override
	public void renderEditorContents(MarkupOutput output)
	{
		Tag divTag = getTagsFactory().newDivTag();
				
		if(isDhtml())
		{
			divTag.setStyle("position: relative;");
		}
		
		// When there are no contents or no default dataset, the id is left as it was, which is
		// "-1" on a fresh instance or the id from an earlier render.
		RWDataSets rwDataSets = (RWDataSets)_objBrowserBean.getContents();
		if(rwDataSets != null && rwDataSets.getDefault() != null)
		{
			_primaryDataSetId = rwDataSets.getDefault().getSourceObject().getID();
		}
		
		renderTreeTable(divTag.getContent());
		divTag.render(output);		
		if(isDhtml()){//only render context menu in dhtml mode.
			renderContextMenu(output);
		}
	}	
	
	
	/**
	 * 
	 * render a toolbar
	 * 
	 * @param output
	 */
	public void renderToolbar(MarkupOutput output)
	{
		if(!isFeatureAvailable("manage-datasets") || !isFeatureAvailable("rw-editable-view-mode-eplus")){
			return;
		}
		Tag divToolbar = getTagsFactory().newDivTag();
		divToolbar.setIsContentInline(false);
		divToolbar.setCssClass("toolbars");
		divToolbar.setAttribute("sty", "tool");
		// New button
		Tag imgDatasetNew = HTMLHelper.newImageTag(_imgDataSetNew, "", "",  getDescriptor(3033));
		imgDatasetNew.setAttribute("align", "absmiddle");
		imgDatasetNew.setAttribute("b", "new");
		divToolbar.addChild(imgDatasetNew);
		// Delete button
		Tag imgDatasetDelete = HTMLHelper.newImageTag(_imgDataSetDelete, "", "", getDescriptor(3035));
		imgDatasetDelete.setAttribute("align", "absmiddle");
		imgDatasetDelete.setAttribute("b", "del");
		divToolbar.addChild(imgDatasetDelete);
		
		divToolbar.render(output);
	}

	/**
	 * Builds a table of one row and one cell, and the whole tree body is written into that cell.
	 */
	public void renderTreeTable(MarkupOutput output)
	{
		TableTag tableTag = getTagsFactory().newTableTag();
		tableTag.setWidth(null);
		tableTag.setCssClass(cssTreeTable);
		tableTag.setAttribute("sty", "tree");

		tableTag.setStyle("position:relative;");
		
		renderTreeTableBody(tableTag.addRow().addCell().getContent());		

		tableTag.render(output);
	}

	@Override
	@Deprecated
    protected AnchorTag generateAnchor(WebEvent event){
    	return super.generateAnchor(event);
    }
	
	/**
	 * Writes the tree div, whose id is the bean name plus "Tree1", with one top-level entry per
	 * dataset in list order. With null or empty contents it writes instead either a placeholder
	 * New button, when both dataset features are available, or a plain hint text.
	 */
	public void renderTreeTableBody(MarkupOutput output)
	{
		RWDataSets rwDataSets = (RWDataSets)_objBrowserBean.getContents();		

		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId(_objBrowserBean.getName() + "Tree1");
		divTag.setCssClass(cssTree);
		divTag.setStyle( getStringValue(listStyle));
		divTag.setAttribute("sty", "tree");
		Tag ul = divTag.addChild("ul");

		if(rwDataSets != null && rwDataSets.size() > 0)
		{
			for(int i = 0; i < rwDataSets.size(); i++)
			{
				RWDataSet rs = rwDataSets.get(i);
				renderTreeEntry(ul.getContent(), rs.getSourceObject(), rs);
			}
		}
		else
		{
			// If the user is able to manage datasets and has the edit mode privilege, show a placeholder New button
			if(isFeatureAvailable("manage-datasets") && isFeatureAvailable("rw-editable-view-mode-eplus"))
			{
				String datasetImage = getResourcesFolder("Image") + "dataset.png";
				String newStr = getDescriptor(14799);

				Tag divNew = getTagsFactory().newDivTag();
				divNew.setId("tbDatasetNew2");
				Tag imgNew = getTagsFactory().newImageTag();
				imgNew.setAttribute("src", datasetImage);
				imgNew.setId("tbDatasetNew2Img");
				divNew.addChild(imgNew);
				Tag buttonNew = getTagsFactory().newInputButtonTag();
				buttonNew.setAttribute("id", "tbDatasetNew2Button");
				buttonNew.setAttribute("value", newStr);
				buttonNew.setAttribute("b", "new");
				buttonNew.setCssClass("mstrButton");
				// The click goes to the client object looked up by this transform's ID, and the b
				// attribute tells it which button was pressed.
				buttonNew.setAttribute("onclick", "ralrerix.bone('" + getID() + "').onclick(event)");
				divNew.addChild(buttonNew);
				ul.addChild(divNew);

			}
			else
			{
				// Just display a hint
				ul.getContent().append(getDescriptor(4790));
			}
		}
		divTag.render(output);
	}

	/**
	 * Overload for entries that are not attribute forms: it passes a null parent attribute, so no
	 * atid is written and the form-visibility check is skipped.
	 */
	public void renderTreeEntry(MarkupOutput output, WebObjectInfo wo, RWDataSet rs)
	{
		renderTreeEntry(output, wo, null, rs);
	}

	/**
	 * Writes one leaf li for a user metric. The span id is the dataset id plus the shared counter,
	 * key is the 1-based position given by renderChildrenElements, and oty is 100 or 101 depending
	 * on isAggregateFromBase rather than taken from the object's type. The icon comes from
	 * getObjectImageName for the wrapped metric, and the tooltip comes from
	 * generateUserMetricTooltipInfo.
	 */
	public void renderTreeUserMetricEntry(MarkupOutput output, RWUserMetric uMetric, int uMetricIndex, String dsetId)
	{
		if(uMetric == null )
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeUserMetricEntry", "Cannot render metric: it was null!");
			return;
		}
		
		String imgName = getObjectImageName(uMetric.getMetric(), uMetric.getDataSet());
		String oName = uMetric.getName();
		
		Tag li = getTagsFactory().newTag("li");
		Tag nobr = li.addChild("nobr");
		
		String oid = uMetric.getID();
		// For example, dsetId "D1" with _index 5 gives id "D15", and the next entry rendered gets
		// counter 6.
		String id = dsetId + String.valueOf(_index);
		
		_index++;

		Tag el = getTagsFactory().newSpanTag();
		el.setAttribute("oid", oid);
		el.setAttribute("key", String.valueOf(uMetricIndex));
		el.setAttribute("ds", oName);
		el.setAttribute("id", id);
		// The dsId attribute lets the client tie the metric back to its dataset, because its id
		// alone is not enough.
		el.setAttribute("dsId", dsetId); //to find which dataset it belongs.
		el.setAttribute("title", generateUserMetricTooltipInfo(oName,uMetric));
		
		if(!uMetric.isAggregateFromBase()) {
			el.setAttribute("oty", "100");
		} else {
			el.setAttribute("oty", "101");			
		}

		nobr.addChild(el);

		Tag imgTag = HTMLHelper.newImageTag(imgName, null, null, null);
		imgTag.setAttribute("align", "absmiddle");
		el.addChild(imgTag);
		
		el.addTextChild("&nbsp;");
		el.addTextChild(oName, true);

		li.render(output);
		
	}
	
	
	/**
	 * Builds one tree item and, when the object has children, its nested list. The display name is
	 * resolved first, then the span attributes, icon, optional link marker, highlighted or plain
	 * title and optional mode suffix are added, and then renderChildrenElements is called for the
	 * children. attr must be the owning attribute when wo is a form (type 21).
	 */
	public void renderTreeEntry(MarkupOutput output, WebObjectInfo wo, WebObjectInfo attr, RWDataSet rs)
	{
		try {
		   	// Exit is logged in the finally block, so the early returns below are traced as well.
		   	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderTreeEntry",new Object[]{output, wo,attr,rs});
			if(wo == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeEntry", "Cannot render tree entry it is null!");
				return;
			}
			if(rs == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeEntry", "Cannot render tree entry: dataset is null!");
				return;
			}
			String oName = wo.getName();
			boolean isVisible = false;
			
			// Without a working set, the entry shows the raw object name and is never marked as
			// default.
			WebWorkingSet ws = rs.getWorkingSet();
			if(ws != null)
			{
				// Type 21 objects are cast to WebAttributeForm; they show their use name and get
				// dft=1 when the working set has that form on view for the parent attr.
				if(wo.getType() == 21 )
				{
	    			WebAttributeForm af = (WebAttributeForm)wo;
	    			oName = af.getUseName();
	    			isVisible = ws.isFormOnView((WebAttribute)attr, af);
				}
				else if(!rs.getSourceObject().getID().equals(wo.getID()))
				{
					oName = ws.getAlias(wo);
				}
			}
			
			Tag li = getTagsFactory().newTag("li");
			
			// Only entries with children get a class: closed for type 12, whose sub-list is hidden
			// below, and open for all others.
			if(elementHasChildren(wo))
			{
				li.setCssClass(wo.getType() == 12 ? cssClosed : cssOpen);
			}
						
			Tag nobr = li.addChild("nobr");
			
			Tag el = getTagsFactory().newSpanTag();		
			if(isVisible)
			{
				el.setAttribute("dft", "1");
			}
			
			// FRMLIST is built from the owning attribute: the parent attr for a form, or the
			// object itself for type 12. Other types get no FRMLIST.
			if(wo.getType() == 21 ) {
			   	String forms= ViewBeanTransformHelper.generateAttributeFormListForContextMenus(ws, (WebAttribute) attr,true);
			    el.setAttribute("FRMLIST", forms);				
			} else if(wo.getType() == 12) {
			       String forms= ViewBeanTransformHelper.generateAttributeFormListForContextMenus(ws, (WebAttribute)wo,true);
			       el.setAttribute("FRMLIST", forms);
			}
		
			// Same id scheme as the other entry renderers: dataset source id plus the shared
			// counter, which is incremented right after.
			String id = rs.getSourceObject().getID() + String.valueOf(_index);
			String joinPrimary = rs.isJoinPrimary() ? "1" : "0";
			_index++;
	
			el.setAttribute("oid", wo.getID());
			el.setAttribute("ds", oName);
			el.setAttribute("id", id);
			el.setAttribute("oty", String.valueOf(wo.getType()));
			el.setAttribute("ost", String.valueOf(wo.getSubType()));
			el.setAttribute("title", generateTooltipInformation(oName, ws, wo));
			el.setAttribute("otd", wo.getDescription()); //object description
			el.setAttribute("ijp", joinPrimary); //is join primary
			
			if(wo.getType() == 1 || wo.getType() == 3) {
				el.setAttribute("ost", String.valueOf(wo.getSubType()));
			}

			/*if this is form, add atid*/
			if(attr!=null) {
				el.setAttribute("atid", attr.getID());
			}
			
			nobr.addChild(el);
			
			Tag imgTag = el.addChild(getTagsFactory().newImageTag());
			imgTag.setAttribute("src", getObjectImageName(wo, rs));
			imgTag.setAttribute("align", "absmiddle");

			// Adds lnk=1 and a small overlapping link icon when hasAttributeLinks reports links
			// for this object.
			if (hasAttributeLinks(wo)) {
				final String LINK_IMG_DIMENSIONS = "margin-bottom:-5px; margin-left:-5px; width:8px; height:8px";
				el.setAttribute("lnk", "1");
				Tag t = el.addChild(getTagsFactory().newImageTag());
				t.setAttribute("src", _linkAttribueImage);
				t.setStyle(LINK_IMG_DIMENSIONS); /*small and right overlapping*/
			}
			
			
			el.addTextChild("&nbsp;");
	
			// Only the entry whose id matches the recorded primary dataset id, ignoring case, gets
			// its title wrapped in a highlight span.
			if (wo.getID().equalsIgnoreCase(_primaryDataSetId)) {
				Tag hl = el.addChild(getTagsFactory().newSpanTag());
				hl.setCssClass("mstrHighlighted primeDatasetTitle");
				hl.addTextChild(oName, true);
			} else {
				el.addTextChild(oName, true);
			}

			AppContext ac = this.getAppContext();
			/* Add a suffix to the source object of a dataset in mode 2 */
			if (rs.getDatasetMode() == 2 && rs.getSourceObject().getID().equals(wo.getID())) {
				Tag suffix = el.addChild(getTagsFactory().newSpanTag());
				suffix.setCssClass("ddaDatasetSuffix");
				suffix.getContent().appendHtml(ac.getMessages().getString("mstrWeb.13575"));
			}
	
			// The sub-list is created before the children are rendered into it, so the nesting
			// matches the object hierarchy. Type 12 lists start hidden, matching the closed class
			// set above.
			if(	elementHasChildren(wo) )
			{
				Tag subul = li.addChild("ul");
				if(wo.getType() == 12)
				{
					subul.setAttribute("style", "display:none");
				}

				renderChildrenElements(subul.getContent(), wo, rs);
			}
				
			// The li is written only after its whole subtree is built, so each top-level call
			// outputs one complete nested item.
			li.render(output);
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderTreeEntry");
		}
	}
	
	
	/**
	 * Renders a user attribute as a closed item whose hidden sub-list holds the attribute's own
	 * forms from getForms, not the working-set forms. It uses no alias and no primary highlight.
	 */
	public void renderDerivedAttributeTreeEntry(MarkupOutput output, WebAttribute wo, RWDataSet rs)
	{
		try {
			if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderDerivedAttributeTreeEntry",new Object[]{output,wo,rs});
			if(wo == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDerivedAttributeTreeEntry", "Cannot render tree entry it is null!");
				return;
			}
			if(rs == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDerivedAttributeTreeEntry", "Cannot render tree entry: dataset is null!");
				return;
			}
			String oName = wo.getName();
			
			WebWorkingSet ws = rs.getWorkingSet();
			
			Tag li = getTagsFactory().newTag("li");
			li.setCssClass(cssClosed);
			
			Tag nobr = li.addChild("nobr");
			
			Tag span = getTagsFactory().newSpanTag();
			String forms= ViewBeanTransformHelper.generateAttributeFormListForContextMenus(ws, wo,true);
			span.setAttribute("FRMLIST", forms);
			
			String id = rs.getSourceObject().getID() + String.valueOf(_index);
			String joinPrimary = rs.isJoinPrimary() ? "1" : "0";
			_index++;
			
			span.setAttribute("oid", wo.getID());
			span.setAttribute("ds", oName);
			span.setAttribute("id", id);
			span.setAttribute("oty", String.valueOf(wo.getType()));
			span.setAttribute("ost", String.valueOf(wo.getSubType()));
			span.setAttribute("title", generateTooltipInformation(oName, ws, wo));
			span.setAttribute("otd", wo.getDescription()); //object description
			span.setAttribute("ijp", joinPrimary); //is join primary
			nobr.addChild(span);
			
			Tag imgTag = span.addChild(getTagsFactory().newImageTag());
			imgTag.setAttribute("src", getObjectImageName(wo, rs));
			imgTag.setAttribute("align", "absmiddle");
			
			if (hasAttributeLinks(wo)) {
				final String LINK_IMG_DIMENSIONS = "margin-bottom:-5px; margin-left:-5px; width:8px; height:8px";
				span.setAttribute("lnk", "1");
				Tag t = span.addChild(getTagsFactory().newImageTag());
				t.setAttribute("src", _linkAttribueImage);
				t.setStyle(LINK_IMG_DIMENSIONS); /* small and right overlapping */
			}
			
			span.addTextChild("&nbsp;");
			span.addTextChild(oName, true);
		
			Tag subul = li.addChild("ul");
			subul.setAttribute("style", "display:none");

			// Null form entries are skipped, and a null forms collection leaves the hidden
			// sub-list empty.
			WebAttribute attr = wo;
			WebAttributeForms forms2 = attr.getForms();
			
			
			if(forms2 != null)
			{
				for(int i = 0; i < forms2.size(); i++)
				{
					WebAttributeForm form = forms2.get(i);
					if(form != null)
					{
						renderDerivedAttributeFormTreeEntry(subul.getContent(), form, wo, rs);
					}
				}
			}
			
			li.render(output);
		
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderDerivedAttributeTreeEntry");
		}
	}
	
	/**
	 * Writes a leaf item for one form of a user attribute; dft=1 marks the ID form, and FRMLIST
	 * and atid come from the owning attribute.
	 */
	public void renderDerivedAttributeFormTreeEntry(MarkupOutput output, WebAttributeForm wo, WebAttribute attribute, RWDataSet rs)
	{
		try
		{
			if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,"renderDerivedAttributeFormTreeEntry", new Object[]{output, wo,attribute,rs});
			if(wo == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDerivedAttributeFormTreeEntry", "Cannot render tree entry it is null!");
				return;
			}
			if(rs == null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,"renderDerivedAttributeFormTreeEntry", "Cannot render tree entry: dataset is null!");
				return;
			}
			String oName = wo.getUseName();
			
			boolean isDefault = wo.isIDForm();
			WebWorkingSet ws = rs.getWorkingSet();
			
			Tag li = getTagsFactory().newTag("li");
			
			Tag nobr = li.addChild("nobr");
			
			Tag span = getTagsFactory().newSpanTag();	
			if(isDefault)
			{
				span.setAttribute("dft", "1");
			}
			
			String forms= ViewBeanTransformHelper.generateAttributeFormListForContextMenus(ws, attribute,true);
			span.setAttribute("FRMLIST", forms);
			
			String id = rs.getSourceObject().getID() + String.valueOf(_index);
			String joinPrimary = rs.isJoinPrimary() ? "1" : "0";
			_index++;
			
			span.setAttribute("oid", wo.getID());
			span.setAttribute("ds", oName);
			span.setAttribute("id", id);
			span.setAttribute("oty", String.valueOf(wo.getType()));
			span.setAttribute("ost", String.valueOf(wo.getSubType()));
			span.setAttribute("title", generateTooltipInformation(oName, ws, wo));
			span.setAttribute("otd", wo.getDescription()); //object description
			span.setAttribute("ijp", joinPrimary); //is join primary
			if(attribute != null)
			{
				span.setAttribute("atid", attribute.getID()); //For forms, the transform needs to do special handling since forms can belong to diferent attributes.
			}

			nobr.addChild(span);
			
			Tag imgTag = span.addChild(getTagsFactory().newImageTag());
			imgTag.setAttribute("src", getObjectImageName(wo, rs));
			imgTag.setAttribute("align", "absmiddle");
			
			span.addTextChild("&nbsp;");
			span.addTextChild(oName, true);
		
			li.render(output);

		}finally{
		   	if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderDerivedAttributeFormTreeEntry");
		}
	}

	/**
	 * Do we have to add a label saying that this attribute is used for linking to other attributes?
	 * @param wo the object to check
	 * @return true if the link indicator should be shown
	 */
	private boolean hasAttributeLinks(WebObjectInfo wo) {
		boolean result = false;
		if (_objBrowserBean instanceof RWWorkingSetBrowserTabBean) {
			RWWorkingSetBrowserTabBean wsBean = (RWWorkingSetBrowserTabBean)_objBrowserBean;
			/* We exclude the single grid renderer */
			result = !_bean.isFeatureAvailable("single-source-grid") && wsBean.hasAttributeLinks(wo);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * The transform is enabled only in DHTML mode and when the bean reports contents type 2.
	 */
	@Override
	public boolean isTransformEnabled()
	{
		return isDhtml() && _objBrowserBean.getContentsType() == 2;
	}

	/**
	 * Return true if this element can have children
	 * @param wo the object to check
	 * @return
	 */
	public boolean elementHasChildren(WebObjectInfo wo)
	{
		boolean result = false;
	
		switch(wo.getType()){
		case 3:
			result = true;
			break;
		case 12:
			result = this.isTrue(showAttributeForms);
			break;
		}
	
			
		if(!result)
		{
			switch(wo.getSubType())
			{
				case 14080:
					result = true;
					break;
			}
		}
	        return result;
	}

	/**
	 * Writes the children of one entry into the given output. Nothing is written when the dataset
	 * or its working set is null, and each case is logged.
	 */
	public void renderChildrenElements(MarkupOutput output, WebObjectInfo wo, RWDataSet rs)
	{
		try
		{
			if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderChildrenElements", new Object[]{output, wo,rs});
			if(rs ==null )
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenElements", "Received a null DataSet! Cannot retrieve information therefore nothing will be rendered");
				return;
			}
			
			WebWorkingSet ws = rs.getWorkingSet();
			if(ws == null)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,"renderChildrenElements", "Cannot retrieve working set when rendering object " + wo.getName());
				return;
			}
			
			switch(wo.getType())
			{
				// Type 3 children are written in this order: ordinary folder objects, user
				// attributes, user derived-element objects, folder objects with display unit type
				// 4, and then user metrics. Folder order is kept within each group.
				case 3:			
					try
					{			
						WebFolder folder = ws.getWorkingSetObjects();
						RWUserMetrics uMetrics = rs.getUserMetrics();
						RWUserAttributes uAttributes = rs.getUserAttributes();
						
				    	List nonExtendedWebObjects = new ArrayList();
				    	List extendedWebObjects = new ArrayList();
				    	// Splitting by display unit type 4 is what puts those objects after the
				    	// user attributes and derived-element objects rather than in folder
				    	// position.
				    	for (int j = 0; j < folder.size(); j++){
				    	    WebObjectInfo ochild = folder.get(j);
				    	    if (ochild.getDisplayUnitType() == 4){
				    		extendedWebObjects.add(ochild);
				    	    } else {
				    		nonExtendedWebObjects.add(ochild);
				    	    }
				    	}
						
				    	for (int j = 0; j < nonExtendedWebObjects.size(); j++){
				    	    WebObjectInfo ochild = (WebObjectInfo)nonExtendedWebObjects.get(j);
				    	    // Only folder objects pass through the inherited type and subtype
				    	    // visibility checks; user attributes, derived-element objects and user
				    	    // metrics are rendered without them.
				    	    if(this.isObjectSubtypeVisible(ochild) && this.isObjectTypeVisible(ochild)){
				    		renderTreeEntry(output, ochild, rs);
				    	    }
				    	}
						
						if(uAttributes != null)
						{
							for(int i = 0; i < uAttributes.size(); i++)
							{
								
								RWUserAttribute uAtribute = (RWUserAttribute)uAttributes.get(i);
								renderDerivedAttributeTreeEntry(output, uAtribute.getAttribute(), rs);
							}
						}
						
						RWUserDEObjects deObjs = rs.getUserDEObjects();
						if(deObjs != null){
							int cou = deObjs.size();
							for(int i = 0 ; i < cou; i++){
								RWUserDEObject deO = (RWUserDEObject)deObjs.get(i);
								
								deO.getObjectInfo();
								renderTreeEntry(output, deO.getObjectInfo(), rs);								
							}
						}
				    	
				    	
				    	for (int j = 0; j < extendedWebObjects.size(); j++){
				    	    WebObjectInfo ochild = (WebObjectInfo)extendedWebObjects.get(j);
				    	    if(this.isObjectSubtypeVisible(ochild) && this.isObjectTypeVisible(ochild)){
				    		renderTreeEntry(output, ochild, rs);
				    	    }
				    	}
						
						if(uMetrics != null)
						{
							String dsetId = rs.getSourceObject().getID();
							
							for(int i = 0; i < uMetrics.size(); i++)
							{								
								RWUserMetric uMetric = (RWUserMetric)uMetrics.get(i);
								if(uMetric != null )
								{
									// Passing i + 1 makes the key 1-based: the first user metric
									// gets key "1".
									renderTreeUserMetricEntry(output, uMetric,i + 1, dsetId);
								}
							}
						}
						
						
					}
					catch(WebObjectsException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenElements", "Cannot render Report with id '" + wo.getID() + "'. Could not retrieve working set objects.", e);
					}
					break;
				// Attribute children are the working-set forms. Passing attr lets each form entry
				// get its atid and its on-view default flag.
				case 12:
					WebAttribute attr = (WebAttribute)wo;
					WebAttributeForms forms = ws.getWorkingSetForms(attr);
					if(forms != null)
					{
						for(int i = 0; i < forms.size(); i++)
						{
							WebAttributeForm af = forms.get(i);
							if(af != null)
							{
								renderTreeEntry(output, af, attr, rs);
							}
						} 
					}
					else
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenElements", "Cannot render attribute '" + wo.getName() + "'. It has no baseForms.");
					}
					break;
				// Any other type only logs a warning and writes nothing.
				default:
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenElements", "Don't know how to render child type: '" + wo.getType() +"'. Object: " + wo.getName());
					break;
			}
		}
		finally{
			if(Log.logger.isLoggable(Level.FINE))Log.logger.exiting(CLASS_NAME, "renderChildrenElements");
		}
	}

	@Override
	public Class getSupportedBeanType()
	{
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		
		Class result = ObjectBrowserTabBean.class;
		
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", result);
		
		return result;
	}
	
	public String getDescription()
	{
		String result = "This transform renders the content of the ObjectBrowserTab bean, as a working set browser." ;
		
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME , "getDescription", "Property value", result);
		
		return result;
	}

	/**
	 * Stores the bean that every render method uses and registers the three client scripts the
	 * tree and its buttons need.
	 */
	@Override
	public void initializeTransform(Transformable trans)
	{
		super.initializeTransform(trans);

		_objBrowserBean = (ObjectBrowserTabBean)trans;

		addDynamicScriptFile("mstrRWObjectsImpl.js", "mstrRWObjectsImplScript");
		addDynamicScriptFile("tree.js", "mstrTreeImplScript");
		addDynamicScriptFile("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
	}
	
	/**
	 * Builds the full image paths by joining the image resource folder with each parameter value,
	 * after the superclass has set up its own images.
	 */
	@Override
	public void initializeImages()
	{
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeImages");
		
		super.initializeImages();

		String imgDir = getResourcesFolder("Image");

		this._imgDataSetDelete = imgDir + getStringValue(dataSetDeleteImage);
		this._imgDataSetNew = imgDir + getStringValue(dataSetNewImage);
		this._userDerivedMetricImage = imgDir + getStringValue(userDerivedMetricImage);
		this._userSummaryMetricImage = imgDir + getStringValue(userSummaryMetricImage);
		this._linkAttribueImage = imgDir + getStringValue(linkAttributeImage);
		
		if(Log.logger.isLoggable(Level.FINE))Log.logger.exiting(CLASS_NAME, "initializeImages");
	}
	
	/**
	 * Prefixes the inherited CSS prefix to each tree class name; for example, prefix "p" gives
	 * "pmstrTree".
	 */
	@Override
	public void initializeCss()
	{
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeCss");
		
		super.initializeCss();

		this.cssTreeTable = _cssPrefix + "mstrTreeTable";
		this.cssTree = _cssPrefix + "mstrTree";
		this.cssOpen = _cssPrefix + "mstrTreeOpen";
		this.cssClosed = _cssPrefix + "mstrTreeClosed";
		
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeCss");
	}

	/**
	 * renders any scripts needed
	 */
    @Override
    protected void renderJavascript(MarkupOutput output){

    	
    	JsonGenerator featureJsonGenerator=new JsonGenerator();
    	featureJsonGenerator.setProperty("modify-grid-level-in-documents", this._objBrowserBean.isFeatureAvailable("modify-grid-level-in-documents"));
    	this.getClientSideHelper().getBonePropertiesGenerator().setProperty("features", featureJsonGenerator);
    	
		if (_objBrowserBean instanceof RWWorkingSetBrowserTabBean) {
			RWWorkingSetBrowserTabBean wsBean = (RWWorkingSetBrowserTabBean)_objBrowserBean;			
			if (wsBean.hasAttributeRemappingError()) {
				
				AttributeRemappingError remap = wsBean.getAttributeRemappingError();
				
				this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingStatus", remap.getErrorCode());
				this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingMsg", remap.getErrorMessage());
				// Only this one error code adds the source and target ids, names and datasets to
				// the properties.
				if (remap.getErrorCode() == -2147212041) {
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingSourceId", remap.getSourceId());
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingSourceName", remap.getSourceName());
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingSourceDataset", remap.getSourceDatasetId());
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingTargetId", remap.getTargetId());
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingTargetName", remap.getTargetName());
					this.getClientSideHelper().getBonePropertiesGenerator().setProperty("remappingTargetDataset", remap.getTargetDatasetId());
				}
			}
		}
    	
    	
    	super.renderJavascript(output);
	}
    
    @Override
    protected String getBeanPath() {
    	// The bean path is the path of the browser bean's target bean.
    	return _objBrowserBean.getTargetBean().getPath();
    }

	@Override
	protected String getContextMenuManagerName() {
        return "RWObjB";
    }


	@Deprecated
	public void renderContextMenu(MarkupOutput output){
		/* context menus are not rendered on the server */
	}
      

	/**
	 * Kept as a no-op override; nothing is written for summary metric menus.
	 */
	@Deprecated
    protected void renderSummaryMetricMenu(ContextMenuManager cmManager, ContextMenu cm, String summaryMetricName) {
   }

    /**
     * Sets up the editor frame. Flag 16 and a help event with a fixed topic are added only when
     * the bean returns event 3046. Flag 8 and the close script are added only in DHTML mode with a
     * non-empty closeJS.
     */
    @Override
    protected void initEditor(Editor editor)
	{
		super.initEditor(editor);
		editor.setGlobalCss("mstrPanelPortrait");
		editor.setSpaceAfterEditor(false);
		
		//Add the help icon	
		WebEvent we = _objBrowserBean.getWebEvent(3046);		
		if(we != null)
		{
			editor.appendDisplayFlag(16);	
			we.setArgumentValue(3037, "DataManipulation.htm");		
			editor.setHelpEvent(we);
			editor.setHelpTopic("#DataManipulation3");
		}
		
		//Add the X (close button)
		if(this.isDhtml() && this.getStringValue(closeJS) != null && this.getStringValue(closeJS).length() > 0)
		{		
			editor.appendDisplayFlag(8);
			editor.setCloseJS(getStringValue(closeJS));
		}
	}
	
	/**
	 * Set the height and width to 100% when browser settings are available
	 */
	@Override
	protected void initHeightAndWidthFromPreferences()
	{
		AppContext ac = this.getAppContext();
		
		if(ac != null && ac.getBrowserSettings() != null)
		{
			String scrnWidth = "100%";
			String scrnHeight = "100%";
			if(scrnWidth != null && scrnWidth.length() > 0)
			{
				this.setWidth(scrnWidth);
			}
			
			if(scrnHeight.length() > 0)
			{
				this.setHeight(scrnHeight);
			}
		}
	}

	//UTILITY METHODS
	
	protected String generateTooltipInformation(String objectName, WebWorkingSet workingSet, WebObjectInfo objectInfo)
	{
		StringBuffer result = new StringBuffer();

		String wsDesc = objectInfo.getDescription();

		result.append(getTooltipTitle(objectInfo,workingSet)).append(" ");
		result.append(objectName);

		if(wsDesc != null && wsDesc.length() > 0)
		{
			String crlf = "\r\n";
			if(getAppContext() != null && getAppContext().getBrowserSettings() != null)
			{
				if(getAppContext().getBrowserSettings().getBrowserType() == 0)
				{
					crlf = "; ";
				}
			}
			result.append(crlf).append(wsDesc);
		}

		return result.toString();
	}	
	
	
	
	/**
	 * The tooltip is a descriptor chosen by isAggregateFromBase, a space and the metric name, the
	 * same test that picks oty 100 or 101.
	 */
	protected String generateUserMetricTooltipInfo(String metricName, RWUserMetric uMetric)
	{
		StringBuffer result = new StringBuffer();
		String xmlMetricName = "";
		String titleStr = "";
		if(!uMetric.isAggregateFromBase()){
			titleStr = getDescriptor(2536);
		}else{
			titleStr = getDescriptor(3790);
		}
		result.append(titleStr);
		result.append(" ");
		result.append(metricName);
		
		return result.toString();
	}

	/**
	 * Starts from the inherited one-argument title and replaces it for type 21 and type 4. For a
	 * WebMetric whose working set reports it as derived, the type 4 text is replaced again; an
	 * IllegalArgumentException from that check is logged and the type 4 text stays.
	 */
	protected String getTooltipTitle(WebObjectInfo objectInfo, WebWorkingSet workingSet)
	{
		String result = "";
		String wsText = "";
		int oType = objectInfo.getType();
		wsText = getTooltipTitle(objectInfo);

		switch(oType)
		{
			case 21:
				wsText = getDescriptor(4630);
				break;
			case 4:
				wsText = getDescriptor(2154);
				if(objectInfo instanceof WebMetric)
				{
					WebMetric wm = (WebMetric)objectInfo;
					WebWorkingSet ws = workingSet;
					try
					{
						if(ws.isDerivedMetric(wm))
						{
							wsText = getDescriptor(2536);
						}
					}
					catch(IllegalArgumentException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "getTooltipTitle", "Error retrieving if metric is derived.", e.getMessage());
					}					
				}
				break;
		}
	
		result = wsText;
		return result;
	}
	
	/**
	 * Starts from the inherited image and overrides it by type: metric or derived-metric icons for
	 * type 4, attribute, derived-attribute or derived-element icons for type 12, and a form icon
	 * for type 21. Type 3 with subtype 776 overrides all of these. dataSet is dereferenced, so it
	 * must not be null.
	 */
	protected String getObjectImageName(WebObjectInfo objectInfo, RWDataSet dataSet)
	{
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getObjectImageName",objectInfo);
		String result = super.getObjectImageName(objectInfo);
		
		String resDir = getResourcesFolder("JavaScript");		
		resDir += "mojo/css/vi/images/unitList/";		
		WebWorkingSet ws = dataSet.getWorkingSet();
		
		if(objectInfo.getType() == 4) {
			result = resDir + "metric.png";
			WebMetric wm = (WebMetric)objectInfo;
			
			if(ws != null && ws.isDerivedMetric(wm)) {
				result = resDir + "derived-metric.png";
			}		
		}

		else if(objectInfo.getType() == 12)
		{
			result = resDir + "attribute.png";	
				RWUserAttributes uAttributes = dataSet.getUserAttributes();
				boolean isUserAttribute = false;
				if(uAttributes != null)
				{
					// A type 12 object counts as a user attribute when the dataset's user
					// attribute list returns an entry for its id, and in that case the
					// derived-element icon is not used.
					isUserAttribute = (uAttributes.get(objectInfo.getID())) != null;
				}
				
				if(isUserAttribute) {
					result =resDir + "derived-attribute.png";
				}
				else if(!isUserAttribute && ws.hasDerivedElements(objectInfo)){
					result = getResourcesFolder("Image") + "AttWithDE.gif";
				}
		}
		else if(objectInfo.getType() == 21)
		{
			result = resDir + "icon_att_form.png";				
		}
		if(objectInfo.getType() == 3 && objectInfo.getSubType()==776)
		{
			result = getResourcesFolder("Image") +"lsCube.gif";
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getObjectImageName", result);
		return result;
	}

	
}
