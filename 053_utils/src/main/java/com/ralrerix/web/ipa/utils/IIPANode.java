/*
 * Contract for a node that has an id, a timestamp string and IPAChild children. Children are added
 * under a name and then found, deleted or positioned by id.
 */
package com.ralrerix.web.ipa.utils;

import java.util.List;

public interface IIPANode {
    public String getId(); 
    public void setId( String id );    
    public String getTimeStamp();
    public void setTimeStamp( String ts );
    public void addChild( String name, IPAChild child );
    public void deleteChild( final String id );    
    public IPAChild getChild( String id );
    public List<IPAChild> getChildren();
    public int getChildPosition( String id );
}
