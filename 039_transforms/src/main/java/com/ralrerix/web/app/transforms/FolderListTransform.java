package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The FolderListTransform class provides a list-style view of all
 * the items inside a WebFolder object.  The List view provides icons
 * and columns beside each object, so the user can easily identify its properties.
 *
 */
@Deprecated
public class FolderListTransform extends AbstractFolderTransform
{
    
    private WebDisplayUnits _itemsList = null;

    /**
     * This formal parameter specifies a path to an image that appears as an option in various 
     * actions, such as subscribing, exporting, sending now and editing.
     */
    public FormalParameter selectImage = addFormalParameter(FP_SELECT_IMAGE, 1, "SubscribeButton.gif", "Indicates the image to use when displaying a select box, for options like subscriptions and edit.");

    private String _imgSelect;

    /**
     * This formal parameter contains the image that when clicked will take the user to the beginning of the items list.  
     * This parameter is only used when incremental fetch is enabled.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgFirstArrow;

    /**
     * This formal parameter contains the image that will be placed on the transform when the user is on the first page of results, and makes the Back button unavailable.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgFirstArrowDisabled;

    /**
     * This formal parameter contains the image that when clicked will take the user to the previous set of items in the items list.  
     * This parameter is only used when incremental fetch is enabled.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgLeftArrow;

    /**
     * This formal parameter contains the image that will be placed on the transform when the user is on the first page of results, and makes the Back button unavailable.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgLeftArrowDisabled;

    /**
     * This formal parameter contains the image that when clicked will take the user to the next set of items in the items list.  
     * This parameter is only used when incremental fetch is enabled.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgRightArrow;

    /**
     * This formal parameter contains the image that will be placed on the transform when the user is on the last page of results, and makes the Next button unavailable.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgRightArrowDisabled;

    /**
     * This formal parameter contains the image that when clicked will take the user to the last set of items in the items list.  
     * This parameter is only used when incremental fetch is enabled.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgLastArrow;

    /**
     * This formal parameter contains the image that will be placed on the transform when the user is on the last page of results, and makes the Next button unavailable.
     * @deprecated
     */
    @Deprecated
    public FormalParameter imgLastArrowDisabled;

    /**
     * This formal parameter contains the width of the table in pixels.  If none is given it 
     * defaults to 98%.
     */
    public FormalParameter tableWidthInPixels;

    public static final String FP_SELECT_IMAGE = "selectImage";
    @Deprecated
    public static final String FP_FIRST_ARROW_IMAGE = "imgFirstArrow";
    @Deprecated
    public static final String FP_FIRST_ARROW_DISABLED_IMAGE = "imgFirstArrowDisabled";
    @Deprecated
    public static final String FP_LAST_ARROW_IMAGE = "imgLastArrow";
    @Deprecated
    public static final String FP_LAST_ARROW_DISABLED_IMAGE = "imgLastArrowDisabled";
    @Deprecated
    public static final String FP_LEFT_ARROW_IMAGE = "imgLeftArrow";
    @Deprecated
    public static final String FP_LEFT_ARROW_DISABLED_IMAGE = "imgLeftArrowDisabled";
    @Deprecated
    public static final String FP_RIGHT_ARROW_IMAGE = "imgRightArrow";
    @Deprecated
    public static final String FP_RIGHT_ARROW_DISABLED_IMAGE = "imgRightArrowDisabled";
    public static final String FP_TABLE_WIDTH_IN_PIXELS = "tableWidthInPixels";

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderListTransform";
    
    /**
     * The constructor that identifies the visible formal parameters.
     */
    public FolderListTransform()
    {    
        setAnnotation(selectImage, FormalParameterAnnotation.USABLE);
        imgFirstArrow = addFormalParameter(FP_FIRST_ARROW_IMAGE, 1, "arrow_first_inc_fetch.gif", "Indicates the image to use when displaying the incremental fetch arrow for going to the first set of pages.");
        setAnnotation(imgFirstArrow, FormalParameterAnnotation.IGNORED);
        imgFirstArrowDisabled = addFormalParameter(FP_FIRST_ARROW_DISABLED_IMAGE, 1, "arrow_first_inc_fetch_disabled.gif", "Indicates the image to use when displaying the disabled incremental fetch arrow for going to the first set of pages.");
        setAnnotation(imgFirstArrowDisabled, FormalParameterAnnotation.IGNORED);
        imgLeftArrow = addFormalParameter(FP_LEFT_ARROW_IMAGE, 1, "arrow_left_inc_fetch.gif", "Indicates the image to use when displaying the incremental fetch arrow for going to the previous set of pages.");
        setAnnotation(imgLeftArrow, FormalParameterAnnotation.IGNORED);
        imgLeftArrowDisabled = addFormalParameter(FP_LEFT_ARROW_DISABLED_IMAGE, 1, "arrow_left_inc_fetch_disabled.gif", "Indicates the image to use when displaying the disabled incremental fetch arrow for going to the previous set of pages.");
        setAnnotation(imgLeftArrowDisabled, FormalParameterAnnotation.IGNORED);
        imgRightArrow = addFormalParameter(FP_RIGHT_ARROW_IMAGE, 1, "arrow_right_inc_fetch.gif", "Indicates the image to use when displaying the incremental fetch arrow for going to the next set of pages.");
        setAnnotation(imgRightArrow, FormalParameterAnnotation.IGNORED);
        imgRightArrowDisabled = addFormalParameter(FP_RIGHT_ARROW_DISABLED_IMAGE, 1, "arrow_right_inc_fetch_disabled.gif", "Indicates the image to use when displaying the disabled incremental fetch arrow for going to the next set of pages.");
        setAnnotation(imgRightArrowDisabled, FormalParameterAnnotation.IGNORED);
        imgLastArrow = addFormalParameter(FP_LAST_ARROW_IMAGE, 1, "arrow_end_inc_fetch.gif", "Indicates the image to use when displaying the incremental fetch arrow for going to the last set of pages.");
        setAnnotation(imgLastArrow, FormalParameterAnnotation.IGNORED);
        imgLastArrowDisabled = addFormalParameter(FP_LAST_ARROW_DISABLED_IMAGE, 1, "arrow_end_inc_fetch_disabled.gif", "Indicates the image to use when displaying the disabled incremental fetch arrow for going to the last set of pages.");
        setAnnotation(imgLastArrowDisabled, FormalParameterAnnotation.IGNORED);
        tableWidthInPixels = addFormalParameter(FP_TABLE_WIDTH_IN_PIXELS, 2, 0, "Indicates the width in pixels the table to render with the folder contents will have.");
        setAnnotation(tableWidthInPixels, FormalParameterAnnotation.USABLE);
        setAnnotation(tableId, FormalParameterAnnotation.USABLE);
    }
    
    /**
     * Initialize the images used in this transform.
     * @see AbstractFolderTransform#initializeImages()
     */
    @Override
    public void initializeImages()
    {
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeImages");
        
    	super.initializeImages();
    	
        _imgSelect = getResourcesFolder("Image") + getStringValue(selectImage);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeImages");
    }
    
    
    /**
     * Renders the list view.
     * @param output The output context into which the HTML stream is written.
     * @param itemsList The items list out of which the list view will be constructed
     * @param additionalTableAttributes The attributes that should be placed in the
     * table that contains the list view
     */
    public void renderList(MarkupOutput output, WebDisplayUnits itemsList, String additionalTableAttributes)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] {output, itemsList, additionalTableAttributes});
        }
        
        /*If increment FETCH is on then show the arrows*/
        if (checkLevel(4096))
            renderIncrementalFetch(output);
        
        int tableWidthInPixelVal = getIntValue(tableWidthInPixels);
        String width = "98%";
        if (tableWidthInPixelVal > 0)
            width = String.valueOf(tableWidthInPixelVal);

        if (additionalTableAttributes == null)
            additionalTableAttributes = "";

        HTMLHelper.generateTABLE(output, indent++, width, "0", "0", "0", "", _cssGlobal, getStringValue(tableId), additionalTableAttributes);
        output.append ("\n");
        
        this._itemsList = itemsList;
        
        if(!renderLayout(output)){
    		/*Draw header row*/
    		renderHeaders(output);
            
    		/*Draw objects*/
    		renderItems(output);
    	}
        
        indent--;
        output.append("</TABLE>");
        output.append ("\n");
        
        /*If increment FETCH is on then show the arrows*/
        if (checkLevel(4096))
            renderIncrementalFetch(output);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * Contains the logic for rendering the objects of the items list.
     * @param output The output context into which the HTML stream is written.
     */
    public void renderItems(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderItems", output);
        }

        for (int i = 0; i < _itemsList.size(); i++) {
            WebObjectInfo itemToRender = (WebObjectInfo)_itemsList.get(i);
        	if (isObjectVisible(itemToRender)) {
        		renderObject(output, itemToRender);
        	}
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderItems");
        }
    }

    /**
     * The abstract method in <tt>AbstractFolderTransform</tt> class implemented here.
     * @param output The output context into which the HTML stream is written.
     * @param items The items list out of which the list view will be constructed.
     */
    @Override
    public void renderList(MarkupOutput output, WebDisplayUnits items)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] {output, items});
        }

        String additionalTableAttributes = "";

        // accessible output format
        if ( getFolderBean().getOutputFormat() == 4 ) {
            additionalTableAttributes = getDescriptor(1926);
        }

        renderList(output, items, additionalTableAttributes);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }
    
    /**
     * Renders the header row for the items list.
     * @param output The output context into which the HTML stream is written.
     */
    public void renderHeaders(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHeaders", output);
        }

        //Render the table header row only if the level has column level.
        if (checkLevel(65536)) {
            HTMLHelper.generateIndent(output, indent);
            output.append("<TR>");
            output.append("\n");
            indent++;

            if (checkLevel(1))
            {
                //render the blank space in table under the icons column
                HTMLHelper.generateIndent(output, indent);
                output.append("<TD");
                output.append(_cssPropertyTitle);
                output.append(">&nbsp;&nbsp;");
                HTMLHelper.generateIMG(output, 0,imgBlank, 1, 16, "", 0);

                output.append("</TD>");
                output.append("\n");
            }
            if (checkLevel(1))
                renderHeader(output, getDescriptor(945));
            if (checkLevel(4))
                renderHeader(output, getDescriptor(60));
            if (checkLevel(8))
                renderHeader(output, getDescriptor(61));
            if (checkLevel(128))
                renderHeader(output, getDescriptor(1050));
            if (checkLevel(2))
                renderHeader(output, getDescriptor(39));
            if (checkLevel(32) 
                     && _bean.isFeatureAvailable("subscriptions"))
                renderHeader(output, getDescriptor(1089));
            if (checkLevel(8192) 
                	 && _bean.isFeatureAvailable("use-immediate-delivery"))
                renderHeader(output, getDescriptor(2331));
            if (checkLevel(16) 
                	 && _bean.isFeatureAvailable("manage_objects")) {
                renderHeader(output, getDescriptor(629));
            }
            if (checkLevel(64))
                renderHeader(output, getDescriptor(2147));
            if (checkLevel(32768)
                && _bean.isFeatureAvailable("export")) {
                renderHeader(output, getDescriptor(246));
            }
            if (checkLevel(16384)
                    && _bean.isFeatureAvailable("pdf")){
                renderHeader(output, getDescriptor(1877));
            }
            indent --;
            HTMLHelper.generateIndent(output, indent);
            output.append("</TR>");
            output.append("\n");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHeaders");
        }
    }
    
    /**
     * Contains the logic for rendering the columns of the list view.
     * @param output The output context into which the HTML stream is written.
     * @param oi The object whose properties will be rendered.
     */
    @Override
    public void renderObject(MarkupOutput output, WebObjectInfo oi)
    {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {output, oi});
    	}
    	
    	/*Draw the main row*/
        HTMLHelper.generateIndent(output, indent);
        output.append("<TR>");
        output.append ("\n");
        indent++;
            
        /*Draw object icons*/
        if (checkLevel(1))
            renderIconInfo(output, oi);
        /*Draw Name Info*/
        if (checkLevel(1))
            renderNameInfo(output, oi);
        /*Draw Owner Info*/
        if (checkLevel(4))
            renderOwnerInfo(output, oi);
        /*Draw Modified Info*/
        if (checkLevel(8))
            renderModifiedInfo(output, oi);
        /*Draw Location Info*/
        if (checkLevel(128))
            renderLocationInfo(output, oi);
        /*Draw Description Info*/
        if (checkLevel(2))
            renderDescriptionInfo(output, oi);
        /*Draw subscriptions*/
        if (checkLevel(32))
            renderSubscriptionInfo(output, oi);
        
   		/*Draw Send Now*/
		if (checkLevel(8192))
			renderSendNowInfo(output, oi);
		/*Draw delete*/
		if (checkLevel(16))
			renderDeleteInfo(output, oi);
        /*Draw edit*/
        if (checkLevel(64))
            renderEditInfo(output, oi);
        /*Draw export*/
        if (checkLevel(32768))
            renderExport(output, oi);
        /*Draw pdf export*/
        if (checkLevel(16384))
            renderPDFExport(output, oi);

        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TR>");
        output.append ("\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderObject");
        }
    }

	/**
	 * Draw Icon Info in the List Transform.
	 * @param output Indicates output context where contents will be rendered.
	 * @param oi Webobject to be rendered. 
	 */
	@Override
	public void renderIconInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] {output, oi});
		
		Tag tag = null;
		String imgIconPath = null;
		String imgIconName = null;
		WebEvent event = null;
		
		boolean printEnabled = isFeatureAvailable("print");
		int objectSubType = oi.getSubType();
		
		// embedded objects only get an event when printing is available
		if ((objectSubType != 14081) || printEnabled) {
			event = getEvent(oi);
		}
		
		imgIconPath = getImageName(oi);
		imgIconName = getImageTooltip(oi);
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(_cssPropertyValue);
		output.append(">");
		
		//if we do not have an event just render the image without an anchor
        MarkupOutput tableCellContent = output;
        if(event != null){
            tag = generateAnchor(event);
            tableCellContent = tag.getContent();
        }
        HTMLHelper.generateIMG(tableCellContent, 0, imgIconPath, _imgWidth, _imgHeight, imgIconName, 0);
        if (event != null && tag != null)
            tag.render(output);

		output.append("</TD>");
		output.append("\n");
		
		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.exiting(CLASS_NAME, "renderIconInfo");
	}
	
	/**
	 * Draw Name Info in the List Transform.
	 * @param output Indicates output context where contents will be rendered.
	 * @param oi Webobject to be rendered. 
	 */
	@Override
	public void renderNameInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] {output, oi});
		
		WebEvent event = null;
		Tag tag;
		boolean printEnabled = isFeatureAvailable("print");
		int objectSubType = oi.getSubType();
		
		if ((objectSubType != 14081) || printEnabled) {
			event = getEvent(oi);
		}
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(_cssItemName);
		output.append(">");
		
		tag = null;
		MarkupOutput tableCellContent = output;
		if(event != null){
			tag = generateAnchor(event);
			tableCellContent = tag.getContent();
		}

		String title = ShortcutHelper.getEffectiveName(getAppContext(), oi);
		tableCellContent.appendHtml(title);

		/*Render close the <a> and <td> tags*/
		if(event != null && tag != null)
			tag.render(output);

		output.append("</TD>");
		output.append("\n");
		
		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.exiting(CLASS_NAME, "renderNameInfo");
	}
	
	/**
	 * Draw Description Info in the List Transform. 
	 * @param output The output context into which the HTML stream is written. 
	 * @param oi The object whose properties will be rendered.
	 */
	@Override
	public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderDescriptionInfo", new Object[] {output, oi});
		
		String description;

		if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1"))
			description = oi.getDescription();
		else
			description = HTMLHelper.encode(oi.getDescription());

		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(_cssPropertyValue);
		output.append(">");
		
		if(description != null && description.length() != 0){
			output.append(description);
		}
		else {
			output.append(emptyCell());
		}
		
		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderDescriptionInfo");
	}
	
	/** 
	 * Draw Owner Info in the List Transform
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose owner info is to be rendered.
	 */
	@Override
	public void renderOwnerInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderOwnerInfo", new Object[] {output, oi});
		
		String ownerName = null;
		try{
			ownerName = oi.getOwner().getName();
		}
		catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderOwnerInfo", e.getLocalizedMessage());
		}
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(_cssPropertyValue);
		output.append(">");
		
		if(ownerName != null && ownerName.length() != 0){
		       output.append(HTMLHelper.encode(ownerName));             
		} else {
		      output.append(emptyCell());
		}
		
		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.exiting(CLASS_NAME, "renderOwnerInfo");
	}
	
	/**
	 * Draw Modified Info in the List Transform.
	 * @param output The output context into which the HTML stream is written. 
	 * @param oi The object whose Modified info will be rendered.
	 */
	@Override
	public void renderModifiedInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderModifiedInfo", new Object[] {output, oi});
		
		//check to see if we have the modified date/time
		String dateTime = oi.getModificationTime();
		
		if(dateTime == null || dateTime.length() == 0)
			dateTime = oi.getCreationTime();
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" ");
		output.append(_cssPropertyValue);
		output.append(" >");
		
		if(dateTime != null && dateTime.length() != 0){
			output.append(dateTime);
		} else {
			output.append(emptyCell());
		}
		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.exiting(CLASS_NAME, "renderModifiedInfo");
	}
	
	/**
	 * Draw Location Info in the List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose location info is to be rendered.
	 */
	@Override
	public void renderLocationInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.entering(CLASS_NAME, "renderLocationInfo", new Object[] {output, oi});
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(_cssPropertyValue);
		output.append(">");
		
		if(oi.getAncestors() == null || oi.getAncestors().size() == 0) {
			/* Render empty cell*/
			output.append(emptyCell());
		} else {
            ObjectPathTransform objectPathT = new ObjectPathTransform();
            int pathLength = oi.getAncestors().size();
            objectPathT.levelFlag.setValue
                (64);
            objectPathT.initializeTransform
                (getPathBean());
            objectPathT.isSelfContained.setValue(Boolean.FALSE);
            objectPathT.renderFolder(output, (WebFolder)oi.getAncestors().item(pathLength -1),
                                            oi.getAncestors(), pathLength - 1, true);
		}
		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.exiting(CLASS_NAME, "renderLocationInfo");
	}
	
    private Transformable getPathBean() 
    {
        return (Transformable) _bean.getRoot().getChildByClass(PathBean.class);
    }

	/**
	 * Draw Subscription Info in the List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Subscription info is to be rendered.
	 */
	public void renderSubscriptionInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.entering(CLASS_NAME, "renderSubscriptionInfo", new Object[] {output, oi});
		
		if (_bean.isFeatureAvailable("subscriptions")) {
			// Get subscribe event for the oi, if user can subscribe
			WebEvent evt = getSubscriptionsEvent(oi);
			
			HTMLHelper.generateIndent(output, indent);
			output.append("<TD");
			output.append(" ");
			output.append(_cssPropertyValue);
			output.append(" ALIGN=MIDDLE>");
			
			if(evt != null) {
				Tag tag = generateAnchor(evt);
				HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, getDescriptor(1089), 0, "");
				tag.render(output);
			} else {
				output.append(emptyCell());
			}
			output.append("</TD>");
			output.append("\n");
		}
		
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderSubscriptionInfo");
	}
	
	/**
	 * Draw Send Now Info in the List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Send Now info is to be rendered.
	 */
	public void renderSendNowInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
	           Log.logger.entering(CLASS_NAME, "renderSendNowInfo", new Object[] {output, oi});

		// Check if the feature available and whether an associated feature for 
		// the key value exists.
		if (_bean.isFeatureAvailable("use-immediate-delivery")) {
			//do not add the send now html tags unless the object is a viewable report
			if(!isViewableReport(oi)) {
				if (Log.logger.isLoggable(Level.FINE))
   		           Log.logger.exiting(CLASS_NAME, "renderSendNowInfo");
				return;
			}
			
			// Get send now event for the oi
			WebEvent evt = getSendNowEvent(oi);
			
			HTMLHelper.generateIndent(output, indent);
			output.append("<TD");
			output.append(" ");
			output.append(_cssPropertyValue);
			output.append(" ALIGN=MIDDLE >");
			
			if(evt != null) {
				Tag tag = generateAnchor(evt);
				HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, getDescriptor(2331), 0, "");
				tag.render(output);
			} else {
				output.append(emptyCell());
			}

			output.append("</TD>");
			output.append("\n");
		}

		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderSendNowInfo");
	}
	
	/**
	 * Draw Delete Info in the List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Delete info is to be rendered.
	 */
	public void renderDeleteInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
              Log.logger.entering(CLASS_NAME, "renderDeleteInfo", new Object[] {output, oi});
		
		// Check if the feature available and whether an associated feature for the key value exists.
		if(_bean.isFeatureAvailable("manage_objects")) {
			boolean allowedDeletion = true;

			output.append("<TD");
			output.append(" ");
			output.append(_cssPropertyValue);
			output.append(" ALIGN=MIDDLE >");

			// 0x10 is the delete access bit
			if(((oi.getAccessGranted() & 0x10) > 0) ) {
				WebEvent evt = getDeleteEvent(oi);

				int imageWidth   = 11;
			    int imageHeight  = 10;
			    String imageTooltip = "";
	
				if(evt != null) {
					Tag tag = generateAnchor(evt);
		
				    switch(oi.getType()){
		                case 1:
		                    imageTooltip = getDescriptor(1130);
		                    break;
		                case 2:
		                    imageTooltip = getDescriptor(1129);
		                    break;
		                case 3:
		                    imageTooltip = getDescriptor(65);
		                    break;
		                case 8:
		                    imageTooltip = getDescriptor(64);
		                    break;
		                case 55:
		                    imageTooltip = getDescriptor(66);
							break;
		                default:
		            }
		
				    HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, imageWidth, imageHeight, imageTooltip, 0);
				    tag.render(output);
				} else {
					output.append(emptyCell());
				}
			} else {
				/* If you don't have the ACCESS_BIT set for deleting this object, 
				 * there no point displaying a delete icon.
				 */
				output.append(emptyCell());
			}
			output.append("</TD>");
			output.append("\n");
		}
		
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderDeleteInfo");
	}
	
	/**
	 * Draw Edit Info in the List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Edit info is to be rendered.
	 */
	public void renderEditInfo(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] {output, oi});
		
		int accessGranted = 0;
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" ");
		output.append(_cssPropertyValue);
		output.append(" ALIGN=MIDDLE>");
		
		// Check if the feature available and whether an associated feature for the key value exists.
		if(!_bean.isFeatureAvailable("design-mode") || !isViewableReport(oi)) {
			output.append(emptyCell());
		} else {
			accessGranted = oi.getAccessGranted();
			// Get the edit event for the oi, if user has modify access (bit 2)
			if((accessGranted & 2) > 0) {
				WebEvent evt = getEditEvent(oi);

				if(evt != null) {
					Tag tag = generateAnchor(evt);
					HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, getDescriptor(2147), 0, "");
					tag.render(output);
				} else {
					output.append(emptyCell());
				}
			} else {
				/*If you don't have the ACCESS_BIT set for modifying this object, there no point displaying an edit icon.*/
				output.append(emptyCell());
			}
		}
		
		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderEditInfo");
	}

	/**
	 * Returns event to export the object.
	 * @param oi
	 * @return event
	 */
	@Override
	public WebEvent getExportEvent(WebObjectInfo oi)
	{
		WebEvent evt = super.getExportEvent(oi);
		if (evt != null) {
			evt.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
		return evt;
	}
		
	/**
	 * Draw Export icon for the object in List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Export info is to be rendered.
	 */
	public void renderExport(MarkupOutput output, WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderExport", new Object[] {output, oi});
		
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" ");
		output.append(_cssPropertyValue);
		output.append(" ALIGN=MIDDLE>");
		
		// Check if the feature available and whether an associated feature for the key value exists.
		if(_bean.isFeatureAvailable("export")){
			WebEvent evt = getExportEvent(oi);

			int imageWidth   = 11;
			int imageHeight  = 10;

			if(evt != null){
				Tag tag = generateAnchorForExport(evt);
				HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, imageWidth, imageHeight, getDescriptor(246), 0);
				tag.render(output);
			}else{
				//If there is no export event then no point displaying the export icon.
				output.append(emptyCell());
			}
		} else {
			output.append(emptyCell());
		}

		output.append("</TD>");
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderExport");
	}

	/**
	 * Returns event to export the document/report to a PDF file.
	 * @param oi
	 * @return event
	 */
	@Override
	public WebEvent getPDFExportEvent(WebObjectInfo oi)
	{
		WebEvent evt = super.getPDFExportEvent(oi);
		if (evt != null) {
			evt.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
		return evt;
	}

	/**
	 * Draw PDF Export icon for the object in List Transform.
	 * @param output The output context into which the HTML stream is written.
	 * @param oi The object whose Export info is to be rendered.
	 */
	public void renderPDFExport(MarkupOutput output, WebObjectInfo oi) {
	    if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "renderPDFExport", new Object[] {output, oi});

	    HTMLHelper.generateIndent(output, indent);
	    output.append("<TD");
	    output.append(" ");
	    output.append(_cssPropertyValue);
	    output.append(" ALIGN=MIDDLE>");

	    // embedded objects need printing, other objects need pdf export to be available
	    WebEvent evt = null;
		boolean printEnabled = isFeatureAvailable("print");
		boolean pdfEnabled = _bean.isFeatureAvailable("pdf");
		boolean isEmbeddedObject = oi.getSubType() == 14081;
		if ((isEmbeddedObject && printEnabled) || (!isEmbeddedObject && pdfEnabled)) {
			evt = getPDFExportEvent(oi);
		}

	    int imageWidth   = 11;
	    int imageHeight  = 10;

	    if(evt != null){
	        Tag tag = generateAnchor(evt);
	        HTMLHelper.generateIMG(tag.getContent(), 0, _imgSelect, imageWidth, imageHeight, getDescriptor(1877), 0);
	        tag.render(output);
	    }else{
	        //If there is no event to pdf export it then no point display pdf icon.
	        output.append(emptyCell());
	    }

	    output.append("</TD>");
	    output.append("\n");

        if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "renderPDFExport");
	}

    /**
     * Return a string that describes what this object is
     * @see com.ralrerix.web.beans.Transformable#getDescription()
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "getDescription");
        
        String s = "This is the Transform that makes a list view of Folder Bean.";
        
		if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "getDescription", s);
        
        return s;
    }
        
    /**
     * Draws a <TD> cell with the contents for a header cell.
     * @param output The output context into which the HTML stream is written. 
     * @param label The header text.
     */
    private void renderHeader(MarkupOutput output, String label)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderHeader", new Object[] {output, label});

        HTMLHelper.generateIndent(output, indent);
        output.append("<TD NOWRAP");
        output.append(_cssPropertyTitle);
        // accessible output format
        if (getFolderBean().getOutputFormat() == 4 ) {
            output.append(" SCOPE=COL");
        }
        output.append(">");
        output.append(label);
        output.append("&nbsp;&nbsp;");
        output.append("</TD>");
        output.append("\n");
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderHeader");
    }
}
