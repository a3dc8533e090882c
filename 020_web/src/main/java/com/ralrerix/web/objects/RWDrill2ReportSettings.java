/*
 * Paired setters and getters for drilling from a document into a report: the drill path key,
 * properties, elements and group-by elements, the document message ID, the node key and tree type,
 * and whether to drill to a fixed template.
 */
package com.ralrerix.web.objects;

import java.util.Map;

public interface RWDrill2ReportSettings {

    public void setDrillPathKey(String pathKey);

    public String getDrillPathKey();

    public void setDrillProperties(Map properties);

    public Map getDrillProperties();

    public void setDrillElements(String[] elements);

    public String[] getDrillElements();

    public void setRWMessageID(String messageID);

    public String getRWMessageID();

    public void setDrillToFixTemplate(boolean drillToFixTemplate);

    public boolean getDrillToFixTemplate();

    public void setNodeKey(String nodeID);

    public String getNodeKey();

    public void setTreeType(int treeType);

    public int getTreeType();

    public void setGroupByElements(String[] groupByElements);

    public String[] getGroupByElements();
}
