package com.ralrerix.web.app;

/**
 * Interface that defines the different types of Web Configuration Beans.
 */
@Deprecated
public interface EnumWebConfigBeanType 
{
	/**
	 * Bean types are identified by these numbers, 0 to 2.
	 */
	int WebConfigBeanTypeGeneric = 0;
    int WebConfigBeanTypeApplication = 1;
    int WebConfigBeanTypeMetadata = 2;
}
