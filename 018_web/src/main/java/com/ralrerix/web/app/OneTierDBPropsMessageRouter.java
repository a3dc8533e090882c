/*
 * Message router that behaves exactly like its parent, since its only override passes error
 * messages unchanged to the superclass.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.xml.DefaultMessageRouter;

//----------------------OneTierDBPropsMessageRouter----------------------

class OneTierDBPropsMessageRouter extends DefaultMessageRouter {
    public void error(String a_msg) {
        super.error(a_msg);
    }

}
