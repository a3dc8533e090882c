package com.ralrerix.utils.serialization;

/**
 * How much state a {@link Persistable} saves.
 */
public interface EnumWebPersistableState {

    /** The least state needed to rebuild the object; saved in the flat format. */
    public static final int MINIMAL_STATE_INFO = 0;

    /** The usual state; saved as XML. */
    public static final int TYPICAL_STATE_INFO = 1;

    /** All of the state; saved as XML. */
    public static final int MAXIMAL_STATE_INFO = 2;
}
