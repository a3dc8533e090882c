// Stand-in for the SAP NetWeaver portal runtime API: the base of a portal component. The portal
// calls service for each request: an event the request carries goes to the component's public
// do<Name>(IPortalComponentRequest, IPortalRequestEvent) (name capitalized: event handleEditData
// goes to doHandleEditData), then the page is rendered by doEdit in edit mode and by doContent
// otherwise.
package com.sapportals.portal.prt.component;

import com.sapportals.portal.prt.event.IPortalRequestEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractPortalComponent {

	public void init(IPortalComponentInitContext context) throws PortalComponentException {
	}

	public void destroy() {
	}

	public void service(IPortalComponentRequest request, IPortalComponentResponse response) throws PortalComponentException {
		IPortalRequestEvent event = request.getRequestEvent();
		if (event != null) {
			String name = event.getName();
			String handler = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			try {
				Method m = getClass().getMethod(handler, IPortalComponentRequest.class, IPortalRequestEvent.class);
				m.invoke(this, request, event);
			} catch (NoSuchMethodException e) {
				throw new PortalComponentException("No handler " + handler + " for event " + name);
			} catch (IllegalAccessException e) {
				throw new PortalComponentException(e);
			} catch (InvocationTargetException e) {
				throw new PortalComponentException(e.getCause());
			}
		}
		if ("edit".equals(request.getMode())) {
			doEdit(request, response);
		} else {
			doContent(request, response);
		}
	}

	protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
	}

	protected void doEdit(IPortalComponentRequest request, IPortalComponentResponse response) {
	}
}
