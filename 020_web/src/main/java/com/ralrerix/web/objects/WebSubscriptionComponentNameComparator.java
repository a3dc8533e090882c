/*
 * Orders subscription components by name, ignoring case.
 */
package com.ralrerix.web.objects;

import java.util.Comparator;

class WebSubscriptionComponentNameComparator implements Comparator {

    public int compare(Object objectA, Object objectB) {
        // Null or non-component arguments, and a null name on the first argument, all make compare
        // return 0.
        if (objectA != null && objectB != null && objectA instanceof WebSubscriptionComponent
                && objectB instanceof WebSubscriptionComponent) {
            WebSubscriptionComponent componentA = (WebSubscriptionComponent) objectA;
            WebSubscriptionComponent componentB = (WebSubscriptionComponent) objectB;

            // compare by name only
            if (componentA.getName() != null) {
                return componentA.getName().compareToIgnoreCase(componentB.getName());
            }

        }
        return 0;
    }
}
