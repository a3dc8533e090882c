/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.impl;

import com.simba.dsi.core.impl.DSIStatement;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.interfaces.IColumn;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.support.ILogger;
import com.simba.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of a data engine. A catalog function result is built from the metadata source the
 * subclass makes: the filters restrict the first columns of the function in order (null for
 * none), and each column of the result reads its tag from the source.
 */
public abstract class DSIDataEngine implements IDataEngine {
	private final IStatement statement;

	protected DSIDataEngine(IStatement statement) {
		this.statement = statement;
	}

	public ILogger getLog() {
		return (statement instanceof DSIStatement) ? ((DSIStatement) statement).getLog() : null;
	}

	public IStatement getParentStatement() {
		return statement;
	}

	protected abstract IMetadataSource makeNewMetadataSource(MetadataSourceID id, Map<MetadataSourceColumnTag, String> restrictions,
			String escapeChar, String identifierQuoteChar, boolean filterAsIdentifier) throws ErrorException;

	@Override
	public MetadataResultSet makeNewMetadataResult(MetadataSourceID id, ArrayList<String> filters, String escapeChar,
			String identifierQuoteChar, boolean filterAsIdentifier) throws ErrorException {
		MetadataSourceColumnTag[] tags = id.getColumns();
		Map<MetadataSourceColumnTag, String> restrictions = new HashMap<>();
		for (int i = 0; filters != null && i < filters.size() && i < tags.length; i++) {
			if (filters.get(i) != null)
				restrictions.put(tags[i], filters.get(i));
		}
		return new MetadataResultSet(tags, makeNewMetadataSource(id, restrictions, escapeChar, identifierQuoteChar, filterAsIdentifier));
	}

	/**
	 * A catalog function result over a metadata source; every column is reported as VARCHAR.
	 */
	public static class MetadataResultSet extends DSISimpleResultSet {
		private final MetadataSourceColumnTag[] tags;
		private final IMetadataSource source;
		private final ArrayList<ColumnMetadata> columns = new ArrayList<>();

		MetadataResultSet(MetadataSourceColumnTag[] tags, IMetadataSource source) throws ErrorException {
			this.tags = tags;
			this.source = source;
			for (MetadataSourceColumnTag t : tags) {
				ColumnMetadata c = new ColumnMetadata(TypeMetadata.createTypeMetadata(Types.VARCHAR));
				c.setLabel(t.getLabel());
				c.setName(t.getLabel());
				columns.add(c);
			}
		}

		@Override
		public ArrayList<? extends IColumn> getSelectColumns() {
			return columns;
		}

		@Override
		public boolean hasMoreRows() throws ErrorException {
			return source.hasMoreRows();
		}

		@Override
		public boolean getData(int columnIdx, long offset, long maxSize, DataWrapper data) throws ErrorException {
			return source.getMetadata(tags[columnIdx], offset, maxSize, data);
		}

		@Override
		public long getRowCount() {
			return -1;
		}

		@Override
		public boolean hasRowCount() {
			return false;
		}

		@Override
		protected boolean doMoveToNextRow() throws ErrorException {
			return source.moveToNextRow();
		}

		@Override
		protected void doCloseCursor() throws ErrorException {
			source.closeCursor();
		}

		@Override
		public void close() {
			super.close();
			source.close();
		}
	}
}
