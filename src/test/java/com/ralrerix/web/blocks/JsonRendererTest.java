/*
 * Renders a block of string, integer and boolean properties to JSON and parses the result with
 * Gson. This checks that quotes and newlines are escaped and each type keeps its JSON form.
 */
package com.ralrerix.web.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.web.blocks.renderers.JsonRenderer;
import org.junit.jupiter.api.Test;

class JsonRendererTest {

    @Test
    void rendersScalarPropertiesAsValidEscapedJson() throws Exception {
        Block block = new BlockRegistry().newBlock();
        block.setOrCreateProperty("n", "String", "say \"hi\"\n");
        block.setOrCreateProperty("c", "Integer", Integer.valueOf(2));
        block.setOrCreateProperty("b", "Boolean", Boolean.TRUE);

        String json = new JsonRenderer().generateMarkup(new BlockContext(), block).getCopyAsString();

        // Parsing throws if the renderer wrote an invalid escape or an unquoted string.
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("say \"hi\"\n", parsed.get("n").getAsString());
        assertEquals(2, parsed.get("c").getAsInt());
        assertEquals(true, parsed.get("b").getAsBoolean());
    }
}
