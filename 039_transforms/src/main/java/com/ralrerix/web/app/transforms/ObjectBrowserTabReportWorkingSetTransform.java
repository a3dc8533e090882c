/*
 * Renders a report's working set inside an object browser tab, either as a DHTML tree of list
 * items, where attributes can expand into their forms, or as a plain HTML form with a select list
 * and add and modify buttons. initializeTransform must run first: it caches the tab bean and
 * combines the feature flags of the tab bean and its view bean, which the render methods then
 * read. transformForRequestSuccessful wraps the editor in a div that is visible only when its tab
 * is current. It hands off to renderTreeTable, which picks the DHTML or HTML body by isDhtml, and
 * then emits the client script with feature and form-list properties. Tree node ids join a prefix
 * computed once with _selObjCount, a counter shared by entry and form rendering, so ids written by
 * one transform do not repeat.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.beans.ReportWorkingSetBrowserTabBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Relies on AbstractObjectBrowserTabTransform for the tag factory, descriptors, the CSS prefix,
 * the event manager and the base image and tooltip lookups that the methods below extend.
 */
public class ObjectBrowserTabReportWorkingSetTransform
    extends AbstractObjectBrowserTabTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectBrowserTabReportWorkingSetTransform";

  /**
   * The four CSS class names are built in initializeCss by prefixing _cssPrefix. cssTree styles
   * the tree container, cssClosed marks a list item that has child forms, and cssBold marks nodes
   * that are on the template.
   */
  protected String cssTree;

  protected String cssOpen;

  protected String cssClosed;

  protected String cssBold;
  
  /**
   * Frame Bean in which this bean is a descendant.
   */
  private ReportFrameBean _frameBean;
  
  /**
   * Stays empty until getTreeNodePrefix fills it on first use; after that it is reused, so every
   * node id from this transform starts with the same prefix.
   */
  private String _treeNodePrefix = "";
  
  /**
   * Set by initializeTransform and dereferenced by every render method, so rendering before
   * initialization is not possible.
   */
  private ReportWorkingSetBrowserTabBean _reportWorkingSetBean;
  
  /** Feature availability flags */
  private boolean _pReportObjectsWindow;
  /**
   * Each flag starts from the tab bean's feature and is cleared if the view bean lacks it.
   * _pSetAttributeFormDisplay decides whether attributes get expandable form children, and
   * _pPivot, _pModifyReportList, _pReportObjectsWindow and _pReportFilterEditor gate the HTML
   * buttons.
   */
  private boolean _pModifyReportList;
  private boolean _pSetAttributeFormDisplay;
  private boolean _pPivot;
  private boolean _pReportFilterEditor;

  /** Counter used to build unique ids for the tree nodes */
  private int _selObjCount = 0;

  /**
   * Records on the formal parameters that editorElements is usable by this transform and
   * renderForm is not used.
   */
  public ObjectBrowserTabReportWorkingSetTransform()
  {
    setAnnotation(editorElements, FormalParameterAnnotation.USABLE);
    setAnnotation(renderForm, FormalParameterAnnotation.NOT_USED);
  }

  /**
   * Precondition: paramTransformable must be a ReportWorkingSetBrowserTabBean, or the cast throws
   * ClassCastException. Features are read only here, so a later change to either bean's features
   * does not show until the transform is initialized again.
   */
  public void initializeTransform(Transformable paramTransformable)
  {
    super.initializeTransform(paramTransformable);
    
    _reportWorkingSetBean = (ReportWorkingSetBrowserTabBean) paramTransformable;
 
    _pReportObjectsWindow = _reportWorkingSetBean.isFeatureAvailable("report-objects-window");
    _pModifyReportList = _reportWorkingSetBean.isFeatureAvailable("modify-report-list");
    _pPivot = _reportWorkingSetBean.isFeatureAvailable("web-pivot");
    _pReportFilterEditor = _reportWorkingSetBean.isFeatureAvailable("use-report-filter-editor");
    _pSetAttributeFormDisplay = _reportWorkingSetBean.isFeatureAvailable("set-attributeform-display");
    // the view bean's features restrict the ones of the tab bean
    if(_reportWorkingSetBean.getViewBean() != null)
    {
      // Example: if the tab bean allows "web-pivot" and the view bean does not, _pPivot becomes
      // false; a feature that only the view bean allows was already false and stays false.
      ViewBean view = _reportWorkingSetBean.getViewBean();
      this._pReportObjectsWindow = (this._pReportObjectsWindow && view.isFeatureAvailable("report-objects-window"));
      this._pModifyReportList = (this._pModifyReportList && view.isFeatureAvailable("modify-report-list"));
      this._pPivot = (this._pPivot && view.isFeatureAvailable("web-pivot"));
      this._pReportFilterEditor = (this._pReportFilterEditor && view.isFeatureAvailable("use-report-filter-editor"));
      this._pSetAttributeFormDisplay = (this._pSetAttributeFormDisplay && view.isFeatureAvailable("set-attributeform-display"));
    }
	
    // Registers the client scripts for the tree and the report-objects browser, each file paired
    // with a name key.
    this.addDynamicScriptFile("tree.js", "mstrTreeImplScript");
	this.addDynamicScriptFile("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
	this.addDynamicScriptFile("mstrReportObjectsImpl.js", "mstrReportObjectsImplScript");	
	this.addDynamicScriptFile("mstrReportWSObjectsImpl.js", "mstrReportWSObjectsImplScript");
  }
  
  /**
   * Calls super.initializeCss before building the names from _cssPrefix; with a prefix of "ab" the
   * tree class becomes "abmstrTree".
   */
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeCss");
    
    super.initializeCss();

    this.cssTree = (this._cssPrefix + "mstrTree");
    this.cssOpen = (this._cssPrefix + "mstrTreeOpen");
    this.cssClosed = (this._cssPrefix + "mstrTreeClosed");
    this.cssBold = (this._cssPrefix + "mstrTreeStrong");    
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeCss");
  }
  
  /**
   * Declares the same bean type that initializeTransform casts its argument to.
   */
  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
    Class localClass = ReportWorkingSetBrowserTabBean.class;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", localClass);
    }

    return localClass;
  }

  /**
   * Returns a fixed string and logs it only at FINE level.
   */
  public String getDescription()
  {
    String str = "This transform renders the content of the ObjectBrowserTab bean with the Working set of a Report.";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", str);
    }

    return str;
  }
  
  
  /**
   * Return if the Object browser was opened in the context of Report Objects
   * in design mode in the current session
   *
   * @return Boolean
   */
  public boolean isDesignMode()
  {
    boolean result = false;
    // The frame is found by the parent walk in getFrame; with no ReportFrameBean ancestor the
    // result stays false, and only design modes 1 and 4 count as true.
    if (getFrame() != null) {
      result = (getFrame().getDesignMode() == 1) ||
              (getFrame().getDesignMode() == 4);
    }
    return result;
  }

  @Override
  public void transformForRequestSuccessful(MarkupOutput out)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
    }

    // The container's id is the bean's name, which differs between tabs.
    Tag outerTag = getTagsFactory().newDivTag();
    outerTag.setId(_reportWorkingSetBean.getName());

    // hide the editor if the tab is not on top
    TabManagerBean tabManager = _reportWorkingSetBean.getTabManager();
    // The tab manager's current tab is compared by reference with the tab this bean represents;
    // with no tab manager, or any other tab on top, the container is written hidden.
    if(tabManager != null && tabManager.getCurrentTab() == ((TabBean)_reportWorkingSetBean).getTabRepresented())
      outerTag.setAttribute("style", "display: block");
    else
      outerTag.setAttribute("style", "display: none");

    // Editor contents are added only when checkLevel passes for level 64 against editorElements;
    // otherwise the div is written empty, but the script is still rendered below.
    if (checkLevel(64, this.editorElements))
    {
      renderEditorContents(outerTag.getContent());
    }

    outerTag.render(out);
    
    // The script follows the markup; renderJavascript adds its bone properties before delegating
    // to the superclass.
    renderJavascript(out);
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
  }

  
  public void renderEditorContents(MarkupOutput out) 
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderEditorContents");
    
      // In DHTML mode the wrapper is positioned relatively. renderContextMenu is also called only
      // for DHTML, and in this class its body writes nothing.
      Tag outer = getTagsFactory().newDivTag();
      if (this.isDhtml()) {
          outer.setStyle("position: relative;");
      }
      
      renderTreeTable(outer.getContent());
      
      outer.render(out);
      if (isDhtml()) {
          renderContextMenu(out);
      }
     
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderEditorContents");
  }
  
  /**
   * DHTML gets a list-based tree; any other mode gets a form with a select box.
   */
  public void renderTreeTable(MarkupOutput out)
  {
    if (isDhtml())
      renderTreeTableBodyDHTML(out);
    else {
      renderTreeTableBodyHTML(out);
    }
  }
  

  /**
   * Version of the renderTreeTableBody that is used for a DHTML version of the tree.
   * 
   * @param out
   */
  public void renderTreeTableBodyDHTML(MarkupOutput out)
  {

    // With no working set nothing is written, not even the object count.
    WebWorkingSet workingSet = (WebWorkingSet) _reportWorkingSetBean.getContents();
    if (workingSet != null) {
      try {
        WebFolder objects = workingSet.getWorkingSetObjects();
        int numObjects = 0;
        Tag treeDiv = this.getTagsFactory().newDivTag();
        Tag ul = treeDiv.addChild("ul");
        // The tree div id is the bean name plus "Tree1", and its "pfx" attribute carries the same
        // prefix that begins every node id written below.
        treeDiv.setId(this._reportWorkingSetBean.getName() + "Tree1");
        treeDiv.setCssClass(this.cssTree);
        treeDiv.setAttribute("sty","tree");
        treeDiv.setAttribute("pfx", this.getTreeNodePrefix());
        
        // Height comes from the "obCH" browser setting in pixels; "300" gives "height: 300px;",
        // while null or empty leaves the height unset.
        String treeH = getAppContext().getBrowserSettings().getValue("obCH");
				if (treeH != null && treeH.length() > 0) {
					treeDiv.setAttribute("style", "height: " + treeH + "px;");
				}		
        
        
        // numObjects counts only the items that pass showContentItem, so while the filter is
        // targeted it can be smaller than objects.size().
        for (int i = 0; i < objects.size(); i++) {
          WebObjectInfo element = objects.get(i);

          if (this.showContentItem(element)) {
            numObjects++;
            this.renderTreeEntry(ul.getContent(), element, workingSet);
          }
        }

        // The tree is written before the count table, so the count appears below it.
        treeDiv.render(out);
              
        // render object count.
        TableTag contentCountTable = this.getTagsFactory().newTableTag();
        contentCountTable.setAttribute("width", "100%");
        contentCountTable.setAttribute("cellspacing", "2");
        contentCountTable.setAttribute("sty", "objCount");
        contentCountTable.setAttribute("OC", String.valueOf(numObjects));
        RowTag row = contentCountTable.addRow();
        CellTag cell = row.addCell();
        cell.setAttribute("align", "LEFT");
        
        // Descriptor 2107 is a template whose "##" is replaced by the shown count; with 5 shown
        // objects "##" becomes "5".
        String about = StringUtils.replaceString(this.getDescriptor(2107), "##",
						String.valueOf(numObjects));
        
        
        cell.addTextChild("&nbsp;" +about);
        
        contentCountTable.render(out);
     
      } catch (WebObjectsException woe) {
        // When the working set throws WebObjectsException, displayError writes the failure to out
        // instead of the rest of the body.
        this.displayError(out, CLASS_NAME, "", woe);
      }
    }
  }
  
  /**
   * Only delegates to the superclass.
   */
  @Deprecated
  @Override
  protected AnchorTag generateAnchor(WebEvent webEvent)
  {
      return super.generateAnchor(webEvent);
  }
  
  /**
   * The alias, template membership and tooltip come from the workingSet argument, while the
   * derived-metric and attribute flags come from the bean's own contents. The id counter advances
   * once for the entry and once more for each form rendered under it.
   */
  public void renderTreeEntry(MarkupOutput out, WebObjectInfo element,
      WebWorkingSet workingSet)
  {
    WebWorkingSet workingSetContent = (WebWorkingSet) _reportWorkingSetBean.getContents();
    if (element == null)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeEntry", "Could not render item. It was null!");
    }
    else
    {
      int numChildren = 0;
    
      // The alias is used as the display name in the "ds" attribute, the tooltip and the visible
      // label.
      String displayName = workingSet.getAlias(element);
      boolean objectOnTemplate = workingSet.isOnTemplate(element);
      
      // Each node is built as li > nobr > span holding an icon, a space and the name, with an
      // optional hidden ul of forms under the li.
      Tag li = this.getTagsFactory().newTag("li");

      // Set the CSS class depending on the presence of children
      if (this.elementHasChildren(element))
      {
        // Only items with children get the closed class, so expandable attributes start collapsed.
        li.setCssClass(this.cssClosed);
      }

      Tag nobrtag = li.addChild("nobr");
      
      Tag currentNode = this.getTagsFactory().newSpanTag();
      currentNode.setAttribute("oid", element.getID());
      // The id uses the counter before it is incremented below: with prefix "P" and counter 3 the
      // id is "P3", and the counter then becomes 4.
      currentNode.setAttribute("id", this.getTreeNodePrefix() + String.valueOf(this._selObjCount));
      currentNode.setAttribute("ds",displayName);
      currentNode.setAttribute("oty", String.valueOf(element.getType()));
      currentNode.setAttribute("ost", String.valueOf(element.getSubType()));
      
       
      // is this a derived metric?
      if (workingSetContent!= null && element.getType()== 4 &&  
          workingSetContent.isDerivedMetric((com.ralrerix.web.objects.WebMetric)element))
      {
        // "dr" marks derived metrics and "pthr" marks those that are also pass-through; only type
        // 4 elements are cast to WebMetric for this check.
        currentNode.setAttribute("dr", "1");
        if (workingSetContent.isPassThrough(element))
          currentNode.setAttribute("pthr", "1");
      }

      // Add attribute specific properties
      if (workingSetContent!= null && element.getType() == 12)
      {
        // For type 12 elements, "hde", "ul" and "vf" are written only when their condition holds,
        // so a missing attribute means false.
        if (workingSetContent.hasDerivedElements(element))
        {
          currentNode.setAttribute("hde", "1");
        }
        
        if (workingSetContent.getUnitLimit(element) != null)
        {
          currentNode.setAttribute("ul", "1");
        }
        
        if (workingSetContent.hasViewFilterOn(element))
        {
          currentNode.setAttribute("vf", "1");
        }
      }

     
      // The tooltip joins the type title, the display name and the description when there is one;
      // see generateTooltipInformation.
      currentNode.setAttribute("title", this.generateTooltipInformation(displayName, workingSet, element));
	  currentNode.setAttribute("otd", element.getDescription());
      
      
      if (element.getType()==1 || 
          element.getType()==4)
        currentNode.setAttribute("ost", String.valueOf(element.getSubType()));
           
      // Objects on the template get the bold class and the "iot" marker.
      if (objectOnTemplate)
      {
        currentNode.setAttribute("class", this.cssBold);
        currentNode.setAttribute("iot", "1");
      }
      
      this._selObjCount++;
      
      // The icon comes from this class's getObjectImageName, which swaps in images for derived
      // metrics and for attributes with derived elements.
      Tag imageName = HTMLHelper.newImageTag(getObjectImageName(element), null, null ,null); 
      imageName.setAttribute("align", "absmiddle");

      // Generate form list for the object
      if (this.elementHasChildren(element))
      {
        // elementHasChildren is true only for type 12 elements, so the cast to WebAttribute holds
        // here; the form list goes into "FRMLIST".
        String formList = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(workingSet, (WebAttribute)element, false);
        currentNode.setAttribute("FRMLIST", formList);
      }
      
      nobrtag.addChild(currentNode);
      currentNode.addChild(imageName);
      
      if (this.elementHasChildren(element))
      {
        // The child list starts hidden, and renderAttributeForm also hides each form that is not
        // on the working set.
        Tag childNodesTag = li.addChild("ul");
        childNodesTag.setAttribute("style", "display:none");

        renderAttributeForms(childNodesTag.getContent(), element, workingSet);
      }

      // The label follows the icon and a non-breaking space.
      currentNode.addTextChild("&nbsp;");
      currentNode.addTextChild(displayName, true);
      
      
      // The li is rendered only after its children are added, so the form markup ends up nested
      // inside it.
      li.render(out);
    }
  }
  
  /**
	 * Writes the attribute forms for the give attribute to the markup output.
	 * 
	 * @param out
	 * @param elem
	 * @param viewDef
	 */
	public void renderAttributeForms(MarkupOutput out, WebObjectInfo elem,
			WebWorkingSet viewDef) {
		// Only type 12 elements with a working set produce forms; anything else writes nothing.
		Tag currentForm;
		// Get all the forms for this attribute
		if (elem != null && elem.getType() == 12
				&& viewDef != null) {
			// Variable for creating the attribute form tag(s)
			final String DFT_FORM = null, NON_DFT_FORM = "";
			WebAttributeForms currentAttributeForms = null;
			WebAttribute currentAttribute = (WebAttribute) elem;
			// getAllForms supplies every form of the attribute; a null result writes nothing.
			currentAttributeForms = viewDef.getAllForms(currentAttribute);

			// Render each form that should be shown
			if (currentAttributeForms != null) {
				for (int s = 0; s < currentAttributeForms.size(); s++) {
					WebAttributeForm form = currentAttributeForms.get(s);
					// shallRender can drop forms at one MDX design stage; a dropped form uses no
					// id.
					if (shallRender(form)) {
						renderAttributeForm(out, form, currentAttribute, viewDef);
					}
				}
			}
		}
	}
	
	/**
	 * Writes the attribute form's HTML markup to the markup output.
	 * 
	 * @param out
	 * @param form
	 * @param parentAttr
	 * @param viewDef
	 */
	public void renderAttributeForm(MarkupOutput out, WebAttributeForm form,
			WebAttribute parentAttr, WebWorkingSet viewDef) {
		boolean isOnTemplate = false;
		boolean needsRender = false;
		if (form == null) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAttributeForm",
					"Cannot render attribute form: object is null!");
		} else {
			// The form's use name serves as both the "ds" value and the label.
			String dsplName = form.getUseName();
			// A form shown on the template is rendered in bold.
			Boolean tempFormOnTemplate = Boolean.FALSE;
			// Bold needs the form on the view and the attribute on the template; a form on the
			// view of an attribute that is off the template stays plain.
			if (viewDef.isFormOnView(parentAttr, form)
					&& viewDef.isOnTemplate(parentAttr)) {
				tempFormOnTemplate = Boolean.TRUE;
			}
			isOnTemplate = tempFormOnTemplate.booleanValue();

			// if the form on the working set, set the content pane's
			// visibility to be visible.
			boolean rc = false;
			// needsRender depends only on isFormOnWorkingSet; forms off the working set are still
			// written, but with display:none.
			rc = viewDef.isFormOnWorkingSet(parentAttr, form);
			if (rc)
				needsRender = true;

			Tag li = this.getTagsFactory().newTag("li");
			Tag nobrtag = li.addChild("nobr");
			Tag spanTag = this.getTagsFactory().newSpanTag();
			spanTag.setAttribute("oid", form.getID());
			// "pid" and "atid" both hold the parent attribute's id.
			spanTag.setAttribute("pid", parentAttr.getID());
			spanTag.setAttribute("atid", parentAttr.getID());
			spanTag.setAttribute("id", this.getTreeNodePrefix()
					+ String.valueOf(this._selObjCount));
			// The forms continue the parent's numbering: an attribute that gets "P3" leaves the
			// counter at 4, so its forms become "P4", "P5" and so on.
			this._selObjCount++;
			spanTag.setAttribute("ds", dsplName);
			spanTag.setAttribute("oty", String.valueOf(form.getType()));
			spanTag.setAttribute("title",
					this.generateTooltipInformation(dsplName, viewDef, form));
			spanTag.setAttribute("otd", form.getDescription());
			WebAttributeForms forms;
			// "dft" marks forms that appear in the attribute's template form list; null or absent
			// forms get no marker.
			forms = viewDef.getTemplateForms(parentAttr);
			if (forms != null && forms.contains(form)) {
				spanTag.setAttribute("dft", "1");
			}

			if (isOnTemplate) {
				spanTag.setAttribute("class", this.cssBold);
			}
			nobrtag.addChild(spanTag);
			Tag imageName = HTMLHelper.newImageTag(getObjectImageName(form), null, null ,null); 
			imageName.setAttribute("align", "absmiddle");
			spanTag.addChild(imageName);
			spanTag.addTextChild("&nbsp;");
			spanTag.addTextChild(dsplName, true);
			if (!needsRender) {
				li.setStyle("display:none");
			}
			li.render(out);
		}
	}
  
  /**
   * Returns a fixed name for the client context menu manager.
   */
  public String getContextMenuManagerName()
  {
    return "ReportObjB";
  }  

  /**
   * The body is empty, so the DHTML call in renderEditorContents writes nothing.
   */
  @Deprecated
  public void renderContextMenu(MarkupOutput out)
  {
  }

  /**
   * Overrides the Super implementation to add special case images for derived
   * metrics and attributes with derived elements.
   * 
   * @see com.ralrerix.web.app.transforms.AbstractObjectBrowserTabTransform#getObjectImageName(com.ralrerix.web.objects.WebObjectInfo)
   */
  protected String getObjectImageName(WebObjectInfo element)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getObjectImageName", element);
    
    // Starts from the superclass image and overrides it in only two cases.
    String result = super.getObjectImageName(element);
    if (element.getType() == 4)
    {
      WebWorkingSet viewDef = (WebWorkingSet) _reportWorkingSetBean.getContents();
    
      WebMetric metric = (WebMetric)(element);

      // A derived metric gets _imgDerivedMetric; with no working set the base image stays.
      if (viewDef != null && viewDef.isDerivedMetric(metric))
      {
        result = _imgDerivedMetric;
      }
    }
    else  if (element.getType() == 12)
    {
      // Attributes with derived elements take their image from the "Image" resource folder:
      // subtype 3076 gets "ra_li_de.png" and any other subtype gets "AttWithDE.gif".
      if (((WebWorkingSet)_reportWorkingSetBean.getContents()).hasDerivedElements(element))
        result =  getResourcesFolder("Image")+(element.getSubType()== 3076?"ra_li_de.png":"AttWithDE.gif") ;
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getObjectImageName", result);
    
    return result;
  }
  
  public void renderTreeTableBodyHTML(MarkupOutput out)
  {
    try{
      // A null working set logs a warning and returns before any form or table is written.
      WebWorkingSet workingSet = (WebWorkingSet) _reportWorkingSetBean.getContents();
      if (workingSet == null)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeTableBodyHTML", "Cannot render table: working set was null");
        return;
      }
        WebFolder objects = workingSet.getWorkingSetObjects();

        // Stays empty when there is no event, so the select is then named "".
        String htmlSelectName = "";
        // && binds tighter than ||, so this reads (not targeting and pivot and report-objects
        // window) or (targeting and filter editor); targeting the filter with the filter editor
        // enabled gives 1 whatever the pivot flag is.
        int enableAddOne = !_reportWorkingSetBean.isTargetingFilter() && 
        (_pPivot && _pReportObjectsWindow) || 
        (_reportWorkingSetBean.isTargetingFilter() && _pReportFilterEditor) ?1:0;
        WebEvent webEvent = null;
        int idParam;
        // Targeting the filter uses event 6004 with argument 6006, and otherwise event 27005 with
        // 27010. That argument's name becomes the select's name, so the chosen option is submitted
        // under it.
        if(_reportWorkingSetBean.isTargetingFilter())
        {
          webEvent = _reportWorkingSetBean.getWebEvent(6004);
          idParam = 6006; 
        }
        else
        {
           webEvent = _reportWorkingSetBean.getWebEvent(27005);
           idParam = 27010;
        }
        // Without an event there is no form, no hidden inputs, no add or modify button and no
        // closing FORM tag.
        if(webEvent !=null)
        {
          getEventManager().generateIframeOpenFormForEvent(out, 0, webEvent, "", "POST");
          
          int type = 0; // Do not generate any additional hidden inputs.
          if (isDesignMode()) {
          	// Design mode adds extra hidden inputs.
            type = 2;
          }
          HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, webEvent, isDhtml(), type);
          htmlSelectName = webEvent.getArgumentName(idParam);
        } 
        out.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
         //first row
        out.append("<TR>");
        out.append("<TD>");
        out.append("<TABLE CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
        

        // objects possible to add
        out.append("<TD ALIGN=LEFT>");
        out.append(this.getDescriptor(2024));
        out.append("</TD>");
        
        // cell1
        out.append("<TD ALIGN=RIGHT>");
	      if(webEvent!=null && enableAddOne!=0)
	      {
	        InputTag add = HTMLHelper.newInputSubmit("addObject", this.getDescriptor(2218),
	            this.newNamespaceEncoder());
	        add.setCssClass("mstrButton");
	        add.render(out);
	      }
	      else{out.append("&nbsp;");}// placeholder when the add button is not shown
	        
        out.append("</TD>");
        out.append("</TR>");
        
        out.append("<TR>");
        // The select shows 10 rows and takes the name derived from the event argument above.
        out.append("<TD COLSPAN=2><SELECT NAME=\""+htmlSelectName+"\" SIZE=10 WIDTH=168>");


        for (int i = 0; i < objects.size(); i++) {
          WebObjectInfo element = objects.get(i);
          
          int eltType = element.getType();
          int eltSubType = element.getSubType();
          // A true filtered_object means the option is written. Types 4 and 1024 are hidden only
          // when targeting the filter and the item is a derived metric; subtypes 257 and 12032 are
          // hidden whenever the filter is targeted; every other item is shown.
          boolean filtered_object = true;
          if (eltType ==4 || eltType==1024 )
          {
            if ( !_reportWorkingSetBean.isTargetingFilter())
               filtered_object = true;
            else
              filtered_object = !workingSet.isDerivedMetric((WebMetric)element);
          } else {
            if (eltSubType== 257 ||
                eltSubType== 12032)
              {
              if (!_reportWorkingSetBean.isTargetingFilter())
                filtered_object = true;
              else  
                filtered_object = false;
              }
          }
          
          if (filtered_object )
          {
            String elementName = element.getName();
            String elementAlias = elementName;
            
            // The option text prefers the working-set alias, while the plain name is still passed
            // to formatObjectInfoParameter.
            if (workingSet.getAlias(element) != null)
              elementAlias = workingSet.getAlias(element);
            
 
            out.append("<OPTION VALUE=\""
                + formatObjectInfoParameter(element.getID(), String.valueOf(eltType),
                    String.valueOf(eltSubType), elementAlias, elementName));
            out.append("\">");

            out.appendHtml(elementAlias);
            out.append("</OPTION>");
          }
        }

            // The empty-folder message appears only when the folder has no objects; if objects
            // exist but all are filtered out, only the padding option remains.
            if (objects.isEmpty()) {
            out.append("<OPTION VALUE=\"\">");
            out.append(this.getDescriptor(2023));
            out.append("</OPTION>");
          }
        
            // A trailing option with an empty value; its run of non-breaking spaces widens the
            // list.
            out.append("<OPTION VALUE=\"");
            out.append("\">");
            out.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            out.append("</OPTION>");
            
            out.append("</SELECT>");
            out.append("</TD></TR>");
            
            // objects count and modifyList button ( only in some cases)
            
              out.append("</TABLE>");
              
              out.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
              
              out.append("<TR>");
              
              out.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
              // This count uses getChildCount, not the filtered count, unlike the DHTML path,
              // which counts only the shown items.
              out.append(StringUtils.replaceString(this.getDescriptor(2107), "##", String.valueOf(objects.getChildCount())));
              out.append("</TD>");
              
              //button
              if(webEvent!=null && _pModifyReportList && _pPivot && !_reportWorkingSetBean.isTargetingFilter()){
                out.append("<TD VALIGN=TOP ALIGN=RIGHT>");
                InputTag modList = HTMLHelper.newInputSubmit(webEvent.getArgumentName(27009), this.getDescriptor(190),
                    this.newNamespaceEncoder());
                modList.setCssClass("mstrButton");
                // Outside design mode, a working set with 0 or 1 objects gets a disabled button
                // and 2 or more enable it; in design mode the button is always enabled.
                if (1>= objects.getChildCount() && !isDesignMode()) {                  
                 modList.setAttribute("disabled", "true");
                }
              modList.render(out);
              out.append("</TD>");
            }
            
          out.append("</TR>");
        

        
      out.append("</TABLE></TD></TR>");
      
      out.append("</TABLE>");
      // Closes the form only when one was opened for the event above.
      if(webEvent != null)
        out.append("</FORM>");
    }
      catch (WebObjectsException woe) {
        // A WebObjectsException here is only logged as a warning, while the DHTML path reports it
        // in the page through displayError.
        Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTreeTableBodyHTML", "Error getting the workingset content.", woe);
      }

  }

  /**
   * Adds the features, the working set tab marker and the attribute form
   * lists to the bone properties before rendering the script.
   */
  
  @Override
  protected void renderJavascript(MarkupOutput out)
  {
    // The features object carries only "web-pivot", read from isFeatureAvailable on the transform
    // and not from the combined _pPivot flag.
    JsonGenerator jg = new JsonGenerator();
    jg.setProperty("web-pivot", this.isFeatureAvailable("web-pivot"));    
    
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("features", jg);
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("isWorkingSetTab", true);
    
    // All three properties are set before delegating, so they are in place when the superclass
    // renders the script.
    this.getClientSideHelper().getBonePropertiesGenerator().setProperty("formLists", this.generateAttributeFormLists());
    super.renderJavascript(out);
  }
  /**
	 * Writes out a map of the attributes and their form lists in the working
	 * set.
	 * 
	 * @return the form lists keyed by attribute id
	 */
	private JsonGenerator generateAttributeFormLists() {
		WebWorkingSet workingSet = null;
		JsonGenerator jg = new JsonGenerator();
		try {
			// With no contents the result is an empty object; only type 12 elements add an entry,
			// keyed by object id.
			Object contents = this._reportWorkingSetBean.getContents();
			if (contents != null) {
				workingSet = (WebWorkingSet) contents;
				WebFolder folder = workingSet.getWorkingSetObjects();
				for (int index = 0; index < folder.size(); index++) {
					WebObjectInfo element = folder.get(index);
					int type = element.getType();
					switch (type) {
					case 12:
						String formList = ViewBeanTransformHelper
								.generateAttributeFormListForContextMenus(
										workingSet, (WebAttribute) element,
										false);
						jg.setProperty(element.getID(), formList);
						break;
					default:
						break;
					}
				}
			}
		} catch (WebObjectsException woe) {
			// keep the form lists gathered so far
		}
		
		// If an exception stops the loop, the entries gathered before it are returned.
		return jg;
	}

	/**
	 * Only type 12 elements with the form-display feature have children, so no other item in the
	 * tree can be expanded.
	 */
	private boolean elementHasChildren(WebObjectInfo element)
    {
      boolean result = false;
      
      switch (element.getType()) {
      case 12:
        if (this._pSetAttributeFormDisplay)
        {
          result = true;
        }
        break;
      default:
        break;
      }
      
      return result;
    }
    
    /**
     * Returns true if this content item should be shown. When targeting the
     * filter, some object types and derived metrics are hidden.
     * @param element
     * @return
     */
    private boolean showContentItem(WebObjectInfo element)
    {
      // When the filter is not targeted, every item is shown.
      boolean result = true;
      
      int eltType = element.getType();
      int eltSubType = element.getSubType();

      // Types 47 and 14 and subtype 257 are hidden, as are type 4 elements that the working set
      // reports as derived metrics.
      if (_reportWorkingSetBean.isTargetingFilter()) 
      {
        // types hidden when targeting the filter
        if (eltType == 47 || eltType ==14 
            || eltSubType ==257)
          result = false;

        if (element.getType()==4)
        {
          WebWorkingSet workingSet = (WebWorkingSet) _reportWorkingSetBean.getContents();
          if (workingSet.isDerivedMetric((WebMetric)element))
          {
            //if targeting filter, derived metric are not visible
            result = false;
          }
        }
      }
      return result;
    }

    /**
     * The tip is the type title, a space and the name, then a separator and the description if
     * there is one. With name "Revenue", description "Total" and browser type 0, it becomes
     * "<title> Revenue; Total"; other browser types, or a missing browser setting, use "\r\n".
     */
    protected String generateTooltipInformation(String name, WebWorkingSet vd, WebObjectInfo element)
    {
      StringBuffer tip = new StringBuffer();
      String desc = element.getDescription();
      
      
      // Object type title
      tip.append(this.getTooltipTitle(element, vd)).append(" ");
      
      // Added the display name
      tip.append(name);
      
      // Add the description If it is present
      if ((desc != null) && (desc.length() > 0))
      {
        String separator = "\r\n";
        
         if ((this.getAppContext() != null) && (this.getAppContext().getBrowserSettings() != null))
         {
            if (this.getAppContext().getBrowserSettings().getBrowserType() == 0)
            {
              separator = "; ";
            }
        }
        tip.append(separator).append(desc);
      }
      
      
      return tip.toString();
    }
    
    /**
     * Returns the tooltip title, with special titles for metrics and derived metrics.
     */
    protected String getTooltipTitle(WebObjectInfo wi, WebWorkingSet vd)
    {
      // Starts from the base title; type 4 and type 21 are replaced by their own descriptors.
      String result = "";
      
      int type = wi.getType();
      
      // Use the default implementation of getToolTipTitle to cover most cases
      result = this.getTooltipTitle(wi);      
      
      switch (type)
      {
      case 4:
        result = this.getDescriptor(2154);
        if (wi instanceof WebMetric)
        {
          WebMetric m = (WebMetric) wi;
          try {
            // If isDerivedMetric throws IllegalArgumentException, the error is logged and the
            // title from descriptor 2154 is kept.
            if (vd.isDerivedMetric(m))
            {
              result = this.getDescriptor(2536);
            }
          } catch (IllegalArgumentException iae) {
		           Log.logger.logp(Level.WARNING, CLASS_NAME, "getTooltipTitle",
		               "Error retrieving if metric is derived.", iae.getMessage());
          }
        }
        break;
      case 21:
        // Case 21 then falls into default, which only breaks.
        result = this.getDescriptor(4630);
      default:
        break;
      }
      
      return result;
    }
    
    /**
     * Every form is rendered except in an MDX report at design mode 1 and design stage 3, where
     * only forms usable in report limits are kept; with no frame, all forms are rendered.
     */
    private boolean shallRender(WebAttributeForm form)
    {
      boolean shall = true;
      
      WebWorkingSet viewDef = null;
      ReportFrameBean rfb = this.getFrame();
      if ((rfb != null) && (rfb.getReportBean().isMdxReport()))
      {
        if ( rfb.getDesignMode() == 1 &&
            rfb.getDesignModeStage() == 3 )
        {
          shall = form.canBeUsedInReportLimits();
        }
      }
      
      return shall;
    }

  
  /**
   * Return the object managing the frame to which the view bean belongs.
   * 
   * @return the frame bean to which the view bean belongs
   */
  public ReportFrameBean getFrame()
  {
    // The frame is cached after it is first found; when none is found it stays null and the walk
    // repeats on every call.
    if (_frameBean == null)
    {
      // Walks up from the bean's parent and keeps the first ReportFrameBean ancestor.
      WebComponent parent = _reportWorkingSetBean.getParent();
      while (parent != null)
      {
        if (parent instanceof ReportFrameBean)
        {
          _frameBean = (ReportFrameBean) parent;
          break;
        }
        parent = parent.getParent();
      }
    }
    return _frameBean;
  }
  
  /**
   * The prefix is the report's object id, or a generated GUID when the request type is 2, and it
   * is kept once it is non-empty. If reading the report data throws, a warning is logged, the
   * prefix stays empty and is computed again on the next call.
   */
  private String getTreeNodePrefix()
  {
        
    // On-demand requests get a generated prefix so that the node ids stay unique
    ReportBean reportBean =(ReportBean)this._reportWorkingSetBean.getTargetBean();
    
    try {
		if (StringUtils.isEmpty(_treeNodePrefix)) {
			if (reportBean.getReportData().getRequestType() != 2)
				_treeNodePrefix = reportBean.getObjectID();
			else
				_treeNodePrefix = GUID_Generator.getGUID();
		}
	} catch (WebBeanException e) {
		Log.logger.logp(Level.WARNING, CLASS_NAME, "getTreeNodePrefix", "Couldn't retrieve object id for reportBean" + reportBean.getName());
	}
    
    return _treeNodePrefix;
  }
}
