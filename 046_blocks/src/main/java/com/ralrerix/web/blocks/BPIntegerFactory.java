/*
 * Factory whose inherited type field is set to a BlockPropertyInteger carrying the same name given
 * here.
 */
package com.ralrerix.web.blocks;

class BPIntegerFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = 8647155662199537680L;

    BPIntegerFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyInteger(name);
    }
}
