/*
 * Factory that pairs its name with a BlockPropertyList of that name, kept in the inherited type
 * field.
 */
package com.ralrerix.web.blocks;

class BPListFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = 5741708404745770837L;

    BPListFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyList(name);
    }
}
