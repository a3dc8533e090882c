/*
 * Initializes the builder normally, then, when given ContainerServices, replaces its parameters
 * with the persisted set that ParameterBuilderConfig returns for those services, if any.
 */
package com.ralrerix.web.platform;

/**
 * Abstract class for implementing ParameterBuilder.
 */

abstract public class AbstractConfigurableParameterBuilder extends
		AbstractParameterBuilder {

	
	public void init(Object cs) {

		// Runs first so a persisted set assigned below overrides _parameters after superclass
		// initialization; a null result leaves the superclass state unchanged.
		super.init(cs);

		if(cs != null && cs instanceof ContainerServices) {
			ContainerServices containserServices = (ContainerServices)cs;
			ParameterBuilderConfig config = ParameterBuilderConfig.getInstance();
			
			if(config.getPersistParameters(containserServices) != null) {
				this._parameters = config.getPersistParameters(containserServices);
			}
		}

	}


}
