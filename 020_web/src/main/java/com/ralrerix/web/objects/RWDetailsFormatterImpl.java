/*
 * Collects flags choosing which document and data set details to request and writes them as an
 * "rwdts" element, merged with the inherited details settings. Each setter marks the object
 * modified only when its flag actually changes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDetailsFormatter;

class RWDetailsFormatterImpl extends WebDetailsFormatterImpl implements RWDetailsFormatter {

    boolean documentDetails;

    boolean basicDataSetDetails;

    boolean dataSetSQL;

    boolean modified;

    /**
     * True if either this class's flags or the inherited settings changed.
     */
    boolean isModified() {
        return this.modified || super.isModified();
    }

    public void setIncludeBasicDetailsForDataSets(boolean basicDataSetDetails) {
        if (basicDataSetDetails != this.basicDataSetDetails) {
            this.basicDataSetDetails = basicDataSetDetails;
            this.modified = true;
        }
    }

    public void setIncludeDocumentDetails(boolean documentDetails) {
        if (documentDetails != this.documentDetails) {
            this.documentDetails = documentDetails;
            this.modified = true;
        }
    }

    public void setIncludeSQLsforDataSets(boolean dataSetSQL) {
        if (dataSetSQL != this.dataSetSQL) {
            this.dataSetSQL = dataSetSQL;
            this.modified = true;
        }
    }

    /**
     * The modified flag is never cleared here, so turning a flag on and back off still writes
     * "rwdts", possibly empty. "dslevdts" appears when any data set flag is set or the inherited
     * settings changed, and embeds the inherited XML raw.
     */
    void buildXML(WebXMLBuilder xml) {
        if (!isModified()) {
            return;
        }
        xml.addChild("rwdts");
        if (this.documentDetails) {
            xml.addChild("rwlevdts");
            xml.addText("1");
            xml.closeElement();
        }
        if (this.basicDataSetDetails || this.dataSetSQL || super.isModified()) {
            xml.addChild("dslevdts");
            if (this.basicDataSetDetails) {
                xml.addChild("binfo");
                xml.addText("1");
                xml.closeElement();
            }
            if (this.dataSetSQL) {
                xml.addChild("sqls");
                xml.addText("1");
                xml.closeElement();
            }
            if (super.isModified()) {
                xml.addRawXML(super.getDetailsXml());
            }
            xml.closeElement();
        }
        xml.closeElement();
    }

}
