/*
 * Keeps a subscription's EMMA cube options in memory and writes them out as XML through getRawXML.
 * The values for all tables and for each table use -1 for unset, and unset values are left out of
 * the XML. Each table's entry is a two-slot array (refresh type, action) in an insertion-ordered
 * map, created the first time either value is set. The IRR states and message ID are held here but
 * are not written by getRawXML.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of WebSubscriptionEMMACubeOptions. The options are saved with the subscription
 * as an emma_cube_options element: a ts element carries the refresh type (crt) and action (ac)
 * for all the tables, and holds a tb element for each table (did, crt, ac), the form the
 * subscription's EMMA cube options handler reads back.
 */
class WebSubscriptionEMMACubeOptionsImpl implements WebSubscriptionEMMACubeOptions
{
    /**
     * -1 means unset, and getRawXML then omits the matching attribute of ts.
     */
    private int allLevelRefreshType = -1;
    private int allLevelAction = -1;
    /**
     * Maps a dataset ID to {refresh type, action}; LinkedHashMap keeps the tb elements in the
     * order the tables were first set. Only clear removes entries.
     */
    private final Map<String, int[]> tables = new LinkedHashMap<String, int[]>();
    private boolean irrState;
    private boolean oldIrrState;
    private String messageID;

    @Override
    public void clear()
    {
        // Restores the same defaults the fields start with.
        allLevelRefreshType = -1;
        allLevelAction = -1;
        tables.clear();
        irrState = false;
        oldIrrState = false;
        messageID = null;
    }

    @Override
    public void setAllLevelRefreshType(int refreshType)
    {
        allLevelRefreshType = refreshType;
    }

    @Override
    public int getAllLevelRefreshType()
    {
        return allLevelRefreshType;
    }

    @Override
    public void setAllLevelAction(int action)
    {
        allLevelAction = action;
    }

    @Override
    public int getAllLevelAction()
    {
        return allLevelAction;
    }

    @Override
    public void setTableRefreshType(String datasetId, int refreshType)
    {
        // getTable creates a missing entry as {-1, -1}, so setting only the refresh type leaves
        // the action unset.
        getTable(datasetId)[0] = refreshType;
    }

    @Override
    public int getTableRefreshType(String datasetId)
    {
        // Reads the map directly rather than through getTable, so asking about an unknown table
        // adds no tb element.
        int[] table = tables.get(datasetId);
        return table == null ? -1 : table[0];
    }

    @Override
    public void setTableAction(String datasetId, int action)
    {
        getTable(datasetId)[1] = action;
    }

    @Override
    public int getTableAction(String datasetId)
    {
        int[] table = tables.get(datasetId);
        return table == null ? -1 : table[1];
    }

    @Override
    public void setIRRState(boolean irrState)
    {
        this.irrState = irrState;
    }

    @Override
    public boolean getIRRState()
    {
        return irrState;
    }

    @Override
    public void setOldIRRState(boolean oldIrrState)
    {
        this.oldIrrState = oldIrrState;
    }

    @Override
    public boolean getOldIRRState()
    {
        return oldIrrState;
    }

    @Override
    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }

    @Override
    public String getMessageID()
    {
        return messageID;
    }

    /**
     * @return the options as the emma_cube_options element saved with the subscription.
     */
    String getRawXML()
    {
        // For example, a crt of 2 with no action and one table "d1" with action 1 gives
        // <emma_cube_options><ts crt="2"><tb did="d1" ac="1"/></ts></emma_cube_options>.
        StringBuilder xml = new StringBuilder("<emma_cube_options><ts");
        if (allLevelRefreshType != -1)
        {
            xml.append(" crt=\"").append(allLevelRefreshType).append('"');
        }
        if (allLevelAction != -1)
        {
            xml.append(" ac=\"").append(allLevelAction).append('"');
        }
        xml.append('>');
        for (Map.Entry<String, int[]> table : tables.entrySet())
        {
            // The dataset ID is the only string value and goes through
            // XMLUtils.encodeXMLAttribute; the numbers need no escaping.
            xml.append("<tb did=\"").append(XMLUtils.encodeXMLAttribute(table.getKey())).append('"');
            // A table whose two values were both set back to -1 still yields a tb element that
            // carries only did.
            if (table.getValue()[0] != -1)
            {
                xml.append(" crt=\"").append(table.getValue()[0]).append('"');
            }
            if (table.getValue()[1] != -1)
            {
                xml.append(" ac=\"").append(table.getValue()[1]).append('"');
            }
            xml.append("/>");
        }
        xml.append("</ts></emma_cube_options>");
        return xml.toString();
    }

    /**
     * Creates and stores the entry on first use so that the setters can write a slot directly.
     */
    private int[] getTable(String datasetId)
    {
        int[] table = tables.get(datasetId);
        if (table == null)
        {
            table = new int[] { -1, -1 };
            tables.put(datasetId, table);
        }
        return table;
    }
}
