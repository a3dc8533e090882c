/*
 * Maps a fixed set of PostgreSQL catalog types to their oid, name and storage length, and converts
 * between them and JDBC type codes. Four lookup maps and a type-string pattern are built once in
 * the static initializer, after the constants exist. Lookups by oid, name or JDBC code throw on
 * unknown keys. The two JDBC directions are not inverses: Types.CHAR maps to BPCHAR, but BPCHAR
 * maps back to Types.NCHAR. parseJdbcDataType turns a declared type string such as "varchar(50)"
 * into a JdbcDataType and uses the same maps.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each constant carries its catalog oid, lowercase name and byte length; a length of -1 marks a
 * variable-length type, which getMod relies on.
 */
enum PgType {
    INT2( 21, "int2", (short) 2),
    INT4( 23, "int4", (short) 4),
    INT8( 20, "int8", (short) 8),
    FLOAT4( 700, "float4", (short) 4),
    FLOAT8( 701, "float8", (short) 8),
    NUMERIC( 1700, "numeric", (short) -1),
    BOOL( 16, "bool", (short) 1),
    CHAR( 18, "char", (short) 1),
    BPCHAR( 1042, "bpchar", (short) -1),
    VARCHAR( 1043, "varchar", (short) -1),
    TEXT( 25, "text", (short) -1),
    DATE( 1082, "date", (short) 4),
    TIME( 1083, "time", (short) 8),
    TIMESTAMP( 1114, "timestamp", (short) 8),
    OID( 26, "oid", (short) 4),
    NAME( 19, "name", (short) 64),
    PG_NODE_TREE( 194, "pg_node_tree", (short) -1),
    INT2VECTOR( 22, "int2vector", (short) -1),
    _INT2( 1005, "_int2", (short) -1);

    private final int oid;
    private final String name;
    private final short len;

    /**
     * Filled by the static initializer; the name map is keyed by the uppercased name so that
     * lookups ignore case.
     */
    private static HashMap<Integer, PgType> oid2Type;
    private static HashMap<String, PgType> name2Type;

    /**
     * Both Types.FLOAT and Types.DOUBLE resolve to FLOAT8, so this map has more keys than distinct
     * values.
     */
    private static HashMap<Integer, PgType> j2PgType;
    private static HashMap<PgType, Integer> pg2JType;

    private static Pattern pattern;

    PgType(int oid, String name, short len) {
        this.oid = oid;
        this.name = name;
        this.len = len;
    }

    int getOid() {
        return oid;
    }

    String getName() {
        return name;
    }

    short getLen() {
        return len;
    }

    /**
     * None of these types is a domain over another type, so none has a base type.
     */
    PgType getBaseType() {
        return null;
    }

    private static HashMap<Integer, PgType> initOid2Type() {
        HashMap<Integer, PgType> m = new HashMap<Integer, PgType>();
        for (PgType t : PgType.values()) {
            m.put(t.getOid(), t);
        }
        return m;
    }

    static PgType fromOid(int oid) {
        PgType t = oid2Type.get(oid);
        if (t == null) {
            throw new IllegalArgumentException(String.format("Invalid oid %d.", oid));
        }
        return t;
    }

    private static HashMap<String, PgType> initName2Type() {
        HashMap<String, PgType> m = new HashMap<String, PgType>();
        for (PgType t : PgType.values()) {
            m.put(t.getName().toUpperCase(), t);
        }
        return m;
    }

    /**
     * Trims and uppercases the input before the lookup, so " Int4 " resolves to INT4. A blank
     * string is rejected with the same NullPointerException as null.
     */
    static PgType fromName(String name) {
        if (name == null || name.trim().length() == 0) {
            throw new NullPointerException("Parameter name is null.");
        }

        PgType t = name2Type.get(name.trim().toUpperCase());
        if (t == null) {
            throw new IllegalArgumentException(String.format("Invalid name %s.", name));
        }
        return t;
    }

    private static HashMap<Integer, PgType> initJ2PgType() {
        HashMap<Integer, PgType> m = new HashMap<Integer, PgType>();

        m.put(Types.SMALLINT, INT2);
        m.put(Types.INTEGER, INT4);
        m.put(Types.BIGINT, INT8);
        m.put(Types.REAL, FLOAT4);
        m.put(Types.FLOAT, FLOAT8);
        m.put(Types.DOUBLE, FLOAT8);
        m.put(Types.DECIMAL, NUMERIC);
        m.put(Types.NUMERIC, NUMERIC);
        m.put(Types.CHAR, BPCHAR);
        m.put(Types.NCHAR, BPCHAR);
        m.put(Types.VARCHAR, VARCHAR);
        m.put(Types.NVARCHAR, VARCHAR);
        m.put(Types.DATE, DATE);
        m.put(Types.TIME, TIME);
        m.put(Types.TIMESTAMP, TIMESTAMP);
        m.put(Types.BOOLEAN, BOOL);

        return m;
    }

    static PgType fromJdbcType(int jType) {
        PgType t = j2PgType.get(jType);
        if (t == null) {
            throw new IllegalArgumentException(String.format("Unsupported JDBC data type %d.", jType));
        }
        return t;
    }

    /**
     * Covers every constant, so toJdbcType fails only when given null. Internal catalog types such
     * as TEXT, NAME and INT2VECTOR are reported as VARCHAR.
     */
    private static HashMap<PgType, Integer> initPg2JType() {
        HashMap<PgType, Integer> m = new HashMap<PgType, Integer>();

        m.put(INT2, Types.SMALLINT);
        m.put(INT4, Types.INTEGER);
        m.put(INT8, Types.BIGINT);
        m.put(FLOAT4, Types.REAL);
        m.put(FLOAT8, Types.DOUBLE);
        m.put(NUMERIC, Types.DECIMAL);
        m.put(CHAR, Types.NCHAR);
        m.put(BPCHAR, Types.NCHAR);
        m.put(VARCHAR, Types.NVARCHAR);
        m.put(DATE, Types.DATE);
        m.put(TIME, Types.TIME);
        m.put(TIMESTAMP, Types.TIMESTAMP);
        m.put(BOOL, Types.BOOLEAN);

        m.put(TEXT, Types.VARCHAR);
        m.put(OID, Types.INTEGER);
        m.put(NAME, Types.VARCHAR);
        m.put(PG_NODE_TREE, Types.VARCHAR);
        m.put(INT2VECTOR, Types.VARCHAR);
        m.put(_INT2, Types.VARCHAR);

        return m;
    }

    /**
     * Builds a fresh JdbcDataType from the mapped code. NAME and CHAR then get a precision
     * matching their fixed sizes, 64 and 1.
     */
    static JdbcDataType toJdbcType(PgType pgType) throws SQLException {
        Integer t = pg2JType.get(pgType);
        if (t == null) {
            throw new IllegalArgumentException(String.format("Unsupported pg_type %s.", pgType));
        }

        JdbcDataType jdt = JdbcDataType.createDataType(t);

        if (NAME.equals(pgType)) {
            jdt.setPrecision(64);
        } else if (CHAR.equals(pgType)) {
            //Default char
            jdt.setPrecision(1);
        }

        return jdt;
    }

    /**
     * Returns the type-modifier value for a column. It is -1 for null, for fixed-length types and
     * for unbounded text-like types. For the others it adds a 4-byte length header to the encoded
     * size.
     */
    static int getMod(PgType pgType, int precision, int scale) {
        if (pgType == null) {
            return -1;
        }

        if (pgType.getLen() != -1) {
            //atttypmod=-1 if it is fix length
            return -1;
        }

        //4 byte length field int32

        switch (pgType) {
            case BPCHAR:           //VARHDRSZ + size
            case VARCHAR:
                // For example, varchar(20) gives 4 + 20 = 24.
                return 4 + precision;

            case NUMERIC:           //VARHDRSZ + (((precision) << 16) | (scale) & 0xffff)
                // Precision is packed into the high 16 bits and scale into the low 16. For
                // numeric(10,2): (10 << 16) | 2 = 655362, plus 4 gives 655366.
                return 4 + ((precision << 16) | (scale & 0xffff));

            case TEXT:              //atttypmod=-1
            case PG_NODE_TREE:
            case INT2VECTOR:
            case _INT2:
                return -1;

            default:
                // Every variable-length constant is handled above, so this branch is reached only
                // if a new variable-length constant is added without a case.
                throw new RuntimeException(String.format("Unexpected pg_type %s", pgType));
        }
    }

    /**
     * The trimmed, uppercased string must fully match the pattern: a name of at least four
     * characters, then an optional "(p)" or "(p, s)". Known names are converted here, and unknown
     * names are passed to JdbcDataType.parse.
     */
    static JdbcDataType parseJdbcDataType(String typeString) throws SQLException {
        if (typeString == null || typeString.trim().length() == 0) {
            throw new SQLException("Parameter typeString is null or empty.");
        }

        Matcher m = pattern.matcher(typeString.trim().toUpperCase());
        if (m.matches()) {
            // The uppercase key matches name2Type, so "numeric(10,2)" finds NUMERIC, with
            // precision "10" and scale "2".
            PgType pgType = name2Type.get(m.group(1).trim().toUpperCase());
            String precision = m.group(2);
            String scale = m.group(3);

            if (pgType != null) {
                switch (pgType) {
                    case BPCHAR:        //CHAR, VARCHAR
                    case VARCHAR:
                    case TEXT:
                        // Character types all become VARCHAR. Without a length, such as plain
                        // "text", precision defaults to 8000.
                        return JdbcDataType.createDataType(Types.VARCHAR,
                                precision != null ? Integer.parseInt(precision) : 8000);

                    case NUMERIC:
                        // Missing precision or scale default to 38 and 8, so "numeric" alone
                        // yields NUMERIC(38,8) and "numeric(12)" yields NUMERIC(12,8).
                        return JdbcDataType.createDataType(Types.NUMERIC,
                                precision != null ? Integer.parseInt(precision) : 38,
                                scale != null ? Integer.parseInt(scale) : 8);
                    case CHAR:
                        // Any precision given for CHAR is ignored; it is always one character.
                        return JdbcDataType.createDataType(Types.CHAR, 1);
                    default:
                        return toJdbcType(pgType);
                }
            } else {
                // The original string, not the trimmed uppercase copy, is passed on.
                return JdbcDataType.parse(typeString);
            }
        }

        throw new SQLException(String.format("Invalide data type '%s'.", typeString));
    }

    static {
        oid2Type = initOid2Type();
        name2Type = initName2Type();

        j2PgType = initJ2PgType();
        pg2JType = initPg2JType();

        // The maps must be assigned here, after the constants, because values() and the constant
        // references are only usable once every constant has been constructed.
        pattern = Pattern.compile("^([A-Za-z248]{4,})\\s*(?:\\(\\s*(?:(\\d+)(?:\\s*,\\s*(\\d+))?)\\s*\\))?$");
    }
}
