package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * A format a subscription delivers its content in (for example PDF, Excel, HTML), with its view
 * mode and compression.
 */
public interface WebSubscriptionContentFormat extends Persistable {

    public int getCompressionStatus();

    public int getViewMode();

    public int getType();

    public String getName();

    public String getDelimiter();

    public void setDelimiter(String delimiter);
}
