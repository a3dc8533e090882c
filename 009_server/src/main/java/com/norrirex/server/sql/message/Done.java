/*
 * Builds a done message for a SqlSession, holding status bit flags, the current command and a row
 * count as mutable wrappers, and writes them out after the token value.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenULongLong;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketDataWriter;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

public class Done extends AbstractDone implements PacketDataWriter {

    public static final short DONE_FINAL = 0x0;
    public static final short DONE_MORE = 0x1;
    public static final short DONE_ERROR = 0x20;
    public static final short DONE_INXACT = 0x40;
    public static final short DONE_COUNT =  0x10;
    public static final short DONE_ATTN = 0x20;
    public static final short DONE_SRVERROR = 0x100;

    private GenUShort status = new GenUShort((short) 0);
    private GenUShort curCmd = new GenUShort((short) 0);
    private GenULongLong rowCount = new GenULongLong(0L);

    public Done(SqlSession session) {
        super(session);
    }

    public GenUShort getStatus() {
        return status;
    }

    /**
     * Stores the given wrapper itself, so later flag changes also affect the caller's object.
     */
    public void setStatus(GenUShort status) {
        this.status = status;
    }

    /**
     * ORs the flag into the current status, for example 0x10 with flag 0x1 becomes 0x11; the
     * change is made on the same wrapper that getStatus hands out.
     */
    public void setStatusFlag(short flag) {
        status.setShort((short) (status.intValue() | flag));
    }

    /**
     * Clears only the given bits, for example 0x11 with flag 0x10 leaves 0x1.
     */
    public void clearStatusFlag(short flag) {
        status.setShort((short) (status.intValue() & ~flag));
    }

    public GenUShort getCurCmd() {
        return curCmd;
    }

    public GenULongLong getRowCount() {
        return rowCount;
    }

    public void setCurCmd(GenUShort curCmd) {
        this.curCmd = curCmd;
    }

    public void setRowCount(GenULongLong rowCount) {
        this.rowCount = rowCount;
    }

    // write the done message
    @Override
    public void write(PacketDataOutput out) throws PacketRWException, IOException {
        // This order sets the output layout: the token value, then the status, the current command
        // and the row count.
        out.write(getToken().getValue());
        out.write(status);
        out.write(curCmd);
        out.write(rowCount);
    }

    @Override
    public Token getToken() {
        return Token.DONE;
    }


}
