package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This class is used to transform the output/display of functions that appear in
 * the Inbox's toolbar.
 * The following are toolbar functions that are transformed with this class:
 * <UL>
 * <LI> Refresh the message list
 * <LI> Clear the message list
 * <LI> Expand the list of reports in the cluster
 * </UL>
 * 
 */
public class InboxExtrasTransform extends AbstractAppTransform
{
    public FormalParameter imgBullet;
    public static final String FP_BULLET_IMAGE = "imgBullet";
    
    protected InboxBean _inboxBean;
    protected WebMessages _messages;
    
    private String _imgBullet;
    
    /**
     * Holds extra request parameters that generateAnchor appends to the next link. Each caller
     * fills it just before generating a link and resets it to null right after, so the parameters
     * apply to that one link only.
     */
    private HashList _anchorLinkInformation = null;
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxExtrasTransform";
    
    /**
     * The bullet parameter defaults to "bullet_arrow_right.gif"; initializeImages later turns the
     * parameter value into the full path held in _imgBullet.
     */
    public InboxExtrasTransform()
    {
        super();

        this.imgBullet = addFormalParameter(
                "bulletImage",
                1,
                "bullet_arrow_right.gif",
                "Specifies the image file name used by the transform to display the bullet icon.");
        setAnnotation(this.imgBullet, FormalParameterAnnotation.USABLE);
    }
    
    /**
     * Returns text describing the transform
     * 
     *  @return String
     */
    public String getDescription()
    {
        String strDescription = "This displays the inbox extras options in the toolbar.";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", strDescription);
        }
        return strDescription;
    }
    
    @Override
    public void initializeTransform(Transformable transformable)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        {
    		Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
        }
        super.initializeTransform(transformable);
        // The cast fails with a ClassCastException for any bean that is not an InboxBean, which
        // getSupportedBeanType is meant to prevent.
        this._inboxBean = (InboxBean)transformable;
        
        try 
        {
            // If the call throws, the warning is logged and _messages keeps its previous value,
            // possibly null. Later calls such as _messages.size() in renderClearHistoryList and
            // getDocumentCount would then throw a NullPointerException.
            this._messages = this._inboxBean.getWebMessages();

        } 
        catch (WebBeanException e) 
        {
            Log.logger.logp(Level.WARNING,
                        CLASS_NAME, 
                        "initializeTransform",
                        e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }    
 
	@Override
	public void transformForRequestSuccessful(MarkupOutput transformContext)
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", transformContext);
	    }
		// The three rows are written only when renderLayout reports that it rendered nothing. The
		// order of the calls sets the order of the rows: refresh, clear, expand.
		if (!this.renderLayout(transformContext))
		{
			this.renderRefreshHistoryList(transformContext);
			this.renderClearHistoryList(transformContext);
			this.renderExpandMessages(transformContext);
		}
		if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
	}
    
    @Override
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", InboxBean.class);
        }
        return InboxBean.class;
    }    
  
    /**
     * Renders a row with the button for the inbox refresh function.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
    public void renderRefreshHistoryList(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderRefreshHistoryList", transformContext);
        }
		WebEvent webEvent = this.getRefreshEvent();
		
		if (webEvent != null)
		{
            RowTag rowTag = this.getTagsFactory().newRowTag();

            // Add the bullet
            CellTag bulletCell;
            bulletCell = rowTag.addCell();
            bulletCell.setAttribute("width", "3");
            bulletCell.setAttribute("valign", "top");
            bulletCell.addChild(HTMLHelper.newImageTag(this._imgBullet, "3", "8", ""));

            CellTag labelCell = rowTag.addCell();   

            String selectedMsgIDForCurrentDisplay = getSelectedMessageIDFromRequest();
            // getSelectedMessageIDFromRequest never returns null, so the length check is enough.
            // An empty ID adds no "selectedMsg" parameter, and the refresh link then carries no
            // selection.
            if (selectedMsgIDForCurrentDisplay.length() > 0)
            {
                this._anchorLinkInformation = new HashList();
                this._anchorLinkInformation.add("selectedMsg", selectedMsgIDForCurrentDisplay);
            }
            this.generateLink(labelCell.getContent(), 
		    													 webEvent,
		    													 this.getDescriptor(184));
            // Resetting the field keeps this selection from leaking into anchors built later by
            // other render methods.
            this._anchorLinkInformation = null;
			
			rowTag.render(transformContext);
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderRefreshHistoryList");
        }
    } 

    /**
     * Renders a row with the button for the inbox clear function.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
	public void renderClearHistoryList(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderClearHistoryList", transformContext);
        }
		WebEvent webEvent = this.getClearEvent();
		
		// The clear row is hidden when the inbox is empty, even if the clear event exists.
		if (this._messages.size() > 0 && webEvent != null)
		{
            RowTag rowTag = this.getTagsFactory().newRowTag();

            // Add the bullet
            CellTag bulletCell;
            bulletCell = rowTag.addCell();
            bulletCell.setAttribute("width", "3");
            bulletCell.setAttribute("valign", "top");
            bulletCell.addChild(HTMLHelper.newImageTag(this._imgBullet, "3", "8", ""));
            
			this.generateLink(rowTag.addCell().getContent(),
		    													 webEvent,
		    													 this.getDescriptor(186));
			
			rowTag.render(transformContext);
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderClearHistoryList");
        }
    } 
	
    /**
     * Renders a row with the button for expanding or collapsing the messages,
	 * only if all messages are being shown or the inbox contains documents.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
	public void renderExpandMessages(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderExpandMessages", transformContext);
        }
		int selectedDocumentCount = 0;
        boolean renderButton = false;
        int documentCount = 0;

        // See if all messages is already being shown.
        String selectedMsgIDForCurrentDisplay = getSelectedMessageIDFromRequest();
        // When the request already asks for "all", both counts are set to 1. That equality makes
        // the later check selectedDocumentCount < documentCount false, so the link uses descriptor
        // 831 instead of 830.
        if ((selectedMsgIDForCurrentDisplay != null) && (selectedMsgIDForCurrentDisplay.equals("all") == true))
        {
            renderButton = true;
            // This will force this other button routine
           selectedDocumentCount = (documentCount = 1);
        }

        if (!renderButton)
        {
            // Get selected document count
            documentCount = getDocumentCount();
            // Outside the "all" case the button shows only when at least one message has request
            // type 3 or 8. Example: 2 such messages with one selected gives 1 < 2, so the link
            // asks for "all".
            selectedDocumentCount = getSelectedDocumentCount();
            // Enable the control if the document count is > 0
            renderButton = (documentCount > 0);
        }
        
        WebEvent webEvent = this.getExpandMessagesEvent();

		if (renderButton && webEvent != null)
		{
        RowTag rowTag = this.getTagsFactory().newRowTag();

        // Add the bullet
        CellTag bulletCell;
        bulletCell = rowTag.addCell();
        bulletCell.setAttribute("width", "3");
        bulletCell.setAttribute("valign", "top");
        bulletCell.addChild(HTMLHelper.newImageTag(this._imgBullet, "3", "8", ""));
        
        CellTag labelCell = rowTag.addCell();

			// The link adds selectedMsg=all only while fewer documents are selected than exist.
			// Otherwise it links with no extra parameters.
			if (selectedDocumentCount < documentCount)
			{
	            this._anchorLinkInformation = new HashList();
	            this._anchorLinkInformation.add("selectedMsg", "all");
				this.generateLink(labelCell.getContent(),
			    													 webEvent,
			    													 this.getDescriptor(830));
	            this._anchorLinkInformation = null;
			}
			else
			{
				this.generateLink(labelCell.getContent(),
			    													 webEvent,
			    													 this.getDescriptor(831));
			}
			rowTag.render(transformContext);
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderExpandMessages");
        }
    } 
    
    /**
     * Retrieves the images specific to this transform.
     *
     */
    @Override
    public void initializeImages()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeImages");
        }
        super.initializeImages();
        // Must run after the formal parameters are set, because it reads imgBullet's current
        // value. The render methods rely on _imgBullet being set here.
        this._imgBullet = this.getResourcesFolder("Image") + imgBullet.getValue();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
    }

    /**
     * Retrieve the refresh event.
     *
     * @return WebEvent - The refresh web event.
     */
    @Override
    protected WebEvent getRefreshEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getRefreshEvent");
        }
        WebEvent returnEvent = this._inboxBean.getWebEvent(5005);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getRefreshEvent", returnEvent);
        }
        return returnEvent;
    }

    /**
     * Retrieve the clear event.
     *
     * @return WebEvent - The clear web event.
     */
    protected WebEvent getClearEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getClearEvent");
        }
        WebEvent returnEvent = this._inboxBean.getWebEvent(3024);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getClearEvent", returnEvent);
        }
        return returnEvent;
    }

    /**
     * Retrieve the expand messages event.
     *
     * @return WebEvent - The expand messages web event.
     */
    protected WebEvent getExpandMessagesEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getExpandMessagesEvent");
        }
        // This uses the same event ID as getRefreshEvent. Refresh and expand differ only in the
        // "selectedMsg" parameter that the callers attach.
        WebEvent returnEvent = this._inboxBean.getWebEvent(5005);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getExpandMessagesEvent", returnEvent);
        }
        return returnEvent;
    }    

    /**
     * Utility function to retrieve the selected messages id in the request.
     * 
     * @return The message id specified in the request.
     */
    protected String getSelectedMessageIDFromRequest()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSelectedMessageIDFromRequest");
        }
		// Starts as "" so callers can call length() without a null check. It stays "" when there
		// is no bean context, the context is not an AppContext, or there are no request keys.
		String strSelectedMessageID = "";
		
		BeanContext beanContext = this._inboxBean.getBeanContext();
		if (beanContext != null)
		{
			if (beanContext instanceof AppContext && ((AppContext)beanContext).getRequestKeys() != null)
			{
				strSelectedMessageID = ((AppContext)beanContext).getRequestKeys().getValue("selectedMsg");
				// A missing "selectedMsg" key is normalised to "" to keep the never-null contract.
				if (strSelectedMessageID == null)
				{
					strSelectedMessageID = "";
				}
			}
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSelectedMessageIDFromRequest", strSelectedMessageID);
        }
		return strSelectedMessageID;
    }

    /**
     * Utility function to retrieve the current document count contained in the inbox.
     * 
     * @return The number of document objects contained.
     */
    protected int getDocumentCount()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDocumentCount");
        }
    	int documentCount = 0;
        for (int msgNum = 0; msgNum < this._messages.size(); msgNum++)
        {
			WebMessage curMessage = (WebMessage)this._messages.get(msgNum);
			// Only request types 3 and 8 count as documents. getSelectedDocumentCount matches type
			// 3 alone, so a selected type-8 message is never counted as selected.
			if (curMessage.getRequestType() == 3 ||
				curMessage.getRequestType() == 8)
			{
				documentCount++;
			}
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDocumentCount", String.valueOf(documentCount));
        }
    	return documentCount;
    }

    /**
     * Utility function to retrieve the current selected messages document count.
     * 
     * @return The number of selected document objects contained.
     */
	protected int getSelectedDocumentCount()
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSelectedDocumentCount");
        }
		int selectedDocumentCount = 0;
        
        
        String msgID = getSelectedMessageIDFromRequest();
        if ((msgID != null) && (msgID.length() > 0))
        {
			for (int msgNum = 0; msgNum < this._messages.size(); msgNum++)
			{
				WebMessage curMessage = (WebMessage)this._messages.get(msgNum);
				if (curMessage.getRequestType() == 3)
				{
					// Counts messages whose ID equals the selected ID. Duplicate IDs would each be
					// counted.
					if (curMessage.getID().equals(msgID))
					{
						selectedDocumentCount++;
					}
				}
			}
		}
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSelectedDocumentCount", String.valueOf(selectedDocumentCount));
        }
		return selectedDocumentCount;
	}        

    /**
     * Utility function to generate an anchor tag and add parameters if needed.
     * 
     * @param webEvent The web event that the anchor should be set for.
     * 
     * @return The anchor tag that was generated.
     */
    @Override
    protected AnchorTag generateAnchor(WebEvent webEvent)
    {
        AnchorTag anchorTag = super.generateAnchor(webEvent);
        
        // The parameters are appended in HashList order. The list is non-null only during a render
        // call that set it.
        if (this._anchorLinkInformation != null)
        {
            int	numValues = this._anchorLinkInformation.size();		
            for (int cnt = 0; cnt < numValues; cnt++)
            {
                String key = (String)this._anchorLinkInformation.getKey(cnt);
                String value = (String)this._anchorLinkInformation.get(cnt);
                anchorTag.getParameterBuilder().addParameter(key, value);
            }
        }
        return anchorTag;
    }   

    /**
     * Utility function to generate and out an anchor tag.
     * 
     * @param output The out to render the generated anchor tag to.
     * @param webEvent The web event to be set for the anchor tag.
     * @param linkDesc The text to be the label/anchor value.
     */
    private void generateLink(MarkupOutput output, WebEvent webEvent, String linkDesc)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateLink", new Object[] {output, webEvent, linkDesc});
        }
        // Calling generateAnchor goes through dynamic dispatch, so subclass overrides, including
        // any extra attributes and parameters they add, apply here too.
        AnchorTag anchorTag = generateAnchor(webEvent);
        anchorTag.addTextChild(linkDesc);
        anchorTag.render(output);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateLink", output);
        }
    }   
}
