/*
 * Stores text as UTF-16 little-endian bytes inside an inner MarkupOutput obtained from
 * WebBeanFactory, with a two-byte byte order mark at the very start. The constructor writes the
 * mark once. setBinaryContent puts the mark back in front of the replacement bytes. All text entry
 * points (plain, object, HTML, JavaScript and URL) end in append(String), which encodes without a
 * mark. Sending, reading, headers and content type are delegated to the inner output. Block,
 * component and error-info members keep no state and return empty values or throw.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.BasicJSEncoder;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

class UnicodeLittleTextMarkupOutputImpl implements MarkupOutput {

	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.UnicodeLittleTextMarkupOutputImpl";

	/**
	 * Holds every byte written through this object. It is created in the constructor and never
	 * replaced, so it already holds the byte order mark before any other content.
	 */
	private MarkupOutput _innerMO;

	// Byte order mark for UnicodeLittle encoding
	private static final byte[] BYTE_ORDER_MARK = { (byte) 0xff, (byte) 0xfe };
	
	private static final BasicHTMLEncoder basicEncoder = new BasicHTMLEncoder();
	private static final BasicJSEncoder basicJSEncoder = new BasicJSEncoder();
	
	/**
	 * The mark is appended before anything else so it sits at offset 0. Content appended later
	 * goes after it.
	 */
	UnicodeLittleTextMarkupOutputImpl() {
		_innerMO = WebBeanFactory.getInstance().newMarkupOutput();
		_innerMO.append(BYTE_ORDER_MARK);
	}

	public void send(Writer writer) throws IllegalStateException, IOException {
		_innerMO.send(writer);
	}

	public void send(OutputStream outputStream) throws IllegalStateException, IOException {
		_innerMO.send(outputStream);
	}

	public void append(MarkupOutput markupOutput) throws IllegalArgumentException, IllegalStateException {
		// Do nothing if arg is null
		if (markupOutput != null) {
			
			// Refused with IllegalArgumentException before anything is copied, so a rejected call
			// leaves the inner output unchanged.
			if (markupOutput instanceof UnicodeLittleTextMarkupOutputImpl) {
				throw new IllegalArgumentException("Appending UnicodeLittleTextMarkupOutputImpl instance not supported");
			}

			// Binary-mode outputs are copied as they are, without re-encoding. Text-mode outputs
			// are converted chunk by chunk through append(String), so their text ends up as
			// little-endian bytes like any other text.
			if (markupOutput.getBinaryMode()) {
				_innerMO.append(markupOutput);
			} else {
				// Null or empty chunks add nothing, because append(String) skips them.
				for ( int i = 0; i < markupOutput.chunkCount(); ++i ) {
					append(markupOutput.getTextChunkAt(i));
				}
			}
		}
	}

	public void append(String string) throws IllegalArgumentException, IllegalStateException {
		// Do nothing if arg is null or empty
		if (string != null && string.length() > 0) {
			try {
				// Encode without a byte order mark; the mark is written once at the start
				byte[] temp = string.getBytes("UnicodeLittleUnmarked");
				_innerMO.append(temp);//append clean array of bytes

			} catch (UnsupportedEncodingException e) {
				// The charset name is fixed, so this branch depends only on the runtime. The
				// exception is logged at SEVERE and rethrown unchecked, which means callers never
				// handle a checked exception.
				Log.logger.logp(Level.SEVERE, CLASSNAME, "append", "UnicodeLittleUnmarked encoding not supported", e);
				throw new MSTRUncheckedException(e);
			}
		}
	}

	public void append(byte[] bytes) throws IllegalArgumentException, IllegalStateException {
		// Raw bytes are not converted or marked, so they appear in the output exactly as given.
		_innerMO.append(bytes);
	}

	public void append(Object object) throws IllegalArgumentException, IllegalStateException {
		// Do nothing if arg is null
		if (object != null) {
			// The toString() result is encoded like any other text, and an empty result adds
			// nothing.
			append(object.toString());
		}
	}

	public String getTextChunkAt(int index) throws IndexOutOfBoundsException, IllegalStateException {
		return _innerMO.getTextChunkAt(index);
	}

	public byte[] getBinaryChunkAt(int index) throws IndexOutOfBoundsException, IllegalStateException {
		return _innerMO.getBinaryChunkAt(index);
	}

	public byte[] getBinaryContent() throws IllegalStateException {
		return _innerMO.getBinaryContent();
	}

	/**
	 * Replaces all content with the mark followed by the given bytes. For example, 4 content bytes
	 * give a 6-byte array with 0xff 0xfe at indexes 0 and 1 and the content from index 2. A null
	 * array throws NullPointerException when its length is read.
	 */
	public void setBinaryContent(byte[] bytes) throws IllegalStateException {
		// Combine byte order mark and contents
		byte[] tempBytes = new byte[bytes.length + BYTE_ORDER_MARK.length];
		System.arraycopy(BYTE_ORDER_MARK, 0, tempBytes, 0, BYTE_ORDER_MARK.length);
		System.arraycopy(bytes, 0, tempBytes, BYTE_ORDER_MARK.length, bytes.length);

		// set combined array
		_innerMO.setBinaryContent(tempBytes);
	}

	public int chunkCount() {
		return _innerMO.chunkCount();
	}

	public boolean getBinaryMode() {
		return _innerMO.getBinaryMode();
	}

	public String getContentType() {
		return _innerMO.getContentType();
	}

	public int getContentLength() {
		return _innerMO.getContentLength();
	}

	public void setContentType(String contentType) {
		_innerMO.setContentType(contentType);
	}

	public void addHeader(String key, String value) {
		_innerMO.addHeader(key, value);
	}

	public int getHeaderCount() {
		return _innerMO.getHeaderCount();
	}

	public String getHeaderKey(int index) {
		return _innerMO.getHeaderKey(index);
	}

	public String getHeaderValue(String key) {
		return _innerMO.getHeaderValue(key);
	}

	public String getCopyAsString() {
		return _innerMO.getCopyAsString();
	}

	/**
	 * Blocks are not kept. The count is 0, get and add throw UnsupportedOperationException, the
	 * context is null, and setting it does nothing.
	 */
	public int getBlockCount() {
		return 0;
	}

	public Block getBlock(int index) {
		throw new UnsupportedOperationException("Blocks are not supported by this MarkupOutput implementation.");
	}

	public void addBlock(Block block) {
		throw new UnsupportedOperationException("Blocks are not supported by this MarkupOutput implementation.");
	}

	public BlockContext getBlockContext() {
		return null;
	}

	public void setBlockContext(BlockContext bc) {
	}

	public void setUnserializedObject(Object obj) {
		_innerMO.setUnserializedObject(obj);
	}

	public Object getUnserializedObject() {
		return _innerMO.getUnserializedObject();
	}

	/**
	 * Component blocks are neither stored nor reported. Setting or appending one has no effect,
	 * and the getters return false or null.
	 */
	public boolean hasComponentBlock() {
		return false;
	}

	public void setComponentBlock(ComponentBlock block) {
	}

	public void append(ComponentBlock block) {
	}

	public List<ComponentBlock> getChildBlocks() {
		return null;
	}

	public boolean hasChildBlocks() {
		return false;
	}

	public void append(MarkupOutput value, boolean finalize) throws IllegalArgumentException, IllegalStateException {
		// The finalize flag has no effect, and the call behaves exactly like append(MarkupOutput).
		append(value);
	}

	public ComponentBlock getComponentBlock() {
		return null;
	}

	/**
	 * Error information is discarded. Adding or setting it does nothing, and the getters report
	 * none.
	 */
	@Override
	public boolean hasErrorInfo() {
		return false;
	}

	public void addErrorInfo(String errorInfo) {

	}

	@Override
	public StringBuffer getErrorInfo() {
		return null;
	}

	@Override
	public void setErrorInfo(StringBuffer errorInfo) {

	}

	/**
	 * Text additions should use either this method or the append( String ) method.
	 * This method performs html encoding using BasicHTMLEncoder on text before appending to the markup stream.
	 * 
	 * @param value
	 *            the markup to be html encoded and appended
	 */
	public void appendHtml(String value) throws IllegalArgumentException, IllegalStateException {
		if (StringUtils.isNotEmpty(value)) {
			// The encoded HTML passes through append(String), so it is stored as little-endian
			// bytes.
			append(basicEncoder.encode(value).toString());
		}
	}

	/**
	 * Text additions should use either this method or the append( String ) method.
	 * This method performs html encoding using BasicHTMLEncoder on text before appending to the markup stream.
	 * 
	 * @param builder
	 *            the markup to be html encoded and appended
	 */
	public void appendHtml(StringBuilder builder) throws IllegalArgumentException, IllegalStateException {
		if (builder != null) {
			append(basicEncoder.encode(builder).toString());
		}
	}

	public void appendHtmlAttributeTooltip(String value) throws IllegalArgumentException, IllegalStateException {
		if (value != null) {
			// A null value is skipped. An empty value is still passed to the encoder.
			append(basicEncoder.encodeForAttributeValueTooltip(new StringBuilder(value)));
		}
	}

	@Override
	public void appendJS(String markup) throws IllegalArgumentException, IllegalStateException {
		// There is no null check here. Whatever the encoder returns goes to the matching append
		// overload.
		append(basicJSEncoder.encodeJSCode(markup));
	}

	public void appendJSForAttribute(String markup) throws IllegalArgumentException, IllegalStateException {
		append(basicJSEncoder.encodeJSCodeForAttribute(markup));
	}

	public void appendUrl(String url) throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException {
		// The URL is first percent-encoded using UTF-8. The resulting text is then stored as
		// little-endian bytes like any other text. UnsupportedEncodingException from the encoder
		// reaches the caller.
		append(WebURLEncoder.encode(url, "UTF-8"));
	}
	
	public static String encodeJSCode(String s) {
		// Passes true as the flag, which the two-argument form does not read.
		return encodeJSCode(s, true);
	}

	/**
	 * Encodes the given code with BasicJSEncoder; the flag is ignored.
	 */
	public static String encodeJSCode(String s, boolean i18n) {
		return basicJSEncoder.encodeJSCode(s);
	}
}
