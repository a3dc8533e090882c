/*
 * Models a JDBC column type as a java.sql.Types code plus precision, scale and signedness, and
 * translates between codes, type names (aliases such as TEXT or WCHAR included), SQL_-prefixed
 * names and Java value classes. The static lookup tables are built in source order, each derived
 * from the one before, and then shared instances for the fixed-size types are created. The factory
 * methods return those shared instances for fixed-size types and build new ones only for string
 * and decimal types. Private constructors always set the type first, because setPrecision and
 * setScale check their limits against it. parse turns text such as "VARCHAR(200)" into an instance
 * through the same factories.
 */
package com.norrirex.jdbc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Equality and hashing use type, precision, scale and signedness, so two separately built
 * VARCHAR(200) instances are equal while VARCHAR(200) and VARCHAR(300) are not.
 */
public final class JdbcDataType implements Serializable {
	private static final Logger LOGGER = Logger.getLogger(JdbcDataType.class);
	
	private static final long serialVersionUID = 1L;
	
	public static final int SMALLINT = Types.SMALLINT;
	public static final int INTEGER = Types.INTEGER;
	public static final int BIGINT = Types.BIGINT;
	public static final int REAL = Types.REAL;
	public static final int DOUBLE = Types.DOUBLE;
	public static final int FLOAT = Types.FLOAT;
	public static final int DECIMAL = Types.DECIMAL;
	public static final int NUMERIC = Types.NUMERIC;
	public static final int CHAR = Types.CHAR;
	public static final int NCHAR = Types.NCHAR;
	public static final int VARCHAR = Types.VARCHAR;
	public static final int NVARCHAR = Types.NVARCHAR;
	public static final int DATE = Types.DATE;
	public static final int TIME = Types.TIME;
	public static final int TIMESTAMP = Types.TIMESTAMP;
	public static final int BOOLEAN = Types.BOOLEAN;
	/**
	 * Marks an instance whose type has not been set; setPrecision and setScale reject it, and it
	 * is not a key of any lookup table, so name and class lookups give null for it.
	 */
	public static final int UNKNOWN = Integer.MAX_VALUE;
	
	/**
	 * Only the first sixteen kinds of name here are keys of TYPE_NAME; the W-, TEXT and
	 * LONGVARCHAR forms are used in this class only as aliases for the name lookup.
	 */
	public static final String TN_SMALLINT = "SMALLINT";
	public static final String TN_INTEGER = "INTEGER";
	public static final String TN_BIGINT = "BIGINT";
	public static final String TN_REAL = "REAL";
	public static final String TN_DOUBLE = "DOUBLE";
	public static final String TN_FLOAT = "FLOAT";
	public static final String TN_DECIMAL = "DECIMAL";
	public static final String TN_NUMERIC = "NUMERIC";
	public static final String TN_CHAR = "CHAR";
	public static final String TN_NCHAR = "NCHAR";
	public static final String TN_WCHAR = "WCHAR";
	public static final String TN_VARCHAR = "VARCHAR";
	public static final String TN_NVARCHAR = "NVARCHAR";
	public static final String TN_WVARCHAR = "WVARCHAR";
	public static final String TN_TEXT = "TEXT";
	public static final String TN_NTEXT = "NTEXT";
	public static final String TN_WTEXT = "WTEXT";
	public static final String TN_LONGVARCHAR = "LONGVARCHAR";
	public static final String TN_NLONGVARCHAR = "NLONGVARCHAR";
	public static final String TN_WLONGVARCHAR = "WLONGVARCHAR";
	public static final String TN_DATE = "DATE";
	public static final String TN_TIME = "TIME";
	public static final String TN_TIMESTAMP = "TIMESTAMP";
	public static final String TN_BOOLEAN = "BOOLEAN";
	
	/**
	 * The lookup by SQL name does not read these constants; SQL_NAME_TYPE builds its own keys by
	 * prefixing every entry of the name table.
	 */
	public static final String SQL_TN_SMALLINT = "SQL_SMALLINT";
	public static final String SQL_TN_INTEGER = "SQL_INTEGER";
	public static final String SQL_TN_BIGINT = "SQL_BIGINT";
	public static final String SQL_TN_REAL = "SQL_REAL";
	public static final String SQL_TN_DOUBLE = "SQL_DOUBLE";
	public static final String SQL_TN_FLOAT = "SQL_FLOAT";
	public static final String SQL_TN_DECIMAL = "SQL_DECIMAL";
	public static final String SQL_TN_NUMERIC = "SQL_NUMERIC";
	public static final String SQL_TN_CHAR = "SQL_CHAR";
	public static final String SQL_TN_NCHAR = "SQL_NCHAR";
	public static final String SQL_TN_WCHAR = "SQL_WCHAR";
	public static final String SQL_TN_VARCHAR = "SQL_VARCHAR";
	public static final String SQL_TN_NVARCHAR = "SQL_NVARCHAR";
	public static final String SQL_TN_WVARCHAR = "SQL_WVARCHAR";
	public static final String SQL_TN_TEXT = "SQL_TEXT";
	public static final String SQL_TN_NTEXT = "SQL_NTEXT";
	public static final String SQL_TN_WTEXT = "SQL_WTEXT";
	public static final String SQL_TN_LONGVARCHAR = "SQL_LONGVARCHAR";
	public static final String SQL_TN_NLONGVARCHAR = "SQL_NLONGVARCHAR";
	public static final String SQL_TN_WLONGVARCHAR = "SQL_WLONGVARCHAR";
	public static final String SQL_TN_DATE = "SQL_DATE";
	public static final String SQL_TN_TIME = "SQL_TIME";
	public static final String SQL_TN_TIMESTAMP = "SQL_TIMESTAMP";
	public static final String SQL_TN_BOOLEAN = "SQL_BOOLEAN";

	/**
	 * Default precision in digits for each numeric type; setType applies these, and setPrecision
	 * uses the decimal ones as caps.
	 */
	public static final int SMALLINT_PRECISION = 5;
	public static final int INTEGER_PRECISION = 10;
	public static final int BIGINT_PRECISION = 19;
	public static final int REAL_PRECISION = 7;
	public static final int DOUBLE_PRECISION = 15;
	public static final int FLOAT_PRECISION = 15;
	public static final int DECIMAL_PRECISION = 38;
	public static final int NUMERIC_PRECISION = 38;

	/**
	 * Character limits for the string types: a requested length above these is clamped, and a
	 * length of zero falls back to them.
	 */
	public static final int CHAR_LENGTH = 8000;
	public static final int VARCHAR_LENGTH = 8000;
	public static final int NCHAR_LENGTH = 4000;
	public static final int NVARCHAR_LENGTH = 4000;

	/**
	 * Fixed precisions reported for the date, time and boolean types, which getDisplaySize also
	 * returns as their widths.
	 */
	public static final int DATE_DISPLAY_LENGTH = 10;
	public static final int TIME_DISPLAY_LENGTH = 8;
	public static final int TIMESTAMP_DISPLAY_LENGTH = 19;
	public static final int BOOLEAN_LENGTH = 1;

	/**
	 * Filled by the static block further down. These null initializers run before that block
	 * because static initializers run in source order, so moving these declarations below it would
	 * reset them to null.
	 */
	public static JdbcDataType DT_SMALLINT = null;
	public static JdbcDataType DT_INTEGER = null;
	public static JdbcDataType DT_BIGINT = null;
	public static JdbcDataType DT_REAL = null;
	public static JdbcDataType DT_DOUBLE = null;
	public static JdbcDataType DT_FLOAT = null;
	public static JdbcDataType DT_DECIMAL = null;
	public static JdbcDataType DT_NUMERIC = null;
	public static JdbcDataType DT_DATE = null;
	public static JdbcDataType DT_TIME = null;
	public static JdbcDataType DT_TIMESTAMP = null;
	public static JdbcDataType DT_BOOLEAN = null;
	public static JdbcDataType DT_CHAR = null;
	public static JdbcDataType DT_NCHAR = null;
	public static JdbcDataType DT_VARCHAR = null;
	public static JdbcDataType DT_NVARCHAR = null;
	// VARCHAR of the longest length, for values whose length is not known
	public static JdbcDataType DT_VARCHAR_MAX = null;
	
	/**
	 * Maps each code to its canonical name, and defines the set of codes the static classification
	 * methods accept.
	 */
	private static final Map<java.lang.Integer, String> TYPE_NAME;
	static {
		TYPE_NAME = new HashMap<java.lang.Integer, String>();
		TYPE_NAME.put(new java.lang.Integer(SMALLINT), TN_SMALLINT);
		TYPE_NAME.put(new java.lang.Integer(INTEGER), TN_INTEGER);
		TYPE_NAME.put(new java.lang.Integer(BIGINT), TN_BIGINT);
		TYPE_NAME.put(new java.lang.Integer(REAL), TN_REAL);
		TYPE_NAME.put(new java.lang.Integer(DOUBLE), TN_DOUBLE);
		TYPE_NAME.put(new java.lang.Integer(FLOAT), TN_FLOAT);
		TYPE_NAME.put(new java.lang.Integer(DECIMAL), TN_DECIMAL);
		TYPE_NAME.put(new java.lang.Integer(NUMERIC), TN_NUMERIC);
		TYPE_NAME.put(new java.lang.Integer(CHAR), TN_CHAR);
		TYPE_NAME.put(new java.lang.Integer(NCHAR), TN_NCHAR);
		TYPE_NAME.put(new java.lang.Integer(VARCHAR), TN_VARCHAR);
		TYPE_NAME.put(new java.lang.Integer(NVARCHAR), TN_NVARCHAR);
		TYPE_NAME.put(new java.lang.Integer(DATE), TN_DATE);
		TYPE_NAME.put(new java.lang.Integer(TIME), TN_TIME);
		TYPE_NAME.put(new java.lang.Integer(TIMESTAMP), TN_TIMESTAMP);
		TYPE_NAME.put(new java.lang.Integer(BOOLEAN), TN_BOOLEAN);
	}

	/**
	 * Throws SQLException instead of returning null, for example for UNKNOWN or Types.BLOB.
	 */
	public static String typeToName(int type) throws SQLException {
		String n = TYPE_NAME.get(type);
		if (n == null) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		return n;
	}

	/**
	 * Case-insensitive name-to-code table. It must be built after TYPE_NAME because it starts by
	 * inverting that map, so every canonical name is present before the aliases are added.
	 */
	private static final Map<String, Integer> NAME_TYPE;
	static {
		NAME_TYPE = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for (Entry<java.lang.Integer, String> e : TYPE_NAME.entrySet()) {
			NAME_TYPE.put(e.getValue(), e.getKey());
		}
		// Aliases map the wide, text and long forms onto the four string codes, e.g. TEXT to
		// VARCHAR and NTEXT to NVARCHAR.
		NAME_TYPE.put(TN_WCHAR, NCHAR);
		NAME_TYPE.put(TN_WVARCHAR, NVARCHAR);
		NAME_TYPE.put(TN_TEXT, VARCHAR);
		NAME_TYPE.put(TN_NTEXT, NVARCHAR);
		NAME_TYPE.put(TN_WTEXT, NVARCHAR);
		NAME_TYPE.put(TN_LONGVARCHAR, VARCHAR);
		NAME_TYPE.put(TN_NLONGVARCHAR, NVARCHAR);
		NAME_TYPE.put(TN_WLONGVARCHAR, NVARCHAR);
	}

	/**
	 * The name passes through SQLUtils.trimIdentifier before the lookup, and the map compares
	 * case-insensitively, so 'varchar' and 'VARCHAR' give the same code; an unknown name throws.
	 */
	public static int nameToType(String name) throws SQLException {
		Integer t = NAME_TYPE.get(SQLUtils.trimIdentifier(name));
		if (t == null) {
			throw new SQLException(String.format("Unsupported data type name %s.", name));
		}

		return t.intValue();
	}

	/**
	 * Holds every NAME_TYPE key with 'SQL_' in front, aliases included, so 'SQL_NTEXT' resolves to
	 * NVARCHAR. It copies NAME_TYPE, which is why it comes after that block.
	 */
	private static final Map<String, Integer> SQL_NAME_TYPE;
	static {
		SQL_NAME_TYPE = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for (Entry<String, Integer> e : NAME_TYPE.entrySet()) {
			// The prefixed keys keep the case-insensitive comparator, so 'sql_varchar' matches as
			// well.
			SQL_NAME_TYPE.put("SQL_" + e.getKey(), e.getValue());
		}
	}

	public static int sqlNameToType(String sqlName) throws SQLException {
		Integer t = SQL_NAME_TYPE.get(SQLUtils.trimIdentifier(sqlName));
		if (t == null) {
			throw new SQLException(String.format("Unsupported data sql type name %s.", sqlName));
		}

		return t.intValue();
	}

	/**
	 * Java class for values of each code. FLOAT and DOUBLE both map to Double, and BIGINT maps to
	 * BigInteger rather than Long.
	 */
	private static final Map<Integer, Class<?>> TYPE_CLASS;
	static {
		TYPE_CLASS = new HashMap<Integer, Class<?>>();
		TYPE_CLASS.put(new java.lang.Integer(SMALLINT), Short.class);
		TYPE_CLASS.put(new java.lang.Integer(INTEGER), Integer.class);
		TYPE_CLASS.put(new java.lang.Integer(BIGINT), BigInteger.class);
		TYPE_CLASS.put(new java.lang.Integer(REAL), Float.class);
		TYPE_CLASS.put(new java.lang.Integer(DOUBLE), Double.class);
		TYPE_CLASS.put(new java.lang.Integer(FLOAT), Double.class);
		TYPE_CLASS.put(new java.lang.Integer(DECIMAL), BigDecimal.class);
		TYPE_CLASS.put(new java.lang.Integer(NUMERIC), BigDecimal.class);
		TYPE_CLASS.put(new java.lang.Integer(CHAR), String.class);
		TYPE_CLASS.put(new java.lang.Integer(NCHAR), String.class);
		TYPE_CLASS.put(new java.lang.Integer(VARCHAR), String.class);
		TYPE_CLASS.put(new java.lang.Integer(NVARCHAR), String.class);
		TYPE_CLASS.put(new java.lang.Integer(DATE), Date.class);
		TYPE_CLASS.put(new java.lang.Integer(TIME), Time.class);
		TYPE_CLASS.put(new java.lang.Integer(TIMESTAMP), Timestamp.class);
		TYPE_CLASS.put(new java.lang.Integer(BOOLEAN), Boolean.class);
	}

	static {
		// Fixed-size types get plain constructor instances. String and decimal types go through
		// createDataType to pick up a default length, or a default precision and scale. Any
		// SQLException here aborts class loading as ExceptionInInitializerError.
		try {
			DT_SMALLINT = new JdbcDataType(SMALLINT);
			DT_INTEGER = new JdbcDataType(INTEGER);
			DT_BIGINT = new JdbcDataType(BIGINT);
			DT_REAL = new JdbcDataType(REAL);
			DT_DOUBLE = new JdbcDataType(DOUBLE);
			DT_DECIMAL = createDataType(DECIMAL);
			DT_NUMERIC = createDataType(NUMERIC);
			DT_FLOAT = new JdbcDataType(FLOAT);
			DT_DATE = new JdbcDataType(DATE);
			DT_TIME = new JdbcDataType(TIME);
			DT_TIMESTAMP = new JdbcDataType(TIMESTAMP);
			DT_BOOLEAN = new JdbcDataType(BOOLEAN);
			DT_CHAR = createDataType(CHAR);
			DT_NCHAR = createDataType(NCHAR);
			DT_VARCHAR = createDataType(VARCHAR);
			DT_NVARCHAR = createDataType(NVARCHAR);
			// Built with an explicit length equal to VARCHAR's limit of 8000.
			DT_VARCHAR_MAX = createDataType(VARCHAR, getPrecisionLimit(VARCHAR));
		}
		catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Per-instance state; signed and the default precision are both derived from the type in
	 * setType.
	 */
	private int type = UNKNOWN;
	private int precision = 0;
	private int scale = 0;
	private boolean signed;
	
	/**
	 * Leaves type at UNKNOWN; only copy uses this constructor, and it overwrites all four fields
	 * right after.
	 */
	private JdbcDataType() {}

	private JdbcDataType(int type) throws SQLException {
		setType(type);
	}

	private JdbcDataType(int type, int length) throws SQLException {
		this(type);
		setPrecision(length);
	}

	/**
	 * Precision is set before scale because setScale checks the scale against the current
	 * precision. For DECIMAL(10, 12), setPrecision(10) passes and setScale(12) throws.
	 */
	private JdbcDataType(int type, int precision, int scale) throws SQLException {
		this(type);
		setPrecision(precision);
		setScale(scale);
	}

	/**
	 * For fixed-size types this returns the shared instance itself, not a new object. String and
	 * decimal types get a new instance whose fields are copied directly, without going through the
	 * setters' checks.
	 */
	public JdbcDataType copy() {
		switch (this.type) {
		case SMALLINT:
			return DT_SMALLINT;

		case INTEGER:
			return DT_INTEGER;

		case FLOAT:
			return DT_FLOAT;

		case REAL:
			return DT_REAL;

		case DOUBLE:
			return DT_DOUBLE;

		case BIGINT:
			return DT_BIGINT;

		case BOOLEAN:
			return DT_BOOLEAN;

		case DATE:
			return DT_DATE;

		case TIME:
			return DT_TIME;

		case TIMESTAMP:
			return DT_TIMESTAMP;

		default:
			JdbcDataType t = new JdbcDataType();
			t.type = this.type;
			t.precision = this.precision;
			t.scale = this.scale;
			t.signed = this.signed;
			return t;
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores the code, derives signedness, then resets precision to the type's default. It leaves
	 * scale unchanged, and for an unsupported code it throws after type and signed are already
	 * assigned.
	 */
	private void setType(int type) throws SQLException {
		this.type = type;
		switch (type) {
		case SMALLINT:
		case NUMERIC:
		case DECIMAL:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
			signed = true;
			break;

		default:
			signed = false;
			break;
		}

		// DECIMAL falls through to NUMERIC; both defaults are 38, so the stored precision is 38
		// either way.
		switch (this.type) {
		case SMALLINT:
			precision = SMALLINT_PRECISION;
			break;

		case INTEGER:
			precision = INTEGER_PRECISION;
			break;

		case BIGINT:
			precision = BIGINT_PRECISION;
			break;

		case REAL:
			precision = REAL_PRECISION;
			break;

		case FLOAT:
			precision = FLOAT_PRECISION;
			break;

		case DOUBLE:
			precision = DOUBLE_PRECISION;
			break;

		case CHAR:
			precision = CHAR_LENGTH;
			break;

		case NCHAR:
			precision = NCHAR_LENGTH;
			break;

		case VARCHAR:
			precision = VARCHAR_LENGTH;
			break;

		case NVARCHAR:
			precision = NVARCHAR_LENGTH;
			break;

		case DATE:
			precision = DATE_DISPLAY_LENGTH;
			break;

		case TIME:
			precision = TIME_DISPLAY_LENGTH;
			break;

		case TIMESTAMP:
			precision = TIMESTAMP_DISPLAY_LENGTH;
			break;

		case BOOLEAN:
			precision = BOOLEAN_LENGTH;
			break;

		case DECIMAL:
			precision = DECIMAL_PRECISION;
			// fall down
		case NUMERIC:
			precision = NUMERIC_PRECISION;
			break;

		default:
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}
	}

	/**
	 * Both name getters read TYPE_NAME, so an instance parsed from an alias such as TEXT reports
	 * the canonical VARCHAR. They return null for UNKNOWN.
	 */
	public String getTypeName() {
		return TYPE_NAME.get(type);
	}

	public String getLocalTypeName() {
		return TYPE_NAME.get(type);
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Only string and decimal types keep a precision the caller sets; every other supported type
	 * returns at once and keeps the default from setType.
	 */
	public void setPrecision(int precision) throws SQLException {
		if (type == UNKNOWN) {
			throw new SQLException("Type is not defined.");
		}

		int limit = 0;
		switch (type) {
		case CHAR:
			limit = CHAR_LENGTH;
			break;

		case NCHAR:
			limit = NCHAR_LENGTH;
			break;

		case VARCHAR:
			limit = VARCHAR_LENGTH;
			break;

		case NVARCHAR:
			limit = NVARCHAR_LENGTH;
			break;

		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
		case DATE:
		case TIME:
		case TIMESTAMP:
		case BOOLEAN:
			return;

		case DECIMAL:
			limit = DECIMAL_PRECISION;
			// fall down
		case NUMERIC:
			limit = NUMERIC_PRECISION;
			break;

		default:
			throw new SQLException(String.format("Unsupported data type %s.", TYPE_NAME.get(type)));
		}

		// A value that is too large is clamped with a warning rather than rejected: VARCHAR with
		// 10000 becomes 8000. When debug is enabled, the log also records an SQLException that
		// carries the reason.
		if (precision > limit) {
			String warn = String.format("Precision of %s is changed from %d to %d.", TYPE_NAME.get(type), precision, limit);
			LOGGER.warn(warn);
			if (LOGGER.isDebugEnabled()) {
				String err = String.format("Precision %d is greater than the maximum limit %d for %s.", precision, limit,
						TYPE_NAME.get(type));
				LOGGER.debug(warn, new SQLException(err));
			}
			precision = limit;
		}

		// This check runs after clamping, so a clamped precision can still fall below an existing
		// scale. A negative precision also fails here, since scale is never below zero: -1 < 0.
		if (precision < scale) {
			throw new SQLException(String.format("Precision %d is less than scale %d.", precision, scale));
		}

		// Zero selects the type's limit, so VARCHAR with precision 0 ends up as 8000.
		this.precision = (precision > 0) ? precision : limit;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * A negative scale is rejected before the type is checked; for non-decimal types any other
	 * scale is ignored without error.
	 */
	public void setScale(int scale) throws SQLException {
		if (type == UNKNOWN) {
			throw new SQLException("Type is not defined.");
		}

		if (scale < 0) {
			throw new SQLException(String.format("Parameter scale %d is less than 0.", scale));
		}
		switch (type) {
		case CHAR:
		case NCHAR:
		case VARCHAR:
		case NVARCHAR:
		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
		case DATE:
		case TIME:
		case TIMESTAMP:
		case BOOLEAN:
			return;

		case DECIMAL:
		case NUMERIC:
			// Scale may equal precision but not exceed it: DECIMAL(5, 5) is accepted and
			// DECIMAL(5, 6) throws.
			if (scale > precision) {
				throw new SQLException(String.format("Parameter scale %d is greater than precision %d.", scale, precision));
			}

			this.scale = (scale > 0) ? scale : 0;
			return;

		default:
			throw new SQLException(String.format("Unsupported data type %s.", TYPE_NAME.get(type)));
		}
	}

	/**
	 * The instance classifiers read only the stored type and never throw. The static versions
	 * further down take a code and throw for unsupported ones.
	 */
	public boolean isNumber() {
		switch (type) {
		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case FLOAT:
		case REAL:
		case DOUBLE:
		case NUMERIC:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public boolean isIntegerNumber() {
		switch (type) {
		case SMALLINT:
		case INTEGER:
		case BIGINT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * NUMERIC and DECIMAL count as fraction numbers whatever their scale, including 0.
	 */
	public boolean isFractionNumber() {
		switch (type) {
		case FLOAT:
		case REAL:
		case DOUBLE:
		case NUMERIC:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public boolean isString() {
		switch (type) {
		case VARCHAR:
		case NVARCHAR:
		case CHAR:
		case NCHAR:
			return true;
		default:
			return false;
		}
	}

	public boolean isDate() {
		switch (type) {
		case DATE:
		case TIME:
		case TIMESTAMP:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True exactly for the types whose precision setPrecision lets a caller change.
	 */
	public boolean hasPrecision() {
		switch (type) {
		case VARCHAR:
		case NVARCHAR:
		case CHAR:
		case NCHAR:
		case DECIMAL:
		case NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only for the types whose scale setScale stores.
	 */
	public boolean hasScale() {
		switch (type) {
		case DECIMAL:
		case NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Follows the rule in setType: numeric types are signed and all others are not.
	 */
	public boolean isSigned() {
		return signed;
	}

	public boolean isSearchable() {
		return true;
	}

	/**
	 * Numeric widths add to the digit precision: integer types add one and the floating and
	 * decimal types add two. INTEGER gives 11, DOUBLE gives 17 and DECIMAL(10, 2) gives 12. String
	 * types report their length, and UNKNOWN reports 0.
	 */
	public int getDisplaySize() {
		switch (type) {
		case CHAR:
			return precision;

		case NCHAR:
			return precision;

		case VARCHAR:
			return precision;

		case NVARCHAR:
			return precision;

		case SMALLINT:
			return SMALLINT_PRECISION + 1;

		case INTEGER:
			return INTEGER_PRECISION + 1;

		case BIGINT:
			return BIGINT_PRECISION + 1;

		case REAL:
			return REAL_PRECISION + 2;

		case FLOAT:
			return FLOAT_PRECISION + 2;

		case DOUBLE:
			return DOUBLE_PRECISION + 2;

		case NUMERIC:
			return precision + 2;

		case DECIMAL:
			return precision + 2;

		case DATE:
			return DATE_DISPLAY_LENGTH;

		case TIME:
			return TIME_DISPLAY_LENGTH;

		case TIMESTAMP:
			return TIMESTAMP_DISPLAY_LENGTH;

		case BOOLEAN:
			return BOOLEAN_LENGTH;

		default:
			return 0;
		}
	}

	/**
	 * Gives null for UNKNOWN, since that code is not a key of TYPE_CLASS.
	 */
	public Class<?> getJavaClass() {
		return TYPE_CLASS.get(type);
	}

	/**
	 * Requires a supported type, because the looked-up class is dereferenced without a null check.
	 */
	public String getJavaClassName() {
		return TYPE_CLASS.get(type).getName();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		JdbcDataType otherDataType = (JdbcDataType) other;
		if (type != otherDataType.type) {
			return false;
		}
		if (precision != otherDataType.precision) {
			return false;
		}
		if (scale != otherDataType.scale) {
			return false;
		}
		if (signed != otherDataType.signed) {
			return false;
		}
		return true;
	}

	/**
	 * Combines the same four fields that equals compares, so equal instances hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + precision;
		result = prime * result + scale;
		result = prime * result + (signed ? 1 : 0);
		return result;
	}

	/**
	 * Strings render as NAME(length), decimals as NAME(precision, scale), e.g. DECIMAL(38, 6), and
	 * the other types as the bare name.
	 */
	@Override
	public String toString() {
		switch (type) {
		case CHAR:
		case NCHAR:
		case VARCHAR:
		case NVARCHAR:
			return String.format("%s(%d)", TYPE_NAME.get(type), precision);

		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
		case DATE:
		case TIME:
		case TIMESTAMP:
		case BOOLEAN:
			return TYPE_NAME.get(type);

		case NUMERIC:
		case DECIMAL:
			return String.format("%s(%d, %d)", TYPE_NAME.get(type), precision, scale);
		}

		return String.format("%s(%d, %d)", TYPE_NAME.get(type), precision, scale);
	}
	
	/**
	 * Each static classifier first checks the code against TYPE_NAME and throws SQLException for
	 * any code outside the sixteen supported ones, so Types.BLOB fails instead of returning false.
	 */
	public static boolean isNumber(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public static boolean isIntegerNumber(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return true;
		default:
			return false;
		}
	}

	public static boolean isFractionNumber(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public static boolean isString(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.CHAR:
		case Types.NCHAR:
			return true;
		default:
			return false;
		}
	}

	public static boolean isSigned(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case SMALLINT:
		case NUMERIC:
		case DECIMAL:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
			return true;
		default:
			return false;
		}
	}

	public static boolean isDate(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case DATE:
		case TIME:
		case TIMESTAMP:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the cap that setPrecision enforces for string and decimal types, and -1 for
	 * supported types without a settable precision.
	 */
	public static int getPrecisionLimit(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case CHAR:
			return CHAR_LENGTH;

		case NCHAR:
			return NCHAR_LENGTH;

		case VARCHAR:
			return VARCHAR_LENGTH;

		case NVARCHAR:
			return NVARCHAR_LENGTH;

		case DECIMAL:
			return DECIMAL_PRECISION;

		case NUMERIC:
			return NUMERIC_PRECISION;

		default:
			return -1;
		}
	}

	/**
	 * Equals the limit, which matches the defaults createDataType(int) gives string and decimal
	 * types.
	 */
	public static int getDefaultPrecision(int type) throws SQLException {
		return getPrecisionLimit(type);
	}

	/**
	 * 6 matches the scale createDataType(int) gives decimal types; parse instead uses 8 when no
	 * scale is written.
	 */
	public static int getDefaultScale(int type) throws SQLException {
		if (!TYPE_NAME.containsKey(new java.lang.Integer(type))) {
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}

		switch (type) {
		case NUMERIC:
		case DECIMAL:
			return 6;
		default:
			return -1;
		}
	}

	/**
	 * String types get their maximum length and decimals get precision 38 with scale 6. Fixed-size
	 * types return the shared DT_ instances rather than new ones.
	 */
	public static JdbcDataType createDataType(int type) throws SQLException {
		switch (type) {
		case CHAR:
			return new JdbcDataType(type, CHAR_LENGTH);

		case NCHAR:
			return new JdbcDataType(type, NCHAR_LENGTH);

		case VARCHAR:
			return new JdbcDataType(type, VARCHAR_LENGTH);

		case NVARCHAR:
			return new JdbcDataType(type, NVARCHAR_LENGTH);

		case DECIMAL:
			return new JdbcDataType(type, DECIMAL_PRECISION, 6);

		case NUMERIC:
			return new JdbcDataType(type, NUMERIC_PRECISION, 6);

		case SMALLINT:
			return DT_SMALLINT;

		case INTEGER:
			return DT_INTEGER;

		case FLOAT:
			return DT_FLOAT;

		case REAL:
			return DT_REAL;

		case DOUBLE:
			return DT_DOUBLE;

		case BIGINT:
			return DT_BIGINT;

		case BOOLEAN:
			return DT_BOOLEAN;

		case DATE:
			return DT_DATE;

		case TIME:
			return DT_TIME;

		case TIMESTAMP:
			return DT_TIMESTAMP;

		default:
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}
	}

	/**
	 * Resolves the name, aliases included, then applies the defaults of createDataType(int), so
	 * 'TEXT' gives VARCHAR(8000).
	 */
	public static JdbcDataType createDataType(String typeName) throws SQLException {
		return createDataType(nameToType(typeName));
	}

	/**
	 * For string types, length is the character count. For decimals it is the precision with scale
	 * 0, so (DECIMAL, 10) gives DECIMAL(10, 0). Fixed-size types ignore length.
	 */
	public static JdbcDataType createDataType(int type, int length) throws SQLException {
		switch (type) {
		case CHAR:
		case NCHAR:
		case VARCHAR:
		case NVARCHAR:
			return new JdbcDataType(type, length);

		case DECIMAL:
		case NUMERIC:
			return new JdbcDataType(type, length, 0);

		case SMALLINT:
			return DT_SMALLINT;

		case INTEGER:
			return DT_INTEGER;

		case FLOAT:
			return DT_FLOAT;

		case REAL:
			return DT_REAL;

		case DOUBLE:
			return DT_DOUBLE;

		case BIGINT:
			return DT_BIGINT;

		case BOOLEAN:
			return DT_BOOLEAN;

		case DATE:
			return DT_DATE;

		case TIME:
			return DT_TIME;

		case TIMESTAMP:
			return DT_TIMESTAMP;

		default:
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}
	}

	/**
	 * An alias resolves first, so ('NTEXT', 100) yields NVARCHAR(100).
	 */
	public static JdbcDataType createDataType(String typeName, int precision) throws SQLException {
		return createDataType(nameToType(typeName), precision);
	}

	/**
	 * Scale is dropped for string types, and both numbers are ignored for fixed-size types.
	 * Decimals pass through the constructor's checks, so a scale above the precision, after any
	 * clamping, throws.
	 */
	public static JdbcDataType createDataType(int type, int precision, int scale) throws SQLException {
		switch (type) {
		case CHAR:
		case NCHAR:
		case VARCHAR:
		case NVARCHAR:
			return new JdbcDataType(type, precision);

		case DECIMAL:
		case NUMERIC:
			return new JdbcDataType(type, precision, scale);

		case SMALLINT:
			return DT_SMALLINT;

		case INTEGER:
			return DT_INTEGER;

		case FLOAT:
			return DT_FLOAT;

		case REAL:
			return DT_REAL;

		case DOUBLE:
			return DT_DOUBLE;

		case BIGINT:
			return DT_BIGINT;

		case BOOLEAN:
			return DT_BOOLEAN;

		case DATE:
			return DT_DATE;

		case TIME:
			return DT_TIME;

		case TIMESTAMP:
			return DT_TIMESTAMP;

		default:
			throw new SQLException(String.format("Unsupported data type %d.", type));
		}
	}

	public static JdbcDataType createDataType(String typeName, int precision, int scale) throws SQLException {
		return createDataType(nameToType(typeName), precision, scale);
	}

	// A type name of four or more letters, optionally followed by "(precision)" or "(precision, scale)".
	private static Pattern p = Pattern.compile("^([A-Za-z]{4,})\\s*(?:\\(\\s*(?:(\\d+)(?:\\s*,\\s*(\\d+))?)\\s*\\))?$");

	/**
	 * Accepts text such as ' varchar(200) ' or 'DECIMAL(10, 2)'. It trims and upper-cases the
	 * text, matches the pattern, resolves the name, then fills in defaults for any part that is
	 * absent.
	 */
	public static JdbcDataType parse(String typeString) throws SQLException {
		if (typeString == null || typeString.trim().length() == 0) {
			throw new SQLException("Parameter typeString is null or empty.");
		}

		// Trimming is needed before matching because the pattern is anchored at both ends and
		// allows no surrounding whitespace.
		Matcher m = p.matcher(typeString.trim().toUpperCase());
		if (m.matches()) {
			int type = nameToType(m.group(1));
			// A digit run too long for an int makes Integer.parseInt below throw
			// NumberFormatException rather than SQLException.
			String precision = m.group(2);
			String scale = m.group(3);

			switch (type) {
			case CHAR:
			case NCHAR:
				// CHAR and NCHAR written without a length get their maximum of 8000 or 4000; a
				// written length above that is clamped by setPrecision.
				return createDataType(type, (precision != null) ? Integer.parseInt(precision) : ((type == NCHAR) ? NCHAR_LENGTH : CHAR_LENGTH));

			case VARCHAR:
			case NVARCHAR:
				return createDataType(type,
						(precision != null) ? Integer.parseInt(precision) : ((type == NVARCHAR) ? NVARCHAR_LENGTH : VARCHAR_LENGTH));

			case NUMERIC:
			case DECIMAL:
				// A missing precision gives 38 and a missing scale gives 8, so 'NUMERIC' yields
				// NUMERIC(38, 8) and 'NUMERIC(10)' yields NUMERIC(10, 8). A precision below 8 with
				// no scale, such as 'NUMERIC(5)', throws.
				return createDataType(type, (precision != null) ? Integer.parseInt(precision) : NUMERIC_PRECISION,
						(scale != null) ? Integer.parseInt(scale) : 8);

			case SMALLINT:
			case INTEGER:
			case BIGINT:
			case REAL:
			case DOUBLE:
			case FLOAT:
			case BOOLEAN:
			case DATE:
			case TIME:
			case TIMESTAMP:
				// Fixed-size types accept no parentheses. With them, the case falls out of the
				// switch to the error below, so 'INTEGER(5)' is rejected.
				if (precision == null && scale == null) {
					return createDataType(type);
				}
			}
		}

		// Reached for text the pattern rejects, such as a name of fewer than four letters, and for
		// a fixed-size type written with parentheses; unknown names throw earlier, from
		// nameToType.
		throw new SQLException(String.format("Invalid data type '%s'.", typeString));
	}
}
