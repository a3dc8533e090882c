package com.ralrerix.utils.config;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.DefaultBlockVisitor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes the statements that load the client side layouts a block tree uses.
 * <p>
 * A block names its client side layout class in a string property (by default
 * {@link #DEFAULT_LAYOUT_PROPERTY}). The block and all the blocks nested in it (through block and
 * list properties) are visited in order; each distinct class name found gives one statement, in
 * the order first met:
 * 
 * <pre>
 * mstr.$layout("ClassName");
 * </pre>
 * 
 * each followed by a new line. The name is written as a script string (quotes and backslashes
 * escaped). Nothing is written for a block tree naming no layout.
 */
public class ClientSideLayouts {

    /** The block property naming the layout class when the caller names none. */
    public static final String DEFAULT_LAYOUT_PROPERTY = "layoutClass";

    private static final String NEWLINE_STRING = "\r\n";

    private ClientSideLayouts() {
    }

    /**
     * Writes the layout statements of the block tree, the layout classes named by the
     * {@link #DEFAULT_LAYOUT_PROPERTY} property.
     */
    public static void getLayoutStatementsFromBlock(MarkupOutput output, Block block) {
        getLayoutStatementsFromBlock(output, block, DEFAULT_LAYOUT_PROPERTY);
    }

    /**
     * Writes the layout statements of the block tree, the layout classes named by the property
     * <code>propertyName</code>.
     */
    public static void getLayoutStatementsFromBlock(MarkupOutput output, Block block, final String propertyName) {
        if (output == null || block == null) {
            return;
        }
        final Set<String> layouts = new LinkedHashSet<String>();
        block.accept(new DefaultBlockVisitor() {
            public void visitScalarProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget) {
                if (propertyName.equals(prop.getName()) && prop.getValue() != null) {
                    String name = prop.getValue().toString().trim();
                    if (name.length() > 0) {
                        layouts.add(name);
                    }
                }
            }
        });
        for (String layout : layouts) {
            output.append("mstr.$layout(\"" + layout.replace("\\", "\\\\").replace("\"", "\\\"") + "\");" + NEWLINE_STRING);
        }
    }
}
