/*
 * Orders drill paths by drill type when grouping is on, then by name among equal results when name
 * sorting is on. With both flags off, every pair compares equal.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebDrillPath;

import java.util.Comparator;

public class DrillPathsComparator implements Comparator<WebDrillPath>{

    boolean groupByType = false;
    boolean sortByName = false;
    
    public DrillPathsComparator(boolean isGroupByType, boolean isSortByName){
        this.groupByType = isGroupByType;
        this.sortByName = isSortByName;
    }
    
    @Override
    public int compare(WebDrillPath obj1, WebDrillPath obj2)
            throws ClassCastException {
        int result = 0; 
        // If either path is null, the pair compares as equal and returns 0.
        if(obj1 != null && obj2 != null){
            if(groupByType){
                // Subtraction gives ascending type order; for example, types 3 and 1 give 2, so
                // the first path sorts after the second.
                result = obj1.getDrillType() - obj2.getDrillType();
            }
            if(sortByName && result == 0){
                result = obj1.getName().compareTo(obj2.getName());
            }
        }
        return result;
    }

}
