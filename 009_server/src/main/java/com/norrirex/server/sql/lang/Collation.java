/*
 * Builds the five collation bytes from a locale id, four ignore flags and a sort id. The setters
 * change the fields, and write then sends them as one little-endian int followed by the sort id
 * byte.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * The five collation bytes of a character column: the locale id in bits 0-19 with the compare
 * flags above it, little-endian, then the sort id.
 */
public class Collation implements PacketDataWriter {
	private static final int IGNORE_CASE = 1 << 20;
	private static final int IGNORE_ACCENT = 1 << 21;
	private static final int IGNORE_WIDTH = 1 << 22;
	private static final int IGNORE_KANA = 1 << 23;

	private LCID lcid = LCID.English;
	private boolean ignoreCase;
	private boolean ignoreAccent;
	private boolean ignoreWidth;
	private boolean ignoreKana;
	/**
	 * Unless it is set, the sort id is NONE and writes a 0 byte.
	 */
	private SortId sortId = SortId.NONE;

	public void setLcid(LCID lcid) {
		this.lcid = lcid;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public void setIgnoreAccent(boolean ignoreAccent) {
		this.ignoreAccent = ignoreAccent;
	}

	public void setIgnoreWidth(boolean ignoreWidth) {
		this.ignoreWidth = ignoreWidth;
	}

	public void setIgnoreKana(boolean ignoreKana) {
		this.ignoreKana = ignoreKana;
	}

	public void setSortId(SortId sortId) {
		this.sortId = sortId;
	}

	int getInfo() {
		// Masks the locale id to its low 20 bits so it cannot spill into the flag bits; e.g.
		// English 0x0409 with case and width ignored gives 0x00500409.
		return (lcid.getValue() & 0xFFFFF) | (ignoreCase ? IGNORE_CASE : 0) | (ignoreAccent ? IGNORE_ACCENT : 0)
				| (ignoreWidth ? IGNORE_WIDTH : 0) | (ignoreKana ? IGNORE_KANA : 0);
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.writeInt(getInfo());
		out.writeByte(sortId.getValue());
	}
}
