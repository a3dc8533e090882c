package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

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
public class InboxToolbarTransform extends InboxExtrasTransform implements LayoutTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxToolbarTransform";

    /**
     * This field hides the parent's private field of the same name. It is used only by this
     * class's render methods and generateAnchor. The parent's generateAnchor, reached through
     * super, sees its own field, which stays null here, so the parameters are added once.
     */
    private HashList _anchorLinkInformation = null;
    
    public InboxToolbarTransform()
    {
        super();
        // Toolbar buttons use icons and CSS icon classes, not the bullet row, so these parameters
        // are marked NOT_USED.
        setAnnotation(this.cssPrefix, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.imgBullet, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * Renders the button for the inbox refresh function.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
    @Override
    public void renderRefreshHistoryList(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderRefreshHistoryList", transformContext);
        }
        WebEvent webEvent = this.getRefreshEvent();
        
        if (webEvent != null)
        {
            String selectedMsgIDForCurrentDisplay = getSelectedMessageIDFromRequest();
            if (selectedMsgIDForCurrentDisplay.length() > 0)
            {
                this._anchorLinkInformation = new HashList();
                this._anchorLinkInformation.add("selectedMsg", selectedMsgIDForCurrentDisplay);
            }
            this.renderSimpleButton(transformContext,
                                    webEvent,
                                    this.getDescriptor(184),
                                    "tbRefreshHistory",
                                    this.getActionImageSrc("Refresh"),
                                    false);
            this._anchorLinkInformation = null;
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderRefreshHistoryList");
        }
    } 

    /**
     * Renders the button for the inbox clear function.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
    @Override
    public void renderClearHistoryList(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderClearHistoryList", transformContext);
        }
        WebEvent webEvent = this.getClearEvent();

        if (this._messages.size() > 0 && webEvent != null)
        {
            this.renderSimpleButton(transformContext,
                                    webEvent,
                                    this.getDescriptor(186),
                                    "tbClearHistory",
                                    this.getActionImageSrc("Clear"),
                                    false);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderClearHistoryList");
        }
    } 
	
    /**
     * Renders the button for expanding or collapsing the messages,
     * only if the inbox contains documents.
     *
     * @param transformContext The the transform context, which is the markup 
     *  output for the transform.
     */
	@Override
	public void renderExpandMessages(MarkupOutput transformContext)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderExpandMessages", transformContext);
        }

        int selectedDocumentCount;
        boolean renderButton;
        int documentCount;

        selectedDocumentCount = 0;
        renderButton = false;
        documentCount = 0;

        documentCount = getDocumentCount();
        // Enable the control if the document count is > 0
        renderButton = (documentCount > 0);
        WebEvent webEvent = this.getExpandMessagesEvent();
        if ( renderButton && (webEvent != null) )
        {
            this._anchorLinkInformation = new HashList();
            // When the list already shows "all", the button sends an empty selection to collapse
            // it and is drawn as selected. Otherwise it asks for "all". Unlike the parent, the
            // selected document count is not consulted.
            if ("all".equals(getSelectedMessageIDFromRequest()))
            {
                this._anchorLinkInformation.add("selectedMsg", "");

                renderSimpleButton(transformContext,
                                   webEvent,
                                   getDescriptor(831),
                                   "tbExpandMessages",
                                   getActionImageSrc("Expand"),
                                   true);
            }
            else
            {
                this._anchorLinkInformation.add("selectedMsg", "all");

                renderSimpleButton(transformContext,
                                   webEvent,
                                   getDescriptor(830),
                                   "tbExpandMessages",
                                   getActionImageSrc("Expand"),
                                   false);
            }
            // Cleared after both branches so the parameters apply only to this button.
            this._anchorLinkInformation = null;
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderExpandMessages");
        }
    } 

    /**
     * Appends an inline display to the style of the shell div.
     */
    @Override
    public String getStyleShellDiv()
    {
        // Appending "display:inline;" lets the toolbar shell sit in line with neighbouring
        // content. The result depends on the parent style ending with a complete declaration.
        return super.getStyleShellDiv() + "display:inline;";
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
        // The onclick handler and the event element settings are added to every toolbar anchor,
        // before any request parameters are added.
        anchorTag.setAttribute("onclick", "return submitLink(this, event);");
        anchorTag.setEventElements(880);
        anchorTag.setChildStateToInclude(0);
        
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
     * Utility function to generate and output a simple button.
     * The button is an anchor tag holding an image in accessible output,
     * and a styled span otherwise.
     * 
     * @param output The out to render the generated anchor tag to.
     * @param webEvent The web event to be set for the anchor tag.
     * @param desc The text to be the button's title value. This will used
     * as the tool tip/alt text for the image.
     * @param strId The id of the button's inner tag.
     * @param imageSrc The image source name.
     * @param bOpen Whether the button is shown as selected.
     */
    private void renderSimpleButton(MarkupOutput output, WebEvent webEvent, String desc, String strId, String imageSrc, boolean bOpen )
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSimpleButton", new Object[] {output, webEvent, desc, imageSrc});
        }

        AnchorTag button = null;
        if (webEvent != null)
        {
            button = generateAnchor(webEvent);

            Tag curTag;

            // Output format 4 gets a real image with alt text and a title on the anchor. Every
            // other format gets a span styled by CSS, with "selected" added when bOpen is true.
            if( getAppContext().getCurrentPage().getOutputFormat() == 4 )  {
                // Put the alt text on the anchor link.
                button.setAttribute("title", desc);

                // Add the image.
                curTag = this.getTagsFactory().newImageTag();
                ((ImageTag)curTag).setSrc( imageSrc );
                ((ImageTag)curTag).setAlt(desc);
            } else {
                curTag = this.getTagsFactory().newSpanTag();
                curTag.setAttribute("title", desc );
                curTag.setCssClass((bOpen) ? "mstrIcon-tb selected" : "mstrIcon-tb");
            }
            // The id goes on the inner tag, not the anchor, so "tbExpandMessages" and the others
            // identify the icon element.
            curTag.setId( strId );
            button.addChild( curTag );
            button.render( output );
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSimpleButton");
        }
    }

    /**
     * Returns the image path for the given toolbar action.
     */ 
    private String getActionImageSrc(String theAction)
    {
        // An action that is not recognised returns "", which gives an image with an empty src.
        String rollover = "";
        String path = this.getResourcesFolder("Image");
        
        // Determine what image to use based on the requested function.
        if (theAction.equals("Expand"))
        {
            rollover = path + "tbExpandHistoryAcc.gif";
        }
        else if (theAction.equals("Refresh"))
        {
            rollover = path + "tbRefreshAcc.gif";
        }
        else if (theAction.equals("Clear"))
        {
            rollover = path + "tbClearHistoryAcc.gif";
        }
        return rollover;
    }
}
