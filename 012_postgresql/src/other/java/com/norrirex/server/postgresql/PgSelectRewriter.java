/*
 * Rewrites a parsed PostgreSQL SELECT in place into the dialect the backing JDBC connection runs.
 * After the base class replaces environment variables, one expression visitor walks the statement
 * and does four things: it numbers JDBC parameters, turns $n column references into parameters,
 * converts casts into CAST(... AS ...) with JDBC-mapped types, and replaces or stubs several
 * PostgreSQL functions. The visitor keeps a list of parameters seen so far, shared across the walk
 * of one rewrite call, so the numbers given to unindexed parameters depend on the order in which
 * they are visited.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.PlainSelect;

class PgSelectRewriter
    extends ASelectRewriter
{
    /**
     * Used here only for replaceEnvVariables.
     */
    private final Connection jConn;

    PgSelectRewriter(Connection jConn)
    {
        this.jConn = jConn;
    }

    public void rewrite(PlainSelect ps)
        throws SQLException
    {
        super.replaceEnvVariables(this.jConn, ps);

        // A new visitor is built on every call, so its parameter list starts empty and automatic
        // numbering restarts at 1 for each statement.
        SQLUtils.rewriteExpression(new IExpressionRewriter()
                                   {
                                       // Parameters collected so far in this walk. Its size gives
                                       // the next number for an unindexed ? or a bare $.
                                       List<JdbcParameter> params = new ArrayList<>();

                                       @Override
                                       public Expression rewrite(Expression expr)
                                           throws SQLException
                                       {
                                           if (expr == null)
                                           {
                                               return null;
                                           }
                                           else if (expr instanceof JdbcParameter)
                                           {
                                               JdbcParameter p = (JdbcParameter)expr;
                                               // An unindexed ? takes size + 1, so with two
                                               // parameters already collected it becomes 3. A
                                               // parameter that already has an index keeps it.
                                               if (p.getIndex() == null)
                                               {
                                                   p.setIndex(new Integer(this.params.size() + 1));
                                               }

                                               if (!this.params.contains(p))
                                               {
                                                   this.params.add(p);
                                               }

                                               return p;
                                           }
                                           else if (expr instanceof Column)
                                           {
                                               Column col = (Column)expr;
                                               // The parser reads PostgreSQL positional parameters
                                               // such as $1 as column names, so any column whose
                                               // name begins with $ is turned into a JdbcParameter.
                                               if (col.getColumnName().startsWith("$"))
                                               {
                                                   JdbcParameter p = new JdbcParameter();
                                                   if (col.getColumnName().length() > 1)
                                                   // A column name such as $1, $2.
                                                   {
                                                       // $3 gives index 3. A non-numeric suffix such as $a
                                                       // makes parseInt throw NumberFormatException.
                                                       p.setIndex(Integer.parseInt(col.getColumnName().substring(1)));
                                                   }
                                                   else
                                                   {
                                                       // A lone $ is numbered the same way as an unindexed
                                                       // ?.
                                                       p.setIndex(this.params.size() + 1);
                                                   }

                                                   if (!this.params.contains(p))
                                                   {
                                                       this.params.add(p);
                                                   }

                                                   return p;
                                               }

                                               return col;
                                           }
                                           else if (expr instanceof CastExpression)
                                           {
                                               CastExpression cast = (CastExpression)expr;
                                               cast.setUseCastKeyword(true); // Render as CAST(... AS ...) instead of PostgreSQL's '::' operator.
                                               // The written type is mapped through PgType to a
                                               // JDBC data type, and that type's name replaces the
                                               // original in the cast.
                                               JdbcDataType jdt = PgType.parseJdbcDataType(cast.getType().toString());

                                               ColDataType cdt = new ColDataType();
                                               cdt.setDataType(jdt.getTypeName());
                                               // If the JDBC type's text carries arguments, the
                                               // text between the first ( and the first ) becomes
                                               // the argument list. For example, varchar(20) gives
                                               // the list ["20"].
                                               if (jdt.toString().indexOf('(') > -1)
                                               {
                                                   String args = jdt.toString();
                                                   args = args.substring(args.indexOf('(') + 1, args.indexOf(')')).trim();
                                                   cdt.setArgumentsStringList(Arrays.asList(args.split("\\s,\\s")));
                                               }

                                               cast.setType(cdt);
                                               return cast;
                                           }
                                           else if (expr instanceof Function)
                                           {
                                               Function f = (Function)expr;
                                               // The call is replaced by CAST(NULL AS
                                               // varchar(100)), so the column keeps a string type
                                               // but holds no value.
                                               if (f.getName().equalsIgnoreCase("PG_GET_EXPR"))
                                               {
                                                   CastExpression cast = new CastExpression();
                                                   cast.setLeftExpression(new NullValue());

                                                   ColDataType type = new ColDataType();
                                                   type.setDataType("varchar");
                                                   type.setArgumentsStringList(Arrays.asList("100"));
                                                   cast.setType(type);

                                                   return cast;
                                               }
                                               else if (f.getName().equalsIgnoreCase("GENERATE_SERIES"))
                                               {
                                                   // The set-returning call is replaced by the constant
                                                   // 1, so it yields a single value.
                                                   return new LongValue(1L);
                                               }
                                               else if (f.getName().equalsIgnoreCase("LOWER"))
                                               {
                                                   // The node is renamed in place, so its arguments
                                                   // stay unchanged; UPPER below works the same way.
                                                   f.setName("LCASE");
                                                   return f;
                                               }
                                               else if (f.getName().equalsIgnoreCase("UPPER"))
                                               {
                                                   f.setName("UCASE");
                                                   return f;
                                               }
                                               else if (f.getName().equalsIgnoreCase("STRPOS"))
                                               {
                                                   // strpos(string, substring) becomes
                                                   // LOCATE(substring, string), with the two arguments
                                                   // swapped. Exactly two arguments are expected; with
                                                   // fewer, get(1) throws IndexOutOfBoundsException.
                                                   Function f1 = new Function();
                                                   f1.setName("LOCATE");
                                                   List<Expression> params = f.getParameters().getExpressions();
                                                   f1.setParameters(new ExpressionList(Arrays.asList(new Expression[] { params.get(1), params.get(0) })));
                                                   return f1;
                                               }

                                               return expr;
                                           }
                                           else
                                           {
                                               return expr;
                                           }
                                       }
                                   }
                                   , ps, true);
    }
}
