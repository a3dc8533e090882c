/*
 * Factory whose inherited type field holds a BlockPropertyBoolean created with the name the
 * constructor receives.
 */
package com.ralrerix.web.blocks;

class BPBooleanFactory extends BlockPropertyTypeFactoryBase
{
    private static final long serialVersionUID = 8661624600004044474L;

    BPBooleanFactory(String name)
    {
        super(name);
        this.type = new BlockPropertyBoolean(name);
    }
}
