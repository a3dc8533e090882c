/*
 * Collects trusted certificates as id and URL pairs. loadFromXML ignores the element's own
 * attributes and pushes a handler that adds one pair per direct certificate child, and
 * getBlockRepresentation turns each pair into an annotated block in a list. Each load appends
 * without clearing, so pairs from earlier loads stay.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The certificates the device trusts (the "tcs" element): one "cer" child per certificate, with
 * its id ("id") and the URL it is fetched from ("url"), kept in document order.
 */
class TrustedCertificatesImpl {

    /**
     * Each entry is a two-element array with the id at index 0 and the URL at index 1.
     */
    private final List<String[]> _certificates = new ArrayList<String[]>();

    TrustedCertificatesImpl() {
    }

    private TrustedCertificatesImpl(TrustedCertificatesImpl source) {
        // Clones each array so edits to a copy's pairs do not reach the source.
        for (String[] certificate : source._certificates) {
            _certificates.add(certificate.clone());
        }
    }

    TrustedCertificatesImpl getCopy() {
        return new TrustedCertificatesImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        parser.pushContentHandler(new TrustedCertificatesHandler());
    }

    /**
     * Keeps list order; an empty certificate list gives an empty BlockList.
     */
    BlockList getBlockRepresentation(BlockGenerationContext context) {
        BlockList list = context.getBlockFactory().newBlockList();
        for (String[] certificate : _certificates) {
            Block block = context.getBlockFactory().newBlock();
            // The xml elementName annotation records the certificate element name on each block.
            block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(MobileConfigurationConstants.ELT_CERTIFICATE);
            block.setOrCreateProperty(MobileConfigurationConstants.ATTR_ID, "String", certificate[0]);
            block.setOrCreateProperty(MobileConfigurationConstants.ATTR_URL, "String", certificate[1]);
            list.add(block);
        }
        return list;
    }

    private class TrustedCertificatesHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only certificate elements at depth 1 count; deeper or differently named elements are
            // ignored.
            if (depth == 1 && localName.equals(MobileConfigurationConstants.ELT_CERTIFICATE)) {
                _certificates.add(new String[] { attributes.getStrValue(MobileConfigurationConstants.ATTR_ID, ""),
                        attributes.getStrValue(MobileConfigurationConstants.ATTR_URL, "") });
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
