package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * Aggregated event handler whose default handler is created by the application event handler factory.
 * 
 * @deprecated
 */
@Deprecated
public abstract class AggregatedAppEventHandler extends AggregatedEventHandler {
	
	/**
	 * Constructor. Create a new eventhandler based on the eventHandler type.
	 * 
	 * @param handlerType
	 *  Event Handler type.
	 */
	protected AggregatedAppEventHandler(int handlerType) {
		super(handlerType);
	}

	/**
	 * Create default EventHandler based on the handler type.
	 * 
	 * @param handlerType
	 *  Event Handler type.
	 */
	protected void setHandlerType(int handlerType){
		// The default handler comes from the application event handler factory, using the given
		// type.
		WebEventHandler tempHandler = AppEventHandlerFactory.getInstance().createEventHandler(handlerType, false);
		defaultHandler = tempHandler;
	}

}
