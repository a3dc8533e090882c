package com.ralrerix.web.portalkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The controller forwards to the page the request names: the "pg" key, else the second
 * "-"-separated token of the "src" key; a page inside WEB-INF is never chosen.
 */
class PortalKitControllerTest {

	@Test
	void pageComesFromPgElseFromTheSecondTokenOfSrc() {
		assertEquals("view_report.jsp", pageFor(Map.of("pg", "view_report.jsp", "src", "a-other.jsp")));
		assertEquals("folder.jsp", pageFor(Map.of("src", "main-folder.jsp")));
		assertNull(pageFor(Map.of("src", "main")));
	}

	@Test
	void pagesInsideWebInfAreRefused() {
		assertNull(pageFor(Map.of("pg", "/WEB-INF/web.xml")));
	}

	private static String pageFor(Map<String, String> keys) {
		PortalKitController controller = new PortalKitController();
		RequestState state = controller.newRequestState();
		ContainerStringCollection strings = proxy(ContainerStringCollection.class, keys);
		state.setContainerServices(proxy(ContainerServices.class, Map.of("getFormAndQueryStrings", strings)));
		return controller.getPage(state);
	}

	/**
	 * For ContainerServices, answers the named methods; for the request strings, answers
	 * getStringValue(name) from the map.
	 */
	private static <T> T proxy(Class<T> type, Map<String, ?> answers) {
		return type.cast(Proxy.newProxyInstance(PortalKitControllerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getStringValue") ? answers.get(a[0]) : answers.get(m.getName())));
	}
}
