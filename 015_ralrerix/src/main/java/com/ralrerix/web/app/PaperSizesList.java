/*
 * Holds the "paper-sizes" list element, registering "paper-size" as its child name with PaperSizes
 * as the child class; PageManager registers this list class under the same "paper-sizes" name.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PaperSizesList extends AbstractConfigurationElementList
{
    /** The class name */
    private static final String CLASS_NAME = "com.ralrerix.web.app.PaperSizesList";
    public static final String NODE_PAPER_SIZES = "paper-sizes";

    public PaperSizesList( )
    {
        super( );
        setNodeName(NODE_PAPER_SIZES);
        registerElementInList(PaperSizes.NODE_PAPER_SIZE, PaperSizes.class);
    }

    /**
     * Constructor to initialize this object from an XML DOM structure
     */
    public PaperSizesList ( Node source )
    {
        this ();
        initFromXML( source );
    }

    public PaperSizesList ( Document doc )
    {
        this( ) ;
        // A null Document leaves an empty list with only its node name and child registration.
        if ( doc != null ) {
            initFromXML( doc.getDocumentElement() ) ;
        }
    }
}
