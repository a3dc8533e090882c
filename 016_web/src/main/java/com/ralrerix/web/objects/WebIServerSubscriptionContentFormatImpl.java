package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

/**
 * Hold information of a particular format for the subscription
 */
class WebIServerSubscriptionContentFormatImpl extends AbstractPersistable implements WebSubscriptionContentFormat, Cloneable {

    private int _viewMode, _type, _compression;
    private String _name, _pdf, delimiter;

    /**
     * @param name the format name
     * @param type the format type
     * @param compression -> compressed status of the format type
     * @param viewMode view mode type
     * @param pdf -> pdf string of the format
     */
    WebIServerSubscriptionContentFormatImpl(String name, int type, int compression, int viewMode, String pdf){
        _compression = compression;
        _name = name;
        _type = type;
        _viewMode = viewMode;
        _pdf = pdf;
    }

    /**
     * Needed by AbstractPersistable
     */
    WebIServerSubscriptionContentFormatImpl() {}


    /*
     * see parent class for more details
     */
    public int getCompressionStatus() {
        return _compression;
    }

    String getPDFString() { return _pdf; }

    public int getViewMode() { return _viewMode; }

    public int getType() { return _type; }

    public String getName() { return _name; }

    /*
     * formats are equal when their type values match
     */
    public boolean equals(Object o){
        // Equality and hashCode depend only on _type, so formats that share a type but differ in
        // name, view mode or compression are equal.
        boolean result=false;

        if (o==null) { return false; }

        if (o instanceof WebIServerSubscriptionContentFormatImpl){
            WebIServerSubscriptionContentFormatImpl other = (WebIServerSubscriptionContentFormatImpl)o;
            result = (_type==other._type);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal string of _type, which keeps equal types in the same bucket, as
        // equals requires.
        return String.valueOf(_type).hashCode(); 
    }

    /**
     * flat state serialization
     * @deprecated
     */
    @Deprecated
    protected void doFlatState(FlatStateSerializer flatStateSerializer, int flatStateType,
            FlatStateTokenizer flatStateTokenizer) {
        doFlatState(flatStateSerializer, flatStateTokenizer);
    }

    /**
     * flat state serialization; reads when a tokenizer is given, writes otherwise
     */
    protected void doFlatState(FlatStateSerializer flatStateSerializer,
            FlatStateTokenizer _flatStateTokenizer) {
        // The same sequence of steps both reads and writes, so the field order (marker, type, view
        // mode, name, compression, pdf) must match both ways.
        boolean deserializeFlat = (_flatStateTokenizer != null);

        if(deserializeFlat) {
            int flatStateType = _flatStateTokenizer.nextInt();
            // The leading marker must be 0, the minimal flat state; any other value is rejected
            // when reading.
            if(flatStateType != 0) {
                throw new UnsupportedOperationException("Only minimal flat state is supported"); //$NON-NLS-1$
            }
        }else {
            flatStateSerializer.addInt(0);
        }

        if(deserializeFlat) {
            _type = _flatStateTokenizer.nextInt();
        } else {
            flatStateSerializer.addInt(_type);
        }

        if(deserializeFlat) {
            _viewMode = _flatStateTokenizer.nextInt();
        } else {
            flatStateSerializer.addInt(_viewMode);
        }

        if(deserializeFlat) {
            _name = _flatStateTokenizer.nextStr();
        } else {
            flatStateSerializer.addStr(_name);
        }

        if(deserializeFlat) {
            _compression = _flatStateTokenizer.nextInt();
        } else {
            flatStateSerializer.addInt(_compression);
        }

        // The delimiter is not part of the flat state, so it is lost on a round trip.
        if(deserializeFlat) {
            _pdf = _flatStateTokenizer.nextStr();
        } else {
            flatStateSerializer.addStr(_pdf);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionContentFormat#getDelimiter()
     */
    public String getDelimiter() {
        return delimiter;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionContentFormat#setDelimiter(java.lang.String)
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * clone and return the object
     */
    protected Object clone() {
        WebIServerSubscriptionContentFormatImpl clone = null;

        try {
            // super.clone already copies every field; the explicit copies repeat the same values
            // and copy no object references deeply.
            clone =(WebIServerSubscriptionContentFormatImpl) super.clone();
            clone._compression = this._compression;
            clone._name = this._name;
            clone._viewMode = this._viewMode;
            clone._type = this._type;
            clone._pdf = this._pdf;
            clone.delimiter = this.delimiter;
        } catch (CloneNotSupportedException ce) {
            // it should always be clone able
            clone = null;
        }

        return clone;
    }
}
