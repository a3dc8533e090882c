/*
 * Checks that ContextMenu puts its items in a shared HashList and keeps only their positions,
 * adding a "-" separator between groups.
 */
package com.ralrerix.web.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrerix.utils.HashList;
import org.junit.jupiter.api.Test;

class ContextMenuTest {

    @Test
    void itemsAreSharedPositionsWithSeparatorsBetweenGroups() {
        HashList<String, ContextMenuItem> shared = new HashList<String, ContextMenuItem>();
        ContextMenu first = new ContextMenu(shared, 0);
        first.startGroup(); // nothing added yet: no separator
        first.addItem("Open", "open.htm");
        first.addItem("Save", "save.htm");
        first.startGroup();
        first.addItem("Close", "close.htm");

        // Open is at 0, Save at 1, the separator at 2 and Close at 3.
        assertEquals("[0,1,2,3]", first.getKey());
        assertEquals("-", shared.getKey(2));

        ContextMenu second = new ContextMenu(shared, 1);
        assertNull(second.getMenuIndicesAttribute());
        // Save and the separator already exist at 1 and 2, so the second menu reuses them and the
        // shared list stays at four entries.
        second.addItem("Save", "save.htm");
        second.addSeparator();

        assertEquals("[1,2]", second.getKey());
        assertEquals(4, shared.size());
        assertEquals("[1,2]", second.getTagAttributes().get(ContextMenu.ATT_FOR_CONTEXT_MENU_INDICES));
    }
}
