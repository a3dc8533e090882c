package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWLineDef;

/**
 * RWLineDefImpl contains the definition of a line field (unit type 105, DSS field type 7).
 */
class RWLineDefImpl extends RWFieldDefImpl implements RWLineDef {

    /**
     * Constructs a RWLineDefImpl with the given key and RWDefinitionImpl as parent.
     *
     * @param key
     *            The key of the RWLineDef
     * @param parent
     *            The RWDefinitionImpl that owns the RWLineDefImpl
     */
    RWLineDefImpl(String key, RWDefinitionImpl parent) {
        super(105, key, parent);
    }

    /**
     * Lines are DSS field type 7, the type RWUtils.DSSFieldTypeToUnitType maps to unit type 105.
     */
    int getDssFieldType() {
        return 7;
    }
}
