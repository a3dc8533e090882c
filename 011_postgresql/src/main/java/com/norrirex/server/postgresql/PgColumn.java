package com.norrirex.server.postgresql;

import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;

/**
 * Column carrying what a row description reports: the type, the oid of the owning relation
 * (attrelid, 0 when none), the attribute number (attnum) and the type modifier (atttypmod).
 */
class PgColumn extends JdbcColumn {
	private static final long serialVersionUID = 1L;
	private PgType pgType;
	private int relId;
	private short num;
	private int mod = -1;

	PgColumn() { }

	/**
	 * The relation id is taken from the table when it is a PgTable.
	 */
	PgColumn(PgTable table, String name, PgType pgType, short num, int mod) throws SQLException {
		super(table, name, null, toJdbcType(pgType, mod));
		this.pgType = pgType;
		this.num = num;
		this.mod = mod;
		this.relId = (table == null) ? 0 : table.getOid();
	}

	/**
	 * The PgType is derived from the JDBC type code of the data type.
	 */
	PgColumn(PgTable table, String name, JdbcDataType jdType, short num) throws SQLException {
		super(table, name, null, jdType);
		this.pgType = PgType.fromJdbcType(jdType.getType());
		this.num = num;
		this.mod = PgType.getMod(pgType, jdType.getPrecision(), jdType.getScale());
		this.relId = (table == null) ? 0 : table.getOid();
	}

	/**
	 * A varchar/bpchar modifier holds 4 + length and a numeric one 4 + (precision << 16 | scale),
	 * so the precision and scale are read back from it.
	 */
	private static JdbcDataType toJdbcType(PgType pgType, int mod) throws SQLException {
		JdbcDataType jdt = PgType.toJdbcType(pgType);
		if (mod > 4) {
			switch (pgType) {
			case BPCHAR:
			case VARCHAR:
				jdt.setPrecision(mod - 4);
				break;
			case NUMERIC:
				jdt.setScale((mod - 4) & 0xffff);
				jdt.setPrecision((mod - 4) >> 16);
				break;
			default:
				break;
			}
		}
		return jdt;
	}

	/**
	 * The copy has no table and keeps the type, number, modifier and relation id.
	 */
	public JdbcColumn copy() throws SQLException {
		PgColumn c = new PgColumn(null, this.name, this.pgType, this.num, this.mod);
		c.label = this.label;
		c.relId = this.relId;
		return c;
	}

	PgType getPgType() {
		return pgType;
	}

	int getRelId() {
		return relId;
	}

	void setRelId(int relId) {
		this.relId = relId;
	}

	short getNum() {
		return num;
	}

	int getMod() {
		return mod;
	}

	public String toString() {
		return String.format("%s\"%s\" AS \"%s\" (%s, %s)", (this.table == null ? "" : (this.table.toString() + ".")), this.name, this.label, this.dataType, this.pgType);
	}
}
