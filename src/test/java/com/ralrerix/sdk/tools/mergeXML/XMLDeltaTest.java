/*
 * Exercises the mergeXML tools on a two-item document. PatchXML applies one delta's update, insert
 * and delete to a parsed document in place. MergeDelta combines two delta files into one output
 * file, which the tests query with XPath. NormalizeXML reads that merged file to show one
 * version's changes in the other. Both deltas update item a, while only the first also inserts c
 * and deletes b.
 */
package com.ralrerix.sdk.tools.mergeXML;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrerix.utils.xml.DOMSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XMLDeltaTest {

    /**
     * Base document for all three tests: items a and b, both with value 1.
     */
    private static final String BASE = "<root><item name='a' value='1'/><item name='b' value='1'/></root>";

    /**
     * First version's delta, tagged src 1: it sets a's value to 2, inserts item c at pos 1 and
     * deletes b at pos 2.
     */
    private static final String DELTA_A = "<deltaXML>"
            + "<update path=\"/root/item[@name='a']\" src='1'><modifyAttr name='value' value='2'/></update>"
            + "<insert path=\"/root/item[@name='c']\" pos='1' src='1'><xmlNode><item name='c' value='3'/></xmlNode></insert>"
            + "<delete path=\"/root/item[@name='b']\" pos='2' src='1'/>"
            + "</deltaXML>";

    /**
     * Second version's delta, tagged src 2, sets a's value to 5, so its update lands on the same
     * path as DELTA_A's.
     */
    private static final String DELTA_B = "<deltaXML>"
            + "<update path=\"/root/item[@name='a']\" src='2'><modifyAttr name='value' value='5'/></update>"
            + "</deltaXML>";

    private final DOMSupport dom = DOMSupport.newInstance();

    /**
     * Saves the XML as UTF-8 in the test's temp folder, because MergeDelta is given file paths
     * rather than documents.
     */
    private static File write(Path dir, String name, String xml) throws Exception {
        Path file = dir.resolve(name);
        Files.write(file, xml.getBytes("UTF-8"));
        return file.toFile();
    }

    @Test
    void patchUpdatesInsertsAndDeletesByPath() throws Exception {
        Document base = dom.parse(BASE);
        // The result is read from base itself, which ApplyPatch changes in place.
        new PatchXML(base, dom.parse(DELTA_A), "unused.xml").ApplyPatch();

        NodeList items = base.getDocumentElement().getElementsByTagName("item");
        // Items a and b, plus c, minus b, leave two items. c comes first because its insert pos is
        // 1, ahead of a, and a now holds value 2.
        assertEquals(2, items.getLength());
        assertEquals("c", ((Element) items.item(0)).getAttribute("name"));
        assertEquals("a", ((Element) items.item(1)).getAttribute("name"));
        assertEquals("2", ((Element) items.item(1)).getAttribute("value"));
    }

    @Test
    void mergeMarksBothUpdatesOfOneElementAsConflict(@TempDir Path dir) throws Exception {
        File out = dir.resolve("combined.xml").toFile();
        new MergeDelta(write(dir, "d1.xml", DELTA_A).getPath(), write(dir, "d2.xml", DELTA_B).getPath(),
                out.getPath()).merge();

        Document merged = dom.parse(out);
        // Both deltas update the same path, so the merged result holds one conflict and no plain
        // update. The insert and the delete, made only by DELTA_A, keep src 1.
        assertEquals(1, dom.selectNodes(merged, "/mergedDeltaRoot/mergedDelta/conflict").getLength());
        assertEquals(1, dom.selectNodes(merged, "/mergedDeltaRoot/mergedDelta/insert[@src='1']").getLength());
        assertEquals(1, dom.selectNodes(merged, "/mergedDeltaRoot/mergedDelta/delete[@src='1']").getLength());
        assertNull(dom.selectSingleNode(merged, "/mergedDeltaRoot/mergedDelta/update"));
    }

    @Test
    void normalizeShowsTheOtherVersionsInsertInEachVersion(@TempDir Path dir) throws Exception {
        File out = dir.resolve("combined.xml").toFile();
        new MergeDelta(write(dir, "d1.xml", DELTA_A).getPath(), write(dir, "d2.xml", DELTA_B).getPath(),
                out.getPath()).merge();
        // Version 2 is the base with DELTA_B's change made by hand, so a's value is 5.
        Document version2 = dom.parse("<root><item name='a' value='5'/><item name='b' value='1'/></root>");

        NormalizeXML normalize = new NormalizeXML(dom.parse(BASE), dom.parse(BASE), version2, "base.xml", "v1.xml",
                "v2.xml", out.getPath());
        // Applying the merged delta for display to version 2 adds item c, the insert that only
        // version 1 made.
        normalize.applyPatchforDisplay(version2, "2");

        assertEquals(1, dom.selectNodes(version2, "/root/item[@name='c']").getLength());
    }
}
