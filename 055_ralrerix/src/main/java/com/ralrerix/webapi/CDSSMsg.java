package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * One message to or from the server: a fixed header followed by the packed payload.
 *
 * The header is HEADER_SIZE bytes, every int little-endian like the length of a packed string:
 * <pre>
 *  0  int       message size, header included
 *  4  int       request type (92 XML command, 101 cluster membership, 120 server version, 132 SOAP XML)
 *  8  int       result code: -1 in a request; 0 or more for success in an answer, negative for failure
 * 12  int       cookie, echoed by the answer
 * 16  int       job id
 * 20  int       user data (encryption level and data format, see UserData)
 * 24  int       locale id
 * 28  32 bytes  session id, ASCII, zero bytes when there is none
 * 60  32 bytes  message id of the report or document instance the answer is about, ASCII
 * </pre>
 * The payload is a sequence of ints (4 bytes), packed strings (4-byte byte length, the bytes in
 * UTF-16LE unless setEncoding chose another encoding, two zero bytes), zero-terminated UTF-16LE
 * strings and binary blocks (4-byte length, the bytes).
 */
class CDSSMsg implements IDSSMsg {

	static final int HEADER_SIZE = 92;
	static final int ID_LENGTH = 32;

	private static final int OFS_SIZE = 0;
	private static final int OFS_REQUEST_TYPE = 4;
	private static final int OFS_RESULT_CODE = 8;
	private static final int OFS_COOKIE = 12;
	private static final int OFS_JOB_ID = 16;
	private static final int OFS_USER_DATA = 20;
	private static final int OFS_LOCALE = 24;
	private static final int OFS_SESSION_ID = 28;
	private static final int OFS_MESSAGE_ID = 60;

	/**
	 * An answer larger than this is refused instead of allocated.
	 */
	private static final int MAX_MESSAGE_SIZE = 512 * 1024 * 1024;

	private static final String ENCODING = "UnicodeLittleUnmarked";

	/**
	 * Encoding of the strings this message packs and unpacks.
	 */
	private String mEncoding = ENCODING;

	private int mRequestType;
	private int mResultCode = -1;
	private int mCookie;
	private int mJobID;
	private int mUserData;
	private int mLocaleId;
	private String mSessionID;
	private String mMessageID;

	/**
	 * Payload elements of a message being built.
	 */
	private Vector mElements = new Vector();

	/**
	 * Whole message as read from the channel, header included, and the unpacking position in it.
	 */
	private byte[] mBuffer;
	private int mPosition = HEADER_SIZE;
	private int mSize = HEADER_SIZE;

	/**
	 * Length read by UnPackBinarySize and not yet consumed by UnPackBinary, or -1.
	 */
	private int mPendingBinarySize = -1;

	private IContentConsumer mConsumer;

	CDSSMsg() {
	}

	static CDSSMsg getInstance() {
		return new CDSSMsg();
	}

	void SetHeaderFields(int requestType, int resultCode, String sessionID, int cookie,
			int userData, int localeId) {
		mRequestType = requestType;
		mResultCode = resultCode;
		mSessionID = sessionID;
		mCookie = cookie;
		mUserData = userData;
		mLocaleId = localeId;
	}

	void putCookie(int cookie) {
		mCookie = cookie;
	}

	void setEncoding(String encoding) {
		mEncoding = encoding;
	}

	void putJobID(int jobID) {
		mJobID = jobID;
	}

	void PackString(String str) {
		BufferElement element = new StringBufElement(str, mEncoding);
		mElements.addElement(element);
		mSize += element.Size();
	}

	/**
	 * Packs a binary block: its length as a 4-byte little-endian int, then the bytes.
	 */
	void PackBinary(final byte[] data) {
		BufferElement element = new BufferElement() {
			public int FillBuf(byte[] bytebuf, int ofs) {
				System.arraycopy(EndianLib.intToOppositeEndianBytes(data.length), 0, bytebuf, ofs, 4);
				System.arraycopy(data, 0, bytebuf, ofs + 4, data.length);
				return ofs + 4 + data.length;
			}

			public int Size() {
				return 4 + data.length;
			}
		};
		mElements.addElement(element);
		mSize += element.Size();
	}

	public int getResultCode() {
		return mResultCode;
	}

	public int getCookie() {
		return mCookie;
	}

	public int getJobID() {
		return mJobID;
	}

	public int getUserData() {
		return mUserData;
	}

	/**
	 * The 32-character session id of the header, or null when the header carries none.
	 */
	public String getSessionID() {
		return mSessionID == null ? null : IdField(mSessionID);
	}

	public String getMessageID() {
		return mMessageID == null ? null : IdField(mMessageID);
	}

	public int getSize() {
		return mSize;
	}

	public boolean isThereData() {
		return mSize > HEADER_SIZE;
	}

	public void MsgBegin() {
		mPosition = HEADER_SIZE;
		mPendingBinarySize = -1;
	}

	/**
	 * The whole message, header and payload, as it goes on the wire.
	 */
	private byte[] getBytes() throws MSTRWebAPIException {
		byte[] buf = new byte[mSize];
		putInt(buf, OFS_SIZE, mSize);
		putInt(buf, OFS_REQUEST_TYPE, mRequestType);
		putInt(buf, OFS_RESULT_CODE, mResultCode);
		putInt(buf, OFS_COOKIE, mCookie);
		putInt(buf, OFS_JOB_ID, mJobID);
		putInt(buf, OFS_USER_DATA, mUserData);
		putInt(buf, OFS_LOCALE, mLocaleId);
		putId(buf, OFS_SESSION_ID, mSessionID);
		putId(buf, OFS_MESSAGE_ID, mMessageID);
		int ofs = HEADER_SIZE;
		for (int i = 0; i < mElements.size(); i++) {
			ofs = ((BufferElement) mElements.elementAt(i)).FillBuf(buf, ofs);
		}
		return buf;
	}

	/**
	 * Takes the header and payload from a whole message, as read from the wire.
	 */
	private void setBytes(byte[] buf) throws MSTRWebAPIException {
		if (buf.length < HEADER_SIZE || getInt(buf, OFS_SIZE) != buf.length) {
			throw new MSTRWebAPIException("Invalid message header.", -2147207423);
		}
		mBuffer = buf;
		mSize = buf.length;
		mRequestType = getInt(buf, OFS_REQUEST_TYPE);
		mResultCode = getInt(buf, OFS_RESULT_CODE);
		mCookie = getInt(buf, OFS_COOKIE);
		mJobID = getInt(buf, OFS_JOB_ID);
		mUserData = getInt(buf, OFS_USER_DATA);
		mLocaleId = getInt(buf, OFS_LOCALE);
		mSessionID = getId(buf, OFS_SESSION_ID);
		mMessageID = getId(buf, OFS_MESSAGE_ID);
		mElements.removeAllElements();
		MsgBegin();
	}

	void SendToChannel(Connection connection) throws MSTRWebAPIException {
		byte[] buf = getBytes();
		try {
			OutputStream out = connection.mSock.getOutputStream();
			out.write(buf);
			out.flush();
		} catch (IOException e) {
			throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423), -2147207423, e);
		}
	}

	public void ReadFromChannel(Connection connection) throws MSTRWebAPIException {
		try {
			DataInputStream in = new DataInputStream(connection.mSock.getInputStream());
			byte[] sizeBytes = new byte[4];
			in.readFully(sizeBytes);
			int size = getInt(sizeBytes, 0);
			if (size < HEADER_SIZE || size > MAX_MESSAGE_SIZE) {
				throw new MSTRWebAPIException("Invalid message size: " + size, -2147207423);
			}
			byte[] buf = new byte[size];
			System.arraycopy(sizeBytes, 0, buf, 0, 4);
			in.readFully(buf, 4, size - 4);
			setBytes(buf);
			if (mConsumer != null && mResultCode >= 0 && isThereData()) {
				Consume();
			}
		} catch (SocketTimeoutException e) {
			throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206497), -2147206497, e);
		} catch (IOException e) {
			throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423), -2147207423, e);
		}
	}

	/**
	 * A successful answer's first binary block is handed to the consumer as it is read; the
	 * message is then rewound.
	 */
	void setConsumer(IContentConsumer consumer) {
		mConsumer = consumer;
	}

	private void Consume() throws MSTRWebAPIException {
		MsgBegin();
		byte[] data = UnPackBinary(null);
		try {
			mConsumer.consume(data.length, new ByteArrayInputStream(data));
		} catch (MSTRWebAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new MSTRWebAPIException(e);
		}
		MsgBegin();
	}

	/**
	 * Whether bytes are left to unpack after the current position.
	 */
	boolean HasMoreData() {
		return mBuffer != null && mPosition < mSize;
	}

	/**
	 * The number of bytes after the header.
	 */
	public int getContentLength() {
		return mSize - HEADER_SIZE;
	}

	public int UnPackInt() throws MSTRWebAPIException {
		need(4);
		int value = getInt(mBuffer, mPosition);
		mPosition += 4;
		return value;
	}

	public String UnPackString() throws MSTRWebAPIException {
		int length = UnPackInt();
		if (length < 0) {
			throw new MSTRWebAPIException("Invalid string length in message: " + length);
		}
		need(length + 2);
		String str = decode(mBuffer, mPosition, length, mEncoding);
		mPosition += length + 2;
		return str;
	}

	/**
	 * Reads UTF-16LE characters up to and past a zero character.
	 */
	public String UnPackWChar() throws MSTRWebAPIException {
		int end = mPosition;
		while (true) {
			if (end + 2 > mSize) {
				throw new MSTRWebAPIException("Unterminated wide character string in message.");
			}
			if (mBuffer[end] == 0 && mBuffer[end + 1] == 0) {
				break;
			}
			end += 2;
		}
		String str = decode(mBuffer, mPosition, end - mPosition, ENCODING);
		mPosition = end + 2;
		return str;
	}

	/**
	 * Reads the length of the next binary block; UnPackBinary then reads its bytes.
	 */
	public int UnPackBinarySize() throws MSTRWebAPIException {
		int length = UnPackInt();
		if (length < 0) {
			throw new MSTRWebAPIException("Invalid binary length in message: " + length);
		}
		mPendingBinarySize = length;
		return length;
	}

	/**
	 * Reads a binary block, its length first unless UnPackBinarySize has just read it, and sets
	 * size to the number of bytes.
	 */
	public byte[] UnPackBinary(IntWrapper size) throws MSTRWebAPIException {
		int length = mPendingBinarySize >= 0 ? mPendingBinarySize : UnPackBinarySize();
		mPendingBinarySize = -1;
		need(length);
		byte[] data = new byte[length];
		System.arraycopy(mBuffer, mPosition, data, 0, length);
		mPosition += length;
		if (size != null) {
			size.setInt(length);
		}
		return data;
	}

	private void need(int count) throws MSTRWebAPIException {
		if (mBuffer == null || count < 0 || mPosition + count > mSize) {
			throw new MSTRWebAPIException("Message has no more data to unpack.");
		}
	}

	private static String decode(byte[] buf, int ofs, int length, String encoding) throws MSTRWebAPIException {
		try {
			return new String(buf, ofs, length, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new MSTRWebAPIException(e.getMessage(), e);
		}
	}

	private static String IdField(String id) {
		return id.length() > ID_LENGTH ? id.substring(0, ID_LENGTH) : id;
	}

	private static void putInt(byte[] buf, int ofs, int value) {
		System.arraycopy(EndianLib.intToOppositeEndianBytes(value), 0, buf, ofs, 4);
	}

	private static int getInt(byte[] buf, int ofs) {
		return EndianLib.fourBytesToOppositeEndianInt(buf[ofs], buf[ofs + 1], buf[ofs + 2], buf[ofs + 3]);
	}

	private static void putId(byte[] buf, int ofs, String id) {
		if (id == null) {
			return;
		}
		for (int i = 0; i < ID_LENGTH && i < id.length(); i++) {
			buf[ofs + i] = (byte) id.charAt(i);
		}
	}

	/**
	 * The id field up to its first zero byte, or null when the field is empty.
	 */
	private static String getId(byte[] buf, int ofs) {
		int end = ofs;
		while (end < ofs + ID_LENGTH && buf[end] != 0) {
			end++;
		}
		if (end == ofs) {
			return null;
		}
		char[] chars = new char[end - ofs];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (buf[ofs + i] & 0xff);
		}
		return new String(chars);
	}
}
