/*
 * Collects one requested change to a project's locales and renders it as XML with toXML. The
 * change is a localization type, optional primary metadata and data LCIDs, and four lists of LCIDs
 * to add or remove for metadata and for data. Callers fill it through the setters or the addLcid2
 * methods, in any order, before calling toXML.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.web.objects.WebProjectLookup;

import java.util.ArrayList;
import java.util.List;

public class XMLProjectLocaleUpdateModel {

    /**
     * All four lists start empty and mutable, so the add methods work at once; null scalar fields
     * mean "not set" and are left out of the XML.
     */
    public XMLProjectLocaleUpdateModel() {
        localizationType = null;
        primaryMD = null;
        primaryData = null;
        mdAdd = new ArrayList<Integer>();
        dataAdd = new ArrayList<Integer>();
        mdRemove = new ArrayList<Integer>();
        dataRemove = new ArrayList<Integer>();
    }

    public WebProjectLookup.LocalizationType getLocalizationType() {
        return localizationType;
    }

    public void setLocalizationType(WebProjectLookup.LocalizationType localizationType) {
        this.localizationType = localizationType;
    }

    public Integer getPrimaryMD() {
        return primaryMD;
    }

    public void setPrimaryMD(Integer primaryMD) {
        this.primaryMD = primaryMD;
    }

    public Integer getPrimaryData() {
        return primaryData;
    }

    public void setPrimaryData(Integer primaryData) {
        this.primaryData = primaryData;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in toXML.
     */
    public List<Integer> getMdAdd() {
        return mdAdd;
    }

    /**
     * Replaces the list outright; after a null is set, addLcid2MdAdd throws NullPointerException
     * while toXML just skips the element.
     */
    public void setMdAdd(List<Integer> mdAdd) {
        this.mdAdd = mdAdd;
    }

    public void addLcid2MdAdd(Integer lcid) {
        mdAdd.add(lcid);
    }

    public List<Integer> getDataAdd() {
        return dataAdd;
    }

    public void setDataAdd(List<Integer> dataAdd) {
        this.dataAdd = dataAdd;
    }

    public void addLcid2DataAdd(Integer lcid) {
        dataAdd.add(lcid);
    }

    public List<Integer> getMdRemove() {
        return mdRemove;
    }

    public void setMdRemove(List<Integer> mdRemove) {
        this.mdRemove = mdRemove;
    }

    public void addLcid2MdRemove(Integer lcid) {
        mdRemove.add(lcid);
    }

    public List<Integer> getDataRemove() {
        return dataRemove;
    }

    public void setDataRemove(List<Integer> dataRemove) {
        this.dataRemove = dataRemove;
    }

    public void addLcid2DataRemove(Integer lcid) {
        dataRemove.add(lcid);
    }

    /**
     * The change as sent to the server: a "prjlcl" element with the localization type ("lt") and
     * the primary metadata and data LCIDs ("pmd", "pdt") when set, then "md_add", "dt_add",
     * "md_rmv" and "dt_rmv" with one "lcl lcid" child per locale.
     */
    public String toXML() {
        StringBuilder xml = new StringBuilder("<prjlcl");
        // The attribute carries the type's getValue() result, not its enum name.
        if (localizationType != null) {
            xml.append(" lt=\"").append(localizationType.getValue()).append('"');
        }
        if (primaryMD != null) {
            xml.append(" pmd=\"").append(primaryMD).append('"');
        }
        if (primaryData != null) {
            xml.append(" pdt=\"").append(primaryData).append('"');
        }
        xml.append('>');
        appendLcids(xml, "md_add", mdAdd);
        appendLcids(xml, "dt_add", dataAdd);
        appendLcids(xml, "md_rmv", mdRemove);
        appendLcids(xml, "dt_rmv", dataRemove);
        return xml.append("</prjlcl>").toString();
    }

    /**
     * Writes nothing for a null or empty list, so a category with no changes produces no empty
     * wrapper. For tag "md_add" and LCIDs [7, 9] the output is <md_add><lcl lcid="7"/><lcl
     * lcid="9"/></md_add>, with duplicates written once each.
     */
    private static void appendLcids(StringBuilder xml, String tag, List<Integer> lcids) {
        if (lcids != null && !lcids.isEmpty()) {
            xml.append('<').append(tag).append('>');
            for (Integer lcid : lcids) {
                xml.append("<lcl lcid=\"").append(lcid).append("\"/>");
            }
            xml.append("</").append(tag).append('>');
        }
    }

    /**
     * The fields are package-private, so code in the same package can also read or set them
     * without the accessors.
     */
    WebProjectLookup.LocalizationType localizationType;
    Integer primaryMD;
    Integer primaryData;
    List<Integer> mdAdd;
    List<Integer> dataAdd;
    List<Integer> mdRemove;
    List<Integer> dataRemove;
}
