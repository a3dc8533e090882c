package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;

/**
 * The WebObjectsPackage object implements a simple list interface upon collection companies.
 * With the introduction of Java, there has been no completely implemented collections API that can
 * function with interface in COM as well as specific collection actions. Only Vector and HashMap
 * have worked well, but these also required a bit more than support required for our companies. The
 * SimpleListImpl class is a simple implementation of an ordered, indexed list. The DSIList class is the
 * simple list interface that should be used in properties where generic lists are needed over more
 * specific Vector list classes.
 *
 */
class SimpleListImpl extends SimpleListObj implements SimpleList
{
    /**
     * Adds every element of another list, in its order.
     */
    public void addAll(SimpleList list) {
        for (int i = 0; i < list.size(); i++) {
            add(list.item(i));
        }
    }

}
