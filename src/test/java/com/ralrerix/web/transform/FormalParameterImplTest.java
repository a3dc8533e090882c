package com.ralrerix.web.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FormalParameterImplTest
{
    @Test
    void integerParameterTakesOnlyIntegers()
    {
        FormalParameterImpl size = new FormalParameterImpl("size", 2);

        size.setValue("12");

        assertEquals(Integer.valueOf(12), size.getValue());
        assertThrows(IllegalArgumentException.class, () -> size.setValue("12.5"));
        assertThrows(IllegalArgumentException.class, () -> size.setValue(Boolean.TRUE));
    }
}
