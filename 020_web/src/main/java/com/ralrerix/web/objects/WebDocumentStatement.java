/*
 * Extends the content statement with a single reprompt call, which can throw WebObjectsException.
 */
package com.ralrerix.web.objects;

public interface WebDocumentStatement extends WebContentStatement {

    public void reprompt() throws WebObjectsException;
}
