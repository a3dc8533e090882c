package com.ralrerix.web.transform;

import com.ralrerix.web.tags.LayoutTag;

/**
 * <p>Interface for parser implementations, which are responsible for converting a layout (or style sheet)
 * to a LayoutTag definition.</p>
 */
public interface LayoutParser {

    /**
     * <p>Method to obtain a brief description of this LayoutParser implementation.</p>
     * 
     * @return A brief description of this LayoutParser implementation
     */
    public String getDescription();

    /**
     * <p><font color="RED"><b><i>Deprecated.</i></b></font></p>
     * <p>This method parses text into a tag definition (a LayoutTag object).
     * It is essentially the converse of the LayoutTag method getSource(),
     * which writes a LayoutTag out as text.</p>
     *
     * @param text The layout text to parse
     * @param locator A locator to the layout associated with the text to parse; generally, this will be the full path to the layout file.  This can be used to add source information to the parsed tag.
     * @param ml The listener receiving warning and error messages from the parser.
     * 
     * @return The LayoutTag corresponding to the given layout.
     * 
     * @throws LayoutParsingException if the layout source cannot be parsed to a definition.
     */
    @Deprecated
    public LayoutTag parseLayout(String text, String locator, MessageListener ml) throws LayoutParsingException;


    /**
     * <p>This method parses text into a tag definition (a LayoutTag object).
     * It is essentially the converse of the LayoutTag method getSource(),
     * which writes a LayoutTag out as text.</p>
     *
     * @param text The layout text to parse
     * @param locator A locator to the layout associated with the text to parse; generally, this will be the full path to the layout file.  This can be used to add source information to the parsed tag.
     * @param layoutSource The LayoutSource.  This may be required for some implementations.
     * @param messageSink The listener receiving warning and error messages from the parser.
     * 
     * @return The LayoutTag corresponding to the given layout.
     * 
     * @throws LayoutParsingException if the layout source cannot be parsed to a definition.
     */
    public LayoutTag parseLayout(String text, String locator, LayoutSource layoutSource, LayoutParser.MessageListener messageSink) throws LayoutParsingException;

    /**
     * Interface for objects that listen for event messages thrown by the parser implementations.
     */
    public interface MessageListener
    {
      /**
       * <p>Declares that a warning message needs to be brought to the user's attention.</p>
       * <p>The arguments for this method may be discarded.  If the implementation of this method
       * performs asynchronous calls based on the strings passed in, they should be cloned or copied.</p>
       * 
       * @param warningText A description of the warning condition.
       */
      public void warning(String warningText);

      /**
       * <p>Declares that an error message occured.</p>
       * <p>The arguments for this method may be discarded.  If the implementation of this method
       * performs asynchronous calls based on the strings passed in, they should be cloned or copied.</p>
       * 
       * @param errorText A description of the error condition.
       */
      public void error(String errorText);
    }



}
