package com.ralrerix.webapi;

/**
 * The answer side of a server message: the header fields and the unpacking of the payload.
 */
interface IDSSMsg {

	int getResultCode();

	int getCookie();

	int getJobID();

	int getUserData();

	String getSessionID();

	String getMessageID();

	int getSize();

	boolean isThereData();

	void MsgBegin();

	int UnPackInt() throws MSTRWebAPIException;

	String UnPackString() throws MSTRWebAPIException;

	String UnPackWChar() throws MSTRWebAPIException;

	int UnPackBinarySize() throws MSTRWebAPIException;

	byte[] UnPackBinary(IntWrapper size) throws MSTRWebAPIException;

	void ReadFromChannel(Connection connection) throws MSTRWebAPIException;
}
