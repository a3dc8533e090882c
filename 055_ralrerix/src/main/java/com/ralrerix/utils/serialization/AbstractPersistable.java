package com.ralrerix.utils.serialization;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base class of objects whose state is saved as a string and restored from it.
 * <p>
 * The minimal state level is saved in the flat format through {@link #doFlatState}, which
 * subclasses override to write (serializer given) and read (tokenizer given) their fields in the
 * same order. The other levels are saved as XML through {@link #saveXMLState(XMLStateSerializer, int)}
 * and restored through the handler {@link #getStateHandler()} returns. Formats a subclass does not
 * support throw {@link UnsupportedOperationException}.
 */
public abstract class AbstractPersistable implements Persistable {

    public String saveState() {
        return saveState(EnumWebPersistableState.MINIMAL_STATE_INFO);
    }

    public String saveState(int stateLevel) {
        StringBuffer state = new StringBuffer();
        saveState(state, stateLevel);
        return state.toString();
    }

    public void saveState(StringBuffer state, int stateLevel) throws UnsupportedOperationException {
        saveState(state, stateLevel, 0);
    }

    /**
     * Saves the minimal level as flat state and the other levels as XML.
     */
    public void saveState(StringBuffer state, int stateLevel, int flags) throws UnsupportedOperationException {
        if (stateLevel == EnumWebPersistableState.MINIMAL_STATE_INFO) {
            doFlatState(new FlatStateSerializer(state), stateLevel, null, flags);
        } else {
            saveXMLState(state, stateLevel, flags);
        }
    }

    /**
     * Restores a state saved by saveState: XML when it begins with "&lt;" (or, when
     * {@link #isXMLStateZipped()}, when it is compressed XML), flat state otherwise.
     *
     * @return false for an empty state or XML that can't be parsed
     */
    public boolean restoreState(String state) {
        if (state == null || state.length() == 0) {
            return false;
        }
        String xml = state.startsWith("<") ? state : (isXMLStateZipped() ? unzipXML(state) : null);
        if (xml != null) {
            try {
                restoreXMLState(xml);
            } catch (SAXException e) {
                return false;
            }
        } else {
            doFlatState(null, EnumWebPersistableState.MINIMAL_STATE_INFO, new FlatStateTokenizer(state), 0);
        }
        return true;
    }

    /**
     * Called by the handler of a parent state at the start element of this object's state: the
     * handler of {@link #getStateHandler()} takes over the content of that element, until its end.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes) {
        parser.pushContentHandler(getStateHandler());
        return true;
    }

    /**
     * Writes (<code>serializer</code> not null) or reads (from <code>tokenizer</code>) the flat state.
     * The reads must follow the writes in order and count.
     *
     * @throws UnsupportedOperationException unless overridden
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer) {
        throw new UnsupportedOperationException("Flat state format is not supported in " + getClass().getName());
    }

    /**
     * The flat state with the flags of the save (0 when restoring); unless overridden, the same as
     * {@link #doFlatState(FlatStateSerializer, int, FlatStateTokenizer)}.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer, int flags) {
        doFlatState(serializer, stateLevel, tokenizer);
    }

    protected void saveXMLState(StringBuffer state, int stateLevel, int flags) {
        saveXMLState(state, stateLevel);
    }

    protected void saveXMLState(StringBuffer state, int stateLevel) {
        saveXMLState(new XMLStateSerializer(state), stateLevel);
    }

    /**
     * @throws UnsupportedOperationException unless overridden
     */
    protected void saveXMLState(XMLStateSerializer serializer, int stateLevel) {
        throw new UnsupportedOperationException("XML state format is not supported in " + getClass().getName());
    }

    /**
     * Writes the content of the object's XML state; the subclass's saveXMLState writes the
     * element around it.
     */
    protected void saveXMLBody(XMLStateSerializer serializer, int stateLevel) {
    }

    /**
     * @return the handler that restores what saveXMLState wrote
     * @throws UnsupportedOperationException unless overridden
     */
    protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("XML state format is not supported in " + getClass().getName());
    }

    protected void restoreXMLState(String xml) throws SAXException {
        SAXSupport.getInstance().parse(xml, getStateHandler());
    }

    /**
     * @return whether the XML state is saved compressed (gzip, then base64)
     */
    protected boolean isXMLStateZipped() {
        return false;
    }

    /**
     * @return the XML a compressed state holds, or null if the state is not compressed XML
     */
    private static String unzipXML(String state) {
        try {
            byte[] zipped = Base64.getMimeDecoder().decode(state);
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                out.write(chunk, 0, n);
            }
            String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return xml.startsWith("<") ? xml : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }
}
