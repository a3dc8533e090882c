/*
 * Renders the shortcut list as a bar of links. Each shortcut that passes the feature checks
 * becomes an anchor when it yields a target URL, or a SPAN otherwise, holding either its image or
 * its text. Nothing is emitted unless a list and a web component are set and refreshLinks returns
 * true. refreshLinks always returns true for requests that are not for an iframe; for iframe
 * requests it returns true only when the request carries an event id matching a shortcut's refresh
 * event. All markup goes into a new MarkupOutput that is returned.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutEvent;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;

/**
 * A QuickLinks element is used to render a list of shortcut links as a "quick links" bar.
 **/
public class QuickLinksImpl extends AbstractGuiElement implements QuickLinks
{
    /**
     * CSS class written on each anchor, SPAN and image; replaced by setItemCss.
     */
    private String _itemCss = "quick-links-item";
    private ShortcutList _links;
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.QuickLinksImpl"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    public MarkupOutput renderElement () 
    {
        // Entry and exit logging are skipped unless FINE is loggable.
        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.entering(CLASS_NAME, "renderElement"); //$NON-NLS-1$

        // Closing tag for the current item; every item path below sets it before it is appended.
        String sClose="";
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        // With no list, no web component, or refreshLinks returning false, an empty output is
        // returned.
        if( _links != null && getWebComponent() != null && refreshLinks() )
        {
            for( int i=0; i < _links.size(); i++)
            {
                // A shortcut is dropped only when features are set and the shortcut reports itself
                // unavailable; with no features every shortcut is kept.
                boolean shortcutAvailable = true;

                Shortcut sc = (Shortcut)_links.get(i);
                // Only show supported components
                if( getFeatures() != null && !sc.isShortcutAvailable(getFeatures(), getWebComponent()) )
                    shortcutAvailable = false;

                if( shortcutAvailable )
                {       
                    String sExtras="";
                    EventManager mgr = getEventManager();
                    // Output format 2 stops state from being appended to the URL and enables the
                    // window-open branch below.
                    boolean skipSelfTag = (HTTPHelper.getOutputFormatToUse(getAppContext()) == 2) ? true : false;

                    // Set before the anchor is generated, so the event manager uses this
                    // shortcut's iframe flag.
                    mgr.setUseIframe( sc.isIframe() );

                    String targetUrl;
                    if( skipSelfTag )
                        targetUrl = sc.getTargetUrl( getWebComponent(), false, false, getFeatures() );
                    else
                        targetUrl = sc.getTargetUrl( getWebComponent(), false, sc.appendState(), getFeatures() );

                    // Only show supported targets
                    if ( targetUrl != null && targetUrl.length() > 0 )
                    {
                        // Only anchors get the leading space; SPAN items are written without it.
                        out.append("&nbsp;"); //$NON-NLS-1$
                        if( sc.isShortcutTargetAvailable( getFeatures(), getWebComponent() ) )
                        {
                            // The script form is used only when the shortcut opens a window,
                            // format 2 is active and the shortcut would append state, since in
                            // that case the URL was built without state. Other available targets
                            // get a TARGET attribute, and unavailable targets get a plain anchor.
                            if( sc.useWindowOpen() && skipSelfTag && sc.appendState() )
                                mgr.generateOpenAnchor( out, "javascript:updateAndOpenLink('"+targetUrl+"','"+sc.resolveTarget(getWebComponent())+"');"+ " void(0);", false, "", "CLASS = \"" + _itemCss + "\"" ); //$NON-NLS-1$
                            else
                                mgr.generateOpenAnchor( out, targetUrl, sc.appendState(), "", " TARGET=\""+sc.resolveTarget(getWebComponent())+"\" CLASS = \"" + _itemCss + "\"" + sExtras ); //$NON-NLS-1$
                        }
                        else
                            mgr.generateOpenAnchor( out, targetUrl, sc.appendState(), "", "CLASS = \"" + _itemCss + "\"" + sExtras ); //$NON-NLS-1$
                        sClose = "</A>"; //$NON-NLS-1$
                    }
                    else
                    {
                        // With no target URL the item becomes a non-clickable SPAN in the same
                        // class.
                        out.append( "<SPAN CLASS=\"" );
                        out.append( _itemCss );
                        out.append( "\" >" );
                        sClose = "</SPAN>"; //$NON-NLS-1$
                    }

                    String img_src = sc.getImgSrc();
                    if( img_src!= null && img_src.length()!=0 )
                    {
                        String img_class = " CLASS=\"" + _itemCss + "\" ";

                        // Sizes are passed only when both are positive after HTTPHelper.fixInt
                        // with 0 as its second argument; otherwise the overload without sizes is
                        // used. The shortcut's message text goes along with the image path.
                        int img_width = HTTPHelper.fixInt(sc.getImgWidth(),0);
                        int img_height = HTTPHelper.fixInt(sc.getImgHeight(),0);

                        if( img_width > 0 && img_height > 0 )
                            HTMLHelper.generateIMG( out, 0, getAppContext().getResourcesFolder("Image") + img_src,
                                                    img_width, img_height, sc.getString(this.getMessages()), 0, "", img_class ); //$NON-NLS-1$
                        else
                            HTMLHelper.generateIMG( out, 0, getAppContext().getResourcesFolder("Image") + img_src,
                                                    sc.getString(this.getMessages()), 0, "", img_class ); //$NON-NLS-1$
                    }
                    else
                        out.append(sc.getString(getMessages()));

                    out.append(sClose);
                }
            }
        }

        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.exiting(CLASS_NAME, "renderElement", out); //$NON-NLS-1$

        return out;
    }

    /**
     * Returns true for any request that is not for an iframe.
     */
    private boolean refreshLinks()
    {
        boolean refresh = true;

        // For iframe requests the result starts false and becomes true on any match, though the
        // loops go on scanning after a match.
        if( isIFrameRequest() )
        {
            refresh = false;

            RequestKeys rk = getAppContext().getRequestKeys();
            // look for the event in the request and show the shortcut only if it's there
            if( _links != null )
            {
                for( int i=0; i < _links.size(); i++)
                {
                    Shortcut sc = (Shortcut)_links.get(i);
                    AbstractConfigurationElement.FilteredList shortcutEvents = sc.getShortcutEvents();
                    for(int j=0; j < shortcutEvents.size(); j++)
                    {
                        ShortcutEvent sce = (ShortcutEvent)shortcutEvents.get(j);
                        // Only events whose action is refresh, ignoring case, and whose event id
                        // is not empty are compared.
                        if( "refresh".equalsIgnoreCase(sce.getAction()) )
                        {
                            // we can only manage refresh events for mstr defined events at this time
                            String symbol = sce.getEventId();
                            if (!StringUtils.isEmpty(symbol)) 
                            {
                                // test to see if the request is for this event
                                for( int k=0; k < rk.getValueCount(GenericWebEvent.URL_EVENT_NAME); k++ ) 
                                {
                                    String request = rk.getValue(GenericWebEvent.URL_EVENT_NAME, k);
                                    if( !StringUtils.isEmpty(request) )
                                    {
                                        // The request value is parsed as an int, so a non-numeric
                                        // value throws NumberFormatException. The shortcut's
                                        // symbol is resolved through ReflectionHelper and
                                        // HTTPHelper.fixInt with 0 as its second argument.
                                        if( Integer.parseInt(request) == HTTPHelper.fixInt( ReflectionHelper.getEnumerationValue(symbol), 0 ) )
                                        {
                                            refresh = true;
                                        }
                                    }
                                }
                            }
                        } // if the action matches refresh of the IFrame
                    } // for all events in list
                } // for all shortcut items
            }
        }

        return refresh;
    }

    /**
     * {@inheritDoc}
     */
    public void setItemCss(String itemCss)
    {
        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.entering(CLASS_NAME, "setItemCss", new Object[] { itemCss }); //$NON-NLS-1$

        this._itemCss = itemCss;

        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.exiting(CLASS_NAME, "setItemCss"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public void setShortcutList(ShortcutList links)
    {
        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.entering(CLASS_NAME, "setShortcutList", new Object[] { links }); //$NON-NLS-1$

        // The list is stored by reference and read again on each renderElement call.
        this._links = links;

        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.exiting(CLASS_NAME, "setShortcutList"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public ShortcutList getShortcutList()
    {
        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.entering(CLASS_NAME, "getShortcutList"); //$NON-NLS-1$

        ShortcutList output = this._links;

        if ( Log.logger.isLoggable(Level.FINE) )
            Log.logger.exiting(CLASS_NAME, "getShortcutList", output); //$NON-NLS-1$

        return output;
    }


}
