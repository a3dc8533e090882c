package com.ralrerix.web.beans;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.BasicJSEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.StatsLog;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.renderers.JsonRenderer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stores a series of output chunks, either String data (text mode) or byte[]
 * data (binary mode), together with header information and the content type.
 * A series of append() calls appends the chunks in the order invoked.
 *
 * Blocks and ComponentBlocks may be added as well; they are serialized into
 * text output lazily, when the text contents are first needed.
 */
class MarkupOutputImpl
        implements MarkupOutput
{

    /**
     * Flushed chunks in append order: String or StringBuilder objects in text mode, byte[] arrays
     * in binary mode. Created on first use by getOutputObjectData, so null means nothing has been
     * flushed or appended as bytes.
     */
    private ArrayList<Object> outputObjectData;
    private String contentType;
    private Hashtable<String, String> headers;
    /**
     * Blocks passed to addBlock. While hasOnlyBlocks is true they are only stored; otherwise each
     * is rendered into text as soon as it is added. The list is kept after rendering.
     */
    private ArrayList<Block> rootBlocks;
    /**
     * When set, appended child blocks and error info are forwarded to this block instead of being
     * kept here, and merging this output into another hands over only this block.
     */
    private ComponentBlock componentBlock;
    /**
     * ComponentBlocks appended while no componentBlock is set; they are rendered into this output
     * by chunkCount.
     */
    private ArrayList<ComponentBlock> childBlocks;

    /**
     * Stays null until setErrorInfo or addErrorInfo stores something; hasErrorInfo tests exactly
     * that null.
     */
    private StringBuffer errorInfo;
    /**
     * Set when the childBlocks list is created and cleared just before the children are rendered,
     * so chunkCount renders them once. The public hasChildBlocks() checks the list, not this flag.
     */
    private boolean hasChildBlocks = false;
    private BlockContext blockContext;
    /**
     * Only stored and returned by its accessors; no other code here reads it.
     */
    private Object unserializedObject;
    private boolean isBinary;
    /**
     * True while root blocks are pending and nothing else has been appended. It makes the output
     * count as text mode rather than empty, and makes every text read render the blocks first.
     */
    private boolean hasOnlyBlocks;
    /**
     * Pending tail chunk that is not yet in outputObjectData; at most one of currentBuf and
     * currentStr is non-null. chunkCount counts it as the last chunk.
     */
    private StringBuilder currentBuf;
    private String currentStr;

    private static final BasicHTMLEncoder basicHTMLEncoder = new BasicHTMLEncoder();
    private static final BasicJSEncoder basicJSEncoder = new BasicJSEncoder();
    /**
     * initBufSize is the starting capacity of each StringBuilder tail; bufferLimit is the strict
     * upper bound on combined length for merging text into the tail.
     */
    private static int initBufSize;
    private static int bufferLimit;
    private static final String CLASSNAME = "com.ralrerix.web.beans.MarkupOutputImpl";
    /**
     * Paired by position with encodingReplacements for encodeJSCode: the replacement at each index
     * belongs to the character at the same index.
     */
    private static final char[] charsToEncode = {
            '\r',
            '\n',
            '\\',
            '\''};
    private static final String[] encodingReplacements = {
            "",
            "",
            "\\\\",
            "\\'",};

    /**
     * Runs once per class load. Both sizes start at 200 and 1600, and each is overridden
     * separately from the keys initBufferSize and maxBufferSize of a resource bundle named
     * MarkupOutput; a missing bundle, missing key or non-numeric value keeps that default.
     */
    static
    {
        int defaultInitBufSize = 200;
        int defaultBufferLimit = 1600;

        initBufSize = defaultInitBufSize;
        bufferLimit = defaultBufferLimit;

        try
        {
            ResourceBundle rb = ResourceBundle.getBundle("MarkupOutput");

            try
            {
                initBufSize = Integer.parseInt(rb.getString("initBufferSize"));
            }
            catch (Exception ex)
            {
            }

            try
            {
                bufferLimit = Integer.parseInt(rb.getString("maxBufferSize"));
            }
            catch (Exception ex)
            {
            }
        }
        catch (MissingResourceException ex)
        {

        }

        // An initial capacity above the merge limit is inconsistent, so both values revert
        // together: initBufferSize 2000 with maxBufferSize 1600 becomes 200 and 1600. Equal values
        // are kept.
        if (initBufSize > bufferLimit)
        {
            initBufSize = defaultInitBufSize;
            bufferLimit = defaultBufferLimit;
        }

        if (Log.logger.isLoggable(Level.CONFIG))
        {
            Log.logger.logp(Level.CONFIG, CLASSNAME, "<clinit>", "Set initBufSize to " + initBufSize + " bufferLimit to " + bufferLimit);
        }
    }

    /**
     * Starts in empty mode with no chunks, no headers and an empty content type; lists are created
     * on demand.
     */
    MarkupOutputImpl()
    {
        outputObjectData = null;
        contentType = "";
        headers = null;
        isBinary = false;
        currentBuf = null;
        currentStr = null;
    }

    /**
     * Writes every text chunk in order. chunkCount runs before the first write, so pending root
     * and child blocks are rendered into chunks before output starts. An empty output writes
     * nothing, and binary mode throws before anything is written.
     */
    public void send(Writer out)
            throws IllegalStateException, IOException
    {
        try
        {
            if (StatsLog.logger.isLoggable(Level.FINE))
            {
                StatsLog.logger.entering(CLASSNAME, "send");
            }
            if (isBinary)
            {
                IllegalStateException ex = new IllegalStateException("send(Writer) can not be performed in binary mode.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "send", "EXCEPTION", ex);
                throw ex;
            }

            for (int i = 0; i < chunkCount(); i++)
            {
                out.write(getTextChunkAt(i));
            }
        }
        finally
        {
            if (StatsLog.logger.isLoggable(Level.FINE))
            {
                StatsLog.logger.exiting(CLASSNAME, "send");
            }
        }
    }

    /**
     * Writes each byte[] chunk in order. It is rejected in text mode, which includes an output
     * holding only pending blocks. In empty mode the list is null and nothing is written.
     */
    public void send(OutputStream out)
            throws IllegalStateException, IOException
    {
        // Declared outside the try so the catch can report the index of the element that failed
        // the cast.
        int i = 0;
        try
        {
            byte[] bytes = null;
            if (StatsLog.logger.isLoggable(Level.FINE))
            {
                StatsLog.logger.entering(CLASSNAME, "send");
            }
            if (isTextMode())
            {
                IllegalStateException ex = new IllegalStateException("send(OutputStream) can not be performed in text mode.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "send", "EXCEPTION", ex);
                throw ex;
            }

            if (outputObjectData != null)
            {
                for (i = 0; i < outputObjectData.size(); i++)
                {
                    bytes = (byte[]) outputObjectData.get(i);
                    out.write(bytes, 0, bytes.length);
                }
            }

        }
        catch (ClassCastException e)
        {
            // The warning logged here names the offending element and its index, while the
            // ClassCastException itself is what reaches the caller.
            IllegalStateException ex = new IllegalStateException("Expected binary contents, but encountered " +
                    "non-binary object " + outputObjectData.get(i) + " at index " + i);
            Log.logger.logp(Level.WARNING, CLASSNAME, "send", "EXCEPTION", ex);
            throw e;
        }
        finally
        {
            if (StatsLog.logger.isLoggable(Level.FINE))
            {
                StatsLog.logger.exiting(CLASSNAME, "send");
            }
        }

    }

    public void append(String markup)
            throws IllegalArgumentException, IllegalStateException
    {

        if (isBinary)
        {

            IllegalStateException ex = new IllegalStateException("append(String) can not be performed in binary mode.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "append", "EXCEPTION", ex);
            throw ex;
        }

        // Pending root blocks are rendered first so their markup comes before this text.
        // serializeBlocks clears hasOnlyBlocks before rendering, so the appends it makes do not
        // re-enter block rendering.
        serializeBlocks();
        // A null markup is ignored, but pending blocks have already been rendered above.
        if (markup != null)
        {
            if (currentStr != null)
            {
                // Two strings merge only while their combined length stays strictly below
                // bufferLimit. With the default 1600, a 1000-character tail plus a 500-character
                // markup gives 1500, so both are copied into a new StringBuilder. A 700-character
                // markup gives 1700, so the tail is flushed as its own chunk and the markup
                // becomes the new tail.
                if (markup.length() + currentStr.length() < bufferLimit)
                {
                    // initBufSize is only the starting capacity; the builder grows as needed,
                    // since the merged text may be up to bufferLimit minus one characters.
                    currentBuf = new StringBuilder(initBufSize);
                    currentBuf.append(currentStr);
                    currentBuf.append(markup);
                    currentStr = null;
                }
                else
                {
                    getOutputObjectData().add(currentStr);
                    currentStr = markup;
                }
            }
            else if (currentBuf != null)
            {
                // The same strict limit applies to a growing builder. When it is full, the builder
                // object itself is stored as a chunk, and readers later call toString on it.
                if (currentBuf.length() + markup.length() < bufferLimit)
                {
                    currentBuf.append(markup);
                }
                else
                {
                    getOutputObjectData().add(currentBuf);
                    currentBuf = null;
                    currentStr = markup;
                }
            }
            else
            {
                // With no tail, the reference is kept as is and no copy is made until a second
                // piece needs merging. A markup longer than bufferLimit is never split; it simply
                // becomes a chunk of its own on the next flush.
                currentStr = markup;
            }

        }

    }

    /**
     * Called only from chunkCount; the flag is cleared inside appendBlockOutput(ComponentBlock),
     * so the children render once.
     */
    private void serializeChildBlocks()
    {
        if (hasChildBlocks)
        {
            appendChildBlockOutput();
        }
    }

    /**
     * The flag is cleared inside appendBlockOutput(Block) before any markup is appended, so each
     * pending batch is rendered at most once.
     */
    private void serializeBlocks()
    {
        if (hasOnlyBlocks)
        {
            appendBlockOutput();
        }
    }

    /**
     * Null and zero-length arrays are ignored in every mode: they neither switch an empty output
     * to binary nor throw in text mode. A non-empty array is stored by reference, not copied.
     */
    public void append(byte[] bytes)
            throws IllegalArgumentException, IllegalStateException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "append", bytes);
            }

            if (bytes != null && bytes.length > 0)
            {
                if (isBinary)
                { // is already in binary mode
                    getOutputObjectData().add(bytes);
                }
                else
                { // not yet in binary mode; only allowed when empty
                    // Pending-only blocks make isEmptyMode false, so an output holding just
                    // unrendered blocks also rejects bytes.
                    if (isEmptyMode())
                    {
                        isBinary = true;
                        getOutputObjectData().add(bytes);
                    }
                    else
                    {
                        IllegalStateException ex = new IllegalStateException("append(byte[]) can not be performed in text mode.");
                        Log.logger.logp(Level.WARNING, CLASSNAME, "append", "EXCEPTION", ex);
                        throw ex;
                    }

                }

            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "append");
            }
        }
    }

    /**
     * With a componentBlock set, the child goes to that block; otherwise it is kept in childBlocks
     * for rendering by chunkCount.
     */
    public void append(ComponentBlock child)
    {
        if (hasComponentBlock())
        {
            componentBlock.addChildBlock(child);
        }
        else
        {
            addChildBlock(child);
        }

    }

    /**
     * Merges another output without JS-encoding its text.
     */
    public void append(MarkupOutput output)
            throws IllegalArgumentException, IllegalStateException
    {
        append(output, false);
    }

    public boolean hasErrorInfo()
    {
        return this.errorInfo != null;
    }

    public StringBuffer getErrorInfo()
    {
        return this.errorInfo;
    }

    /**
     * With a componentBlock set, the info goes to that block and errorInfo here is left unchanged,
     * so hasErrorInfo can still return false.
     */
    public void setErrorInfo(StringBuffer info)
    {
        if (this.hasComponentBlock())
        {
            this.componentBlock.setErrorInfo(info);
        }
        else
        {
            this.errorInfo = info;
        }
    }

    /**
     * Each piece is encoded by encodeJSCode before storage; the first piece creates the buffer and
     * later pieces are appended to it.
     */
    public void addErrorInfo(String data)
    {
        if (this.hasComponentBlock())
        {
            this.componentBlock.addErrorInfo(MarkupOutputImpl.encodeJSCode(data));
        }
        else
        {
            if (this.errorInfo == null)
            {
                this.errorInfo = new StringBuffer(MarkupOutputImpl.encodeJSCode(data));
            }
            else
            {
                this.errorInfo.append(MarkupOutputImpl.encodeJSCode(data));
            }
        }
    }

    /**
     * Transfers another output's content by trying each form in order and stopping at the first
     * that applies: its componentBlock, its child blocks, its pending-only root blocks, then its
     * chunks. The component-block and child-block paths cast output to MarkupOutputImpl.
     */
    public void append(MarkupOutput output, boolean jsEncode)
            throws IllegalArgumentException, IllegalStateException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "append", output);
            }

            // A null source is ignored, including its error info.
            if (output == null)
            { return; }

            // Error info is taken only from a source without a componentBlock. The source's
            // StringBuffer object itself is assigned, replacing any errorInfo here, or it is
            // handed to this output's componentBlock if one is set.
            if (output.hasErrorInfo() && !output.hasComponentBlock())
            {
                setErrorInfo(output.getErrorInfo());
            }

            // The source's content is represented by its component block, so nothing else is
            // transferred from it.
            if (output.hasComponentBlock())
            {
                append(((MarkupOutputImpl) output).componentBlock);
                return;
            }

            if (output.hasChildBlocks())
            {
                // Each child goes through append(ComponentBlock), so it lands in this output's
                // componentBlock when one is set.
                List children = ((MarkupOutputImpl) output).getChildBlocks();
                for (int i = 0; i < children.size(); i++)
                {
                    append((ComponentBlock) children.get(i));
                }
                return;
            }

            // optimize the case where we are transferring Blocks only
            if (output instanceof MarkupOutputImpl && ((MarkupOutputImpl) output).hasOnlyBlocks)
            {
                // Blocks move unrendered. This output adopts the source's BlockContext only when
                // it has none. addBlock then keeps them pending if this output is empty, or
                // renders them at once with this output's context when text already exists here.
                if (blockContext == null)
                {
                    blockContext = output.getBlockContext();
                }
                for (int i = 0; i < output.getBlockCount(); i++)
                {
                    addBlock(output.getBlock(i));
                }
                return;
            }


            // A source with no chunks adds nothing and leaves this output's mode unchanged.
            if (output.chunkCount() > 0)
            {
                // check the datatype mode
                if (output.getBinaryMode())
                {
                    // A binary source can merge only into an empty or binary output, and an empty
                    // target is switched to binary here.
                    if (isTextMode())
                    { // is in text mode
                        IllegalStateException ex = new IllegalStateException("append(MarkupuOutput) can not be performed when input is in binary mode and this MarkupOutput is in text mode.");
                        Log.logger.logp(Level.WARNING, CLASSNAME, "append", "EXCEPTION", ex);
                        throw ex;
                    }
                    else if (isEmptyMode())
                    { // is in empty mode
                        isBinary = true;
                    }

                    // transfer all chunks from the array list
                    for (int i = 0; i < output.chunkCount(); i++)
                    {
                        // Each chunk passes through append(byte[]), so zero-length chunks are
                        // dropped.
                        this.append(output.getBinaryChunkAt(i));
                    }
                }
                else
                {
                    if (isBinary)
                    { // if is currently in binary mode
                        IllegalStateException ex = new IllegalStateException("append(MarkupOutput) can not be performed when input is in text mode and this MarkupOutput is in binary mode.");
                        Log.logger.logp(Level.WARNING, CLASSNAME, "append", "EXCEPTION", ex);
                        throw ex;
                    }

                    // serialize any blocks that are currently appended
                    this.serializeBlocks();

                    for (int i = 0; i < output.chunkCount(); i++)
                    {
                        // JS encoding applies only when it is requested and neither output is an
                        // EncodedMarkupOutput. When both are, the text passes unencoded to the
                        // subclass's two-argument append with false.
                        String jsstrtext = (jsEncode && !(this instanceof EncodedMarkupOutput) && !(output instanceof EncodedMarkupOutput)) ? encodeJSCode(output.getTextChunkAt(i)) : output.getTextChunkAt(i);
                        if (this instanceof EncodedMarkupOutput && output instanceof EncodedMarkupOutput)
                        {
                            ((EncodedMarkupOutput) this).append(jsstrtext, false);
                        }
                        else
                        {
                            // Each chunk goes through append(String), so small source chunks are
                            // re-merged under bufferLimit and chunk boundaries here need not match
                            // the source's.
                            append(jsstrtext);
                        }
                    }

                }
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "append");
            }
        }
    }

    /**
     * Renders each root block in list order with blockContext. The list is kept, so getBlockCount
     * still counts these blocks after rendering.
     */
    private void appendBlockOutput()
    {
        for (int i = 0; i < getBlockCount(); i++)
        {
            appendBlockOutput(getBlock(i));
        }
    }

    /**
     * getChildBlocks is read on each pass, and each child is rendered in list order into this
     * output.
     */
    private void appendChildBlockOutput()
    {

        for (int i = 0; i < getChildBlocks().size(); i++)
        {
            appendBlockOutput((ComponentBlock) getChildBlocks().get(i));
        }
    }

    /**
     * Each child gets a new BlockContext with a JsonRenderer, separate from blockContext, and
     * serializes itself into this output.
     */
    private void appendBlockOutput(ComponentBlock block)
    {
        // reset the flag so that serializing into this output
        // does not serialize the child blocks again
        if (hasChildBlocks)
        {
            hasChildBlocks = false;
        }

        BlockContext childBc = new BlockContext();
        childBc.setRenderer(new JsonRenderer());
        block.serializeInto(this, childBc);

    }

    /**
     * Generates the block's markup with the shared blockContext and appends it as text. Any
     * exception, from rendering or from append, is logged at SEVERE and rethrown as an
     * IllegalStateException that carries only the message text.
     */
    private void appendBlockOutput(Block block)
        throws IllegalStateException
    {
        try
        {
            // reset the flag so that append() does not
            // serialize the blocks again
            if (hasOnlyBlocks)
            {
                hasOnlyBlocks = false;
            }
            append(block.generateMarkup(blockContext));
        }
        catch (Exception ex)
        {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "appendBlockOutput", ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /**
     * Pending blocks are rendered even when markup is null; otherwise the object's toString text
     * is appended under the same merge rules as a String.
     */
    public void append(Object markup)
            throws IllegalArgumentException, IllegalStateException
    {
        // serialize any blocks that are currently appended
        this.serializeBlocks();

        if (markup != null)
        {
            this.append(markup.toString());
        }
    }

    /**
     * Indexes run over the flushed chunks first and then the pending tail, matching chunkCount.
     * With two flushed chunks and a tail, indices 0 and 1 read outputObjectData and index 2 reads
     * the tail. Pending root blocks are rendered here, while child blocks are rendered only by
     * chunkCount.
     */
    public String getTextChunkAt(int index)
            throws IndexOutOfBoundsException, IllegalStateException
    {
        String result = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "getTextChunkAt", String.valueOf(index));
            }

            if (isBinary)
            {
                IllegalStateException ex = new IllegalStateException("getTextChunkAt(int) can not be performed in binary mode.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "getTextChunkAt", "EXCEPTION", ex);
                throw ex;
            }

            // serialize any blocks that are currently appended
            this.serializeBlocks();


            // The tail is addressed by the index one past the last flushed chunk; with nothing
            // flushed, that index is 0.
            if (index == (outputObjectData != null ? outputObjectData.size() : 0) && (currentStr != null || currentBuf != null))
            {
                //return String
                result = currentStr != null ? currentStr : currentBuf.toString();
            }
            else
            {
                if (outputObjectData == null)
                {
                    IndexOutOfBoundsException ex = new IndexOutOfBoundsException();
                    Log.logger.logp(Level.WARNING, CLASSNAME, "getTextChunkAt", "EXCEPTION", ex);
                    throw ex;
                }
                else
                {
                    // An index beyond the list throws ArrayList's IndexOutOfBoundsException. A
                    // StringBuilder chunk yields a new String from toString on each call.
                    result = outputObjectData.get(index).toString();
                }
            }

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "getTextChunkAt");
            }
        }

        return result;

    }

    /**
     * Allowed in empty and binary mode. In empty mode the list is null, so every index throws
     * IndexOutOfBoundsException.
     */
    public byte[] getBinaryChunkAt(int index)
            throws IndexOutOfBoundsException, IllegalStateException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "getBinaryChunkAt", String.valueOf(index));
            }

            if (isTextMode())
            { // can only be called in binary mode or empty mode
                IllegalStateException ex = new IllegalStateException("getBinaryChunkAt(int) can not be performed in text mode.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "getBinaryChunkAt", "EXCEPTION", ex);
                throw ex;
            }
            if (outputObjectData == null)
            {
                IndexOutOfBoundsException ex = new IndexOutOfBoundsException();
                Log.logger.logp(Level.WARNING, CLASSNAME, "getBinaryChunkAt", "EXCEPTION", ex);
                throw ex;
            }

            else
            {
                return (byte[]) outputObjectData.get(index);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "getBinaryChunkAt");
            }

        }

    }

    public void appendHtml(String html)
            throws IllegalArgumentException, IllegalStateException
    {
        if (StringUtils.isNotEmpty(html))
        {
            append(basicHTMLEncoder.encode(html).toString());
        }
    }

    /**
     * Only a null builder is skipped; the encoded result is appended as a String.
     */
    public void appendHtml(StringBuilder html)
            throws IllegalArgumentException, IllegalStateException
    {
        if (html != null)
        {
            append(basicHTMLEncoder.encode(html).toString());
        }
    }

    public void appendHtmlAttributeTooltip(String str)
            throws IllegalArgumentException, IllegalStateException
    {
        if (str != null)
        {
            append(basicHTMLEncoder.encodeForAttributeValueTooltip(new StringBuilder(str)));
        }
    }

    public void appendJS(String text)
            throws IllegalArgumentException, IllegalStateException
    {
        append(basicJSEncoder.encodeJSCode(text));
    }

    public void appendJSForAttribute(String text)
            throws IllegalArgumentException, IllegalStateException
    {
        append(basicJSEncoder.encodeJSCodeForAttribute(text));
    }

    /**
     * The URL is encoded as UTF-8 before appending; the checked UnsupportedEncodingException is
     * declared for that call.
     */
    public void appendUrl(String url)
            throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException
    {
        append(WebURLEncoder.encode(url, "UTF-8"));
    }

    /**
     * Returns the binary chunks joined into one array, or null when the output holds no binary
     * content.
     */
    public byte[] getBinaryContent()
            throws IllegalStateException
    {
        if (isTextMode())
        { // can only be called in binary mode or empty mode
            IllegalStateException ex = new IllegalStateException("getBinaryContent() can not be performed in text mode.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getBinaryContent", "EXCEPTION", ex);
            throw ex;
        }
        if (outputObjectData == null || outputObjectData.isEmpty())
        {
            return null;
        }
        // Uses two passes: the first sums chunk lengths so the result is allocated once, and the
        // second copies each chunk at a running offset. Chunks of 3 and 5 bytes give an 8-byte
        // array with the second chunk starting at offset 3.
        int length = 0;
        for (int i = 0; i < outputObjectData.size(); i++)
        {
            length += ((byte[]) outputObjectData.get(i)).length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (int i = 0; i < outputObjectData.size(); i++)
        {
            byte[] chunk = (byte[]) outputObjectData.get(i);
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
        }
        return result;
    }

    /**
     * Replaces the binary content of this output with the given bytes.
     */
    public void setBinaryContent(byte[] content)
            throws IllegalStateException
    {
        // Allowed in empty or binary mode. The list is cleared before appending, so a null or
        // zero-length content leaves no chunks, and isBinary keeps its previous value.
        if (isTextMode())
        { // text content can not be replaced by binary content
            IllegalStateException ex = new IllegalStateException("setBinaryContent(byte[]) can not be performed in text mode.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "setBinaryContent", "EXCEPTION", ex);
            throw ex;
        }
        if (outputObjectData != null)
        {
            outputObjectData.clear();
        }
        append(content);
    }

    /**
     * Renders child blocks and then pending root blocks before counting. The count is the flushed
     * chunks plus one for a non-null tail, so even this query can change the stored content.
     */
    public int chunkCount()
    {
        int chunks = 0;
        // serialize the needed blocks if there are any pending blocks to serialize
        this.serializeChildBlocks();
        this.serializeBlocks();

        if (outputObjectData != null)
        {
            chunks += outputObjectData.size();
        }
        chunks += (currentStr == null && currentBuf == null) ? 0 : 1;

        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "chunkCount", "Property value", String.valueOf(chunks));
        }
        return chunks;
    }

    public boolean getBinaryMode()
    {
        boolean result = isBinary;
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "getBinaryMode", "Property value", String.valueOf(result));
        }
        return result;

    }

    public String getContentType()
    {
        String result = contentType;
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "getContentType", "Property value", result);
        }
        return result;
    }

    /**
     * In binary mode this sums byte lengths. In text mode it sums String lengths, which are UTF-16
     * char counts, not encoded byte counts. Empty mode returns 0 without rendering anything.
     */
    public int getContentLength()
    {
        int size = 0;
        if (isBinary)
        { // is binary
            if (outputObjectData != null)
            {
                for (int i = 0; i < outputObjectData.size(); i++)
                {
                    size += ((byte[]) outputObjectData.get(i)).length;
                }
            }
        } // if is text chunk
        else if (!isEmptyMode())
        {
            for (int i = 0; i < this.chunkCount(); i++)
            {
                size += getTextChunkAt(i).length();
            }
        }

        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "getContentLength", "Property value", String.valueOf(size));
        }
        return size;
    }

    /**
     * {@inheritDoc}
     */
    public void setContentType(String contentType)
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "setContentType", "Property value", new Object[]{
                    contentType});
        }
        // Stored as given, null included; getContentType returns exactly this value.
        this.contentType = contentType;
    }

    public void addHeader(String key, String value)
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "addHeader", new Object[]{key, value});
            }
            // Hashtable.put replaces an existing value for the same key and throws
            // NullPointerException for a null key or value.
            getHeaders().put(key, value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "addHeader");
            }

        }
    }

    public int getHeaderCount()
    {
        int result = 0;
        if (headers != null)
        {
            result = headers.size();
        }

        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "getHeaderCount", "Property value", String.valueOf(result));
        }
        return result;
    }

    /**
     * Walks the Hashtable key enumeration and returns the key at the given position, or null when
     * the index is negative, past the end, or there are no headers. The order is the Hashtable's
     * own, not insertion order.
     */
    public String getHeaderKey(int index)
    {
        String result = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "getHeaderKey", new Object[]{String.valueOf(index)});
            }
            // brute force
            if (headers != null)
            {
                Enumeration headerEnum = headers.keys();
                // i starts at -1 and is incremented before the comparison, so the first key
                // matches index 0.
                for (int i = -1; headerEnum.hasMoreElements(); )
                {
                    Object key = headerEnum.nextElement();

                    i++;
                    if (i == index)
                    {
                        result = key.toString();
                        return result;
                    }

                }
            }

            return result;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "getHeaderKey", result);
            }
        }

    }

    /**
     * Returns null when no header was ever added or the key is absent. Once headers exist,
     * Hashtable.get throws NullPointerException for a null key.
     */
    public String getHeaderValue(String key)
    {
        String result = null;
        if (headers == null)
        {
            result = null;
        }
        else
        {
            result = (String) headers.get(key);
        }

        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "getHeaderValue", "Property value", result);
        }

        return result;

    }

    /**
     * Joins every flushed chunk and the tail into one String. With nothing flushed, it returns the
     * tail directly, or an empty String when nothing is held. Only pending root blocks are
     * rendered first, and binary mode throws.
     */
    public String getCopyAsString()
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "getCopyAsString");
        }

        try
        {
            if (isBinary)
            {
                IllegalStateException ex = new IllegalStateException("getCopyAsSting() can not be performed in binary mode.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "getCopyAsString", "EXCEPTION", ex);
                throw ex;
            }

            // serialize any blocks that are currently appended
            this.serializeBlocks();


            if (outputObjectData == null || outputObjectData.size() == 0)
            {
                if (currentBuf != null)
                {
                    return currentBuf.toString();
                }
                else if (currentStr != null)
                {
                    return currentStr;
                }
                else
                {
                    return "";
                }
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < outputObjectData.size(); i++)
            {
                // We care about only Strings, not the binary situation
                sb.append(outputObjectData.get(i).toString());
            }

            if (currentBuf != null)
            {
                sb.append(currentBuf.toString());
            }
            else if (currentStr != null)
            {
                sb.append(currentStr);
            }
            return sb.toString();

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "getCopyAsString");
            }
        }
    }

    /**
     * Empty means no flushed chunks, no tail and no pending-only blocks. Child blocks, headers,
     * content type and error info do not count.
     */
    private boolean isEmptyMode()
    {
        if (((outputObjectData == null || outputObjectData.size() == 0) &&
                currentBuf == null &&
                currentStr == null) &&
                !hasOnlyBlocks)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // text mode iff not binary mode and not empty mode
    private boolean isTextMode()
    {
        if (isBinary)
        {
            return false;
        }
        else
        {
            if (hasOnlyBlocks)
            {
                return true;
            }
            if (isEmptyMode())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Creates the chunk list on first use; code that adds chunks goes through here, while readers
     * test the field for null.
     */
    private ArrayList<Object> getOutputObjectData()
    {
        if (outputObjectData == null)
        {
            outputObjectData = new ArrayList<Object>();
        }
        return outputObjectData;
    }

    private Hashtable<String, String> getHeaders()
    {
        if (headers == null)
        {
            headers = new Hashtable<String, String>();
        }
        return headers;
    }


    /**
     * Returns the live list, or null when no child block was ever appended.
     */
    public List<ComponentBlock> getChildBlocks()
    {
        return this.childBlocks;
    }

    public boolean hasChildBlocks()
    {
        return this.childBlocks != null && this.childBlocks.size() > 0;
    }

    public ComponentBlock getComponentBlock()
    {
        return componentBlock;
    }

    /**
     * Once set, append(ComponentBlock), setErrorInfo and addErrorInfo forward to this block, and
     * merging this output elsewhere transfers only this block.
     */
    public void setComponentBlock(ComponentBlock componentBlock)
    {
        this.componentBlock = componentBlock;
    }

    public boolean hasComponentBlock()
    {
        return componentBlock != null;
    }

    public int getBlockCount()
    {

        return this.rootBlocks == null ? 0 : this.rootBlocks.size();
    }

    /**
     * Throws IllegalArgumentException when no block was ever added. An out-of-range index on an
     * existing list throws ArrayList's IndexOutOfBoundsException.
     */
    public Block getBlock(int idx)
    {
        if (this.rootBlocks == null)
        {
            throw new IllegalArgumentException("In " + CLASSNAME + ".getBlock: there is no Block at index '" + idx + "'");
        }
        return (Block) rootBlocks.get(idx);
    }

    /**
     * Unlike append(ComponentBlock), this always stores the child here, even when a componentBlock
     * is set.
     */
    public void addChildBlock(ComponentBlock child)
    {
        if (childBlocks == null)
        {
            childBlocks = new ArrayList<ComponentBlock>();
            hasChildBlocks = true;
        }
        this.childBlocks.add(child);
    }

    /**
     * The first block added to an empty output makes it pending-only; it and later blocks wait for
     * serializeBlocks. Once text exists or the batch has been rendered, each new block is rendered
     * at once with blockContext and appended after the existing text.
     */
    public void addBlock(Block block)
    {
        // if the MarkupOutput in binary mode, it can not be added new blocks
        if (isBinary)
        {
            IllegalStateException ex = new IllegalStateException("addBlock can not be performed this MarkupOutput is in binary mode.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "addBlock", "EXCEPTION", ex);
            throw ex;
        }
        if (rootBlocks == null)
        {
            rootBlocks = new ArrayList<Block>();
            // check to see if the buffers are empty. If so, we have "only blocks"
            // in which case we keep using blocks until the buffers are
            // no longer empty
            if (isEmptyMode())
            {
                hasOnlyBlocks = true;
            }

        }
        // The block stays in the list even when rendered at once. Because hasOnlyBlocks is then
        // false, serializeBlocks will not render it a second time.
        rootBlocks.add(block);
        if (!this.hasOnlyBlocks)
        {
            appendBlockOutput(block);
        }
    }

    public BlockContext getBlockContext()
    {
        // Context used to render root blocks. It is null unless set here or adopted from a merged
        // pending-only output.
        return blockContext;
    }

    public void setBlockContext(BlockContext blockContext)
    {
        this.blockContext = blockContext;
    }

    public void setUnserializedObject(Object unserializedObject)
    {
        this.unserializedObject = unserializedObject;
    }

    public Object getUnserializedObject()
    {
        return unserializedObject;
    }

    /**
     * Escapes backslashes and single quotes for use in a JavaScript string
     * and removes carriage returns and line feeds.
     */
    public static String encodeJSCode(String unE)
    {
        // A null input is returned as null, so addErrorInfo may receive null back from this call.
        if (unE != null)
        {
            return StringUtils.replaceCharsWithStrings(unE, charsToEncode, encodingReplacements);
        }
        return unE;
    }

}
