package com.ralrerix.web.blocks;

/**
 * Test helper: gives the block factory a library with no named blocks, which is enough for the
 * unnamed blocks and block lists a task builds.
 */
public final class EmptyBlockLibrary {

    private EmptyBlockLibrary() {
    }

    public static void install() {
        BlockFactory.getInstance().setBlockRegistry(new BlockRegistry());
    }
}
