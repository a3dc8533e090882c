package com.ralrerix.utils.serialization;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * An object whose state can be saved as a string and restored from it. The state level (see
 * {@link EnumWebPersistableState}) says how much is saved: the minimal level is the flat state,
 * the others are XML.
 */
public interface Persistable {

    /**
     * @return the minimal state of the object
     */
    public String saveState();

    /**
     * @param stateLevel how much state to save (see {@link EnumWebPersistableState})
     * @return the saved state
     */
    public String saveState(int stateLevel);

    /**
     * Appends the state of the object to the buffer.
     */
    public void saveState(StringBuffer state, int stateLevel) throws UnsupportedOperationException;

    /**
     * Appends the state of the object to the buffer.
     *
     * @param flags flags of this save (bit 1: a save made to compare states)
     */
    public void saveState(StringBuffer state, int stateLevel, int flags) throws UnsupportedOperationException;

    /**
     * Restores the object from a state saved by one of the saveState methods.
     *
     * @return whether the state was restored
     */
    public boolean restoreState(String state);

    /**
     * Restores the object from the XML state being parsed: called at the start element of the
     * object's state, it takes over the following events of the parser.
     *
     * @return whether the object took over the restore
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes);
}
