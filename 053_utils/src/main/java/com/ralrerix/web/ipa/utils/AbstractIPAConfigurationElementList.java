package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Element list that is sent through Java externalization as one UTF string of XML.
 */
public abstract class AbstractIPAConfigurationElementList extends
        AbstractConfigurationElementList implements Externalizable
{

    /**
     * read the string from the input first, then use DOMSupport to parse it into xml
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException
    {
        try
        {
            String xmlStr = input.readUTF();
            Document doc = DOMSupport.newInstance().parse(xmlStr, false, null,
                    true);
            Element ele = doc.getDocumentElement();
            initFromXML(ele);

        }
        catch (XMLSupportException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * get the xml by toXML() firstly, then use the DOMSupport to serialize it
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // writeUTF limits the encoded string to 65535 bytes, so a larger XML document fails here
        // with an exception.
        Element ele = toXML();

        String xmlStr = DOMSupport.newInstance().serialize(ele, true);
        output.writeUTF(xmlStr);

    }
}
