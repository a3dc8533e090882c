package com.ralrerix.web.objects.localization;

import com.ralrerix.web.objects.WebProjectLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a change to a project's locales: primary metadata and data LCIDs plus LCIDs to add or
 * remove for each. Lists start empty and are never null unless a setter is given null.
 */
public class XMLProjectLocaleUpdateModel {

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

    /**
     * null means the primary metadata locale is not set.
     */
    public void setPrimaryMD(Integer primaryMD) {
        this.primaryMD = primaryMD;
    }

    public Integer getPrimaryData() {
        return primaryData;
    }

    public void setPrimaryData(Integer primaryData) {
        this.primaryData = primaryData;
    }

    public List<Integer> getMdAdd() {
        return mdAdd;
    }

    /**
     * The list is stored as given, not copied, so the addLcid2 methods change the caller's list.
     */
    public void setMdAdd(List<Integer> mdAdd) {
        this.mdAdd = mdAdd;
    }

    /**
     * Duplicates are kept, and nothing checks whether the same LCID is also on the remove list.
     */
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

    WebProjectLookup.LocalizationType localizationType;
    Integer primaryMD;
    Integer primaryData;
    List<Integer> mdAdd;
    List<Integer> dataAdd;
    List<Integer> mdRemove;
    List<Integer> dataRemove;
}
