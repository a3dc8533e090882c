/*
 * A document object that exposes a selector's group-by elements.
 */
package com.ralrerix.web.objects.rw;

public interface RWSelectorControlObject extends RWObject {

    public RWGroupByElements getElements();
}
