package com.ralrerix.web.objects;

import java.util.ArrayList;

public interface FeatureInfos {

    /**
     * Collect feature data from Intelligence Server and store the site wide setting in memory, If
     * the data has been collected, skip this step.
     * 
     * @param designProjectID
     *            project id to collect data
     * @throws WebObjectsException
     *             throw error when parsing data
     */
    public void collectData(String designProjectID) throws WebObjectsException;

    public boolean hasData();

    public void setHasData(boolean hasData);

    public ArrayList<FeatureInfo> getFeatureInfos();

    public void loadDefaultStatus();

    public void applyChanges(String designProjectID) throws WebObjectsException;

    public FeatureInfo getFeatureInfoByID(String ID);
}
