/*
 * Hands out one ReportGridDisplayCell per class name and caches it in a lazily built map. On the
 * first request the cell is created by reflection. Each later request returns that same cached
 * object after resetting it, so two callers asking for the same class share one instance.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class ReportDisplayCellsFactory
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportDisplayCellsFactory";
    private Map<String, ReportGridDisplayCell> cellMap;

    private Map<String, ReportGridDisplayCell> getCellMap()
    {
        if (cellMap == null)
        {
            cellMap = new HashMap<String, ReportGridDisplayCell>();
        }
        return cellMap;
    }

    public ReportGridDisplayCell getCell(String className)
    {
        try
        {
            Map<String, ReportGridDisplayCell> cellMap = getCellMap();
            ReportGridDisplayCell cell = null;
            if (cellMap.containsKey(className))
            {
                cell = (ReportGridDisplayCell) cellMap.get(className);                
                // The shared cell is reset before being handed out again, so state from its last
                // use does not carry over.
                cell.reset();
            } else
            {
                cell = (ReportGridDisplayCell) ReflectionHelper.newInstance(className);
                cellMap.put(className, cell);
            }
            return cell;
        } catch (ClassNotFoundException e)
        {
            // Only a missing class is handled here; it is logged and then rethrown as an unchecked
            // WebAppRuntimeException.
            Log.logger.logp(Level.SEVERE, ReportDisplayCellsFactory.CLASS_NAME, "getCell", "Could not create a new instance of '" + className + "'. " +
                    "The class was not found. Make sure the name and packages are correct.", e);
            throw new WebAppRuntimeException("Could not create a new instance of '" + className + "'", e);
        }
    }
}
