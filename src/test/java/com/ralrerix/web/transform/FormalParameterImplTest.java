/*
 * Checks how FormalParameterImpl converts and refuses values set on it, and runs
 * SampleTransform.main to check the lines it prints about its parameters.
 */
package com.ralrerix.web.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FormalParameterImplTest
{
    @Test
    void integerParameterTakesOnlyIntegers()
    {
        // Type 2 is the type SampleTransform's output names INTEGER; here the string "12" becomes
        // Integer 12.
        FormalParameterImpl size = new FormalParameterImpl("size", 2);

        size.setValue("12");

        assertEquals(Integer.valueOf(12), size.getValue());
        assertThrows(IllegalArgumentException.class, () -> size.setValue("12.5"));
        assertThrows(IllegalArgumentException.class, () -> size.setValue(Boolean.TRUE));
    }

    @Test
    void sampleTransformSetsItsParametersThroughTheTransform()
    {
        // System.out is swapped for an autoflushing capture and restored in finally, so a failing
        // main leaves later tests printing normally.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try
        {
            System.setOut(new PrintStream(captured, true));
            SampleTransform.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }

        String printed = captured.toString();
        assertTrue(printed.contains("Transform.getFormalParams(1).paramTypeToString(2) returns INTEGER"), printed);
        // endsWith checks that these two lines come last and in this order, using the platform's
        // line separator.
        assertTrue(printed.endsWith("fontNameParam's internal value is Verdana" + System.lineSeparator()
                + "fontSizeParam's internal value is 10" + System.lineSeparator()), printed);
    }
}
