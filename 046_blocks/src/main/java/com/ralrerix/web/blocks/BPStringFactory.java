/*
 * Factory whose inherited type field holds a BlockPropertyString created with the name passed to
 * the constructor.
 */
package com.ralrerix.web.blocks;

class BPStringFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = -5414756980491540200L;

    BPStringFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyString(name);
    }
}
