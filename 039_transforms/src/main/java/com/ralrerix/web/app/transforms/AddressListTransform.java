package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.AddressListBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

/**
 * Transform for addresses list.
 */
public class AddressListTransform extends AddressTransform 
{
	// CLASS VARIABLES

	// Log for this class
	@SuppressWarnings("hiding")
	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AddressListTransform";

	// INSTANCE VARIABLES

	// the bean object that warrants this transform
	private AddressListBean _addressListBean;

	// the list of addresses
	private SimpleList _addresses;

	// the default address for given list of addresses
	private WebSubscriptionAddress _defaultAddress;

	private HashList<String, String> _anchorLinkInformation = null;

	private WebEvent _setDefaultEvent;
    
    private WebEvent _editEvent;

    private WebEvent _removeEvent;
    
    private WebEvent _addEvent;

    private WebEvent _saveEvent;
    
    private final static String ATT_IS_DEVICE_FIXED = "fixed";

    private final static String ATT_IS_DEVICE_HAS_PATH = "hasPath";

    // stylesheets for customizing the visual appearance of the elements within the
	// transform
    
    /** @deprecated */
    protected @Deprecated String cssHeader = "";

    /** @deprecated */
    protected @Deprecated String cssContent = "";

    /** @deprecated */
    protected @Deprecated String cssFooter = "";

    protected String cssTableHeader = "";

    protected String cssItem = "";

    protected String cssSelectedItem = "";

	/** Constant for designating the display name value as part of the output */
	static public final int LEVEL_DISPLAY_NAME = 1; // 1

	/**
	 * Constant for designating the physical address value as part of the output
	 */
	static public final int LEVEL_PHYSICAL_ADDRESS = 2;

	/** Constant for designating the device name value as part of the output */
	static public final int LEVEL_DEVICE_NAME = 4; // 4

	/** Constant for designating the remove link as part of the output */
	static public final int LEVEL_REMOVE = 16;

	/** Constant for designating the edit link as part of the output */
	static public final int LEVEL_EDIT = 32;

	/** Constant for designating the add link as part of the output */
	static public final int LEVEL_ADD = 64;

	/** Constant for designating the set as default option as part of the output */
	static public final int LEVEL_SET_DEFAULT = 128;

	/** Constant for designating the column headers as part of the output */
	static public final int LEVEL_COLUMN_HEADERS = 256;

	/** Constant for designating outer frame as part of the output */
	static public final int LEVEL_OUTER_FRAME = 512;

	/** Constant for designating the entire bean's contents as part of the output */
	static public final int LEVEL_ALL = 65535;

	/** The transform FP for the checkImage property */
	public final static String FP_IMG_CHECK = "checkImage";
    
    /** @deprecated This image is no longer required */
	public final static @Deprecated String FP_IMG_UPPER_LEFT = "upperLeftCornerImage";

	/** @deprecated This image is no longer required */
	public final static @Deprecated String FP_IMG_UPPER_RIGHT = "upperRightCornerImage";

	/** The transform FP for the levelFlags property */
	public final static String FP_LEVEL_FLAG = "levelFlag";

	/** The transform FP for the maxItemCount property */
	public final static String FP_MAX_ITEMS_COUNT = "maxItemCount";
    
    /** The transform FP for the confirmDelete property */
    public final static String FP_CONFIRM_DELETE = "confirmDelete";

	/**
	 * A formal parameter to hold the checkImage property, to use for indicating a
	 * default address in the list
	 */
	public FormalParameter checkImage = addFormalParameter(FP_IMG_CHECK,
			1,
			"Check.gif",
			"The name of the image used to indicate the default address.");

	String _imgCheck;

    /**
     * A formal parameter to hold the upperLeftCornerImage property, to use for rendering
     * the upper left corner of the AddressList widget
     * @deprecated This image is no longer required, the header of the preferences page is defined with css styles
     */
	public @Deprecated FormalParameter upperLeftCornerImage = addFormalParameter(
			FP_IMG_UPPER_LEFT,
			1,
			"loginUpperLeftCorner.gif",
			"The name of the image used for rendering the upper left corner of the Address List widget.");
    
	@Deprecated String _upperLeftCornerImage;

    /**
     * A formal parameter to hold the upperRightCornerImage property, to use for rendering
     * the upper right corner of the AddressList widget
     * @deprecated This image is no longer required, the header of the preferences page is defined with css styles
     */
    public @Deprecated FormalParameter upperRightCornerImage = addFormalParameter(
			FP_IMG_UPPER_RIGHT,
			1,
			"loginUpperRightCorner.gif",
			"The name of the image used for rendering the upper right corner of the Address List widget.");

	@Deprecated String _upperRightCornerImage;

	/**
	 * A formal parameter to hold the bit-mask value of the various parts of the
	 * address that is going to be rendered
	 */
	public FormalParameter levelFlag = addFormalParameter(FP_LEVEL_FLAG,
			2, LEVEL_ALL,
			"Specifies what information is displayed for each address.");

	// Value of the parameter levelFlag
	protected int _levelFlag;

	/**
	 * A formal parameter to hold the value of the max count of addresses that is
	 * going to be rendered in the address list
	 */
	public FormalParameter maxItemCount = addFormalParameter(
			FP_MAX_ITEMS_COUNT,
			2,
			(-1),
			"Indicates how many addresses will be displayed in the address list. Any negative value displays all addresses.");

	// Value of the parameter maxItemCount
	protected int _maxItemCount;

    /**
     * A formal parameter to hold the value of the confirmDelete property.
     */
    public FormalParameter confirmDelete = addFormalParameter(FP_CONFIRM_DELETE,
            4,
            Boolean.TRUE,
            "Indicates whether to confirm or not before deleting an address.");

	/**
	 * Constructor for AddressListTransform, sets the annotations of the formal
	 * parameters.
	 */
	public AddressListTransform() 
    {
        setAnnotation(checkImage, FormalParameterAnnotation.USABLE);
        setDeprecated(upperLeftCornerImage,
            "This image is no longer required, the header of the preferences page is defined with css styles");
        setDeprecated(upperRightCornerImage,
            "This image is no longer required, the header of the preferences page is defined with css styles");
        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
        setAnnotation(maxItemCount, FormalParameterAnnotation.USABLE);
        setAnnotation(confirmDelete, FormalParameterAnnotation.USABLE);
	}

	public String getDescription() 
    {
		return "This transform is used to list and edit Narrowcast Email Addresses";
	}

	/**
	 * Called by the XML API to initialize the transform. Simply include here any
	 * functionality necessary to initialize the transform
	 * 
	 * @link {Transformable#initializeTransform}
	 */
	@Override
    public void initializeTransform(Transformable transformable) 
    {
		super.initializeTransform(transformable); // let the parent initialize,
													// always implied
		try {
			// Both parameters are declared with integer defaults (LEVEL_ALL and -1), so the casts
			// expect Integer values.
			_levelFlag = (Integer) levelFlag.getValue();
			_maxItemCount = (Integer) maxItemCount.getValue();
			_addressListBean = (AddressListBean) transformable;
			// If the bean throws, the list stays null, which later routes rendering to the error
			// view.
			_addresses = _addressListBean.getAddresses();
		} catch (WebBeanException e) {
			Log.logger.logp(
					Level.WARNING,
					CLASS_NAME,
					"initializeTransform",
					"Error retrieving addresses from bean " + _addressListBean.getName(),
					e);
		}

	} // initializeTransform(Transformable)

	/**
	 * Returns the list of addresses
	 */
	protected SimpleList getAddresses() 
    {
		return _addresses;
	}

	/**
	 * Helper, sets the addresses to the given value
	 */
	protected void setAddresses(SimpleList addresses) 
    {
		_addresses = addresses;
	}
	
	/**
	 * Transform the AddressListBean for rendering as part of an XMLRequest
	 * document that is waiting for an input from the end user.
	 */
	@Override
    public void transformForRequestWaitingForUserInput(MarkupOutput markupOutput) 
    {
		// A null list means the addresses could not be loaded during initialization, so the error
		// view is shown instead of the form.
		if ( getAddresses() == null ) {
			transformForRequestInError( markupOutput );
			return;
		}

		renderFormStart(markupOutput);
		
		// Generate the content of the transform
		Tag outerFrameTag = null;
        MarkupOutput panelTitleAndBody = markupOutput;

        //outter frame
        if( checkLevel( LEVEL_OUTER_FRAME ) ) {
            //panel
            outerFrameTag = getTagsFactory().newDivTag();
            //set frame class
            outerFrameTag.setCssClass("mstrPanelPortrait");

            //title bar
            Tag titleTag = outerFrameTag.addChild("div");

            //set title bar class
            titleTag.setCssClass("mstrPanelTitleBar");

            //transform title bar
            transformHeader(titleTag.getContent());

            //content
            Tag contentTag = outerFrameTag.addChild("div");
            //set content class
            contentTag.setCssClass("mstrPanelBody");

            // With the outer frame, the body renders into the panel body div; otherwise it writes
            // straight to the caller's output.
            panelTitleAndBody = contentTag.getContent();
        }

		// Generate and render the body of the panel
		transformBody(panelTitleAndBody);
		
        //outter frame
        if( checkLevel( LEVEL_OUTER_FRAME ) && outerFrameTag!=null ) {
            //button bar
            Tag btnBarTag = outerFrameTag.addChild("div");

            //set button bar class
            btnBarTag.setCssClass("mstrPanelButtonBar");

            transformFooter(btnBarTag.getContent()); // Render the footer (buttons
                                                     // and such)

            outerFrameTag.render(markupOutput);
        } 
        else if ( checkLevel( LEVEL_SET_DEFAULT ) ) {
            //button bar
            Tag btnBarTag = getTagsFactory().newDivTag();

            //set button bar class
            btnBarTag.setCssClass("mstrPanelButtonBar");

            transformFooter(btnBarTag.getContent()); // Render the footer (buttons
                                                     // and such)

            btnBarTag.render(markupOutput);
        }

		renderFormEnd(markupOutput);

	} // transformForRequestWaitingForUserInput()

	/**
	 * Transform the AddressListBean for rendering as part of an XMLRequest
	 * document that is in error status
	 */
	@Override
    public void transformForRequestInError(MarkupOutput markupOutput) 
    {
			displayError(markupOutput,
                      CLASS_NAME,
                      "transformForRequestInError",
                      null,
                      getDescriptor(2828),
                      getDescriptor(456),
                      true);
    }

	@Override
    public void transformForRequestNotInited(MarkupOutput markupOutput)
    {
		transformForRequestWaitingForUserInput(markupOutput);
	}

	@Override
    public void transformForRequestSuccessful(MarkupOutput markupOutput)
    {
		transformForRequestWaitingForUserInput(markupOutput);
	}

	/**
	 * Transform the so called "header" of the transform, which renders the title
	 * of the panel.
	 */
	protected void transformHeader(MarkupOutput markupOutput) 
    {
        markupOutput.append( getTitle() );
    }

    public String getTitle()
    {
        return getDescriptor(3127);
    }

	/**
	 * Transform the so called "footer" of the transform, which holds the
	 * set default button.
	 */
	protected void transformFooter(MarkupOutput markupOutput) 
    {
		// The set-default button is shown only outside edit mode and only when devices exist; in
		// edit mode, or when the event or level is missing, an empty cell is emitted instead.
		if ( getEventSetDefault() != null && checkLevel(LEVEL_SET_DEFAULT)) {
			if ( !isEditMode() ) {
                if( isDeviceListNotEmpty() )
                {
                    renderSetDefaultButton(markupOutput);
                }
			}
			else {
				markupOutput.append ( emptyCell() );
			}
		}
		else {
			markupOutput.append( emptyCell() );
		}
	}

	/**
	 * Renders the set default button.
	 * @param markupOutput 
	 */
	protected void renderSetDefaultButton ( MarkupOutput markupOutput )
	{
		// add set default button
		InputTag inputTag = 
			HTMLHelper.newInputSubmit( 
				String.valueOf( getEventSetDefault().getID() ),
				getDescriptor( 2329 ),
				newNamespaceEncoder());
        
        inputTag.setCssClass("mstrButton");

		addAttributesToLinkAnchor(inputTag);
		inputTag.render( markupOutput );		
	}

	/**
	 * isNewAvailable() indicates if it is possible to add more addresses
	 * 
	 * @return Returns true if it is possible to add more addresses; false otherwise.
	 */
	protected boolean isNewAvailable() 
    {
		boolean isNew = false;
		
		// With no addresses the new-address row is always available; otherwise it is only
		// available in edit mode when the active address is not already in the list.
		if ( getAddresses() == null || getAddresses().size() == 0 ) {
			isNew = true;
		}
		else {
			// Test for the status of the bean. If it's Edit Mode, we permit adding new
			// address. Otherwise, we don't show possibility to add an address.
			WebSubscriptionAddress address = getAddressListBean().getActiveAddress();
			if ( address != null ) {
				isNew = isEditMode() && isNewAddress(address, getAddresses());
			}
		}
		
		return isNew;
	}

	protected boolean isEditMode() 
    {
		// XML status 6 is treated as the edit state; form start, form end, the footer and field
		// rendering all switch on it.
		return ((getAddressListBean().getXMLStatus() == 6));
	}

	protected void renderAddressesTable( MarkupOutput markupOutput ) {
		TableTag tableTag = getTagsFactory().newTableTag();
		tableTag.setCssClass("addressesList mstrListView");
		
		renderColgroups(tableTag.getContent());
		
		if( checkLevel( LEVEL_COLUMN_HEADERS ) ) {
			renderHeaders(tableTag.getContent());
		}
		
		// add edit row
		boolean displayNew = isNewAvailable();
		// if there are no addresses, inform user about this case
		if( (getAddresses() == null ) || (getAddresses().size() == 0)) {
			renderEmtpyList(tableTag.getContent());
		}
		else {
			// Render the table of addresses
			renderList(tableTag.getContent(), getAddresses());
			// Render the "add new address" if there is one (only in edit mode)
			if (displayNew) {
				renderAddress( tableTag.getContent(), getAddressListBean().getActiveAddress(), true );
			}
		}		
		
		tableTag.render( markupOutput );
	}
	
	protected boolean canDisplayNewAddressLink()
    {
		// The add link needs view mode, the LEVEL_ADD bit, an add event from the bean and at least
		// one device.
		return (!isEditMode() && checkLevel(LEVEL_ADD) && getEventAdd() != null && isDeviceListNotEmpty()); 
	}

	protected void transformBody( MarkupOutput markupOutput )
    {		
		//add Div for transform
		Tag divTransformTag = getTagsFactory().newDivTag();
		divTransformTag.setCssClass("addressesListDiv");

		// add table of addresses
		renderAddressesTable( divTransformTag.getContent() );
		
		if( canDisplayNewAddressLink() ) {
			// add Add Email Address div
			Tag divTag = getTagsFactory().newDivTag();
			divTransformTag.addChild(divTag);
			divTag.setCssClass("addressNew");
		
			renderNewLink(divTag.getContent());
		}
		
		// render into original output buffer 
		divTransformTag.render(markupOutput);
		
	}
	
	protected void renderNewLink(MarkupOutput markupOutput)
    {
		// create link to new address
		Tag aTag = generateAnchor(getEventAdd());
		aTag.addTextChild( getDescriptor(2328));
		aTag.render(markupOutput);
	}
	@Override
	protected AnchorTag generateAnchor(WebEvent event)
    {
		AnchorTag anchor = super.generateAnchor(event);
		// Only the add (64004) and edit (64005) anchors open in an iframe, and only when iframes
		// are enabled; other events keep the default anchor behaviour.
		if (isIFrameEnabled() && event != null){
            switch ( event.getID() ) {
                case 64004:
                case 64005:
                    anchor.setUseIFrame(true);
                    break;
            }
        }
		// Entries named "childState" (case-insensitive) set the child state to include, parsed as
		// an int with 0 when the value does not parse; every other entry becomes a plain URL
		// parameter.
		if (_anchorLinkInformation != null) {	
			for (int i = 0, size = _anchorLinkInformation.size(); i < size; i++) {
				String key = _anchorLinkInformation.getKey(i);
				String value = _anchorLinkInformation.get(i);
				if ("childState".equalsIgnoreCase(key)){
					anchor.setChildStateToInclude(HTTPHelper.fixInt(value, 0));
				} else {
					anchor.getParameterBuilder().addParameter(key, value);
				}
			}
		}
		return anchor;
	}


	/**
	 * isNewAddress() indicates if the active address represents a new address that
	 * has not yet been added to the address list (or edited for this matter).
	 * 
	 * @param address
	 *            the address that needs to be checked.
	 * 
	 * @param addresses
	 *            the address list to check against
	 */
	protected boolean isNewAddress(WebSubscriptionAddress address, SimpleList addresses) 
    {
		// A null address counts as new; otherwise the address is new only if no list entry has the
		// same ID. A null list would throw here for a non-null address.
		boolean bRet = true;
		if( address != null )
		{
			// Add an address only if the active address is not in the address list
			for (int cnt = 0; cnt < addresses.size(); cnt++) {
				if (address.getID().equals(
						((WebSubscriptionAddress) addresses.item(cnt)).getID())) {
					bRet = false;
					break;
				}
			}
		}
		return bRet;
	}

    public void  renderColgroups( MarkupOutput markupOutput )
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering( CLASS_NAME, "renderColgroups", new Object[]{ markupOutput } );
        }
        
        markupOutput.append( "<colgroup>\n" );
        markupOutput.append( "<col class='default'>\n" );
        markupOutput.append( "<col class='display'>\n" );
        markupOutput.append( "<col class='address'>\n" );
        markupOutput.append( "<col class='device'>\n" );
        markupOutput.append( "<col class='action'>\n" );
        markupOutput.append( "</colgroup>\n" );
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting( CLASS_NAME, "renderColgroups" );
        }
    }

	/**
	 * renderHeaders() renders the headers of the addresses
	 * 
	 * @param markupOutput
	 */
	public void renderHeaders(MarkupOutput markupOutput) 
    {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHeaders",
					new Object[] { markupOutput });
		}
		
		markupOutput.append("<thead><TR>\n");

        if( checkLevel( LEVEL_SET_DEFAULT ) ) {
            renderHeader( markupOutput, LEVEL_SET_DEFAULT );
        }

        if( checkLevel( LEVEL_DISPLAY_NAME ) ) {
            renderHeader(markupOutput, LEVEL_DISPLAY_NAME);
        }

		if( checkLevel( LEVEL_PHYSICAL_ADDRESS ) ) {
			renderHeader(markupOutput, LEVEL_PHYSICAL_ADDRESS);
		}
        
		if( checkLevel( LEVEL_DEVICE_NAME ) ) {
			renderHeader(markupOutput, LEVEL_DEVICE_NAME);
		}
        
		if (checkLevel(LEVEL_EDIT) || checkLevel(LEVEL_REMOVE)) {
			renderHeader( markupOutput, LEVEL_EDIT );
		}
		
		markupOutput.append("</TR></thead>\n");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHeaders");
		}
	}

	/**
	 * renderHeader() renders the header of the addresses
	 * 
	 * @param markupOutput
	 * @param level
	 *            header level that needs to be rendered. See the LEVEL_XXX
	 *            constants of this class for predefined levels.
	 */
	public void renderHeader(MarkupOutput markupOutput, int level) 
    {
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.entering(CLASS_NAME, "renderHeader",
					new Object[] { markupOutput, String.valueOf(level) });
		}
		markupOutput.append("<td ALIGN=LEFT VALIGN=MIDDLE");
		markupOutput.append(">");

		renderHeaderContent(markupOutput, level);
		markupOutput.append("</td>\n");
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.exiting(CLASS_NAME, "renderHeader");
		}
	}
    
    protected void renderHeaderContent(MarkupOutput markupOutput, int level)
    {
		switch (level) 
        {
		case LEVEL_DISPLAY_NAME:
			markupOutput.append( getDescriptor(1398) );
			break;

		case LEVEL_DEVICE_NAME:
            markupOutput.append( getDescriptor(2327) );
			break;
                
		case LEVEL_PHYSICAL_ADDRESS:
            markupOutput.append( getDescriptor(5951) );
			break;

		case LEVEL_SET_DEFAULT:
            markupOutput.append( getDescriptor(2171) );
			break;
        
        default:
            markupOutput.append( emptyCell() );
            break;

		}
	}

	/**
	 * renderEmtpyList() informs the user that the address list is empty
	 * 
	 * @param markupOutput
	 */
	public void renderEmtpyList(MarkupOutput markupOutput) 
    {
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.entering(CLASS_NAME, "renderEmtpyList",
					new Object[] { markupOutput });
		}
			// For an empty list, with at least one device, the new-address edit row is rendered
			// and the save event is primed with the deliveryMode and flag arguments below.
			renderEmptyAddress(markupOutput);
			
            // Set proper values 
			WebEvent saveEvent = getEventSave();
			if (saveEvent != null) {
				saveEvent.setArgumentValue(64005, "1");
				saveEvent.setArgumentValue(64011, String.valueOf(getAddressListBean().getDeliveryMode()));
			}
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.exiting(CLASS_NAME, "renderEmtpyList");
		}
	}

	/**
	 * renderEmptyAddress() renders a column telling the user to add an address.
	 * 
	 * @param markupOutput
	 */
	public void renderEmptyAddress(MarkupOutput markupOutput) 
    {
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.entering(CLASS_NAME, "renderEmptyAddress",
					new Object[] { markupOutput });
		}
		try 
        {
            // With no devices an address cannot be created, so one message cell spans every
            // visible column instead of an edit row.
            if (!isDeviceListNotEmpty()) {

                CellTag cellTag = getTagsFactory().newCellTag();
                // Must match the number of cells a full row renders, so getColCount mirrors the
                // level checks in renderAddress.
                cellTag.setAttribute("colspan", String.valueOf(getColCount()));
                Tag span = getTagsFactory().newSpanTag();
                span.addTextChild( getDescriptor(3935));
                cellTag.addChild(span);
                cellTag.render( markupOutput );                
            } else {
                // render the new address/edit line
                renderAddress(markupOutput, getAddressListBean().getNewAddress(),
                              true);
            }

        }
		catch (WebBeanException e) {
	        Log.logger.logp(Level.WARNING,
							CLASS_NAME,
							"renderEmptyAddress",
			                "Error retrieving device from  WebSubscriptionAddress" + getAddressListBean().getName(),
							e);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.exiting(CLASS_NAME, "renderEmptyAddress");
		}
	}

	private boolean isDeviceListNotEmpty() 
    {
		boolean isNotEmpty = false;
		try {
			// Any failure reading devices is logged and treated as an empty list, which hides the
			// add link and set-default button.
			isNotEmpty = (getAddressListBean().getAvailableDevices() != null &&
				getAddressListBean().getAvailableDevices().size() != 0 );
		}
		catch (WebBeanException e) 
        {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isDeviceListNotEmpty", e
					.getMessage());
		}
		return isNotEmpty;
	}
	/**
	 * renderList() renders the list of addresses form
	 * 
	 * @param markupOutput
	 * @param addresses
	 *            A collection of the addresses
	 */
	public void renderList(MarkupOutput markupOutput, SimpleList addresses) 
    {
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.entering(CLASS_NAME, "renderList", new Object[] {
					markupOutput, addresses });
		}
		// check for max item count
		int numAddresses = addresses.size();
		// A negative maxItemCount means no limit; for example, with limit 3 and 10 addresses only
		// the first 3 are rendered.
		if ((_maxItemCount >= 0) 
			&& 
			(numAddresses > _maxItemCount)) 
        {
			numAddresses = _maxItemCount;
		}

		// Render the addresses in the list, alternating the band style
		for (int i = 0; i < numAddresses; i++) {
			// Items that are not addresses are skipped but still count toward the limit and the
			// banding index.
			if (addresses.item(i) instanceof WebSubscriptionAddress) 
            {
				WebSubscriptionAddress address = (WebSubscriptionAddress) addresses.item(i);
				// i%2 alternates 0 and 1, and the row overload applies the band style only for 1,
				// so rows 1, 3, 5 (zero-based) are banded.
				renderAddress(markupOutput, address, isAddressInEditMode(address), i%2);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.exiting(CLASS_NAME, "renderList");
		}
	}
	
	/**
	 * Indicate if the address needs to be in edit mode. Sub-classes can override
	 * this to change the behavior. 
	 * @param address The address to check
	 * @return True if the address needs to be in edit mode for rendering, False otherwise.
	 */
	protected boolean isAddressInEditMode(WebSubscriptionAddress address){
		return isEditMode() && isSelected(address);
	}
    
	/**
	 * renderAddress() renders the data of an address in a form
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderAddress(MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected) 
    {
		markupOutput.append("<TR>\n");
		if( checkLevel( LEVEL_SET_DEFAULT ) ) 
        {
			renderSetDefaultInfo(markupOutput, address, selected);
		}
		if( checkLevel( LEVEL_DISPLAY_NAME ) ) 
        {
			renderDisplayNameInfo(markupOutput, address, selected);
		}
		if( checkLevel( LEVEL_PHYSICAL_ADDRESS ) ) 
        {
			renderPhysicalAddressInfo(markupOutput, address, selected);
		}
		
		if( checkLevel( LEVEL_DEVICE_NAME ) ) 
        {
			renderDeviceInfo(markupOutput, address, selected);
		}	
		
		if( checkLevel( LEVEL_EDIT ) || checkLevel( LEVEL_REMOVE ) ) 
        {
			renderEditInfo(markupOutput, address, selected);
		}	
		markupOutput.append("</TR>\n");
	}
    
    public void renderAddress( MarkupOutput markupOutput,
                WebSubscriptionAddress address,
                boolean selected,
                int number )
    {
		Tag trTab = getTagsFactory().newTag("tr");
        
        // Only number 1 adds the band class; any other value renders a plain row.
        if( number == 1 )
            trTab.setCssClass( "mstrBandOn" );
        
        if( checkLevel( LEVEL_SET_DEFAULT ) ) 
        {
            renderSetDefaultInfo( trTab.getContent(), address, selected );
        }
		
        if( checkLevel( LEVEL_DISPLAY_NAME ) ) 
        {
            renderDisplayNameInfo( trTab.getContent(), address, selected );
        }
        
        if( checkLevel( LEVEL_PHYSICAL_ADDRESS ) ) 
        {
            renderPhysicalAddressInfo( trTab.getContent(), address, selected );
        }
		
        if( checkLevel( LEVEL_DEVICE_NAME ) ) 
        {
            renderDeviceInfo( trTab.getContent(),address,selected );
        }
		
        if( checkLevel( LEVEL_EDIT ) || checkLevel(LEVEL_REMOVE)) 
        {
            renderEditInfo( trTab.getContent(), address, selected );
        }
        
        trTab.render( markupOutput );
    }

    /**
     * Each enabled part adds one column; edit and remove share a single column. For example,
     * LEVEL_ALL gives 5, which also matches the five fixed colgroup entries.
     */
    private int getColCount()
    {
        int colCount = 0;
        
    	if( checkLevel( LEVEL_SET_DEFAULT ) ) {
            colCount++;
        }
        if( checkLevel( LEVEL_DISPLAY_NAME ) ) {
            colCount++;
        }
        if( checkLevel( LEVEL_PHYSICAL_ADDRESS ) ) {
            colCount++;
        }
        if( checkLevel( LEVEL_DEVICE_NAME ) ) {
            colCount++;
        }
		
        if( checkLevel( LEVEL_EDIT ) || checkLevel(LEVEL_REMOVE)) {
            colCount++;
        }
        
        return colCount;
    }

	/**
	 * renderSetDefaultInfo() renders the set default cell of an address in the list
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderSetDefaultInfo(MarkupOutput markupOutput,
			WebSubscriptionAddress address, boolean selected) 
    {
		markupOutput.append("<TD VALIGN=MIDDLE");
		markupOutput.append(selected ? cssSelectedItem : cssItem);
		markupOutput.append(">\n");
		renderSetDefaultField( markupOutput, address, selected );
		markupOutput.append("\n");
		markupOutput.append("</TD>\n");
	}

	/**
	 * renderSetDefaultField() renders the radio button for setting default address
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderSetDefaultField(MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected) 
    {
		// In edit mode the default column is read-only: a check image marks the default address.
		// Otherwise each row offers a radio button bound to the set-default event, with the
		// address ID as its value.
		if ( isEditMode() ){
			if( ( (WebSubscriptionAddress) address).isDefault() ) 
	        {
				renderImage(markupOutput, _imgCheck);
			} else 
	        {
				markupOutput.append(emptyCell());
			}			
		}
		else if ( getEventSetDefault() != null ){
			InputTag inputTag = HTMLHelper.newInputRadio(getEventSetDefault().getArgumentName( 64006 ),
					address.getID(), 
					( ( WebSubscriptionAddress) address ).isDefault(),
					newNamespaceEncoder());
			inputTag.render(markupOutput);
		}
	}

	/**
	 * renderDisplayNameInfo() renders the display name of an address in the list
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderDisplayNameInfo(MarkupOutput markupOutput,
			WebSubscriptionAddress address, boolean selected) 
    {
		markupOutput.append("<TD");
		markupOutput.append(selected ? cssSelectedItem : cssItem);
		markupOutput.append(">\n");
		renderDisplayNameField(markupOutput, address, selected);
		markupOutput.append("\n");
		markupOutput.append("</TD>\n");
	}

	/**
	 * renderDisplayNameField() renders an edit box for the display name
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderDisplayNameField( MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected ) 
	{
		// A selected row shows an editable text input bound to save argument 64010; other rows
		// show the name as HTML-escaped text.
		if( selected ) {
			getEditDisplayNameField( address ).render( markupOutput );
		}
		else {
			markupOutput.appendHtml( address.getName() );
		}
	}
	
	public InputTag getEditDisplayNameField( WebSubscriptionAddress address ) {		
		return HTMLHelper.newInputText(	
			getEventSave().getArgumentName( 64010 ), 
			address.getName(),
			"15",
			"250",
			newNamespaceEncoder());
	}

	/**
	 * renderPhysicalAddressInfo() renders the physical address of an address in the
	 * list
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderPhysicalAddressInfo(MarkupOutput markupOutput,
			WebSubscriptionAddress address, boolean selected) 
    {
		markupOutput.append("<TD");
		markupOutput.append(selected ? cssSelectedItem : cssItem);
		markupOutput.append(">\n");
		renderPhysicalAddressField(markupOutput, address, selected);
		markupOutput.append("\n");
		markupOutput.append("</TD>\n");
	}

	/**
	 * renderPhysicalAddressField() renders an edit box for the physical
	 * address part
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderPhysicalAddressField(MarkupOutput markupOutput,
			WebSubscriptionAddress address, boolean selected) 
    {
		if (selected) 
        {
			markupOutput.append("<div style='position:relative;padding: 0px 6px 0px 0px'>");
			InputTag input = getEditPhysicalAddressInput(address);
			input.render(markupOutput);
            // New addresses get no curtain; for existing ones the curtain starts visible only when
            // the current device is fixed (subtype 3), hiding the physical address input.
            if(!address.isNew()) //curtain
            {          	            
                Tag curtain = getTagsFactory().newDivTag();
                // This ID must match the "_curtain" suffix the device select's onChange script
                // looks up.
                curtain.setId(input.getId() + "_curtain");
                String deviceId = getSelectedDeviceId(address);
                SimpleList devices = getAvailableDevices();
                boolean fixed = false;    
                // Assumes getAvailableDevices returned a non-null list; the method returns null
                // when the bean throws.
                for(int i=0; i<devices.size(); i++)
                {
                	WebSubscriptionDevice device = (WebSubscriptionDevice)devices.item(i);
                    if(device.getID().equals(deviceId))
                    {
                        fixed = (device.getSubtype() == 3);
                        break;
                    }                   
                }
                
                getAppContext().getBrowserSettings().getBrowserType();
                Object position = null;
                
                String display = (fixed) ? "block" : "none";
				String style = "display:" + display + ";position:absolute;"
                + "background-color:#f0f0f0;width:100%;height:100%;top:0px;left:0px;";
                curtain.setStyle(style);
                curtain.render(markupOutput);  
            }          
            markupOutput.append("</div>"); 
		} else {
			// A non-selected row shows the stored physical address value as HTML-escaped text.
			markupOutput.appendHtml ( address.getValue() );
		}
	}
	
    
    public InputTag getEditPhysicalAddressInput( WebSubscriptionAddress address )
    {
        WebEvent saveEvent = getEventSave();
        String value = address.getValue();
        try
        {
            WebSubscriptionDevice device = address.getDevice();
            // A fixed device's address value is not shown for editing; the input starts empty,
            // matching the script that clears it when a fixed device is chosen.
            if(device!=null && device.getSubtype() == 3)
            {
                value = "";
            }
        } catch(WebObjectsException e){}
        InputTag inputTag = HTMLHelper.newInputText(
            saveEvent.getArgumentName( 64001 ), 
            value,
            "15",
            "231",
            newNamespaceEncoder() );
        return inputTag;
    }
    
    /**
     * renderDeviceInfo() - rendering device information
     * 
     * @param markupOutput
     * @param address
     *            The address that requires rendering
     * @param selected
     *            Flag indicating whether the given address is the currently edited
     *            address
     */
    public void renderDeviceInfo(MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected) 
    {
        markupOutput.append("<TD");
        markupOutput.append(selected ? cssSelectedItem : cssItem);
        markupOutput.append(">\n");
        renderDeviceField(markupOutput, address, selected);
        markupOutput.append("</TD>\n");
    }

    /**
     * renderDeviceField()
     * 
     * @param markupOutput
     * @param address
     *            The address that requires rendering
     * @param selected
     *            Flag indicating whether the given address is the currently edited
     *            address
     */
    public void renderDeviceField(MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected) 
    {
        if (selected) 
        {
            WebEvent saveEvent = getEventSave();
            SimpleList devices = getAvailableDevices();
            String selectedDeviceID = getSelectedDeviceId(address);
            SelectTag select = getTagsFactory().newSelectTag();
            select.setId(saveEvent.getArgumentName( 64002 ));
            select.setAttribute("size", "1");

            // For a new address where every device is fixed, a disabled, pre-selected placeholder
            // option comes first, because none of the fixed options below may be selected for a
            // new address.
            if(isAllFixedDevices(devices) && address.isNew()) //new address with only fixed devices: add a disabled placeholder option selected by default
            {
            	Tag option = select.addOption();
                option.setAttribute("disabled", "disabled");
                option.setAttribute("selected", "1"); 	
            }
            
			for ( int i = 0; i < devices.size(); i++) 
			{
				WebSubscriptionDevice eachDevice = (WebSubscriptionDevice) devices
						.item(i);

                Tag optionTab = select.addOption();
                optionTab.addTextChild(eachDevice.getName(), true);
                                
                // A fixed device (subtype 3) is never pre-selected for a new address, even when
                // its ID matches the selected device ID.
                if ((eachDevice.getSubtype() != 3 || !address.isNew())  
                		&& 
                	eachDevice.getID().equals(selectedDeviceID))
                {
                    optionTab.setAttribute("selected", "1");
                }
                optionTab.setAttribute("value", eachDevice.getID());
                if(isDhtml())
                {
                    optionTab.setAttribute(ATT_IS_DEVICE_FIXED, String.valueOf(eachDevice.getSubtype()==3));
                    // fixed target-only device shall be disabled so that users cannot choose a different one
                    if(optionTab.getAttribute(ATT_IS_DEVICE_FIXED).equals("true"))
                    {
                    	boolean justCreatedOrUnavailable;
                    	// A fixed option is disabled unless it is the current device of an
                    	// existing address, so an existing address can keep its fixed device but
                    	// cannot switch to a different one.
                    	justCreatedOrUnavailable = (address.isNew() || StringUtils.isEmpty(optionTab.getAttribute("selected"))) ? true : false;
                    	if(justCreatedOrUnavailable)
                    		optionTab.setAttribute("disabled", "disabled");
                    }
                    if (eachDevice instanceof WebSubscriptionLocation)
                    {
                        WebSubscriptionLocation location = (WebSubscriptionLocation) eachDevice;
                        optionTab.setAttribute(ATT_IS_DEVICE_HAS_PATH, String.valueOf(location.hasPath()));
                    }
                }
            }
			//OnChange
			if ( isDhtml() ){
				String selectID = select.getId();
				String valueInputID = saveEvent.getArgumentName( 64001 );
				String curtainID = valueInputID + "_curtain";
				// Client-side handler: choosing a fixed device shows the curtain over the address
				// input and clears its value; choosing a non-fixed device hides the curtain. It
				// relies on the select ID, the 64001 input ID and the "_curtain" suffix used when
				// the curtain div is rendered.
				StringBuilder onChange = new StringBuilder();
				onChange.append("var deviceSelectID = '");
				onChange.append( selectID );
				onChange.append( "';" );
				onChange.append("var addressValueInputID = '");
				onChange.append( valueInputID );
				onChange.append( "';" );
                onChange.append("var curtainID = '");
				onChange.append( curtainID );
				onChange.append( "';" );
				onChange.append( "var deviceSelect = document.getElementById(deviceSelectID);" );
				onChange.append( "var addressValueInput = document.getElementById(addressValueInputID);" );
                onChange.append( "var curtain = document.getElementById(curtainID);" );
				onChange.append( "var deviceSelected = (deviceSelect && deviceSelect.selectedIndex >=0) ? deviceSelect.options[deviceSelect.selectedIndex] : null;" );
            	onChange.append( "if (addressValueInput && deviceSelected && curtain) " );
				onChange.append( '{' );
                onChange.append( "  if (deviceSelected.getAttribute('" ).append( ATT_IS_DEVICE_FIXED ).append("') == 'false') {" );
                onChange.append( "    curtain.style.display = 'none';" );
                onChange.append( '}' );
                onChange.append( "  if (deviceSelected.getAttribute('" ).append( ATT_IS_DEVICE_FIXED ).append("') == 'true') {" );
                onChange.append( "    curtain.style.display = 'block'; addressValueInput.value = '';" );
                onChange.append( '}' );
                onChange.append( '}' );
				select.setAttribute("OnChange", onChange.toString() );
			}
			select.render(markupOutput);
		} else {
			try
            {
                // If the device cannot be read, the failure is logged and an empty cell is written
                // in place of the name.
                markupOutput.appendHtml( (address.getDevice()).getName() );
                markupOutput.append("\n");
            } catch (WebObjectsException e) 
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDeviceField",
					"Couldn't retrieve device name for address " + address.getValue());
		        markupOutput.append(emptyCell());
			}
		}
	}
	
	private boolean isAllFixedDevices(SimpleList devices)
	{
		boolean isAllFixedDevices = true;
		for(int i=0; i<devices.size(); i++)
		{
			WebSubscriptionDevice eachDevice = (WebSubscriptionDevice)devices.item(i);
			if(eachDevice.getSubtype() != 3)
			{
				isAllFixedDevices = false;
				break;
			}
		}
		return isAllFixedDevices;   
	}
    
    /**
     * Returns device id of the address or default device.
     * @param address The address the device id refers to.
     * @return The ID of the associated device of the address.
     */
    protected String getSelectedDeviceId(WebSubscriptionAddress address)
    {
        String selectedDeviceID = null;
        // If the address has a device already associated with it
        try 
        {
            if(address.getDevice()!=null)
            {
                selectedDeviceID = address.getDevice().getID();
            }
        } catch (WebObjectsException e)
        {
            Log.logger.logp( Level.WARNING, 
						CLASS_NAME, 
						"getSelectedDeviceId", 
						"Error retrieving device/deviceId for address" +address.getValue());

            
        }
         // If the address has no device, pick up the device of the default address
       try 
       {
            // The default address's device is consulted only when the address's own device could
            // not be read or is absent.
            if (selectedDeviceID == null) 
            {
                WebSubscriptionAddress defaultAddress = getDefaultAddress();
                if (defaultAddress != null && defaultAddress.getDevice()!=null)
                {
                    selectedDeviceID = defaultAddress.getDevice().getID();
                }
            }
        } catch (WebObjectsException e) 
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSelectedDeviceId",
                                "Couldn't retrieve device from default address.",
                                e);
        }
        // If no default, fall back to a fixed device id
        if (selectedDeviceID == null || selectedDeviceID.length() == 0) 
        {
            // Last-resort device ID used when neither the address nor the default address yields
            // one, so the device selector always has some ID to match against.
            selectedDeviceID = "1D2E6D168A7711D4BE8100B0D04B6F0B";
        }

        return selectedDeviceID;
	}
    

	/**
	 * Render the save button on the form edit
	 * @param markupOutput
	 */
	protected boolean renderSaveButton( MarkupOutput markupOutput ) {
		// Save button
		WebEvent event = getEventSave();

		if( event != null ) {
			InputTag inputTag = HTMLHelper.newInputSubmit( String.valueOf( event.getID() ),
				getDescriptor( 118 ),
				newNamespaceEncoder() );

            inputTag.setCssClass("mstrButton");

			inputTag.render( markupOutput );
			return true;
        }
		return false;
	}

	/**
	 * Render the cancel button on the form edit
	 * @param markupOutput
	 */
	protected boolean renderCancelInputButton( MarkupOutput markupOutput ) {
		// Cancel button
		WebEvent event = getEventCancel();

        if( event != null ) {
            InputTag inputTag = HTMLHelper.newInputSubmit( 
				String.valueOf( event.getID() ),
				getDescriptor( 221 ),
				newNamespaceEncoder() );

            inputTag.setCssClass("mstrButton");

			inputTag.render( markupOutput );
			return true;
        }
		return false;
	}

	/**
	 * Renders the edit anchor tag for the given address
	 * @param address the address for this anchor
	 * @return true if anchor was rendered, false otherwise
	 */
	protected boolean renderEditLink(MarkupOutput markupOutput, WebSubscriptionAddress address)
	{
		// Edit link
		if ( checkLevel(AddressListTransform.LEVEL_EDIT) ) {
			WebEvent event = this.getEventEdit(address);
			
			if( event != null ) {
				AnchorTag anchorTag = generateAnchor( event );
				anchorTag.addTextChild(getDescriptor(1088));
				addAttributesToLinkAnchor(anchorTag);
				anchorTag.render( markupOutput );
				return true;
			}
		}
		return false;
	}

	/**
	 * Allows sub-classes to change the behavior, such as changing the render AnchorTag.
	 * @param anchorTag The tag can be either an InputTag which is a button. Or an AnchorTag
	 */
	protected void addAttributesToLinkAnchor(Tag anchorTag){
	}


	/**
	 * Renders the remove anchor tag for the given address
	 * @param address the address for this anchor
	 * @return true if anchor was rendered, false otherwise
	 */
	protected boolean renderDeleteLink(MarkupOutput markupOutput, WebSubscriptionAddress address)
	{
		// Remove link
		if ( checkLevel( AddressListTransform.LEVEL_REMOVE ) ) {
			WebEvent event = getEventRemove( address );
			if ( event != null ) {
				// The child state is passed to generateAnchor through this field and cleared right
				// after, so only the remove anchor carries childState=1; leaving it set would leak
				// the parameter into every later anchor.
				_anchorLinkInformation = new HashList<String,String>();
					_anchorLinkInformation.add("childState", String.valueOf(1));
					AnchorTag anchorTag = generateAnchor(event);
				_anchorLinkInformation = null;

				anchorTag.addTextChild( getDescriptor(629) );

				anchorTag.render( markupOutput );
				return true;
			}
		}
		return false;
	}

	/**
	 * renderEditInfo() renders the edit and delete links of an address in the list
	 * 
	 * @param markupOutput
	 * @param address
	 *            The address that requires rendering
	 * @param selected
	 *            Flag indicating whether the given address is the currently edited
	 *            address
	 */
	public void renderEditInfo(MarkupOutput markupOutput, WebSubscriptionAddress address, boolean selected) 
    {
		CellTag cellTag = getTagsFactory().newCellTag();

		if (selected) 
        {
			// Save button
			cellTag.setCssClass("edit");

			// The spacer is added only when a save button was actually rendered, so cancel alone
			// gets no leading space.
			if ( renderSaveButton( cellTag.getContent() ) ) {
				cellTag.addTextChild( "&nbsp;" );
			}

			// Render the cancel button
			renderCancelInputButton( cellTag.getContent() );

		} else 
        {
			cellTag.setCssClass(cssItem);
			// Render the edit link
			boolean offerSeparation = (checkLevel(LEVEL_REMOVE) && getEventRemove(address) != null);
			if ( renderEditLink( cellTag.getContent(), address ) && offerSeparation ) {
				cellTag.addTextChild( "&nbsp;/&nbsp;" );
			}
			addAttributesToLinkAnchor(cellTag);
			// Render the remove link
			renderDeleteLink(cellTag.getContent(), address );
		}
		cellTag.render( markupOutput );
	}

	@Override
    public void renderImage(MarkupOutput markupOutput, String imgName) 
    {
        // Each image path is matched case-insensitively against the configured images to pick its
        // size: 11x11 for the corners and 16x16 for the check image; any other path goes to the
        // parent renderer.
        if (imgName.equalsIgnoreCase(_upperLeftCornerImage) ||
            imgName.equalsIgnoreCase(_upperRightCornerImage))
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc(imgName);
            imageTag.setWidth("11");
            imageTag.setHeight("11");
            imageTag.render(markupOutput);
        }
        else if( imgName.equalsIgnoreCase( _imgCheck ) )
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc( imgName );
            imageTag.setWidth("16");
            imageTag.setHeight("16");
            imageTag.render( markupOutput );
        }
        else
        {
            super.renderImage(markupOutput, imgName);
        }
		
	}

	/**
	 * Writes the header HTML for the OPEN tag of the FORM that contains the address
	 * list.
	 */
	public void renderFormStart(MarkupOutput markupOutput) 
    {
		// The form is opened for the save event in edit mode and for the set-default event
		// otherwise; renderFormEnd must emit the matching hidden event inputs.
		if ( isEditMode() ) {
			getEventManager().generateOpenFormForEvent( markupOutput, 0, getEventSave() );
			}
		else {
			getEventManager().generateOpenFormForEvent( markupOutput, 0, getEventSetDefault() );
		}
        markupOutput.append("\n");

	}

	/**
	 * Writes the form's hidden event inputs and ends the form.
	 */
	public void renderFormEnd(MarkupOutput markupOutput) 
    {
		// The event list mirrors renderFormStart: save and cancel in edit mode, set-default
		// otherwise.
		ArrayList<WebEvent> events = new ArrayList<WebEvent>();
		if ( isEditMode() ) {
			events.add(getEventSave());
			events.add(getEventCancel());
		}
		else {
			events.add(getEventSetDefault());
		}

        HTMLHelper.generateHiddenInputsForEventList( markupOutput, getContainerServices(),
                                                     0,
                                                     events, 
                                                     false, 
                                                     1,
                                                     newNamespaceEncoder()); 

		markupOutput.append("</FORM>\n");
        markupOutput.append("\n");
	}

    @Override
    public void initializeImages()
    {
        super.initializeImages();

        String imageFolder = getResourcesFolder("Image");
        
        // Image fields hold the resource folder prefix plus the parameter value, which is the form
        // renderImage compares against.
        _upperLeftCornerImage = imageFolder + upperLeftCornerImage.getValue();
        _upperRightCornerImage = imageFolder + upperRightCornerImage.getValue();
        _imgCheck = imageFolder + checkImage.getValue();
    }

    @Override
    public void initializeCss()
    {
        super.initializeCss();

        cssHeader      = " CLASS=\"" + _cssPrefix + "header\"";
        cssContent     = " CLASS=\"" + _cssPrefix + "content\"";
        cssFooter      = " CLASS=\"" + _cssPrefix + "footer\"";
        cssTableHeader = " CLASS=\"" + _cssPrefix + "table-header\"";

        // Selected cells always use the fixed "edit" class, regardless of the CSS prefix.
        cssSelectedItem = " CLASS=\"edit\"";
    }

	/**
	 * Indicates if the given levels (AddressListTransform.LEVEL_XXX) need to be
	 * rendered in the transform of the bean.
	 * 
	 * @param level
	 *            any of the AddressListTransform.LEVEL_XXX to check if needs to be rendered
	 * @return True if the given level needs to be rendered, false otherwise.
	 */
	public boolean checkLevel(int level) 
    {
		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.entering(CLASS_NAME, "checkLevel",
					new Object[] { String.valueOf(level) });
		}
		// Levels are bit flags, so any overlap with the configured mask enables the part; a
		// combined argument such as LEVEL_EDIT | LEVEL_REMOVE (48) is true if either bit is set.
		// The default LEVEL_ALL (65535) enables every defined level.
		boolean bRet = ((_levelFlag & level) > 0);

		if (Log.logger.isLoggable(Level.FINE)) 
        {
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(bRet));
		}
		return bRet;
	}
	
	/*
	 * Is the passed address currently selected?
	 * @param address The address we are checking selection 
	 * @return true if the passed address is the active one of the bean. False otherwise.
	 */
	boolean isSelected( WebSubscriptionAddress address ){
		// True only when both the active address and the given address are non-null and their IDs
		// match.
		return getAddressListBean().getActiveAddress() != null  &&
				(address!=null) && 
				( getAddressListBean().getActiveAddress().getID().equals(address.getID()) );
	}

	/**
	 * Returns the default address for the address list.
	 * 
	 * @return the default address
	 */
	WebSubscriptionAddress getDefaultAddress() 
    {
		// The default address is looked up once and cached; if no address is marked default the
		// search repeats on every call and null is returned.
		if (_defaultAddress == null && getAddresses() != null) 
        {
			for (int i = 0; i < getAddresses().size(); i++) 
            {
				WebSubscriptionAddress address = (WebSubscriptionAddress) getAddresses().item(i);
				if (address.isDefault()) 
                {
					_defaultAddress = address;
					break;
				}
			}
		}
		return _defaultAddress;
	}

	/**
	 * Returnes the cancel event for the transform
	 * 
	 * @return WebEvent for cancel event
	 */
	public WebEvent getEventCancel() {
		return getCancelEvent( getAddressListBean() );
	}

	public WebEvent getEventSetDefault() {
		if (_setDefaultEvent == null && getAddressListBean() != null ) {
			_setDefaultEvent = getAddressListBean().getWebEvent(64006);
		}
		return _setDefaultEvent;
	}
    
    /**
	 * Returnes the edit event for the selected address.
	 * 
	 * @param address the address the edit event refers to
	 * @return WebEvent for edit event
	 */
	public WebEvent getEventEdit(WebSubscriptionAddress address) {
		// Like the remove event, this single cached event is retargeted on every call; callers
		// must use it before asking for another address's edit event.
		if ( _editEvent == null && getAddressListBean() != null ) {
			_editEvent = getAddressListBean().getWebEvent(64005);
		}
		if( _editEvent != null ) {
			_editEvent.setArgumentValue(64006, address.getID());
        }

		return _editEvent;
	}
    
    /**
	 * Returnes the add event for the address list.
	 */
	public WebEvent getEventAdd() {
		if ( _addEvent == null && getAddressListBean() != null ) {
			_addEvent = getAddressListBean().getWebEvent(64004);
		}
		return _addEvent;
	}
    
    /**
	 * Returnes the remove event for the selected address.
	 */
	public WebEvent getEventRemove(WebSubscriptionAddress address) {
		// The confirm-delete setting switches both the event and the argument that carries the
		// address ID, so the two choices must stay paired: 3061 with 3001, or 64002 with 64009.
		final int eventIDAddress = isTrue(this.confirmDelete) ? 3061 : 64002;
		final int eventIDValue = isTrue(this.confirmDelete) ? 3001 : 64009;
		// The event is cached on first use, so its ID is fixed by the confirmDelete value seen
		// then; only its arguments are refreshed per address.
		if ( _removeEvent == null && getAddressListBean() != null ) {
			_removeEvent = getAddressListBean().getWebEvent(eventIDAddress);
		}
		if( _removeEvent != null ) {
			// The cached event is shared by all rows, so each call overwrites the address
			// argument; the anchor must be generated before the event is requested for another
			// address.
			_removeEvent.setArgumentValue(eventIDValue, address.getID());
            if (isTrue(this.confirmDelete)) {
                // Get delivery type.
                _removeEvent.setArgumentValue(3108, String.valueOf(this.getAddressListBean().getDeliveryMode()));
            }
		}

		return _removeEvent;
	}

	/**
	 * Returnes the save event for an address.
	 * @return WebEvent for edit event
	 */
	public WebEvent getEventSave() {
		if (_saveEvent == null && getAddressListBean() != null ) {
			_saveEvent= getAddressListBean().getWebEvent(64001);
		}
		
		// Only process default if creating a new address over edit.
		if ( getAddressListBean() .getActiveAddress() != null && !isNewAddress( getAddressListBean().getActiveAddress(), getAddresses()) ) {
			// Set the default address
			_saveEvent.setArgumentValue(64006, String.valueOf( getAddressListBean().getActiveAddress().getID() ));
		}
		
		return _saveEvent;
	}
	
	@Override
    public Class getSupportedBeanType()
    {
		return com.ralrerix.web.beans.AddressListBean.class;
	}
	
	protected SimpleList getAvailableDevices()
    {
		SimpleList availableDevices = null;
		try 
        {		
			availableDevices = getAddressListBean().getAvailableDevices();
		}
		catch (WebBeanException e) 
        {
			Log.logger.logp(Level.WARNING,
							CLASS_NAME,
							"getAvailableDevices",
							"Couldn't retrieve available devices from bean " + getAddressListBean().getName());
		}		
		return availableDevices;
	}
	
	protected AddressListBean getAddressListBean()
    {
		return _addressListBean;
	}
}
