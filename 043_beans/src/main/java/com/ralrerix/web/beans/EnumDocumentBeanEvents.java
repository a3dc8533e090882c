package com.ralrerix.web.beans;

/**
 * Event ids of the document bean, from 32001 on. The handlers switch on the numbers; the names
 * here are those the application uses for them.
 */
public interface EnumDocumentBeanEvents {
    public static final int DOCUMENT_EVENT_CANCEL_REQUEST = 32003;
    public static final int DOCUMENT_EVENT_CANCEL_REPROMPT_REQUEST = 32006;
}
