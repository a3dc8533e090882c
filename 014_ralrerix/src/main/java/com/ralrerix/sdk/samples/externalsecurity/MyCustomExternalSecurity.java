/*
 * Subclass of AbstractExternalSecurity whose only addition is a constructor that calls super and
 * logs a console message.
 */
package com.ralrerix.sdk.samples.externalsecurity;

import com.ralrerix.web.app.AbstractExternalSecurity;

public class MyCustomExternalSecurity extends AbstractExternalSecurity {

    public MyCustomExternalSecurity() {
        super();
        System.out.println("MyCustomExternalSecurity: Constructor called");
    }
}
