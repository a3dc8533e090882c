/*
 * Tab bean transform whose shouldDisplay always returns true, so the tabs are rendered without any
 * display check.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.LayoutTransform;

public class AccordionTabBeanTransform extends TabBeanTransform implements LayoutTransform
{
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AccordionTabBeanTransform";

    /*
     * Tabs are always displayed.
     */
    protected boolean shouldDisplay()
    {
        return true;
    }

}
