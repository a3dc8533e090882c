/*
 * Checks two things TestWebBean inherits. First, state written by saveState on one bean restores
 * into a fresh bean and becomes its unchanged baseline. Second, handleRequest passes request keys
 * to the event handler when the keys name the bean as event source.
 */
package com.ralrerix.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbstractWebBeanTest
{
    @Test
    void stateSavedByOneBeanIsRestoredIntoAnother()
    {
        TestWebBean saved = new TestWebBean();
        saved.value = 42;
        // TestWebBean writes only value, whatever level is given.
        String state = saved.saveState(0);

        TestWebBean restored = new TestWebBean();
        assertTrue(restored.restoreState(state));
        assertEquals(42, restored.value);
        // the restored state is the baseline: nothing changed since
        assertFalse(restored.hasChanged());
    }

    @Test
    void eventOfTheRequestIsDispatchedToTheHandlerOfTheBean() throws WebException
    {
        // A one-element array lets the anonymous handler record a result, since captured locals
        // must be effectively final.
        final String[] handled = new String[1];
        GenericEventHandler handler = new GenericEventHandler()
        {
            public boolean processRequest(RequestKeys keys)
            {
                handled[0] = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
                return true;
            }
        };
        TestWebBean bean = new TestWebBean();
        bean.setName("tb");
        bean.setWebEventHandler(handler);

        GenericRequestKeys keys = new GenericRequestKeys();
        keys.add(GenericWebEvent.URL_EVENT_NAME, "2048001");
        // The source must equal the name set on the bean for the event to reach its handler.
        keys.add(GenericWebEvent.URL_SOURCE_NAME, "tb");

        // Setting the handler also links the handler back to the bean.
        assertSame(bean, handler.getWebComponent());
        assertTrue(bean.handleRequest(keys));
        assertEquals("2048001", handled[0]);
    }
}
