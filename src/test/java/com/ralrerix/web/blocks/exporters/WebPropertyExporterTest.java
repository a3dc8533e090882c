/*
 * Exports a property's name and value into the "n" and "v" properties of a block from the factory.
 * A second block that has only "n" shows the exporter fills just the properties a block already
 * has.
 */
package com.ralrerix.web.blocks.exporters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.EmptyBlockLibrary;
import com.ralrerix.web.objects.WebProperty;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class WebPropertyExporterTest {

    /**
     * A dynamic proxy answers getName and getValue with the given strings, and returns null for
     * every other method.
     */
    private static WebProperty property(final String name, final String value) {
        return (WebProperty) Proxy.newProxyInstance(WebProperty.class.getClassLoader(),
            new Class<?>[] { WebProperty.class },
            (proxy, method, args) -> "getName".equals(method.getName()) ? name
                : "getValue".equals(method.getName()) ? value : null);
    }

    @Test
    void exportsNameAndValueIntoTheBlockPropertiesItHas() throws Exception {
        // The factory needs a registry before newBlock can be used.
        EmptyBlockLibrary.install();
        Block block = BlockFactory.getInstance().newBlock();
        block.getOrCreateProperty("n", "String");
        block.getOrCreateProperty("v", "String");

        // No context is passed; the exporter reads only the block and the property.
        new WebPropertyExporter().exportInto(null, block, property("timeout", "30"));

        assertEquals("timeout", block.getProperty("n").getValue());
        assertEquals("30", block.getProperty("v").getValue());

        Block nameOnly = BlockFactory.getInstance().newBlock();
        nameOnly.getOrCreateProperty("n", "String");
        new WebPropertyExporter().exportInto(null, nameOnly, property("limit", "5"));
        assertEquals("limit", nameOnly.getProperty("n").getValue());
        // The exporter does not create the missing "v" property.
        assertNull(nameOnly.getProperty("v"));
    }
}
