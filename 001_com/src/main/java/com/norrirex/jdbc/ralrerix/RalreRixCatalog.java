/*
 * Turns a RalreRix project's folder listings, fetched through the client, into the schemas, tables
 * and columns of this catalog. Each folder level is listed twice: the first pass adds the leaf
 * objects and the second descends into subfolders, so objects closer to the top claim plain names
 * first. A chain of Folder nodes carries the enclosing folder names, and these are prefixed onto a
 * column or table name until it no longer clashes. DssDataType converts the server's
 * attribute-form type codes into java.sql.Types codes, and column data types are built from those
 * codes.
 */
package com.norrirex.jdbc.ralrerix;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebReportDefinitionImpl;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes a RalreRix project as one JDBC catalog: an "Attributes" schema, a "Metrics" schema
 * and one schema per configured report folder, all built eagerly in the constructor.
 */
public class RalreRixCatalog
extends JdbcCatalog<RalreRixColumn> {
	private static final long serialVersionUID = 1L;

	public final static String ATTRIBUTES_SCHEMA_NAME = "Attributes";
	public final static String METRICS_SCHEMA_NAME = "Metrics";
	public final static String STAND_ALONE_METRICS = "Stand-alone Metrics";

	/**
	 * Used for every folder listing and cube column fetch, both during construction and later
	 * through the package-private helpers.
	 */
	private final RalreRixClient mstrClient;
	/**
	 * Supplies the report folders walked by the constructor and the link column name used by
	 * addLinkColumn.
	 */
	private final RalreRixConnectionSettings mstrSettings;

	public RalreRixCatalog(
	RalreRixClient mstrClient
	, RalreRixConnectionSettings mstrSettings
	) throws SQLException {
		super(mstrSettings.getDatabase().getName());

		this.mstrClient = mstrClient;
		this.mstrSettings = mstrSettings;

		// Both variables are reused across the sections below, and each new schema replaces the
		// previous one.
		JdbcSchema<RalreRixColumn> jSchema = null;
		RalreRixTable mstrTable = null;

		// Object types: 3 = report, 4 = metric, 8 = folder, 12 = attribute
		jSchema = new JdbcSchema<RalreRixColumn>(
		this
		, ATTRIBUTES_SCHEMA_NAME
		);
		// A null folder lists the top level; the recursive helper passes a folder object instead.
		WebFolder wf = mstrClient.getAttributes(null);
		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			// Each visible attribute gets its own table, holding a link column and one column per
			// form, named without folder prefixes because the parent chain is null.
			if (wo.getType() == 12) {
				mstrTable = new RalreRixTable(
				jSchema
				, wo.getDisplayName()
				, "TABLE"
				, TableType.attribute
				, wo
				);
				addLinkColumn(mstrTable);
				addAttribute((WebAttribute) wo, null, mstrTable);
			} else if (wo.getType() == 8) {
				// A subfolder also becomes an attribute-type table named after it and carrying the
				// folder object, but no columns are added to it here.
				mstrTable = new RalreRixTable(
				jSchema
				, wo.getDisplayName()
				, "TABLE"
				, TableType.attribute
				, wo
				);
			} else {
				// Any other object type aborts the whole catalog build.
				throw new SQLException(String.format(
				 "Unexpected object %s under attributes folder."
				, wo));
			}
		}

		jSchema = new JdbcSchema<RalreRixColumn>(
		this
		, METRICS_SCHEMA_NAME
		);
		wf = mstrClient.getMetrics(null);
		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 4) {
				// Top-level metrics share a single table, created on the first metric and found
				// again by name for the rest, so the link column is added only once.
				mstrTable = (RalreRixTable) jSchema.getTable(STAND_ALONE_METRICS);
				if (mstrTable == null) {
					mstrTable = new RalreRixTable(
					jSchema
					, STAND_ALONE_METRICS
					, "TABLE"
					, TableType.metric
					, wo
					);
					addLinkColumn(mstrTable);
				}
				addMetric((WebMetric) wo, null, mstrTable);
			} else if (wo.getType() == 8) {
				mstrTable = new RalreRixTable(
				jSchema
				, wo.getDisplayName()
				, "TABLE"
				, TableType.metric
				, wo
				);
			} else {
				throw new SQLException(String.format(
				 "Unexpected object %s under metrics folder."
				, wo));
			}
		}

		// The cast assumes the settings always carry the RalreRix database subtype.
		for (JdbcDataSourceConfiguration.ReportFolder rptFolder : ((RalreRixDataSourceConfiguration.Database) mstrSettings.getDatabase()).getReportFolders()) {
			// The schema name comes from the configured folder name, not from the server.
			jSchema = new JdbcSchema<RalreRixColumn>(
			this
			, rptFolder.getName()
			);
			// The top level is listed by path string, while nested levels are listed by folder
			// object in addReportsUnderFolder.
			wf = mstrClient.getReports(rptFolder.getPath());
			for (int i = 0; i < wf.size(); ++i) {
				WebObjectInfo wo = wf.get(i);
				if (wo.isHidden())
					continue;
				if (wo.getType() == 3) {
					// The parent chain is null here, so this call relies on top-level report names
					// not clashing within the schema.
					addReport((WebReportDefinitionImpl) wo, null, jSchema);
				}
			}

			// Subfolders are walked only when the folder is configured to include them.
			if (!rptFolder.isIncludeSubfolder()) {
				continue;
			}

			// Add reports under nested folders
			for (int i = 0; i < wf.size(); ++i) {
				WebObjectInfo wo = wf.get(i);
				if (wo.isHidden())
					continue;
				if (wo.getType() != 3) {
					if (wo.getType() == 8) {
						// Each subfolder starts a one-element chain with its own name, so a
						// clashing report "Sales" inside "EU" becomes "EU-Sales".
						addReportsUnderFolder(wo, new Folder(null, wo.getDisplayName()), jSchema);
					} else {
						throw new SQLException(String.format(
						 "Unexpected object %s under metrics folder."
						, wo));
					}
				}
			}
		}
	}

	/**
	 * Adds one column per attribute form. The type comes from the base form's type code through
	 * DssDataType, or VARCHAR when there is no base form. The id is the form's and the parent id
	 * the attribute's.
	 */
	private void addAttribute(WebAttribute wa, Folder parentFolder, RalreRixTable mstrTable) throws SQLException {
		for (int i = 0; i < wa.getForms().size(); ++i) {
			WebAttributeForm waf = wa.getForms().get(i);
			RalreRixColumn mstrColumn = new RalreRixColumn();

			DssDataType ddt = waf.hasBaseAttributeForm() ?
			 DssDataType.fromDssType(waf.getBaseAttributeFormDataType())
			: DssDataType.DssDataTypeVarChar;
			JdbcDataType jdt = JdbcDataType.createDataType(ddt.sqlType);
			mstrColumn.setDataType(jdt);
			mstrColumn.setId(waf.getID());
			mstrColumn.setParentId(wa.getID());
			mstrColumn.setColType(ColumnType.attributeForm);

			// Without a folder chain the form name is used as is and is not checked against
			// existing columns.
			if (parentFolder == null) {
				mstrColumn.setName(waf.getDisplayName());
			} else {
				// Case-insensitive prefix check: attribute "Customer" with form "customer name"
				// keeps "customer name", while form "ID" becomes "Customer ID".
				if (waf.getDisplayName().toUpperCase().startsWith(wa.getDisplayName().toUpperCase())) {
					mstrColumn.setName(waf.getDisplayName());
				} else {
					mstrColumn.setName(wa.getDisplayName() + " " + waf.getDisplayName());
				}

				// Prefix with enclosing folder names until the name is unique
				while (mstrTable.getColumn(mstrColumn.getName()) != null) {
					// The innermost chain name is added first. With chain "Geo" whose parent is
					// "Sales", a taken "Region ID" becomes "Geo-Region ID", then "Sales-Geo-Region
					// ID".
					mstrColumn.setName(parentFolder.name + "-" + mstrColumn.getName());
					parentFolder = parentFolder.parent;
				}
			}

			mstrTable.addColumn(mstrColumn);
		}
	}

	/**
	 * Entry point for callers outside the class, seeding the chain with the folder's own name.
	 */
	void addAttributesUnderFolder(WebObjectInfo mstrFolder, RalreRixTable mstrTable) throws SQLException {
		addAttributesUnderFolder(
		 mstrFolder
		, new Folder(null, mstrFolder.getDisplayName())
		, mstrTable);
	}

	private void addAttributesUnderFolder(WebObjectInfo f, Folder parentFolder, RalreRixTable mstrTable) throws SQLException {
		WebFolder wf = mstrClient.getAttributes(f);
		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 12) {
				// Attributes at this level are added before any subfolder so they keep shorter
				// names.
				addAttribute((WebAttribute) wo, parentFolder, mstrTable);
			}
		}

		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 12) {
				continue;
			} else if (wo.getType() == 8) {
				// The child chain extends the current one with the display name of f, the folder
				// being listed.
				addAttributesUnderFolder(
				 wo
				, new Folder(parentFolder, f.getDisplayName())
				, mstrTable);
			} else {
				throw new SQLException(String.format(
				 "Unexpected object %s under attributes folder."
				, wo));
			}
		}
	}

	/**
	 * Metrics are always DOUBLE columns with an empty parent id.
	 */
	private void addMetric(WebMetric wm, Folder parentFolder, RalreRixTable mstrTable) throws SQLException {
		RalreRixColumn mstrColumn = new RalreRixColumn();
		mstrColumn.setName(wm.getDisplayName());
		mstrColumn.setDataType(JdbcDataType.DT_DOUBLE);
		mstrColumn.setId(wm.getID());
		mstrColumn.setParentId("");
		mstrColumn.setColType(ColumnType.metric);

		// With a null chain, as for stand-alone metrics, a duplicate name is added without
		// prefixing.
		if (parentFolder != null) {
			// Prefix with enclosing folder names until the name is unique
			while (mstrTable.getColumn(mstrColumn.getName()) != null) {
				mstrColumn.setName(parentFolder.name + "-" + mstrColumn.getName());
				parentFolder = parentFolder.parent;
			}
		}
		mstrTable.addColumn(mstrColumn);
	}

	void addMetricsUnderFolder(WebObjectInfo mstrFolder, RalreRixTable mstrTable) throws SQLException {
		addMetricsUnderFolder(
		 mstrFolder
		, new Folder(null, mstrFolder.getDisplayName())
		, mstrTable);
	}

	private void addMetricsUnderFolder(WebObjectInfo f, Folder parentFolder, RalreRixTable mstrTable) throws SQLException {
		WebFolder wf = mstrClient.getMetrics(f);
		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 4) {
				addMetric((WebMetric) wo, parentFolder, mstrTable);
			}
		}

		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 4) {
				continue;
			} else if (wo.getType() == 8) {
				addMetricsUnderFolder(
				 wo
				, new Folder(parentFolder, f.getDisplayName())
				, mstrTable);
			} else {
				throw new SQLException(String.format(
				 "Unexpected object %s under metrics folder."
				, wo.getClass().getName()));
			}
		}
	}

	/**
	 * Names the table after the report, prefixed with chain names, innermost first, until no table
	 * of that name exists in the schema.
	 */
	private void addReport(WebReportDefinitionImpl rpt, Folder parentFolder, JdbcSchema<RalreRixColumn> jSchema) throws SQLException {
		String tblName = rpt.getDisplayName();
		while (jSchema.getTable(tblName) != null) {
			tblName = parentFolder.name + "-" + tblName;
			parentFolder = parentFolder.parent;
		}
		// Sub type 776 marks a cube
		TableType tt = rpt.getSubType() == 776 ?
		 TableType.cube : TableType.report;
		// The result is not stored; as the lookup in the constructor shows, a table built with its
		// schema is found through it later. Columns are added separately, for example by
		// addCubeColumns.
		new RalreRixTable(
		 jSchema
		, tblName
		, "TABLE"
		, tt
		, rpt
		);
	}

	private void addReportsUnderFolder(WebObjectInfo f, Folder parentFolder, JdbcSchema<RalreRixColumn> jSchema) throws SQLException {
		WebFolder wf = mstrClient.getReports(f);
		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 3) {
				addReport((WebReportDefinitionImpl) wo, parentFolder, jSchema);
			}
		}

		for (int i = 0; i < wf.size(); ++i) {
			WebObjectInfo wo = wf.get(i);
			if (wo.isHidden())
				continue;
			if (wo.getType() == 3) {
				continue;
			} else if (wo.getType() == 8) {
				addReportsUnderFolder(
				 wo
				, new Folder(parentFolder, f.getDisplayName())
				, jSchema);
			} else {
				throw new SQLException(String.format(
				 "Unexpected object %s with report search result."
				, wo.getClass().getName()));
			}
		}
	}

	void addCubeColumns(WebObjectInfo mstrObj, RalreRixTable mstrTable) throws SQLException {
		// Columns are appended in the order the client returns them.
		List<RalreRixColumn> columns = mstrClient.getCubeColumns(mstrObj);
		for (RalreRixColumn c : columns) {
			mstrTable.addColumn(c);
		}
	}

	/**
	 * Applies the same naming and type rules as addAttribute inside a folder, but without a
	 * uniqueness check or adding to a table.
	 */
	static RalreRixColumn createColumn(WebAttribute wa, WebAttributeForm waf) throws SQLException
	{
		RalreRixColumn mstrColumn = new RalreRixColumn();
		if (waf.getDisplayName().toUpperCase().startsWith(wa.getDisplayName().toUpperCase())) {
			mstrColumn.setName(waf.getDisplayName());
		} else {
			mstrColumn.setName(wa.getDisplayName() + " " + waf.getDisplayName());
		}
		DssDataType ddt = waf.hasBaseAttributeForm() ?
		 DssDataType.fromDssType(waf.getBaseAttributeFormDataType())
		: DssDataType.DssDataTypeVarChar;
		JdbcDataType jdt = JdbcDataType.createDataType(ddt.sqlType);
		mstrColumn.setDataType(jdt);
		mstrColumn.setId(waf.getID());
		mstrColumn.setParentId(wa.getID());
		mstrColumn.setColType(ColumnType.attributeForm);
		return mstrColumn;
	}

	static RalreRixColumn createColumn(WebMetric wm) throws SQLException {
		RalreRixColumn mstrColumn = new RalreRixColumn();
		mstrColumn.setName(wm.getDisplayName());
		// Builds the type from Types.DOUBLE, where addMetric uses the DT_DOUBLE constant.
		mstrColumn.setDataType(JdbcDataType.createDataType(Types.DOUBLE));
		mstrColumn.setId(wm.getID());
		mstrColumn.setParentId("");
		mstrColumn.setColType(ColumnType.metric);
		return mstrColumn;
	}


	/**
	 * Passing the table to the constructor attaches the column. It is an INTEGER metric-type
	 * column with id "1" and an empty parent id, named by the server setting.
	 */
	void addLinkColumn(RalreRixTable table) throws SQLException {
		new RalreRixColumn(
		 table
		, mstrSettings.getServer().getLinkColumnName()
		, JdbcDataType.createDataType(Types.INTEGER)
		, "1"
		, ""
		, ColumnType.metric
		);
	}

	@Override
	protected JdbcTable<RalreRixColumn> createSystemTable() throws SQLException {
		// An empty table with no schema or name, typed as attribute.
		RalreRixTable mstrTbl = new RalreRixTable();
		mstrTbl.setRalreRixTableType(TableType.attribute);
		return mstrTbl;
	}

	@Override
	protected RalreRixColumn createXColumn() throws SQLException {
		// A BIGINT metric-type column named "X" with id "X", not attached to any table.
		return new RalreRixColumn(
		 null
		, "X"
		, JdbcDataType.createDataType(Types.BIGINT)
		, "X"
		, ""
		, ColumnType.metric
		);
	}

	/**
	 * A node in a chain of folder names, linked from the innermost folder outward through parent.
	 */
	private static class Folder {
		Folder parent;
		String name;

		private Folder(Folder parent, String name) {
			this.parent = parent;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Folder that = (Folder) obj;
			if (this.name == null) {
				if (that.name != null)
					return false;
			} else if (!this.name.equalsIgnoreCase(that.name)) {
				return false;
			}

			// Walks both parent chains in step; they are equal only when the chains have the same
			// length and the names match case-insensitively at every position.
			Folder f1 = this.parent;
			Folder f2 = that.parent;
			while (f1 != null) {
				if (f2 == null) {
					return false;
				}
				if (f1.name == null) {
					if (f2.name != null)
						return false;
				}  else if (!f1.name.equalsIgnoreCase(f2.name)) {
					return false;
				}
				f1 = f1.parent;
				f2 = f2.parent;
			}
			if (f2 != null) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Uses uppercased names so chains that differ only in case hash alike, matching
			// equals. Each outer level is mixed in with a factor of 31.
			int i = this.name == null ? 0 : this.name.toUpperCase().hashCode();
			for (Folder f = this.parent; f != null; f = f.parent) {
				i = i * 31 + (f.name == null ? 0 : f.name.toUpperCase().hashCode());
			}
			return i;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(" > ").append(this.name);
			for (Folder p = this.parent; p != null; p = p.parent) {
				// Inserting at the front puts outer folders first: name "B" with parent "A" gives
				// " > A > B".
				sb.insert(0, " > " + p.name);
			}
			return sb.toString();
		}
	}

	// Maps DSS data type codes to java.sql.Types codes
	public static enum DssDataType {
		DssDataTypeBigDecimal(Types.DECIMAL)
		, DssDataTypeBinary(Types.VARCHAR)
		, DssDataTypeBool(Types.VARCHAR)
		, DssDataTypeCellFormatData(Types.VARCHAR)
		, DssDataTypeChar(Types.CHAR)
		, DssDataTypeDate(Types.DATE)
		, DssDataTypeDecimal(Types.DECIMAL)
		, DssDataTypeDouble(Types.DOUBLE)
		, DssDataTypeFloat(Types.REAL)
		, DssDataTypeInt64(Types.BIGINT)
		, DssDataTypeInteger(Types.INTEGER)
		, DssDataTypeLong(Types.BIGINT)
		, DssDataTypeLongVarBin(Types.VARCHAR)
		, DssDataTypeLongVarChar(Types.VARCHAR)
		, DssDataTypeMBChar(Types.VARCHAR)
		, DssDataTypeNumeric(Types.NUMERIC)
		, DssDataTypePattern(Types.VARCHAR)
		, DssDataTypeReal(Types.REAL)
		, DssDataTypeReserved(Types.VARCHAR)
		, DssDataTypeShort(Types.SMALLINT)
		, DssDataTypeTime(Types.TIME)
		, DssDataTypeTimeStamp(Types.TIMESTAMP)
		, DssDataTypeUnknown(Integer.MAX_VALUE)
		, DssDataTypeUnsigned(Types.BIGINT)
		, DssDataTypeVarBin(Types.VARCHAR)
		, DssDataTypeVarChar(Types.VARCHAR)
		, DssDataTypeNChar(Types.NCHAR)
		, DssDataTypeNVarChar(Types.NVARCHAR);

		/**
		 * The java.sql.Types code passed to JdbcDataType.createDataType.
		 */
		int sqlType;

		DssDataType(int sqlType) {
			this.sqlType = sqlType;
		}
		/**
		 * Filled in the static block below. Enum constants are created before this field is
		 * initialized, so the constructor must not use it.
		 */
		private static Map<Integer, DssDataType> dssMap
		 = new HashMap<Integer, DssDataType>();
		static {
			dssMap.put(30, DssDataTypeBigDecimal);
			dssMap.put(11, DssDataTypeBinary);
			dssMap.put(24, DssDataTypeBool);
			dssMap.put(31, DssDataTypeCellFormatData);
			dssMap.put(8, DssDataTypeChar);
			dssMap.put(14, DssDataTypeDate);
			dssMap.put(4, DssDataTypeDecimal);
			dssMap.put(6, DssDataTypeDouble);
			dssMap.put(7, DssDataTypeFloat);
			dssMap.put(34, DssDataTypeInt64);
			dssMap.put(1, DssDataTypeInteger);
			dssMap.put(22, DssDataTypeLong);
			dssMap.put(13, DssDataTypeLongVarBin);
			dssMap.put(10, DssDataTypeLongVarChar);
			dssMap.put(23, DssDataTypeMBChar);
			dssMap.put(3, DssDataTypeNumeric);
			dssMap.put(25, DssDataTypePattern);
			dssMap.put(5, DssDataTypeReal);
			dssMap.put(0, DssDataTypeReserved);
			dssMap.put(21, DssDataTypeShort);
			dssMap.put(15, DssDataTypeTime);
			dssMap.put(16, DssDataTypeTimeStamp);
			dssMap.put(-1, DssDataTypeUnknown);
			dssMap.put(2, DssDataTypeUnsigned);
			dssMap.put(12, DssDataTypeVarBin);
			dssMap.put(9, DssDataTypeVarChar);
			dssMap.put(8, DssDataTypeNChar);
			dssMap.put(9, DssDataTypeNVarChar);
		}

		/**
		 * Looks up a server type code, for example 6 gives DssDataTypeDouble and so Types.DOUBLE.
		 * An unmapped code throws an unchecked IllegalArgumentException, which leaves addAttribute
		 * and createColumn unwrapped.
		 */
		static DssDataType fromDssType(int dssType) {
			DssDataType dt = dssMap.get(dssType);
			if (dt == null) {
				throw new IllegalArgumentException(String.format(
				 "Invalid DSS Data Type %d."
				, dssType));
			}
			return dt;
		}
	}

}
