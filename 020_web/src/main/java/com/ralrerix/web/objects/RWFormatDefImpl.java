package com.ralrerix.web.objects;

/**
 * The definition of the formats of one document (RW) format type: a format definition whose
 * property sets carry format versions ({@link RWFormatPropertyGroupDefImpl}) and whose formats are
 * {@link RWFormatImpl}. Made and cached by {@link RWFormatFactory}.
 */
class RWFormatDefImpl extends WebFormatDefImpl {

    RWFormatDefImpl(String formatName, WebFormatHost host) {
        super(formatName, host);
    }

    protected WebPropertyGroupImpl createDefinitions(WebObjectsFactory factory) {
        return new RWFormatPropertyGroupDefImpl(factory, this);
    }

    protected WebFormatImpl newFormat(String name, WebFormatHost host) {
        return new RWFormatImpl(name, host, this);
    }
}
