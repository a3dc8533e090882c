/*
 * Holds the list of mobile configurations that make up a configuration index, loaded from XML
 * through a Reader and turned into a block. The Reader constructor parses at once with
 * IndexHandler, which passes only the list element under the index root to
 * MobileConfigurationListImpl. getBlockRepresentation then writes the version, the build and the
 * list as a nested List property.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents the implementation class for a mobile configuration index.
 */

class MobileConfigurationIndexImpl
{
    private static final IDSSXMLServerSession servSession = DSSXMLClassFactory.getServerSessionInstance();
    private final MobileConfigurationListImpl _configList;

    MobileConfigurationIndexImpl()
    {
        _configList = new MobileConfigurationListImpl();
    }

    /**
     * Private copy constructor used by getCopy; the list is copied through its own getCopy.
     */
    private MobileConfigurationIndexImpl(MobileConfigurationIndexImpl src)
    {
        _configList = src._configList.getCopy();
    }

    /**
     * Read and parse errors are thrown as IOException or SAXException, not wrapped in
     * MobileConfigurationException as the factory does.
     */
    MobileConfigurationIndexImpl(Reader reader)
    throws IOException, SAXException
    {
        this();
        loadFromXML(reader);
    }

    public MobileConfigurationListImpl getConfigurationList()
    {
        return _configList;
    }

    MobileConfigurationIndexImpl getCopy()
    {
        MobileConfigurationIndexImpl indexCopy = new MobileConfigurationIndexImpl(this);
        return indexCopy;
    }

    private void loadFromXML(Reader reader)
    throws IOException, SAXException
    {
        // Each load uses a new IndexHandler, which writes into this object's _configList.
        SAXSupport.getInstance().parse(new InputSource(reader), new IndexHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context)
    {
        // establish a new block
        Block block = context.getBlockFactory().newBlock();

        // establish the top level annotation group for this block
        block.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("elementName").setValue(MobileConfigurationConstants.ELT_CONFIGURATION_INDEX);
        
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_VERSION, "Integer", context.getBlockVersion());
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_BUILD, "String", servSession.GetWebAPIVersion());
        // Stored with type "List", unlike the "Block" type used for nested objects in a
        // configuration block.
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_CONFIGURATION_LIST, "List", _configList.getBlockRepresentation(context));

        return( block );
    }

    private class IndexHandler extends AbstractHandler
    {

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws Exception
        {
            // we are within the ELT_CONFIGURATION_INDEX node. Only parse the list
            if (depth == 2 && localName.equals(MobileConfigurationConstants.ELT_CONFIGURATION_LIST))
            {
                // Depth 2 is a direct child of the index root; a list element anywhere else, and
                // any other sibling, is ignored.
                _configList.loadFromXML(parser, localName, atts);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception
        {
            ;	// do nothing
        }
    }

}
