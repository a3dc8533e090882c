package com.ralrerix.web.app.mobile.config;

import com.ralrerix.web.blocks.BlockFactory;

/**
 * What the mobile configuration objects need to turn themselves into blocks: the block factory,
 * the version of the block layout asked for (version 0 keeps the legacy flat properties, later
 * versions nest them in sub-blocks).
 */
public class BlockGenerationContext {

    /** The renderer type of XML output, the only one used for configurations. */
    public static final int RENDER_TYPE_XML = 1;

    private final int blockVersion;

    /**
     * Creates a context for version 0 blocks rendered as XML.
     */
    public BlockGenerationContext() {
        this(RENDER_TYPE_XML, 0);
    }

    /**
     * Creates a context for blocks of the given version rendered as XML.
     *
     * @throws IllegalArgumentException for a negative version
     */
    public BlockGenerationContext(int blockVersion) {
        this(RENDER_TYPE_XML, blockVersion);
    }

    /**
     * @param renderType The renderer type of the blocks; configurations are written as XML only.
     * @param blockVersion The version of the block layout.
     * @throws IllegalArgumentException for a negative version
     */
    public BlockGenerationContext(int renderType, int blockVersion) {
        if (blockVersion < 0) {
            throw new IllegalArgumentException("Invalid block version: " + blockVersion);
        }
        this.blockVersion = blockVersion;
    }

    public BlockFactory getBlockFactory() {
        return BlockFactory.getInstance();
    }

    public int getBlockVersion() {
        return blockVersion;
    }
}
