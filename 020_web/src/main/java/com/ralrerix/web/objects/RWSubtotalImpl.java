package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWSubtotal;

/**
 * A subtotal of a document group by or selector: its subtotal type and, for a user defined
 * subtotal, its name (empty for a system subtotal taken by type).
 */
class RWSubtotalImpl implements RWSubtotal {
    private final int type;
    private final String name;

    RWSubtotalImpl(int type, String name) {
        this.type = type;
        this.name = name;
    }

    int getType() {
        return type;
    }

    String getName() {
        return name;
    }
}
