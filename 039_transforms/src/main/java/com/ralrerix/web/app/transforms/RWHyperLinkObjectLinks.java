/*
 * Groups object ids under hyperlink names: each addLink call stores a link name for its id and
 * adds the id to the set, while addNewObjectToLink only adds an id. getObjectForLink joins all ids
 * with commas in HashSet iteration order, which need not match insertion order, and duplicate ids
 * appear once.
 */
package com.ralrerix.web.app.transforms;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class RWHyperLinkObjectLinks {

    private HashSet  _objects =  new HashSet();
    private HashMap _linkNames = new HashMap();
    /**
     * Overwritten on every addLink call, so it holds the newWin flag of the most recent link.
     */
    private boolean _newwin = false;

    protected RWHyperLinkObjectLinks(String linkName, boolean newWin, String id ){
        addLink(linkName, newWin, id);
    }

    protected void addLink(String linkName, boolean newWin, String id){
        _linkNames.put(id,linkName);
        _newwin = newWin;
        _objects.add(id);
    }

    protected void addNewObjectToLink(String id){
        _objects.add(id);
    }

    public String getLinkName(String id){
        return (String)_linkNames.get(id);
    }

    public boolean getNewWindow(){
        return _newwin;
    }


    public String getObjectForLink(){
        StringBuffer result =  new StringBuffer();
        for ( Iterator it =  _objects.iterator(); it.hasNext();){
            String obj = (String)it.next();
            result.append(obj);
            if (it.hasNext()) result.append( "," );
        }
        return result.toString();
    }

}
