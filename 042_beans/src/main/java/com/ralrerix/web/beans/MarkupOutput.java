/*
 * Declares the contract for an output buffer that collects a response piece by piece and then
 * writes it to a Writer or an OutputStream. Content comes in as plain text, HTML, tooltip
 * attributes, JavaScript, URLs, raw bytes, an unserialized object or another MarkupOutput. The
 * buffer keeps its content as indexed text or binary chunks. It also carries the content type,
 * headers, blocks with a BlockContext, component blocks and accumulated error text.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

public interface MarkupOutput
{
    /**
     * Both send overloads write out what has been collected so far, and both declare
     * IllegalStateException.
     */
    void send ( Writer output_writer ) throws IllegalStateException, IOException;

    void send( OutputStream output_stream ) throws IllegalStateException, IOException;

    void append( MarkupOutput m_output ) throws IllegalArgumentException, IllegalStateException;

    void append(String str) throws IllegalArgumentException, IllegalStateException;

    void appendHtml(String html) throws IllegalArgumentException, IllegalStateException;
    void appendHtml(StringBuilder html) throws IllegalArgumentException, IllegalStateException;

    /** This method will take a string and get it ready for use directly in a tooltip attribute of the html, 
    * such as:
    * 
    *  <div ... title='[tooltip text here]'>
    */
    void appendHtmlAttributeTooltip(String str) throws IllegalArgumentException, IllegalStateException;

    void appendJS(String text) throws IllegalArgumentException, IllegalStateException;
    void appendJSForAttribute(String text) throws IllegalArgumentException, IllegalStateException;

    void appendUrl( String url_string ) throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException;

    void append( byte[] byte_array ) throws IllegalArgumentException, IllegalStateException;
    void append( Object unserialized_object ) throws IllegalArgumentException, IllegalStateException;

    /**
     * Unlike the one-argument append of another MarkupOutput, this overload takes a flag that
     * governs handling of the source's child blocks.
     */
    void append( MarkupOutput output_object, boolean process_child_blocks ) throws IllegalArgumentException, IllegalStateException;

    /**
     * Chunks are read back by index together with chunkCount, and an index out of range is
     * reported through the declared IndexOutOfBoundsException.
     */
    String getTextChunkAt( int index ) throws IndexOutOfBoundsException, IllegalStateException;
    byte[] getBinaryChunkAt( int index ) throws IndexOutOfBoundsException, IllegalStateException;
    byte[] getBinaryContent() throws IllegalStateException;
    void setBinaryContent(byte[] content) throws IllegalStateException;

    int chunkCount();

    boolean getBinaryMode();

    String getContentType();
    int getContentLength();

    void setContentType( String type );

    void addHeader( String key, String value );

    /**
     * Headers are walked by index to get their keys, from zero below getHeaderCount, and each
     * value is then looked up by key through getHeaderValue.
     */
    int getHeaderCount();
    String getHeaderKey( int index );
    String getHeaderValue( String key );

    String getCopyAsString();

    int getBlockCount();
    Block getBlock( int index );
    void addBlock( Block block );

    BlockContext getBlockContext();
    void setBlockContext( BlockContext context );

    void setUnserializedObject(Object obj);
    Object getUnserializedObject();
    void setComponentBlock( ComponentBlock block );
    boolean hasComponentBlock();
    ComponentBlock getComponentBlock();
    void append( ComponentBlock block );
    List<ComponentBlock> getChildBlocks();
    boolean hasChildBlocks();
    boolean hasErrorInfo();
    /**
     * Error text is collected in a StringBuffer: addErrorInfo takes a single string, getErrorInfo
     * returns the buffer and setErrorInfo supplies a new one.
     */
    void addErrorInfo(String error);
    StringBuffer getErrorInfo();

    public void setErrorInfo(StringBuffer sb);
}
