/*
 * Holds one subscription content format: its name, type, compression, view mode, PDF string and
 * text-export delimiter. Two formats are equal when their types match, and hashCode follows the
 * same rule. doFlatState saves and restores the fields in a fixed order, and clone gives an
 * independent copy.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

class WebIServerSubscriptionContentFormatImpl extends AbstractPersistable implements WebSubscriptionContentFormat, Cloneable {
	
	private int _viewMode;
	private String _name;
	private int _compression; //content compression
	private int _type;

	private String delimiter;
    private String _pdf;

	WebIServerSubscriptionContentFormatImpl(String name, int type, int compression, int viewMode, String pdf) {
		_compression = compression;
		_name = name;
		_type = type;
		_viewMode = viewMode;
		_pdf = pdf;
	}

	WebIServerSubscriptionContentFormatImpl() {
	}

	public int getCompressionStatus() {
		return _compression;
	}

    /**
     * @return the PDF string.
     */
    String getPDFString() {
        return _pdf;
    }
	
	public int getViewMode() {
		return _viewMode;
	}

	public int getType() {
		return _type;
	}

	public String getName() {
		return _name;
	}
	
	/**
	 * Compares two content formats. This function will compare format types.
	 */
	public boolean equals(Object obj) {
		// Only _type is compared, so formats with different names, view modes or delimiters but
		// the same type are equal.
		if(obj == null) {
			return false;
		}
		else if(obj instanceof WebIServerSubscriptionContentFormatImpl)
		{
			WebIServerSubscriptionContentFormatImpl format = (WebIServerSubscriptionContentFormatImpl) obj;
			return (this._type == format._type);
		}
		return false;
	}
	
	public int hashCode() {
		// Derived from the type alone, which keeps it consistent with equals.
		return (String.valueOf(this._type).hashCode());
	}
	
    protected void doFlatState(FlatStateSerializer serializer, int magicNumber, FlatStateTokenizer tokenizer) {
        // One method serves both directions: a non-null tokenizer means the fields are read,
        // otherwise they are written. The order is fixed as version 0, type, view mode, name,
        // compression, then PDF string, and the delimiter is not included. A stored version other
        // than 0 throws UnsupportedOperationException.
        final boolean deserializing = (tokenizer != null);
        
        if (deserializing) {
            int persistenceVersion = tokenizer.nextInt();
            if (persistenceVersion != 0)
                throw new UnsupportedOperationException("Only minimal flat state is supported");
        } else
            serializer.addInt(0);
        
        if (deserializing) _type = tokenizer.nextInt();
        else serializer.addInt(_type);

        if (deserializing) _viewMode = tokenizer.nextInt();
        else serializer.addInt(_viewMode);

        if (deserializing) _name = tokenizer.nextStr();
        else serializer.addStr(_name);

        if (deserializing) _compression = tokenizer.nextInt();
        else serializer.addInt(_compression);

        if (deserializing) _pdf = tokenizer.nextStr();
        else serializer.addStr(_pdf);

    }
    
	/**
	 * Get the delimiter for the text export
	 */
	public String getDelimiter() {
		return delimiter;
	}
	
	/**
	 * Sets the delimiter for the text export
	 */
	public void setDelimiter(String delimiterStr) {
		this.delimiter = delimiterStr;
	}

    /**
     * @see java.lang.Object#clone()
     */
    protected Object clone()   {
        WebIServerSubscriptionContentFormatImpl obj;
        try {
            // The fields are shallow-copied, so the name, PDF and delimiter strings are shared. If
            // CloneNotSupportedException occurs, the method returns null instead of throwing.
            obj = (WebIServerSubscriptionContentFormatImpl) super.clone();
            obj._compression = this._compression;
            obj._name= this._name;
            obj._viewMode = this._viewMode;
            obj._type = this._type;
            obj._pdf = this._pdf;
            obj.delimiter = this.delimiter;
        } catch (CloneNotSupportedException e) {
            obj = null;
        }
        return obj;
    }

}
