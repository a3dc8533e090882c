package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

/**
* In order to search for display units recursively using visitor pattern,
* *            please extend this abstract class and overide the method doit():
*            <br />
* <code>
*         webformdef.doForDisplayUnits(new AbstractFindDisplayUnitsVisitor(){
*            public boolean doit(Page page){
*                if (page.getAttribute().getName().equals(attribute_name)) {
*                    result.add(page);
*                    return false;  //if you want to stop search
*                    //return true;  //if you want to continue search
*                }
*                return true;
*            }
*         );
*         </code>
*         <br>
*         Note: If you just want to find one unit, please implement the
*         interface {@link DisplayUnitsVisitor} directly and return false for
*         <code>shallContinue</code> as soon as you find the unit.
*/
public abstract class AbstractFindDisplayUnitsVisitor implements DisplayUnitsVisitor {

    /**
     * Outcome of the visitation process
     */
    protected ArrayList result = new ArrayList();

    /**
     * @see com.ralrerix.web.objects.DisplayUnitsVisitor#shallContinue()
     */
    public boolean shallContinue() {
        // Never cancels, so every display unit is visited and a subclass can collect all matches
        // into result.
        return true;
    }

    /**
     * @see com.ralrerix.web.objects.DisplayUnitsVisitor#getResult()
     */
    public List getResult() {
        // Returns the visitor's own list, so changes made by the caller change this visitor's
        // result.
        return result;
    }

}
