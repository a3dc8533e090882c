/*
 * Attaches PostgreSQL column metadata to parsed JSqlParser Column objects under the keys atttypid,
 * attnum and attrelid, using the base enhancer's checkSet and getCheckSet helpers. Three entry
 * points fill the same three keys. The first takes them from a catalog PgColumn, the second from
 * another Column that already carries them, and the third serves a computed expression, taking the
 * type from the target's JDBC data type and setting number and relation id to zero. Each one
 * rejects null inputs with SQLException before any key is written.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.AColumnEnhancer;
import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;

class PgColumnEnhancer
    extends AColumnEnhancer<PgColumn>
{
    @Override
    public void copyProperties(PgColumn pgColumn, Column dest)
        throws SQLException
    {
        if (pgColumn == null)
        {
            throw new SQLException(String.format("Source pgColumn is null."));
        }

        if (dest == null)
        {
            throw new SQLException(String.format("Target column is null."));
        }

        // The source column's PgType is stored on dest under the "atttypid" key, its number and
        // relation id under "attnum" and "attrelid", as a row description reports them.
        checkSet(pgColumn, dest, "atttypid", pgColumn.getPgType());
        checkSet(pgColumn, dest, "attnum", pgColumn.getNum());
        checkSet(pgColumn, dest, "attrelid", pgColumn.getRelId());
    }

    /**
     * Fills dest from a Column that was enhanced earlier, key by key and in the same order as the
     * PgColumn overload.
     */
    public void copyProperties(Column src, Column dest)
        throws SQLException
    {
        if (src == null)
        {
            throw new SQLException(String.format("Source column null."));
        }

        if (dest == null)
        {
            throw new SQLException(String.format("Target column null."));
        }

        getCheckSet(src, dest, "atttypid");
        getCheckSet(src, dest, "attnum");
        getCheckSet(src, dest, "attrelid");
    }

    public void populateProperties(Expression expr, Column dest)
        throws SQLException
    {
        if (expr == null)
        {
            throw new SQLException(String.format("Source expression is null."));
        }

        // Besides dest itself, its column name must be set. The JdbcDataType check below is also
        // needed, because the PostgreSQL type is derived from its java.sql.Types code through
        // PgType.fromJdbcType.
        if (dest == null || dest.getColumnName() == null)
        {
            throw new SQLException(String.format("Target column or column name is null."));
        }

        JdbcDataType jDataType = dest.getJdbcDataType();
        if (jDataType == null)
        {
            throw new SQLException(String.format("JdbcDataType of '%s' is null.", dest));
        }

        checkSet(expr, dest, "atttypid", PgType.fromJdbcType(jDataType.getType()));
        // A derived column belongs to no relation: number and relation id 0.
        checkSet(expr, dest, "attnum", (short) 0);
        checkSet(expr, dest, "attrelid", 0);
    }
}
