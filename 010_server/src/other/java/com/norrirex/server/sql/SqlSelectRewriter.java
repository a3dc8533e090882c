/*
 * Rewrites a parsed SELECT in place so that dialect-specific syntax takes portable forms, then
 * returns the same body. An expression rewriter, applied through SQLUtils.rewriteExpression, turns
 * CONVERT into CAST and resolves SERVERPROPERTY, DATABASEPROPERTYEX and user variables from the
 * static maps of SqlServer and SqlSession. It also renames DATETIME casts to timestamp and
 * normalizes compact date literals. A visitor then strips square-bracket quoting from table,
 * schema, database, server, instance, column and alias names, always after the expressions have
 * been rewritten.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;

public class SqlSelectRewriter extends ASelectRewriter {
    /**
     * The formats are shared by every rewrite; each pattern's length (8, 10, 17 or 19 characters)
     * is the literal length it handles, which is how the switch below picks one.
     */
    private static final SimpleDateFormat DF_8 = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat DF_10 = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DF_17 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat DF_19 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * sBody must be a PlainSelect or a SetOperationList, because the visitor dispatch at the end
     * casts to one of the two.
     */
    public SelectBody rewrite(SelectBody sBody) throws SQLException {
        IExpressionRewriter exprRewriter = new IExpressionRewriter() {
            @Override
            public Expression rewrite(Expression expr) throws SQLException {
                if (expr == null) {
                    return null;
                }
                if (expr instanceof Function) {
                    Function f = (Function) expr;
                    final String fn = f.getName().toUpperCase();
                    // Missing parameters become an empty list; each branch below reads fixed
                    // positions, so a call with too few arguments throws
                    // IndexOutOfBoundsException.
                    List<Expression> params = (f.getParameters() == null ? new ArrayList<>() : f.getParameters().getExpressions());
                    
                    // CONVERT(type, value, ...) becomes CAST(value AS type), and any argument
                    // after the second is dropped.
                    if ("CONVERT".equals(fn)) {
                        CastExpression c = new CastExpression();
                        c.setLeftExpression(params.get(1));
                        ColDataType dt = new ColDataType();
                        Expression p1 = params.get(0);
                        // A bare type such as int parses as a column, giving CAST(x AS int); a
                        // sized type such as varchar(20) parses as a function, whose arguments
                        // become the type's argument list ["20"]; any other first argument leaves
                        // the type unnamed.
                        if (p1 instanceof Column) {
                            dt.setDataType(((Column) p1).getColumnName());
                        } else if (p1 instanceof Function) {
                            dt.setDataType(((Function) p1).getName());
                            dt.setArgumentsStringList(((Function) p1).getParameters().getExpressions().stream().map(item -> item.toString()).collect(Collectors.toList()));
                        }
                        c.setType(dt);
                        return c;
                    } else if ("SERVERPROPERTY".equals(fn)) {
                        // The argument must be a string literal, or a ClassCastException follows;
                        // its unescaped text is looked up in SERVER_PROPS, and a name missing
                        // there yields null as the replacement.
                        return SqlServer.SERVER_PROPS.get(((StringValue) params.get(0)).getNotExcapedValue());
                    } else if ("DATABASEPROPERTYEX".equals(fn)) {
                        // Only the second argument names the property; the first argument is not
                        // read.
                        return SqlSession.DB_PROPS.get(((StringValue) params.get(1)).getNotExcapedValue());
                    }
                } else if (expr instanceof CastExpression) {
                    CastExpression castExpr = (CastExpression) expr;
                    final Expression left = castExpr.getLeftExpression();
                    final JdbcDataType leftDt = SQLUtils.getJdbcDataType(left);
                    // asDt is taken before the type is renamed, so the checks below still see
                    // DATETIME after the cast's own type has become timestamp.
                    final String asDt = castExpr.getType().getDataType().toUpperCase();

                    if ("DATETIME".equals(asDt)) {
                        castExpr.getType().setDataType("timestamp");
                    }

                    // A number cast to DATETIME is counted as days from the base date, so CAST(2
                    // AS DATETIME) becomes TIMESTAMPADD(SQL_TSI_DAY, 2, '1900-01-01'), and the
                    // cast itself is discarded.
                    if (leftDt != null && leftDt.isNumber() && "DATETIME".equals(asDt)) {
                        Function f = new Function();
                        f.setName("TIMESTAMPADD");
                        List<Expression> params = new ArrayList<Expression>();
                        params.add(new Column("SQL_TSI_DAY"));
                        params.add(left);
                        params.add(new StringValue("'1900-01-01'"));
                        f.setParameters(new ExpressionList(params));
                        return f;
                    } else if ((left instanceof StringValue) && ("DATE".contentEquals(asDt) || "DATETIME".equals(asDt))) {
                        String str = ((StringValue) left).getValue();
                        try {
                            switch (str.length()) {
                            case 8:
                                str = DF_10.format(DF_8.parse(str));
                                break;
                            case 17:
                                str = DF_19.format(DF_17.parse(str));
                                break;
                            default:
                                break;
                            }
                            ((StringValue) left).setValue(str);
                            return castExpr;
                        } catch (ParseException e) {
                            // Only the 8- and 17-character cases parse, so only they can end here.
                            throw new SQLException(String.format("Invalid date/time literal '%s'.", str));
                        }
                    }
                } else if (expr instanceof UserVariable) {
                    // UV_PAIRS ignores case; unlike the property lookups, an unknown variable is
                    // an error rather than null.
                    Expression value = SqlServer.UV_PAIRS.get(((UserVariable) expr).getName());
                    if (value == null) {
                        throw new SQLException(String.format("Invalid user variable expression %s.", expr));
                    }
                    return value;
                }
                // Other expressions, and functions or casts that match no rule, come back as they
                // are, apart from the DATETIME rename above.
                return expr;
            }
        };

        // rewrite expressions
        SQLUtils.rewriteExpression(exprRewriter, sBody, true);

        // remove brackets of table/column names
        SelectParser.Visitor visitor = new SelectParser.Visitor() {
            // Each override strips brackets from the names it owns and then calls super.visit, so
            // the traversal still descends into nested items.
            @Override
            public void visit(Table tbl) {
                removeBracket(tbl);
                removeBracket(tbl.getAlias());
                super.visit(tbl);
            }

            @Override
            public void visit(SubSelect ss) {
                removeBracket(ss.getAlias());
                super.visit(ss);
            }

            @Override
            public void visit(SubJoin sj) {
                // A sub-join carries an alias on itself, on its left item and on its join's right
                // item, and all three are stripped.
                removeBracket(sj.getAlias());
                removeBracket(sj.getLeft().getAlias());
                removeBracket(sj.getJoin().getRightItem().getAlias());
                super.visit(sj);
            }

            @Override
            public void visit(Column col) {
                // Drops the first and last character whenever the name begins with '[', so [Order
                // Date] becomes Order Date; the qualifying table goes through removeBracket.
                if (col.getColumnName().charAt(0) == '[') {
                    col.setColumnName(col.getColumnName().substring(1, col.getColumnName().length() - 1));
                }
                removeBracket(col.getTable());
                super.visit(col);
            }

            @Override
            public void visit(SelectExpressionItem sei) {
                // A null item skips the alias but is still passed on to super.visit.
                if (sei != null) {
                    removeBracket(sei.getAlias());
                }
                super.visit(sei);
            }
        };

        // Any other kind of SelectBody fails here with a ClassCastException.
        if (sBody instanceof SetOperationList) {
            visitor.visit((SetOperationList) sBody);
        } else {
            visitor.visit((PlainSelect) sBody);
        }
        return sBody;
    }

    /**
     * Strips brackets level by level from the name, the schema, the database, the server and the
     * instance; a missing database or server ends the walk, because each level is reached through
     * the one below it.
     */
    private static void removeBracket(Table tbl) {
        if (tbl == null) {
            return;
        }
        if ((tbl.getName() != null) && (tbl.getName().charAt(0) == '[')) {
            tbl.setName(tbl.getName().substring(1, tbl.getName().length() - 1));
        }
        if ((tbl.getSchemaName() != null) && (tbl.getSchemaName().charAt(0) == '[')) {
            tbl.setSchemaName(tbl.getSchemaName().substring(1, tbl.getSchemaName().length() - 1));
        }

        Database db = tbl.getDatabase();
        if (db == null) {
            return;
        }

        if ((db.getDatabaseName() != null) && (db.getDatabaseName().indexOf('[') == 0)) {
            db.setDatabaseName(db.getDatabaseName().substring(1, db.getDatabaseName().length() - 1));
        }

        Server svr = db.getServer();
        if (svr == null) {
            return;
        }
        if ((svr.getServerName() != null) && (svr.getServerName().indexOf('[') == 0)) {
            svr.setServerName(svr.getServerName().substring(1, svr.getServerName().length() - 1));
        }
        if ((svr.getInstanceName() != null) && (svr.getInstanceName().indexOf('[') == 0)) {
            svr.setInstanceName(svr.getInstanceName().substring(1, svr.getInstanceName().length() - 1));
        }
    }

    /**
     * Uses the same first-and-last-character rule as columns and tables.
     */
    private static void removeBracket(Alias alias) {
        if (alias == null) {
            return;
        }
        if ((alias.getName() != null) && (alias.getName().charAt(0) == '[')) {
            alias.setName(alias.getName().substring(1, alias.getName().length() - 1));
        }
    }
}
