/*
 * Factory whose constructor stores a BlockPropertyDouble, named like the factory, in the inherited
 * type field.
 */
package com.ralrerix.web.blocks;

class BPDoubleFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = -5812511608191011708L;

    BPDoubleFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyDouble(name);
    }
}
