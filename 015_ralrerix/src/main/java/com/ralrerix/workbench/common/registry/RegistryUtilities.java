/*
 * Defines a class with no fields or methods, only a constructor delegating to Object's.
 */
package com.ralrerix.workbench.common.registry;

public class RegistryUtilities {

	public RegistryUtilities() {
		super();
	}

}
