/*
 * Factory whose inherited type field holds a BlockPropertyBlock built under this factory's own
 * name.
 */
package com.ralrerix.web.blocks;

class BPBlockFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = 4548475253566724167L;

    BPBlockFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyBlock(name);
    }
}
