/*
 * Changes only how the type is built: the inherited construction runs first and its character
 * precision is then clamped. Name lookup and argument parsing stay inherited.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.sql.Types;

class OracleDBHelper extends DefaultDBHelper {

    @Override
    protected JdbcDataType getType(Integer type, int precision, int scale) throws SQLException {
        // For example VARCHAR with "5000" leaves here with precision 4000. Types other than the
        // four listed pass through unchanged.
        JdbcDataType jDt = super.getType(type, precision, scale);
        // Cap character precisions at Oracle's limits: fixed-length 2000, variable-length 4000.
        switch (jDt.getType()) {
            case Types.NCHAR:
            case Types.CHAR:
                // Math.min never raises a precision, so a precision of 0 from missing args stays
                // 0.
                jDt.setPrecision(Math.min(jDt.getPrecision(), 2000));
                break;
            case Types.NVARCHAR:
            case Types.VARCHAR:
                jDt.setPrecision(Math.min(jDt.getPrecision(), 4000));
                break;
        }
        return jDt;
    }

}
