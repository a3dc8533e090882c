/*
 * Represents one "paper-size" configuration element whose string attributes are read and written
 * through the base class and which reports "key" as its key attribute. getMessage picks the
 * display text: a message lookup by the descriptor ID when one is set, otherwise the literal
 * description.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;

import org.w3c.dom.Node;

public class PaperSizes extends AbstractConfigurationElement
{
    // Attributes
    public static final String NODE_PAPER_SIZE = "paper-size";
    public static final String ATT_KEY = "key";
    public static final String ATT_DESKTOP_KEY = "desktop-key";
    public static final String ATT_DESC = "desc";
    public static final String ATT_DESC_ID = "desc_id";
    public static final String ATT_CUSTOM_DESC_ID = "custom_desc_id";

    /** The class name */
    private static final String CLASS_NAME = "com.ralrerix.web.app.PaperSizes";

    public PaperSizes ( )
    {
        super( );
        setNodeName(NODE_PAPER_SIZE);
    }

    @Override
    protected String getKeyAttribute( )
    {
        // This is the attribute name the element reports to the base class as its key; setKey
        // writes that same attribute.
        return ATT_KEY;
    }

    /**
     * Constructor to initialize this object from an XML DOM structure
     */
    public PaperSizes ( Node source )
    {
        // this() sets the "paper-size" node name before initFromXML reads the source.
        this ();
        initFromXML( source );
    }

    public String getMessage ( Messages msg )
    {
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.entering( CLASS_NAME, "getMessage", new Object[] { msg } );
        String desc;

        String descID = getDescriptorID( );
        // Example: desc_id "abc" returns msg.getString("abc"); an empty desc_id returns the desc
        // attribute unchanged, even if that is empty too. The custom descriptor ID is not
        // consulted here.
        if ( descID.length( ) > 0 ) {
            desc = msg.getString( descID );
            if (Log.logger.isLoggable( Level.FINE ))
                Log.logger.exiting( CLASS_NAME, "getMessage", desc );
            return desc;
        } else {
            desc = getDescription( );
            if (Log.logger.isLoggable( Level.FINE ))
                Log.logger.exiting( CLASS_NAME, "getMessage", desc );
            return desc;
        }
    }
    public void setKey ( String key )
    {
        setStrAttribute( ATT_KEY , key ) ;
    }

    public String getDesktopKey ( )
    {
        return getStrAttribute( ATT_DESKTOP_KEY );
    }

    public void setDesktopKey ( String key )
    {
        setStrAttribute( ATT_DESKTOP_KEY , key ) ;
    }

    public String getDescriptorID ( )
    {
        return getStrAttribute( ATT_DESC_ID );
    }

    public void setDescriptorID ( String id )
    {
        setStrAttribute( ATT_DESC_ID , id ) ;
    }

    public String getDescription ( )
    {
        return getStrAttribute( ATT_DESC );
    }

    public void setDescription ( String desc )
    {
        setStrAttribute( ATT_DESC , desc ) ;
    }

    public String getCustomDescriptorID ( )
    {
        return getStrAttribute( ATT_CUSTOM_DESC_ID );
    }

    public void setCustomDescriptorID ( String id )
    {
        setStrAttribute( ATT_CUSTOM_DESC_ID , id ) ;
    }
}
