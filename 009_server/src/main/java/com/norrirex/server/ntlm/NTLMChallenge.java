package com.norrirex.server.ntlm;

/**
 * CHALLENGE (type 2) message: the target name, the negotiated flags and the 8-byte server
 * challenge.
 */
public class NTLMChallenge extends NTLMMessage {
	private String targetName;
	private long flags;
	private byte[] serverChallenge;

	NTLMChallenge() {
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.CHALLENGE;
	}

	@Override
	void read(byte[] data) {
		targetName = NTLMNegotiate.readUnicodeField(data, 12);
		flags = readUInt(NTLMNegotiate.slice(data, 20, 4));
		serverChallenge = NTLMNegotiate.slice(data, 24, 8);
	}

	public String getTargetName() {
		return targetName;
	}

	public long getFlags() {
		return flags;
	}

	public byte[] getServerChallenge() {
		return serverChallenge;
	}
}
