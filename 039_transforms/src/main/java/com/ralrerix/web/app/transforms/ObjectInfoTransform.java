/*
 * Renders a summary of one object held by an ObjectBean as markup: an icon, the effective name,
 * the owner, the modification time and the description. initializeTransform caches the object info
 * and the levelFlag bit mask, and every later render call depends on those two values.
 * transformForRequestSuccessful calls renderObject, which builds a div wrapping a one-row table
 * and fills its cells through the per-part render methods. A CSS class chosen by getCssName from
 * the object's type and subtype drives the icon. Each part's render method checks its own level
 * bit, so callers can also render single parts outside the full layout.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The LEVEL_ constants are bit masks tested by checkLevel, so several parts combine with OR; for
 * example 0x0003 shows the icon and name only, and LEVEL_ALL sets every bit.
 */
public class ObjectInfoTransform extends AbstractAppTransform {
	public final static int 	 LEVEL_ICON				= 0x0001;
	public final static int 	 LEVEL_NAME				= 0x0002;
	public final static int 	 LEVEL_DESCRIPTION		= 0x0004;
	public final static int 	 LEVEL_MODIFIED 		= 0x0010;
	public final static int 	 LEVEL_OWNER 			= 0x0020;
	public final static int      LEVEL_ALL              = 0xFFFF;
	
	/**
	 * The image and size parameters below are still registered so configured values are accepted,
	 * but the constructor flags each one deprecated in favour of CSS classes.
	 */
	@Deprecated
    public FormalParameter graphImage = null;
	@Deprecated
    public FormalParameter gridImage = null;  
	@Deprecated
    public FormalParameter datamartImage = null;
	@Deprecated
    public FormalParameter gridGraphImage = null;
	@Deprecated
    public FormalParameter documentImage = null;
	@Deprecated
	public FormalParameter rwDocumentImage = null; 
   
	@Deprecated
    public FormalParameter folderImage = addFormalParameter("folderImage", 1, "folder_big.gif", "Indicates the image to use when displaying a folder.");
    
	@Deprecated
    public FormalParameter filterImage = null;
    
	@Deprecated
	public FormalParameter templateImage = null;
    
	@Deprecated    
    public FormalParameter imageWidth = null;
	@Deprecated
    public FormalParameter imageHeight = null;
    
    /**
     * levelFlag is read once into _levelFlag during initializeTransform; checkLevel reads only the
     * cached int, so changing the parameter afterwards has no effect until the next
     * initialization.
     */
    public FormalParameter levelFlag = null;
    protected int _levelFlag=0;
   
    /**
     * These names match the strings passed to addFormalParameter and let callers refer to the
     * parameters without repeating the literals.
     */
    public static final String FP_FOLDER_IMAGE = "folderImage";
    public static final String FP_IMG_GRAPH = "graphImage";
    public static final String FP_IMG_GRID = "gridImage";
    public static final String FP_IMG_DATAMART = "datamartImage";
    public static final String FP_IMG_GRID_GRAPH = "gridGraphImage";
    public static final String FP_IMG_DOCUMENT = "documentImage";
    public static final String FP_IMG_RWDOCUMENT = "rwDocumentImage";
    public static final String FP_FILTER_IMAGE = "filterImage";
    public static final String FP_TEMPLATE_IMAGE = "templateImage";
    public static final String FP_IMAGE_WIDTH = "imageWidth";
    public static final String FP_IMAGE_HEIGTH = "imageHeight";
    public static final String FP_LEVEL_FLAG = "levelFlag";
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectInfoTransform";
    

    public ObjectInfoTransform() {	
    	graphImage = addFormalParameter("graphImage", 1, "graph_big.gif" , "Indicates the image to use when displaying a graph." );
    	gridImage = addFormalParameter("gridImage", 1, "report_big.gif", "Indicates the image to use when displaying a grid report." );
    	datamartImage = addFormalParameter("datamartImage", 1, "datamart_big.gif", "Indicates the image to use when displaying a datamart report." );
    	gridGraphImage = addFormalParameter("gridGraphImage", 1, "gridgraph_big.gif", "Indicates the image to use when displaying a grid-graph report." );
    	documentImage = addFormalParameter("documentImage", 1, "document_big.gif", "Indicates the image to use when displaying a document." );
    	rwDocumentImage =  addFormalParameter("rwDocumentImage", 1, "rwdocument_big.gif", "Indicates the image to use when displaying a report writing document." );
    	
        filterImage = addFormalParameter("filterImage", 1, "Filter_big.gif", "Indicates the image to use when displaying a filter." );
        templateImage = addFormalParameter("templateImage", 1, "Template_big.gif", "Indicates the image to use when displaying a template." );
        
    	imageWidth = addFormalParameter("imageWidth", 2, 60, "Indicates the width of the images to be rendered next to the objects when displayed.");
        imageHeight = addFormalParameter("imageHeight", 2, 76, "Indicates the height of the images to be rendered next to the objects when displayed.");
        
        // The default is LEVEL_ALL, so every part is rendered unless a narrower mask is
        // configured.
        levelFlag = addFormalParameter("levelFlag", 2, LEVEL_ALL, "Indicates the level of information to use when displaying each object." );
        
        setDeprecated(folderImage,   "The image is now defined by css class name" );
        
        setDeprecated(graphImage,	 "The image is now defined by css class name" );
        setDeprecated(gridImage,	 "The image is now defined by css class name" );
        setDeprecated(datamartImage, "The image is now defined by css class name" );
    	setDeprecated(gridGraphImage,"The image is now defined by css class name" );
        setDeprecated(documentImage, "The image is now defined by css class name" );
    	setDeprecated(rwDocumentImage,"The image is now defined by css class name" );
        setDeprecated(filterImage,	 "The image is now defined by css class name" );
        setDeprecated(templateImage, "The image is now defined by css class name" );
        setDeprecated(imageWidth,	 "The image is now defined by css class name" );
        setDeprecated(imageHeight,	 "The image is now defined by css class name" );
        
        // Only levelFlag and the inherited cssFile are annotated USABLE here.
        setAnnotation(levelFlag,FormalParameterAnnotation.USABLE);
        setAnnotation(cssFile,FormalParameterAnnotation.USABLE);
    }

    public String getDescription() {
        return "Renders the ObjectInfo of an ObjectBean.";
    }

    @Override
    public void initializeTransform(Transformable transformable) { 
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
    	}

    	super.initializeTransform(transformable);
    	// The Integer cast assumes levelFlag holds an integer value, as its default LEVEL_ALL
    	// does.
    	_levelFlag = ((Integer) levelFlag.getValue()).intValue();
    	
    	try {
    		// The info is populated on demand. If the bean or the populate call throws, _info is
    		// left null, and transformForRequestSuccessful then takes the error path instead of
    		// rendering.
    		_objBean = (ObjectBean)transformable;
    		_info = _objBean.getObjectInfo();
    		if (!_info.isPopulated()) {
    			_info.populate();
    		}
    	}
    	catch (WebBeanException e) {
    		_info = null;
    	}
    	catch (WebObjectsException e) {
    		_info = null;
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "initializeTransform");
    	}
    }
    
    /**
     * Maps the object's type code, and for some types its subtype or view mode, to a short CSS
     * suffix. Types not listed, and the default branch, return the empty string.
     */
    protected String getCssName(WebObjectInfo info) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getCssName", info);
    	}

    	String cssName = "";
        switch (info.getType()) {
		    case 55:	//Document
		    	cssName = "d";
	    		// Any of the masked bits in the available view modes selects "ive" before the
	    		// subtype is looked at, so a document with both matching gets "ive", not "rw".
	    		if ((info.getViewMediaSettings().getAvailableModes() & 0x2800) > 0) {
	                cssName = "ive";
	            } else if(info.getSubType() == 14081) {
	            	cssName = "rw";
	            }
		        break;
		    	
		    case 3:	//Report
		    	// The view mode is decided first; only mode 1 falls through to the subtype checks.
		    	// For example, subtype 769 with the grid-graph feature enabled gives mode 3 and
		    	// therefore "gpgs", regardless of later subtype tests.
		    	switch(this.getReportViewMode(info)) {
		    		case 2:
		    			cssName = "gp";
		    			break;
		    		case 3:
		    			cssName = "gpgs";
		    			break;
		    		default:
		    			if( info.getSubType() == 772 ) {
		    				cssName = "dm";
		    			} else if(info.getSubType() == 776 ||
		    					  info.getSubType() == 779) {
		    				  cssName = "cb";
		    			} else if(info.getSubType() == 775) {
		    				  cssName = "b";
		    			} else if(info.getSubType() == 777) {
		    				  cssName = "ir";
		    			}
		    		    else { 
		    		    	cssName = "g";
		    	        }
		    			break;
		    	}
		        break;
		    case 8:	//Folder
		        cssName = "f";
		        break;
		    case 1:	//Filter
		        cssName = "fi";
		        break;
		    case 10:	//Prompt
		        cssName = "pr";
		        break;
		    case 2:	//Template
		        cssName = "t";
		        break;
	        default:
    }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getCssName", cssName);
    	}

        return cssName;
    }
    
    /**
     * Returns the appropriate view for this report based on its current view (grid, graph, or gridGraph) and the application's preferences
     */
    private int getReportViewMode(WebObjectInfo info ) {
    	// Returns 1 unless the subtype selects another mode. Subtype 774 always gives 3, while
    	// subtype 769 gives 3 or 2 depending on the bean's feature setting.
    	int mode = 1;
    	
    	if( info.getSubType() == 769 ) {
    		// The report is in graph view mode, determine if it should be shown in gridGraph or just graph
    		// mode based on Application preference.
    		if( _objBean.isFeatureAvailable( "graph-show-grid-graph" )) {
    			mode = 3;
    		} else {
    			mode = 2;
    		}
    	} else if( info.getSubType() == 774 ) {
    		mode = 3;
    	}
    	return mode;
    }
      
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
    	}
        
    	// A null _info means initialization failed or the bean was not populated, so error output
    	// replaces the object view.
    	if (_info == null) {
    		transformForRequestInError(output);
    	}
    	else {
    		renderObject(output, _info);
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    	}
    }
    
    /**
     * The given info is swapped into _info for the duration of the call, so the no-argument render
     * overloads used below describe this object. The previous value is restored at the end,
     * letting callers render several objects with one transform.
     */
    public void renderObject(MarkupOutput output, WebObjectInfo info) {
    	final WebObjectInfo old = _info;
    	_info = info;

    	// When renderLayout returns true the layout has already produced the output, and this
    	// method builds nothing of its own.
    	if (!renderLayout(output)){
	    	
	    	Tag tag = getTagsFactory().newDivTag();
	    	tag.setCssClass(_cssPrefix + "mstrLargeIconViewItem");
	    	
	    	String cssName = getCssName(info);
	    	
	    	TableTag table = getTagsFactory().newTableTag();
	    	table.setCellPadding("0");
	    	tag.addChild(table);
	    	
	    	// The type class is added to the table only when getCssName found a non-empty suffix.
	    	if (cssName != null && cssName.length() > 0) {
	    		table.setCssClass(_cssPrefix + cssName);
	    	}
	    	
	   		RowTag row = table.addRow();
	   		CellTag cell = row.addCell();
	   		
	       	// With the icon level set, the icon occupies the first cell and the text moves into a
	       	// new second cell; otherwise the text shares the single first cell.
	       	if (checkLevel(LEVEL_ICON)) {
	    		renderLayeredIconInfo(cell.getContent());
	    		cell = row.addCell();
	       	}
	       	
	    	cell.setCssClass(_cssPrefix + "mstrLargeIconViewItemText");
	    	
	    	Tag divTag = cell.addChild("div");
	    	
	    	divTag.setCssClass(_cssPrefix + "mstrLargeIconViewItemName");
	    	renderNameInfo(divTag.getContent());
	    	
	    	// The owner and modified divs are always added. When their level bits are off, the
	    	// render calls write nothing and the divs stay empty.
	    	divTag = cell.addChild("div");
	    	renderOwnerInfo(divTag.getContent());
	    	
	    	divTag = cell.addChild("div");
	    	renderModifiedInfo(divTag.getContent());
	    	
	    	divTag = cell.addChild("div");
	    	divTag.setCssClass(_cssPrefix + "description");
	    	renderDescriptionInfo(divTag.getContent());
	    	tag.render(output);
	
	    	}
    	_info = old;
    }
    
    public void renderIconInfo(MarkupOutput output) {
    	renderIconInfo(output, _info);
    }
    
    // render the image based on the type of the object info
    public void renderLayeredIconInfo(MarkupOutput output) {
    	renderLayeredIconInfo(output, _info);
    }
    
    public void renderIconInfo(MarkupOutput output, WebObjectInfo info) {
        ImageTag image = getTagsFactory().newImageTag();
        // The image source is _imgBlank, so the visible picture comes from CSS, while the title
        // carries the object's effective name.
        image.setSrc(_imgBlank);
        image.setAttribute("title", ShortcutHelper.getEffectiveName(getAppContext(), info));
		// longDesc repeats the name only when the accessibility feature is available.
		if (isFeatureAvailable("accessibility")) {
			image.setAttribute("longDesc",ShortcutHelper.getEffectiveName(getAppContext(), info));
		}
        image.render(output);
        output.append("\n");
    }
    
    /**
     * The icon is a span whose class is built from getCssName. A folder, for instance, gets
     * "mstrIcon-lg mstrIcon-lg-f", and an unmapped type ends with the bare hyphen. An empty inner
     * span is added as a child.
     */
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo info) {
        Tag span = getTagsFactory().newSpanTag();
        span.setAttribute("title", ShortcutHelper.getEffectiveName(getAppContext(), info));
        span.setCssClass("mstrIcon-lg mstrIcon-lg-" + getCssName(info));
        span.addChild(getTagsFactory().newSpanTag());
        span.render(output);
        output.append("\n");
    }
    
    public void renderNameInfo(MarkupOutput output) {
    	renderNameInfo(output, _info);
    }
    
    public void renderNameInfo(MarkupOutput output, WebObjectInfo info) {
    	// Nothing is written when LEVEL_NAME is off, although renderObject still emits the
    	// surrounding name div.
    	if (checkLevel(LEVEL_NAME)) {
    		output.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), info));
    	}
    }
    
    public void renderDescriptionInfo(MarkupOutput output) {
    	renderDescriptionInfo(output, _info);
    }

    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo info) {
    	String desc = info.getDescription();
    	
    	// Empty or null descriptions are skipped even when the level bit is set.
    	if (checkLevel(LEVEL_DESCRIPTION) && desc != null && desc.length() > 0) {
    		// The allowHTMLOnObjectDesc preference selects which of the two output calls writes
    		// the description.
    		if(HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1")) {
    			output.append(desc);
    		} else {
    			output.appendHtml(desc);
    		}
    	}
    }
    
    public void renderOwnerInfo(MarkupOutput output) {
    	renderOwnerInfo(output, _info);
    }
    
    /**
     * The label text comes from descriptor 60 and precedes the owner name span; both are skipped
     * when the owner name is null or empty.
     */
    public void renderOwnerInfo(MarkupOutput output, WebObjectInfo info) {
    	if (checkLevel(LEVEL_OWNER)) {
    		try	{
    			String owner = info.getOwner().getName();
    			
    			if (owner != null && owner.length() > 0) {
    				Tag label = getTagsFactory().newTag("label");
    				label.addTextChild(getDescriptor(60));
    				label.render(output);
    				
    				Tag span = getTagsFactory().newSpanTag();
    				span.addTextChild(owner, true);
    				span.render(output);
    			}
    		}
    		catch (WebObjectsException e) {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderOwnerInfo", e.getMessage(), e);
    		}
    	}
    }
    
    public void renderModifiedInfo(MarkupOutput output) {
    	renderModifiedInfo(output, _info);
    }
    
    /**
     * Follows the same label-then-span pattern as the owner, using descriptor 61, and writes
     * nothing when the modification time is null or empty.
     */
    public void renderModifiedInfo(MarkupOutput output, WebObjectInfo info) {
    	if (checkLevel(LEVEL_MODIFIED)) {
    		String modified = info.getModificationTime();
    		
    		if (modified != null && modified.length() > 0) {
    			Tag label = getTagsFactory().newTag("label");
    			label.addTextChild(getDescriptor(61));
    			label.render(output);
    			
    			Tag span = getTagsFactory().newSpanTag();
    			span.addTextChild(modified, true);
    			span.render(output);
    		}
    	}
    }
    
    /**
     * Returns the bean captured by initializeTransform; this is null before initialization.
     */
    public ObjectBean getObjectBean() {
         if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getObjectBean");
    	}

         if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getObjectBean", String.valueOf(_objBean));
    	}

        return _objBean;
    }

    @Override
    public Class getSupportedBeanType() {
        return ObjectBean.class;
    }

    /**
     * True when any bit of flag is set in the cached mask. For example, with mask 0x0021,
     * LEVEL_OWNER (0x0020) passes and LEVEL_NAME (0x0002) fails.
     */
    boolean checkLevel(int flag) {
    	return (_levelFlag & flag) >0;
    }
    
    private ObjectBean _objBean;
    /**
     * The info currently being rendered. It is set by initializeTransform and temporarily replaced
     * inside renderObject.
     */
    private WebObjectInfo       _info;
}
