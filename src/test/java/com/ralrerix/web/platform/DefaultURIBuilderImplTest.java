package com.ralrerix.web.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A URL is built from its target and its parameters: values encoded, names without a value
 * written bare, nameless parameters left out.
 */
class DefaultURIBuilderImplTest {

	@Test
	void buildsTheQueryFromTargetAndParameters() {
		DefaultURIBuilderImpl builder = new DefaultURIBuilderImpl();
		builder.setTargetBase("mstrWeb");
		builder.addParameter("evt", "3010");
		builder.addParameter("", "ignored");
		builder.addParameter("search", "a&b c");
		builder.addParameter("hiddensections", null);
		builder.addParameterUnique("evt", "2048001", true);

		assertEquals("mstrWeb?evt=2048001&search=a%26b+c&hiddensections", builder.toString());
	}
}
