package com.ralrerix.utils.serialization;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * A {@link Persistable} whose methods all lead to {@link #saveState(int)} when saving and that
 * doesn't restore; subclasses override what they support.
 */
public abstract class PersistableAdapter implements Persistable {

    public String saveState() {
        return saveState(EnumWebPersistableState.MINIMAL_STATE_INFO);
    }

    public String saveState(int stateLevel) {
        throw new UnsupportedOperationException("Saving the state is not supported in " + getClass().getName());
    }

    public void saveState(StringBuffer state, int stateLevel) throws UnsupportedOperationException {
        state.append(saveState(stateLevel));
    }

    public void saveState(StringBuffer state, int stateLevel, int flags) throws UnsupportedOperationException {
        saveState(state, stateLevel);
    }

    public boolean restoreState(String state) {
        return false;
    }

    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes) {
        return false;
    }
}
