/*
 * Factory whose constructor fills the inherited type field with a BlockPropertyLong sharing the
 * factory's name.
 */
package com.ralrerix.web.blocks;

class BPLongFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = -4487227857848353802L;

    BPLongFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyLong(name);
    }
}
