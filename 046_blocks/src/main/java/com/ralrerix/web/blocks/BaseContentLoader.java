/*
 * Formats loader errors as "In <source>: line <n>: <text>". Validation errors are counted and sent
 * to a MessageRouter. Internal errors are thrown as SAXException instead. The constructor clears
 * state before applying its arguments, so the error count starts at zero.
 */
package com.ralrerix.web.blocks;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.xml.MessageRouter;

import org.xml.sax.SAXException;

class BaseContentLoader
{

    protected String sourceLocation;
    protected MessageRouter messageRouter;

    protected int validationErrorCount;
    
    public BaseContentLoader(String sourceLocation, MessageRouter messageRouter)
    {
        // resetData nulls both fields before the setters overwrite them, so its lasting effect
        // here is zeroing the count.
        resetData();
        setSourceLocation(sourceLocation);
        setMessageRouter(messageRouter);
    }
    public void resetData()
    {
        validationErrorCount = 0;
        messageRouter = null;
        sourceLocation = null;
    }
    
    public void setSourceLocation(String sourceLocation)
    {
        this.sourceLocation = sourceLocation;
    }

    public void setMessageRouter(MessageRouter messageRouter)
    {
        this.messageRouter = messageRouter;
    }
    
    
    public String generateErrorMessage(String messageText, int lineNumber)
    {
        StringBuilder sBuf = generateErrorMessagePrefix(lineNumber);
        sBuf.append(messageText);
        return sBuf.toString();
    }

    protected void validationError(String messageText, AbstractConfigurationElement configElem)
    {
        incrementValidationErrorCount();
        int lineNumber = -1;
        // Without an element the line stays -1, which the prefix treats as having no line.
        if (configElem != null) lineNumber = configElem.getLineNumber();
        messageRouter.error(generateErrorMessage(messageText, lineNumber));
    }
    
    protected void internalError(String messageText) throws SAXException
    {
        // Line -1 keeps the line part out of the message.
        String msg = generateErrorMessage("Internal Error: " + messageText, -1);
        throw new SAXException(msg);
    }
    
    public void incrementValidationErrorCount()
    {
        validationErrorCount++;
    }
    
    private StringBuilder generateErrorMessagePrefix(int lineNumber)
    {
        StringBuilder sBuf = new StringBuilder();
        sBuf.append("In ");
        // When no source location is set, the fixed text "XML input stream" names the input.
        if (sourceLocation != null) sBuf.append(sourceLocation);
        else sBuf.append("XML input stream");
        if (lineNumber > 0)
        {
            sBuf.append(": line ");
            sBuf.append(lineNumber);
        }
        sBuf.append(": ");
        return sBuf;
    }
}
