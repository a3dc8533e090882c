/*
 * Runs StatusCodeTag on a TestPageContext and checks the status text it writes, with and without a
 * response context and an attribute name.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.web.controller.TaskProcessorResponseContext;
import org.junit.jupiter.api.Test;

class StatusCodeTagTest {

    @Test
    void writesTheTaskStatusAsTheNamedAttribute() throws Exception {
        TestPageContext page = new TestPageContext();
        // The tag finds the task's response context under this request attribute; 404 is the
        // status it carries.
        page.setRequestAttribute("com.ralrerix.web.tasks.ResponseContext",
            new TaskProcessorResponseContext(404, "not found", null, null, null));
        StatusCodeTag tag = new StatusCodeTag();
        tag.setPageContext(page);
        tag.setAttrName("statusCode");

        tag.doStartTag();
        tag.doEndTag();

        assertEquals("statusCode=\"404\"", page.getOutput());
    }

    @Test
    void writesOkWhenNoTaskRan() throws Exception {
        TestPageContext page = new TestPageContext();
        StatusCodeTag tag = new StatusCodeTag();
        tag.setPageContext(page);

        // With no response context and no attribute name, the tag writes the bare 200.
        tag.doStartTag();

        assertEquals("200", page.getOutput());
    }
}
