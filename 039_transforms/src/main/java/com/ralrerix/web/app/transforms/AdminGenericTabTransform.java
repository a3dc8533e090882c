/*
 * Tab transform that differs from TabBeanTransform only by setting mstrAdminGenericTabImpl as its
 * script class.
 */
package com.ralrerix.web.app.transforms;

public class AdminGenericTabTransform extends TabBeanTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AdminGenericTabTransform";
	
	public AdminGenericTabTransform() {
		scriptClass.setValue("mstrAdminGenericTabImpl");
	}
}
