package com.ralrerix.utils.serialization;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Writes the flat state of an object: a sequence of tokens that a {@link FlatStateTokenizer}
 * reads back in the same order.
 * <p>
 * Every token is followed by {@link #TOKEN_END}. Inside a token the characters
 * {@link #TOKEN_END}, {@link #ESCAPE} and "&lt;" are preceded by {@link #ESCAPE}; a <code>null</code>
 * string is written as {@link #ESCAPE} followed by {@link #NULL_MARK}, a sequence no escaped
 * value contains. Integers are written in decimal, booleans as "1" or "0". A nested state
 * (an object, a list of objects or values) is one string token holding the nested flat state.
 * <p>
 * A flat state never begins with "&lt;" (it is escaped), so it can't be taken for an XML state.
 */
public class FlatStateSerializer {

    /** Ends every token. */
    static final char TOKEN_END = '*';

    /** Makes the next character part of the value. */
    static final char ESCAPE = '\\';

    /** Follows {@link #ESCAPE} to stand for a <code>null</code> string. */
    static final char NULL_MARK = 'N';

    private final StringBuffer buffer;

    /**
     * Creates a serializer with its own buffer.
     */
    public FlatStateSerializer() {
        this(new StringBuffer());
    }

    /**
     * Creates a serializer that appends to the given buffer.
     *
     * @param buffer where the tokens are appended
     */
    public FlatStateSerializer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Adds a string; <code>null</code> is kept apart from the empty string.
     */
    public void addStr(String value) {
        if (value == null) {
            buffer.append(ESCAPE).append(NULL_MARK);
        } else {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == TOKEN_END || c == ESCAPE || c == '<') {
                    buffer.append(ESCAPE);
                }
                buffer.append(c);
            }
        }
        buffer.append(TOKEN_END);
    }

    public void addInt(int value) {
        buffer.append(value).append(TOKEN_END);
    }

    public void addBoolean(boolean value) {
        buffer.append(value ? '1' : '0').append(TOKEN_END);
    }

    /**
     * Adds a Boolean that may be <code>null</code>.
     */
    public void addBooleanObj(Boolean value) {
        addStr(value == null ? null : (value.booleanValue() ? "1" : "0"));
    }

    /**
     * Adds the minimal (flat) state of an object as one token; <code>null</code> adds a null token,
     * which {@link FlatStateTokenizer#nextTokenizer()} returns as <code>null</code>.
     */
    public void addObject(Persistable object) {
        addObject(object, EnumWebPersistableState.MINIMAL_STATE_INFO);
    }

    /**
     * Adds the state of an object, saved at the given state level, as one token.
     */
    public void addObject(Persistable object, int stateLevel) {
        addStr(object == null ? null : object.saveState(stateLevel));
    }

    /**
     * Adds the minimal states of the given objects as one nested flat state, one token per object.
     */
    public void addObjects(Enumeration objects) {
        FlatStateSerializer nested = new FlatStateSerializer();
        while (objects.hasMoreElements()) {
            nested.addObject((Persistable) objects.nextElement());
        }
        addStr(nested.getState());
    }

    public void addObjects(Collection objects) {
        addObjects(new IteratorEnumeration(objects.iterator()));
    }

    /**
     * Adds the given values as one nested flat state, one string token per value
     * (<code>String.valueOf</code> of each, <code>null</code> kept).
     */
    public void addValues(Enumeration values) {
        FlatStateSerializer nested = new FlatStateSerializer();
        while (values.hasMoreElements()) {
            Object value = values.nextElement();
            nested.addStr(value == null ? null : String.valueOf(value));
        }
        addStr(nested.getState());
    }

    public void addValues(Collection values) {
        addValues(new IteratorEnumeration(values.iterator()));
    }

    /**
     * @return the state written so far (the whole buffer this serializer appends to)
     */
    public String getState() {
        return buffer.toString();
    }

    @Override
    public String toString() {
        return getState();
    }

    private static class IteratorEnumeration implements Enumeration {
        private final Iterator iterator;

        IteratorEnumeration(Iterator iterator) {
            this.iterator = iterator;
        }

        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        public Object nextElement() {
            return iterator.next();
        }
    }
}
