/*
 * Converts a parsed SQL query (a JSqlParser PlainSelect) into an XML report specification by
 * filling in a template document loaded from the classpath. The constructor parses the template
 * and picks a DatabaseHelper for type names. buildReport links the model path, then calls
 * buildQuery, which recurses into FROM sub-selects first so each derived query is appended before
 * the query that refers to it. It then strips the template query, wires the main query's data
 * items into the list layout through updateList and serializes the result. SQL expressions become
 * report expression text through the recursive getDataItemExpression, which hands functions and
 * keywords to two static helper maps. Every step reads and mutates the one DOM held in doc.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.SQLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.jsqlparser.expression.BooleanFunction;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Keyword;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance parses its own copy of the template in the constructor, and each build edits that
 * copy in place. That is why buildReport is synchronized and why the helpers here pass DOM
 * elements around instead of returning new documents.
 */
class CognosReportBuilder {
	
	private static final Logger LOGGER = Logger.getLogger(CognosReportBuilder.class);
	
	/**
	 * Shared factory only; each instance takes its own XPath from it in the constructor and uses
	 * that for every path lookup.
	 */
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	/**
	 * Maps an upper-case SQL function name to the helper that renders it. getDataItemExpression
	 * upper-cases the name before the lookup, so every key must be upper-case. Several aliases can
	 * share one helper, such as SUM and TOTAL.
	 */
	private static final HashMap<String, FunctionHelper> fhMap = initFunctionHelpers();
	/**
	 * Maps an upper-case SQL keyword such as CURRENT_DATE to its renderer, looked up the same way
	 * as fhMap.
	 */
	private static final HashMap<String, KeywordHelper> khMap = initKeywordHelpers();
	/**
	 * EXTRACT fields in this set are emitted unchanged as EXTRACT(field, x). The other supported
	 * fields (QUARTER, CENTURY, DECADE, DOY, WEEK, DOW) are rewritten into equivalent expressions
	 * in getDataItemExpression.
	 */
	private static final HashSet<String> EXTRACT_SIMPLE_TIME_PARTS = new HashSet<String>(Arrays.asList( "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND"));
	/**
	 * Classpath resource parsed by the constructor; parse failures become an SQLException that
	 * names this resource.
	 */
	private static final String COG_REPORT_TEMPLATE = "cognos-report-template.xml";
	/**
	 * Date literals and DATE parameters are written through this pattern inside CAST('...', DATE);
	 * TIMESTAMP_FORMAT below adds hours, minutes, seconds and milliseconds.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	/**
	 * Name prefix of the data items that carry multidimensional WHERE filters. updateList sends
	 * items with this prefix to the list's propertyList rather than turning them into visible
	 * columns.
	 */
	private static final String IN_LINE_FILTERS = "FILTER_";
	
	/**
	 * These four are read once from the client in the constructor and never change afterwards.
	 */
	private final CognosClient cogClient;
	private final CognosConnectionSettings connSettings;
	private final String packagePath;
	private final CognosCatalog cogCatalog;
	
	/**
	 * Evaluates every absolute path into doc and the relative refDataItem search in updateList.
	 */
	private XPath xpath;
	/**
	 * Parsed template with whitespace-only text nodes removed. It holds the queries and layouts
	 * that buildQuery and updateList fill in.
	 */
	private Document doc;
	/**
	 * Chosen from the catalog's data source interface; it maps SQL type names for CAST and CONVERT
	 * into report type names.
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * Loads and prepares the template, then reads the package path and catalog from the client's
	 * connection. Parser, XPath and I/O errors are rethrown as SQLException, keeping the original
	 * error as the cause.
	 */
	CognosReportBuilder(CognosClient cogClient) throws SQLException {
		try {
			// Parse the template into a W3C DOM.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        InputStream templateStream = CognosReportBuilder.class.getClassLoader().getResourceAsStream(COG_REPORT_TEMPLATE);
	        this.doc = builder.parse(templateStream);
	        
	        // Use XPath to remove empty text nodes from this DOM.
	        this.xpath = XPATH_FACTORY.newXPath();
	        XPathExpression expr = null;
			// Whitespace-only text nodes are removed so that getFirstChild and getChildNodes
			// return elements. buildReport removes the template query with getFirstChild, and
			// updateList casts each selection child to Element.
			expr = xpath.compile("//text()[normalize-space(.) = '']");
			NodeList emptyTextNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < emptyTextNodes.getLength(); i++) {
			    Node n = emptyTextNodes.item(i);
			    n.getParentNode().removeChild(n);
			}
	        
	        // Initialize parameters based on given CognosClient.
	        this.cogClient = cogClient;
			// The connection's settings must be CognosConnectionSettings, because the cast fails
			// for any other settings type.
			connSettings = (CognosConnectionSettings) this.cogClient.getConnection().getConnectionSettings();
	        packagePath = connSettings.getDatabase().getPackage();
	        cogCatalog = this.cogClient.getCatalog();
	        // Only SQL, DB2 and Oracle get dedicated helpers; any other interface value falls back
	        // to DefaultDBHelper.
	        switch(cogCatalog.getDataSourceInterface()) {
	        case SQL:
	        	dbHelper = new SqlDBHelper();
	        	break;
	        case DB2:
	        	dbHelper = new Db2DBHelper();
	        	break;
	        case Oracle:
	        	dbHelper = new OracleDBHelper();
	        	break;
	        default:
	        	dbHelper = new DefaultDBHelper();
	        }
	        
		} catch (ParserConfigurationException | SAXException | XPathExpressionException | IOException e) {
			throw new SQLException(String.format("Failed to initiate report template for from '%s' because of error '%s'.",
					COG_REPORT_TEMPLATE, e.getClass().getName()), e);
		}

	}
	
	/**
	 * Builds the whole specification for one query and returns it as an XML string; subId appears
	 * only in log and error messages. plainSelect may be simplified in place first. XPath and
	 * serialization failures are rethrown as SQLException.
	 */
	public synchronized String buildReport(String subId, PlainSelect plainSelect) throws SQLException {
		try {
			// For cube queries without any measure, remove irrelevant dimensions.
			if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) {
				boolean hasMeasure = false;;
				for (SelectItem si : plainSelect.getSelectItems()) {
					if (si instanceof SelectExpressionItem) {
						SelectExpressionItem sei = (SelectExpressionItem)si;
						for (Column col : SQLUtils.getRefColumns(sei.getExpression())) {
							if (ColumnUsage.fact.equals(col.getProperty("usage"))) {
								hasMeasure = true;
								break;
							}
						}
						if (hasMeasure) {
							break;
						}
					} else {
						throw new RuntimeException("Never - SelectParser.mormalize should have expended all select items to SelectExpressionItem.");
					}
				}
				if (!hasMeasure) {
					// This changes the caller's plainSelect in place and before any query is
					// built, so the removed dimensions never reach the specification.
					SQLUtils.removeIrrelativeDimensions(plainSelect);
			        if(LOGGER.isDebugEnabled())
			        	LOGGER.debug(String.format("There is no measure selected in query '%s', after simplification: %s", subId, plainSelect));
				}
			}
			
			// Build each query, starting from sub queries.
			linkPackage(packagePath);
			// Sub-queries are built and appended during this call, ahead of MainQuery, and all of
			// them come after the template query in the queries element.
			Element eQuery = buildQuery(plainSelect, "MainQuery");
			
			// Remove the template query queries / queries / query node.
	        Element eQueries = (Element)xpath.compile("/report/queries")
	        		.evaluate(doc, XPathConstants.NODE);
	        // The template query is still the first child because buildQuery only appends clones
	        // after it. This relies on the constructor having removed whitespace text nodes.
	        eQueries.removeChild(eQueries.getFirstChild());
			
			// Source out for all data items from MainQuery and order list by these column names.
			updateList(plainSelect, eQuery);
			return serialize(doc);
		} catch (XPathExpressionException | TransformerException e) {
			throw new SQLException(String.format("Failed to build report spec for query '%s' because of error '%s'.",
					subId, e.getClass().getName()), e);
		}
	}
	
	private void linkPackage(String packagePath) throws XPathExpressionException {
		// Set /report/modelPath
		XPathExpression expr = xpath.compile("/report/modelPath");
        Element e = (Element) expr.evaluate(doc, XPathConstants.NODE);
        e.setTextContent(packagePath + "/model[@name='model']");
	}
	
	/**
	 * Clones the template query, fills it from plainSelect under the name queryName, appends it to
	 * the queries element and returns it. Each FROM sub-select is built first, recursively and
	 * under its alias, so every referenced query precedes its user. The template elements for data
	 * items and filters are captured from the clone before it is cleared, so they can still be
	 * cloned afterwards.
	 */
	private Element buildQuery(PlainSelect plainSelect, String queryName) throws SQLException, XPathExpressionException {
		// Get all tables child from items;
		List<String> tableNames = new ArrayList<String>();
		List<String> subSelectNames = new ArrayList<String>();
		for (FromItem fi : SQLUtils.getChildFromItems(plainSelect)) {
			if (fi instanceof Table) {
				Table t = (Table)fi;
		        // An alias wins over the table name. These names only feed the count-based choice
		        // of source shape at the end.
		        String tn = (fi.getAlias() == null)? t.getName() : fi.getAlias().getName();
		        tableNames.add(tn);
			} else if (fi instanceof SubSelect) {
				SubSelect ss = (SubSelect) fi;
				// A sub-select must carry an alias, because the alias becomes both the child
				// query's name and the refQuery value that points at it.
				String ssName = ss.getAlias().getName();
				subSelectNames.add(ssName);
				buildQuery((PlainSelect)ss.getSelectBody(), ss.getAlias().getName());
			} else {
				throw new SQLException(SQLUtils.unsupportedSqlString(fi));
			}
		}
		
		// Split where/having predicates.
		List<Expression> where = new ArrayList<Expression>();
		// Each split predicate later becomes its own filter; without a WHERE or HAVING clause the
		// lists stay empty and no filter is emitted for them.
		if (plainSelect.getWhere() != null) {
			where = SQLUtils.splitPredicates(plainSelect.getWhere());
		}
		List<Expression> having = new ArrayList<Expression>();
		if (plainSelect.getHaving() != null) {
			having = SQLUtils.splitPredicates(plainSelect.getHaving());
		}
		// TOP takes precedence over LIMIT. A value of 0 means no row-limit filter is added.
		long topN = 0;
		if (plainSelect.getTop() != null) {
			topN = plainSelect.getTop().getRowCount();
		} else if (plainSelect.getLimit() != null) {
			topN = plainSelect.getLimit().getRowCount();
		}
		
		// Set autoSummary flag.
		boolean autoSummary = false;
		// If it is a multidimentional data source, turn it on.	
		if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) {
			autoSummary = true;
		// If the "distinct" is used, turn autoSummary off.
		} else if (plainSelect.getDistinct() != null) {
			autoSummary = false;
		// If there is group by, turn it on.
		} else if (plainSelect.getGroupByColumnReferences() != null && plainSelect.getGroupByColumnReferences().size() > 0) {
			autoSummary = true;
		// If any of the select item is an aggregation, turn it on.
		} else {
			for (SelectItem si : plainSelect.getSelectItems()) {
				// The cast relies on every select item already being a SelectExpressionItem, the
				// same assumption the select loop below guards with a RuntimeException.
				if (SQLUtils.isSummary(((SelectExpressionItem)si).getExpression())) {
					autoSummary = true;
					break;
				}
			}
		}
		// Only the top query gets link-column counting and the null-string coalescing in
		// updateDataItem.
		boolean bMainQuery = queryName.equalsIgnoreCase("MainQuery");
		
		// Locate templates.
		Element eQueries = (Element)xpath.compile("/report/queries")
        		.evaluate(doc, XPathConstants.NODE);
    	// The first query element is the template; a deep clone is taken so the template stays
    	// intact for sibling and nested queries.
    	Element eQuery = (Element) eQueries.getElementsByTagName("query").item(0); 
    	eQuery = (Element)eQuery.cloneNode(true);
    	Element eSelection = (Element)eQuery.getElementsByTagName("selection").item(0);
		// One template per kind of data item. Each is captured here because removeAllChildNodes
		// below detaches it from the selection.
		Element eDataItem = (Element) eSelection.getElementsByTagName("dataItem").item(0);
		Element eDataItemLevelSet = (Element) eSelection.getElementsByTagName("dataItemLevelSet").item(0);
		Element eDataItemMemberProperty = (Element) eSelection.getElementsByTagName("dataItemMemberProperty").item(0);
		Element eDataItemHierarchySet = (Element) eSelection.getElementsByTagName("dataItemHierarchySet").item(0);
		Element eDataItemMeasure = (Element) eSelection.getElementsByTagName("dataItemMeasure").item(0);
    	Element eDetailFilters = (Element)eQuery.getElementsByTagName("detailFilters").item(0);
		Element eDetailFilter = (Element) eDetailFilters.getElementsByTagName("detailFilter").item(0);
    	Element eSlicer = (Element)eQuery.getElementsByTagName("slicer").item(0);
    	
    	// Clear the template.
    	eQueries.appendChild(eQuery);
    	eQuery.setAttribute("name", queryName);
    	removeAllChildNodes(eSelection);
    	// detailFilters and slicer are detached and emptied so no empty containers are emitted.
    	// detailFilters is re-attached below only when WHERE, HAVING or a row limit produces a
    	// filter, and eDetailFilter still holds its detached template child.
    	eDetailFilters.getParentNode().removeChild(eDetailFilters);
    	removeAllChildNodes(eDetailFilters);
    	eSlicer.getParentNode().removeChild(eSlicer);
    	removeAllChildNodes(eSlicer);
		
    	// Generate eSelection from select items.
		Element eColumn;
		// Upper-cased fully qualified names of every column referenced in GROUP BY. updateDataItem
		// uses them to mark pure grouping items as not aggregated.
		Set<String> groupColumns = new HashSet<String>();
		if (plainSelect.getGroupByColumnReferences() != null) {
			for (Expression expr : plainSelect.getGroupByColumnReferences()) {
				for (Column c : SQLUtils.getRefColumns(expr)) {
					groupColumns.add(c.getFullyQualifiedName().toUpperCase());
				}
			}
		}
		// Seeded from SQLUtils.getColumnSeq. It supplies the numbers for replacement names when
		// two select items share an alias.
		SQLUtils.Sequence colSeq = new SQLUtils.Sequence();
		colSeq.set(SQLUtils.getColumnSeq(plainSelect, -1));
		// Case-insensitive, so aliases such as Total and TOTAL count as duplicates.
		Set<String> colNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (SelectItem si : plainSelect.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				eColumn = null;
				SelectExpressionItem sei = (SelectExpressionItem) si;
				Expression expr = sei.getExpression();
				// The alias must be set, since getAlias() is dereferenced directly.
				String aliasName = sei.getAlias().getName();
				// In the main query a link column is not fetched as-is. Its data item becomes
				// running-count(1) with the aggregate attribute removed, so it numbers the rows
				// instead.
				if(expr instanceof Column && bMainQuery && SQLUtils.isLinkColumn(plainSelect, (Column)expr, connSettings.getServer().getLinkColumnName())) {
					// Build running-count for prompt control.
					eColumn = (Element)eDataItem.cloneNode(true);
					removeAllChildNodes(eColumn);
					Element eExpression = doc.createElement("expression");
					eExpression.setTextContent("running-count(1)");
					eColumn.appendChild(eExpression);
					eColumn.removeAttribute("aggregate");
				} else if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.relational)) { // relational case: simply make a dataItem.
					eColumn = (Element)eDataItem.cloneNode(true);
					updateDataItem(eColumn, expr, groupColumns, bMainQuery);
				} else if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) { // multidimensional case
					// Multidimensional select items must already be plain columns, because their
					// element type comes from the column's columnType property.
					if (!(expr instanceof Column)) {
						throw new SQLException(String.format("%s should be resolved to a column first.", expr));
					}
					Column col = (Column)expr;
					ColumnType colType = (ColumnType)col.getProperty("columnType");
					String[] names = null;
					String ref = (String)col.getProperty("ref");
					// Non-query-item refs are split into bracketed parts. For example
					// "[D].[H].[L].[M]" is trimmed, loses its first and last character to become
					// "D].[H].[L].[M", and splits on "].[" into D, H, L and M.
					if (!ColumnType.queryItem.equals(colType)) {
						ref = ref.trim();
						ref = ref.substring(1, Math.min(ref.length() - 1, ref.length()));
						names = ref.split("\\]\\.\\[");
					}
		        	// Each column type picks its own template element, and each update step needs
		        	// a minimum number of parts in names: dimension 2, hierarchy 3, measure 3,
		        	// level 4, hierarchy property 4 and level property 5.
		        	if(ColumnType.queryItem.equals(colType)) { // query item: simply make a dataItem. 
		        		eColumn = (Element)eDataItem.cloneNode(true);
		        		updateDataItem(eColumn, expr, groupColumns, bMainQuery);
		        	} else if(ColumnType.level.equals(colType)) { // level: make a dataItemLevelSet
		        		eColumn = (Element)eDataItemLevelSet.cloneNode(true);
		        		updateLevel(eColumn, names);
		        		updateHierarchy(eColumn, names);
		        		updateDimension(eColumn, names);
		        	} else if(ColumnType.levelProperty.equals(colType)) { // levelProperty: make a dataItemMemberProperty
		        		eColumn = (Element)eDataItemMemberProperty.cloneNode(true);
		        		updateMemberProperty_level(eColumn, names);
		        		updateLevel(eColumn, names);
		        		updateHierarchy(eColumn, names);
		        		updateDimension(eColumn, names);
		        	} else if(ColumnType.hierarchy.equals(colType)) { // hierarchy: make a dataItemHierarchySet
		        		eColumn = (Element)eDataItemHierarchySet.cloneNode(true);
		        		updateHierarchy(eColumn, names);
		        		updateDimension(eColumn, names);
		        	} else if(ColumnType.hierarchyProperty.equals(colType)) { // hierarchyProperty: make a dataItemHierarchySet
		        		eColumn = (Element)eDataItemHierarchySet.cloneNode(true);
		        		updateMemberProperty_hierarchy(eColumn, names);
		        		updateHierarchy(eColumn, names);
		        		updateDimension(eColumn, names);
		        	} else if(ColumnType.measure.equals(colType)) { // measure: make a dataItemMeasure
		        		eColumn = (Element)eDataItemMeasure.cloneNode(true);
		        		updateMember(eColumn, names);
		        		updateDimension(eColumn, names);
		        		updateRSDatatype(eColumn, col);
		        	} else {
		        		throw new SQLException(String.format("Unexpected ColumnType %s.", colType));
		        	}
				} else {
					throw new SQLException(String.format("Unexpected DataSourceQueryType %s.", cogCatalog.getDataSourceQueryType()));
				}
				// Configure the column.
				if (colNames.contains(aliasName)) {
					aliasName = "c" + colSeq.next();
				}
				colNames.add(aliasName);
				eColumn.setAttribute("name", aliasName);
				eColumn.setAttribute("label", aliasName);
				// importNode makes a fresh copy owned by doc, so the element that was built is not
				// itself inserted.
				eSelection.appendChild(doc.importNode(eColumn, true));
			} else {
				throw new RuntimeException("Never - SelectParser.mormalize should have expended all select items to SelectExpressionItem.");
			}
		}
		
		// Add order by columns in selection so we could order by it later. 
		// Note: For the order by column, we only keep the column name as the data item name.
		if (plainSelect.getOrderByElements() != null) {
			for (OrderByElement obe : plainSelect.getOrderByElements()) {
				Column col = (Column) obe.getExpression();
				if ((col.getTable() != null) && (col.getTable().getName() != null)) {
					eColumn = (Element)eDataItem.cloneNode(true);
					removeAllChildNodes(eColumn);
					eColumn.setAttribute("name", col.getColumnName());
					eColumn.setAttribute("aggregate", "none");
					eColumn.setAttribute("rollupAggregate", "automatic");
					Element eExpression = doc.createElement("expression");
					eExpression.setTextContent(getDataItemExpression(col));
					eColumn.appendChild(eExpression);
					eSelection.appendChild(doc.importNode(eColumn, true));
				}
			}
		}
		
		// update selection autoSummary
		if (autoSummary) {
			eSelection.removeAttribute("autoSummary");
		} else {
			eSelection.setAttribute("autoSummary", "false");
		}

		if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) {
			// queryHints must be a direct child of the query, because removeChild throws when the
			// node is not its child.
			Element eQueryHints = (Element)eQuery.getElementsByTagName("queryHints").item(0);
			eQuery.removeChild(eQueryHints);
		}
    	
		// Generate eDetailFilters from where and having predicates.
		if (where.size() > 0) {
    		// Relational WHERE predicates each become one detailFilter with postAutoAggregation
    		// removed. HAVING filters below set it to true, which is what separates the two kinds.
    		if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.relational)) {
    			eQuery.appendChild(eDetailFilters);
	    		for (Expression expr : where) {
	    			// Each filter is cloned from the previously appended one, and the attribute
	    			// and expression that matter are overwritten each time.
	    			eDetailFilter = (Element) eDetailFilter.cloneNode(true);
	    			eDetailFilter.removeAttribute("postAutoAggregation");
	    			((Element)eDetailFilter.getElementsByTagName("filterExpression").item(0)).setTextContent(getDataItemExpression(expr));
	    			eDetailFilters.appendChild(eDetailFilter);
	    		}
	    	} else if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.multidimensional)) {
	    		// Builds table or cube name, then level, then that level's predicate strings. For
	    		// instance, two predicates on level L of cube C end up as C mapped to L mapped to
	    		// a list of two rendered predicates.
	    		TreeMap<String, LinkedHashMap<CognosColumn, List<String>>> tlp = 
	    				new TreeMap<String, LinkedHashMap<CognosColumn, List<String>>>(String.CASE_INSENSITIVE_ORDER); // table/cube -> level -> predicates
	    		LinkedHashMap<CognosColumn, List<String>> lp = null; // level -> predicates;
	    		List<String> p = null; // predicates
	    		// Make a map from table/cube -> level -> predicates. 
	    		for (Expression expr : where) {
	    			TreeMap<String, TreeMap<String, Column>> refs = 
	    					new TreeMap<String, TreeMap<String, Column>>(String.CASE_INSENSITIVE_ORDER);
	    			// Groups the predicate's columns by table name, case-insensitively. A
	    			// predicate such as t1.a = 1 OR t2.b = 2 references two tables and is
	    			// rejected, and a predicate with no column is rejected as well.
	    			for (Column c : SQLUtils.getRefColumns(expr)) {
	    				String tableName = c.getTable().getName();
	    				TreeMap<String, Column> columns = refs.get(tableName);
	    				if (columns == null) {
	    					columns = new TreeMap<String, Column>(String.CASE_INSENSITIVE_ORDER);
	    					refs.put(tableName, columns);
	    				}
	    				columns.put(c.getColumnName(), c);
	    			}
	    			if (refs.size() == 0) {
	    				throw new SQLException(String.format("No dimension/hirarchy is referended in predicate '%s'.", expr));
	    			} else if (refs.size() > 1) {
	    				throw new SQLException(String.format("Two or more dimensions/hirarchies are referended in predicate '%s'.", expr));
	    			}
	    			// Runs exactly once, since the checks above leave refs with a single table.
	    			for (Map.Entry<String, TreeMap<String, Column>> tc: refs.entrySet()) {
	    				String tableName = tc.getKey();
	    				lp = tlp.get(tableName);
	    				if (lp == null) {
	    					lp = new LinkedHashMap<CognosColumn, List<String>>();
	    					tlp.put(tableName, lp);
	    				}
	    				CognosColumn level = null;
	    				// Only the first column in case-insensitive name order decides the level
	    				// key; any further columns of the same predicate are ignored here.
	    				for (Map.Entry<String, Column> c: tc.getValue().entrySet()) {
	    					Column column = c.getValue();
	    					ColumnType columnType = (ColumnType)column.getProperty("columnType");
	    					if (level == null) {
	    						// Level and hierarchy columns key the predicate by themselves with
	    						// their own level number, while properties key it by their owning
	    						// level.
	    						if(ColumnType.level.equals(columnType) || ColumnType.hierarchy.equals(columnType)) {
		    						level = new CognosColumn(null,
		    								column.getColumnName(),
		    								column.getJdbcDataType(),
		    								(String) column.getProperty("ref"),
		    					    		(ColumnUsage)column.getProperty("usage"),
		    					    		(ColumnType)columnType,
		    					    		(int)column.getProperty("level"));
	    						} else if(ColumnType.levelProperty.equals(columnType) || ColumnType.hierarchyProperty.equals(columnType)) {
	    							String levelRef = (String)column.getProperty("ref");
	    							// dimension1].[mun_town2].[mun_town1_desc].[Property]
	    							levelRef = levelRef.substring(0, levelRef.lastIndexOf("].[") + 1);
	    							String columnName = levelRef.substring(levelRef.lastIndexOf("].[") + "].[".length(), levelRef.length() - 1);
		    						level = new CognosColumn(null,
		    								columnName,
		    								column.getJdbcDataType(),
		    								levelRef,
		    					    		ColumnUsage.attribute,
		    					    		(ColumnType)columnType,
		    					    		(int)column.getProperty("level"));
	    						} else {
	        						throw new SQLException(String.format("Unexpected column type '%s' of column \"%s\".", column.getProperty("columnType"), column));
	    						}
	    					}
	    				}
	    				// Predicates share one list only when their CognosColumn keys are equal.
	    				// LinkedHashMap keeps levels in first-seen order, which is the order the
	    				// intersect below lists them in.
	    				p = lp.get(level);
	    				if (p == null) {
	    					p = new ArrayList<String>();
	    					lp.put(level, p);
	    				}
	    				p.add(getDataItemExpression(expr));
	    			}
	    		}
	    		
	    		// Generate a filter data item per table from the level/predicate map.
	    		for(Map.Entry<String, LinkedHashMap<CognosColumn, List<String>>> e : tlp.entrySet()) {
	    			lp = e.getValue(); // level -> predicates
	    			StringBuilder sb = new StringBuilder();
	    			// A single level gives filter(ref, (p1) AND (p2)), with each predicate
	    			// parenthesized by concatPredicateList.
	    			if (lp.size() == 1) {
	    				Map.Entry<CognosColumn, List<String>> e1 = lp.entrySet().iterator().next();
	    				// There is only one level, simply use predicates.
	    				sb.append("filter(" + 
	    						e1.getKey().getRef() + ", " + 
	    						concatPredicateList(e1.getValue()) +
		    				")");
	    			} else {
	    				// lowestLevel ends up as the largest level number among the keys. With
	    				// levels 1 and 3, level 3 gets a plain filter and level 1 gets
	    				// descendants(filter(...), 2), and both are wrapped in intersect(...).
	    				int lowestLevel = -1;
	    				for (CognosColumn mc : lp.keySet()) {
	    		    		if (mc.getLevel() > lowestLevel) {
	    		    			lowestLevel = mc.getLevel();
	    		    		}
	    		    	}
	    				// wrapping lower-level predicate list with intersects and descendants.
	    				sb.append("intersect(");
	    				for (Map.Entry<CognosColumn, List<String>> e1 : lp.entrySet()) {
	    					CognosColumn mc = e1.getKey();
	    					if (mc.getLevel() == lowestLevel) {
	    						sb.append("filter(" + 
	    								mc.getRef() + ", " + 
			    						concatPredicateList(e1.getValue()) +
				    					"), ");
	    					} else {
	    						sb.append("descendants(filter(" + 
	    								mc.getRef() + ", " + 
			    						concatPredicateList(e1.getValue()) +
				    					")" + ", " +
	    								(lowestLevel - mc.getLevel()) +
				    					"), ");
	    					}
	    				}
	    				// Remove the last ", " and change it to ")".
	    				sb.delete(sb.length() - 2, sb.length());
	    				sb.append(')');
	    			}
	    			// Build a filter data item for the given predicates.
	    			Element eFilter = (Element)eDataItem.cloneNode(true);
	    			eFilter.setAttribute("name", IN_LINE_FILTERS + e.getKey());
	    			eFilter.setAttribute("label", IN_LINE_FILTERS + e.getKey());
	    			eFilter.setAttribute("aggregate", "none");
	    			eFilter.setAttribute("rollupAggregate", "none");
	    			((Element)eFilter.getElementsByTagName("expression").item(0)).setTextContent(sb.toString());
	    			NodeList nl = eFilter.getElementsByTagName("XMLAttribute");
	    			for(int j = 0; j < nl.getLength(); j++) {
		    			Element att = (Element)nl.item(j);
		    			if(att.getAttribute("name").equalsIgnoreCase("RS_dataType")) {
		    				att.setAttribute("value", String.valueOf(CognosDataType.CHARACTERLENGTH16.rsType()));
		    			} else if(att.getAttribute("name").equalsIgnoreCase("RS_dataUsage")) {
		    				att.setAttribute("value", ColumnUsage.identifier.name());
		    			}
	    			}
	    			eSelection.appendChild(doc.importNode(eFilter, true));
	    		}
	    	} else {
	    		throw new SQLException(String.format("Unsupported DataSourceQueryType '%s'.", cogCatalog.getDataSourceQueryType()));
	    	}
    	}
		
		// HAVING filters set postAutoAggregation to true. Appending detailFilters again only moves
		// the existing node to the end of the query, so it never appears twice.
		if (having.size() > 0) {
			eQuery.appendChild(eDetailFilters);
    		for (Expression expr : having) {
    			eDetailFilter = (Element) eDetailFilter.cloneNode(true);
    			eDetailFilter.setAttribute("postAutoAggregation", "true");
    			((Element)eDetailFilter.getElementsByTagName("filterExpression").item(0)).setTextContent(getDataItemExpression(expr));
    			eDetailFilters.appendChild(eDetailFilter);
    		}
    	}
		
		// A positive topN adds one more filter. Because it is cloned from the last filter, its
		// attribute is set or removed explicitly in each branch.
		if (topN > 0) {
			eQuery.appendChild(eDetailFilters);
    		eDetailFilter = (Element) eDetailFilter.cloneNode(true);
    		eDetailFilters.appendChild(eDetailFilter);
    		StringBuilder sb = new StringBuilder("rank(");
    		// With ORDER BY the filter reads like rank([a] ASC, [b] DESC) <= 10, using bare column
    		// names that match the data item names set earlier.
    		if (plainSelect.getOrderByElements() != null && plainSelect.getOrderByElements().size() > 0) {
	    		for (OrderByElement obe : plainSelect.getOrderByElements()) {
	    			sb.append(String.format("[%s] %s, ", 
	    					((Column)obe.getExpression()).getColumnName(), 
	    					obe.isAsc() ? "ASC" : "DESC"));
	    		}
	    		sb.delete(sb.length() - 2, sb.length());
	    		sb.append(String.format(") <= %d", topN));
    			((Element)eDetailFilter.getElementsByTagName("filterExpression").item(0)).setTextContent(sb.toString());
    			eDetailFilter.setAttribute("postAutoAggregation", "true");
    		} else {
				// Without ORDER BY the result is rank(running-count(1)) <= 10, and
				// postAutoAggregation is removed instead of set.
				sb.append("running-count(1)");
				sb.append(String.format(") <= %d", topN));
    			((Element)eDetailFilter.getElementsByTagName("filterExpression").item(0)).setTextContent(sb.toString());
    			eDetailFilter.removeAttribute("postAutoAggregation");
    		}
    	}
		
		// Set eQuery/eSource if applicable
		Element eSource = (Element)eQuery.getElementsByTagName("source").item(0);
		// Tables only: an empty model element, so the query reads straight from the package model.
		if (tableNames.size() > 0 && subSelectNames.size() == 0) {
			Element eModel = doc.createElement("model");
			eSource.removeChild(eSource.getFirstChild());
			eSource.appendChild(eModel);
		} else if (tableNames.size() == 0 && subSelectNames.size() == 1) {
			Element eQueryRef = doc.createElement("queryRef");
			eQueryRef.setAttribute("refQuery", subSelectNames.get(0));
			eSource.removeChild(eSource.getFirstChild());
			eSource.appendChild(eQueryRef);
		} else if (tableNames.size() == 0 && subSelectNames.size() == 2) {
			Join join = plainSelect.getJoins().get(0);

			Element eJoinOperation = doc.createElement("joinOperation");
			eSource.removeChild(eSource.getFirstChild());
			eSource.appendChild(eJoinOperation);
			
			Element eJoinOperands = doc.createElement("joinOperands");
			eJoinOperation.appendChild(eJoinOperands);
			
			Element eJoinOperand = doc.createElement("joinOperand");
			eJoinOperands.appendChild(eJoinOperand);
			eJoinOperand.setAttribute("cardinality", 
					(join.isInner() || join.isLeft()) ? "1:N" : "0:N");
			
			Element eQueryRef = doc.createElement("queryRef");
			eJoinOperand.appendChild(eQueryRef);
			eQueryRef.setAttribute("refQuery", subSelectNames.get(0));
			
			// The clone carries the first operand's queryRef, so that child's refQuery is
			// retargeted to the second sub-select.
			eJoinOperand = (Element)eJoinOperand.cloneNode(true);
			eJoinOperands.appendChild(eJoinOperand);
			eJoinOperand.setAttribute("cardinality", 
					(join.isInner() || join.isRight()) ? "1:N" : "0:N");
			((Element)eJoinOperand.getFirstChild())
				.setAttribute("refQuery", subSelectNames.get(1));
			
			Element eJoinFilter = doc.createElement("joinFilter");
			eJoinOperation.appendChild(eJoinFilter);
			Element eFilterExpression = doc.createElement("filterExpression");
			eJoinFilter.appendChild(eFilterExpression);
			eFilterExpression.setTextContent(getDataItemExpression(plainSelect.getJoins().get(0).getOnExpression()));
		} else {
			// Any other mix, such as a table plus a sub-select or three sub-selects, is rejected.
			throw new SQLException("Never - SelectParser.rewrite should resovle query into 3 cases above.");
		}
		
		return eQuery;
	}
	
	/**
     * Update dataItem element by given expression.<br/>
     * 
     * If all referenced columns are group by columns, the aggregate attribute is set to none.
     * Otherwise fact expressions keep the template's aggregation, and all other expressions
     * get aggregate and rollupAggregate set to none.
     * 
     * The dataItem expression and its RS attributes are set as well.
     * 
     * @param eDataItem dataItem element to update.
     * @param expr to be added.
     * @param groupColumns upper-cased fully qualified names of the group by columns.
     * @param bMainQuery whether the dataItem belongs to the main query.
     * @throws SQLException
     */
    private void updateDataItem(Element eDataItem, Expression expr, Set<String> groupColumns, boolean bMainQuery) throws SQLException {
    	String exprStr = null;
		// The JDBC type drives both the coalesce wrapping and the RS_dataType attribute below.
		JdbcDataType jDataType = SQLUtils.getJdbcDataType(expr);
	    boolean allGroupColumns = true;
		// An expression that references no column, such as a literal, leaves allGroupColumns true
		// and is therefore marked as not aggregated.
		for (Column c : SQLUtils.getRefColumns(expr)) {
	    	if (!groupColumns.contains(c.getFullyQualifiedName().toUpperCase())) {
	    		allGroupColumns = false;
	    		break;
	    	}
	    }
		// All column on group by clause, simply fetch it.
		if (allGroupColumns) {
			eDataItem.setAttribute("aggregate", "none");
			eDataItem.removeAttribute("rollupAggregate");
		// Fact case: keep the default aggregation.
		} else if (ColumnUsage.fact.equals(CognosColumnEnhancer.getColumnUsage(expr))) {
			eDataItem.removeAttribute("aggregate");
			eDataItem.removeAttribute("rollupAggregate");
		// Other cases: no aggregation.
		} else {
			eDataItem.setAttribute("aggregate", "none");
			eDataItem.setAttribute("rollupAggregate", "none");
		}
		// Add expression
		exprStr = getDataItemExpression(expr);
		// Only string-typed items of the main query are wrapped, and never for TM1 or TMR
		// interfaces. An expression X becomes coalesce(X, followed by a fixed literal fallback.
		if (jDataType.isString() && bMainQuery && 
				!cogCatalog.getDataSourceInterface().equals(CognosCatalog.DataSourceInterface.TM1) && 
				!cogCatalog.getDataSourceInterface().equals(CognosCatalog.DataSourceInterface.TMR)) {
			// Replace null strings in the main query, except for TM1 sources.
			exprStr = String.format("coalesce(%s, '\\0' )", exprStr);
		}
		((Element)eDataItem.getElementsByTagName("expression").item(0))
			.setTextContent(exprStr);
		// Attributes are matched by their name value case-insensitively; other XMLAttribute
		// elements are left as they are.
		NodeList nl = eDataItem.getElementsByTagName("XMLAttribute");
		for(int j = 0; j < nl.getLength(); j++) {
			Element e = (Element)nl.item(j);
			if(e.getAttribute("name").equalsIgnoreCase("RS_dataType")) {
				CognosDataType cogDataType = CognosDataType.fromSqlType(jDataType.getType());
				e.setAttribute("value", String.valueOf(cogDataType.rsType()));
			} else if(e.getAttribute("name").equalsIgnoreCase("RS_dataUsage")) {
				e.setAttribute("value", CognosColumnEnhancer.getColumnUsage(expr).name());
			}
		}
    }
    
	/**
	 * Fills the List1 layout: one list column per ordinary data item of the main query, a
	 * propertyItem per filter data item, and a sortList from ORDER BY. The template listColumn is
	 * captured before its container is cleared.
	 */
	private void updateList(PlainSelect plainSelect, Element eQuery) throws XPathExpressionException {
		// Locate template
		XPathExpression expr = xpath.compile("/report/layouts/layout/reportPages/page/pageBody/contents/list[@name='List1']");
        Element eList = (Element) expr.evaluate(doc, XPathConstants.NODE);
        Element eListColumns = (Element) eList.getElementsByTagName("listColumns").item(0);
        Element eListColumn = (Element) eListColumns.getElementsByTagName("listColumn").item(0);
        removeAllChildNodes(eListColumns);
        // Iterator set all columns in this list.
        NodeList nlDataItems = ((Element)eQuery.getElementsByTagName("selection").item(0)).getChildNodes();
        for(int i = 0; i < nlDataItems.getLength(); i++) {
        	Element eDataItem = (Element)nlDataItems.item(i);
        	String dataItemName = eDataItem.getAttribute("name");
        	if (dataItemName.startsWith(IN_LINE_FILTERS)) {
        		Element ePropertyList = (Element)eList.getElementsByTagName("propertyList").item(0);
        		// The propertyList is created on the first filter item and appended at the end of
        		// the list element, then reused for later ones.
        		if (ePropertyList == null) {
        			ePropertyList = doc.createElement("propertyList");
        			eList.appendChild(ePropertyList);
        		}
        		Element ePropertyItem = doc.createElement("propertyItem");
        		ePropertyItem.setAttribute("refDataItem", dataItemName);
        		ePropertyList.appendChild(ePropertyItem);
        	} else {
        		// Each column is cloned from the previous one, and every refDataItem attribute
        		// inside it is pointed at the current data item's name.
        		eListColumn = (Element)eListColumn.cloneNode(true);
                expr = xpath.compile(".//*[@refDataItem]");
                NodeList nl = (NodeList) expr.evaluate(eListColumn, XPathConstants.NODESET);
                for(int j = 0; j < nl.getLength(); j++) {
                    Element e = (Element)nl.item(j);
                    e.setAttribute("refDataItem", dataItemName);
                }
                eListColumns.appendChild(doc.importNode(eListColumn, true));
        	}
        }
        // Add the order by definition: For this column, we only keep the column name. Not the expression.
        if (plainSelect.getOrderByElements() != null) {
        	Element eSortList = doc.createElement("sortList");
        	eList.appendChild(eSortList);
        	for (OrderByElement obe : plainSelect.getOrderByElements()) {
        		Element eSortItem = doc.createElement("sortItem");
        		eSortList.appendChild(eSortItem);
        		eSortItem.setAttribute("refDataItem", 
        				((Column)obe.getExpression()).getColumnName());
        		if (!obe.isAsc()) {
        			eSortItem.setAttribute("sortOrder", "descending");
        		}
        	}
        }
        // remove listSupress in relational dataSource
        if (cogCatalog.getDataSourceQueryType().equals(DataSourceQueryType.relational)) {
        	// Relational sources drop listSuppress, while multidimensional ones keep it.
        	eList.removeChild(eList.getElementsByTagName("listSuppress").item(0));
        }
	}
	
	/**
	 * Get DataItemExpression for given expression.
	 * @param expr will not change.
	 * @return
	 * @throws SQLException
	 */
	private String getDataItemExpression(Expression expr) throws SQLException {
		// Leaf cases return their text directly; compound cases build it in sb and fall through to
		// the return at the end. Any unhandled expression type raises an SQLException.
		StringBuilder sb = new StringBuilder();
		if (expr instanceof Column) {
			Column column = (Column) expr;
			ColumnType columnType = (ColumnType)column.getProperty("columnType");
			// Level and hierarchy columns are wrapped as CAPTION(ref), so [D].[H].[L] becomes
			// CAPTION([D].[H].[L]); every other column type yields its ref text as is.
			if(!columnType.equals(ColumnType.level) && !columnType.equals(ColumnType.hierarchy)) {
  				return (String)column.getProperty("ref");
  			} else {
  				return "CAPTION(" + column.getProperty("ref") + ")";
  			}
		} else if (expr instanceof NullValue) {
			return "NULL";
		} else if (expr instanceof LongValue) {
			return String.valueOf(((LongValue) expr).getValue());
		} else if (expr instanceof DoubleValue) {
			return String.valueOf(((DoubleValue) expr).getValue());
		} else if (expr instanceof StringValue) {
			// The parsed literal value is placed between single quotes without further change.
			return "'" + ((StringValue) expr).getValue() + "'";
		} else if (expr instanceof DateValue) {
			return String.format("CAST('%s', DATE)", DATE_FORMAT.format(((DateValue) expr).getValue()));
		} else if (expr instanceof TimestampValue) {
			return String.format("CAST('%s', TIMESTAMP)", TIMESTAMP_FORMAT.format(((TimestampValue) expr).getValue()));
		} else if (expr instanceof SignedExpression) {
			SignedExpression signedExpr = (SignedExpression) expr;
			// The sign character is prefixed directly to the rendered operand, giving -x or +x.
			return signedExpr.getSign() + getDataItemExpression(signedExpr.getExpression());
		} else if (expr instanceof Parenthesis) {
			Parenthesis pareExpr = (Parenthesis) expr;
			// Only Parenthesis nodes add parentheses, so nesting from the SQL survives through
			// them; a negated group renders as NOT (x).
			return (pareExpr.isNot() ? "NOT " : "") + "(" + getDataItemExpression(pareExpr.getExpression()) + ")";
		} else if (expr instanceof Function) {
			Function f = (Function) expr;
			String fn = f.getName().toUpperCase();
			// Names are upper-cased before lookup, so sum and SUM share one helper; a name with no
			// helper raises an SQLException.
			FunctionHelper helper = fhMap.get(fn);
			if (helper != null) {
				return helper.getDataItemExpression(this, f);
			} else {
				throw new SQLException(String.format("Function %s is not supported.", fn));
			}
		} else if (expr instanceof Keyword) {
			Keyword k = (Keyword) expr;
			String kn = k.getName().toUpperCase();
			KeywordHelper helper = khMap.get(kn);
			if (helper != null) {
				return helper.getDataItemExpression(this, k);
			} else {
				throw new SQLException(String.format("Keyword %s is not supported.", kn));
			}
		} else if (expr instanceof CastExpression) {
			CastExpression castExpr = (CastExpression)expr;
			// Type arguments are joined with commas, so DECIMAL(10,2) reaches dbHelper as type
			// DECIMAL and args "10,2".
			String type = castExpr.getType().getDataType();
            String args = StringUtils.join(castExpr.getType().getArgumentsStringList(), ",");
            
            type = dbHelper.getTypeByTypeName(type, args);
			return "CAST(" + getDataItemExpression(castExpr.getLeftExpression()) + ", " + type + ")"; 
		} else if (expr instanceof Addition) {
			Addition add = (Addition) expr;
			return getDataItemExpression(add.getLeftExpression()) + " + " +
					getDataItemExpression(add.getRightExpression());
		} else if (expr instanceof Subtraction) {
			Subtraction sub = (Subtraction) expr;
			return getDataItemExpression(sub.getLeftExpression()) + " - " +
					getDataItemExpression(sub.getRightExpression());
		} else if (expr instanceof Multiplication) {
			Multiplication mul = (Multiplication) expr;
			return getDataItemExpression(mul.getLeftExpression()) + " * " +
					getDataItemExpression(mul.getRightExpression());
		} else if (expr instanceof Division) {
			Division div = (Division) expr;
			return getDataItemExpression(div.getLeftExpression()) + " / " +
					getDataItemExpression(div.getRightExpression());
		} else if (expr instanceof Modulo) {
			Modulo mod = (Modulo) expr;
			// SQL's modulo operator has no infix form here, so a % b becomes MOD(a, b).
			return "MOD(" + getDataItemExpression(mod.getLeftExpression()) + ", " + getDataItemExpression(mod.getRightExpression()) + ")"; 
		} else if (expr instanceof Concat) {
			Concat concat = (Concat) expr;
			return getDataItemExpression(concat.getLeftExpression()) + " || " +
					getDataItemExpression(concat.getRightExpression());
		} else if (expr instanceof ExtractExpression) {
			ExtractExpression extract = (ExtractExpression) expr;
			String pStr = getDataItemExpression(extract.getExpression());
			String name = extract.getName().toUpperCase();
			// Simple fields keep the spelling the SQL used.
			if (EXTRACT_SIMPLE_TIME_PARTS.contains(name)) {
				return "EXTRACT(" + extract.getName() + ", " + pStr + ")";
			} else if ("QUARTER".equals(name)) {
				// Months 1 to 3 map to 1, 4 to 6 to 2 and 7 to 9 to 3, and anything else falls to
				// ELSE 4; month 11 therefore gives 4.
				return "(CASE EXTRACT(MONTH, " + pStr + ") " + 
							"WHEN 1 THEN 1 " + 
							"WHEN 2 THEN 1 " + 
							"WHEN 3 THEN 1 " + 
							"WHEN 4 THEN 2 " + 
							"WHEN 5 THEN 2 " + 
							"WHEN 6 THEN 2 " + 
							"WHEN 7 THEN 3 " + 
							"WHEN 8 THEN 3 " + 
							"WHEN 9 THEN 3 " + 
							"ELSE 4 " +
						"END)";
			} else if ("CENTURY".equals(name)) {
				// Year 2001 gives CEIL(20.01) = 21, and year 1995 under DECADE gives FLOOR(199.5)
				// = 199.
				return "(CEIL(EXTRACT(YEAR, " + pStr + ")/100.0))";
			} else if ("DECADE".equals(name)) {
				return "(FLOOR(EXTRACT(YEAR, " + pStr + ")/10.0))";
			} else if ("DOY".equals(name) || "DAYOFYEAR".equals(name)) {
				return "_day_of_year(" + pStr + ")";
			} else if ("WEEK".equals(name)) {
				return "_week_of_year(" + pStr + ")";
			} else if ("DOW".equals(name) || "DAYOFWEEK".equals(name)) {
				// DOW subtracts 1 from _day_of_week(x, 7), unlike the DAYOFWEEK function helper,
				// which does not.
				return "(_day_of_week(" + pStr + ", 7) - 1)";
			} else {
				throw new SQLException(SQLUtils.unsupportedSqlString(extract));
			}
		} else if (expr instanceof CaseExpression) {
			CaseExpression caseExpr = (CaseExpression) expr;
			// The switch expression is written only for simple CASE, for example CASE x WHEN 1
			// THEN 'a' ELSE 'b' END; searched CASE starts straight with WHEN.
			sb.append("CASE");
			if (caseExpr.getSwitchExpression() != null) {
				sb.append(' ').append(getDataItemExpression(caseExpr.getSwitchExpression()));
			}
			for (Expression e : caseExpr.getWhenClauses()) {
				sb.append(" WHEN ").append(getDataItemExpression(((WhenClause) e).getWhenExpression()));
				sb.append(" THEN ").append(getDataItemExpression(((WhenClause) e).getThenExpression()));
			}
			if (caseExpr.getElseExpression() != null) {
				sb.append(" ELSE ").append(getDataItemExpression(caseExpr.getElseExpression()));
			} 
			sb.append(" END");
		} else if (expr instanceof EqualsTo || 
				expr instanceof NotEqualsTo ||
				expr instanceof GreaterThan ||
				expr instanceof GreaterThanEquals ||
				expr instanceof MinorThan ||
				expr instanceof MinorThanEquals) {
			// All six comparison classes share this base class, which supplies the operands and
			// the isNot flag.
			OldOracleJoinBinaryExpression biExpr = (OldOracleJoinBinaryExpression) expr;
			sb.append(getDataItemExpression(biExpr.getLeftExpression()));
			if (expr instanceof EqualsTo) {
				sb.append(" = ");
			} else if (expr instanceof NotEqualsTo) {
				sb.append(" <> ");
			} else if (expr instanceof GreaterThan) {
				sb.append(" > ");
			} else if (expr instanceof GreaterThanEquals) {
				sb.append(" >= ");
			} else if (expr instanceof MinorThan) {
				sb.append(" < ");
			} else if (expr instanceof MinorThanEquals) {
				sb.append(" <= ");
			} else {
				throw new RuntimeException("never - SelectParser will throw exception before reaching here.");
			}
			sb.append(getDataItemExpression(biExpr.getRightExpression()));
			// A negated comparison is wrapped whole, giving NOT (a = 1).
			if (biExpr.isNot()) {
				sb.insert(0, "NOT (").append(")");
			}
		} else if (expr instanceof Between) {
			Between btw = (Between) expr;
			sb.append(getDataItemExpression(btw.getLeftExpression()))
				.append(" BETWEEN ")
				.append(getDataItemExpression(btw.getBetweenExpressionStart()))
				.append(" AND ")
				.append(getDataItemExpression(btw.getBetweenExpressionEnd()));
			if (btw.isNot()) {
				sb.insert(0, "NOT (").append(")");
			}
		} else if (expr instanceof InExpression) {
			InExpression inExpr = (InExpression) expr;
			// The left side is either one expression or a parenthesized list such as (a, b). Any
			// other items list, or none at all, is rejected.
			if (inExpr.getLeftExpression() != null) {
				sb.append(getDataItemExpression(inExpr.getLeftExpression()));
			} else if (inExpr.getLeftItemsList() != null) {
				ItemsList il = inExpr.getLeftItemsList();
				if (inExpr.getLeftItemsList() instanceof ExpressionList) {
					ExpressionList exprList = (ExpressionList) il;
					sb.append('(');
					for (Expression e : exprList.getExpressions()) {
						sb.append(getDataItemExpression(e)).append(", ");
					}
					sb.delete(sb.length() - 2, sb.length());
					sb.append(')');
				} else {
					throw new SQLException(SQLUtils.unsupportedSqlString(il));
				}
			} else {
				throw new SQLException("Left side of IN expression is empty.");
			}
			sb.append(" IN (");
			// The right side is cast to ExpressionList, so only literal lists are handled there.
			// The trailing ", " is then cut and the list closed.
			for (Expression e : ((ExpressionList)inExpr.getRightItemsList()).getExpressions()) {
				sb.append(getDataItemExpression(e)).append(", ");
			}
			sb.delete(sb.length() - 2, sb.length());
			sb.append(")");
			if (inExpr.isNot()) {
				sb.insert(0, "NOT (").append(")");
			}
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression isNullExpr = (IsNullExpression) expr;
			sb.append(getDataItemExpression(isNullExpr.getLeftExpression()));
			if (isNullExpr.isNot()) {
				sb.append(" IS NOT NULL");
			} else {
				sb.append(" IS NULL");
			}
		} else if (expr instanceof LikeExpression) {
			LikeExpression likeExpr = (LikeExpression) expr;
			sb.append(getDataItemExpression(likeExpr.getLeftExpression()));
			if (likeExpr.isNot()) {
				sb.append(" NOT");
			}
			sb.append(" LIKE ");
			sb.append(getDataItemExpression(likeExpr.getRightExpression()));
			// ESCAPE is written only when an escape string is present and not empty.
			if (likeExpr.getEscape() != null && likeExpr.getEscape().length() > 0) {
				sb.append(String.format( " ESCAPE '%s'", likeExpr.getEscape()));
			}
		} else if (expr instanceof AndExpression) {
			AndExpression andExpr = (AndExpression) expr;
			sb.append(getDataItemExpression(andExpr.getLeftExpression())).append(" AND ")
				.append(getDataItemExpression(andExpr.getRightExpression()));
			// No parentheses are added around the operands, and the isNot flag wraps the whole
			// conjunction as NOT (...).
			if (andExpr.isNot()) {
				sb.insert(0, "NOT (").append(")");
			}
		} else if (expr instanceof OrExpression) {
			OrExpression orExpr = (OrExpression) expr;
			sb.append(getDataItemExpression(orExpr.getLeftExpression())).append(" OR ")
				.append(getDataItemExpression(orExpr.getRightExpression()));
			if (orExpr.isNot()) {
				sb.insert(0, "NOT (").append(")");
			}
		} else if (expr instanceof JdbcParameter) {
			// Bound parameter values are rendered inline. DATE values are cast with the date
			// pattern, strings go through quoteString, and other values use getValueString.
			JdbcParameter jParam = (JdbcParameter) expr;
			switch (jParam.getDataType().getType()) {
	        case Types.DATE:
	        	sb.append(String.format("CAST('%s', DATE)", DATE_FORMAT.format((Date)jParam.getValue())));
	        	break;
	        case Types.TIME:
	        case Types.TIMESTAMP:
	        	sb.append(String.format("CAST('%s', DATE)", TIMESTAMP_FORMAT.format((Date)jParam.getValue())));
	        	break;
	        default:
	        	if (jParam.getValue() instanceof String) {
	        		sb.append(quoteString((String) jParam.getValue()));
	        	} else {
	        		sb.append(jParam.getValueString());
	        	}
			}
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(expr));
		}
		return sb.toString();
	}
	
	/**
	 * Set the member unique name and caption of a dataItemMeasure.
	 * Note: this is not calculated measure.
	 */
	private static void updateMember(Element eDataItem, String[] names) {
		Element eMember = (Element) eDataItem.getElementsByTagName("dmMember").item(0);
		Element eMUN = (Element) eMember.getElementsByTagName("MUN").item(0);
		// names needs at least three parts: the member unique name is [a].[b].[c] and the caption
		// is c.
		eMUN.setTextContent(String.format("[%s].[%s].[%s]", names[0], names[1], names[2]));
		Element eItemCaption = (Element) eMember.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[2]);
	}

	
	/**
	 * Set the member property unique name and caption for a level property.
	 */
	private static void updateMemberProperty_level(Element eDataItem, String[] names) {
		Element eMemberProperty = (Element) eDataItem.getElementsByTagName("dmMemberProperty").item(0);
		Element eMPUN = (Element) eMemberProperty.getElementsByTagName("MPUN").item(0);
		// names needs five parts; the caption is the fifth one, the property's own name.
		eMPUN.setTextContent(String.format("[%s].[%s].[%s].[%s].[%s]",
				names[0], names[1], names[2], names[3], names[4]));
		Element eItemCaption = (Element) eMemberProperty.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[4]);
	}
	
	/**
	 * Set the member property unique name and caption for a hierarchy property.
	 */
	private static void updateMemberProperty_hierarchy(Element eDataItem, String[] names) {
		Element eMemberProperty = (Element) eDataItem.getElementsByTagName("dmMemberProperty").item(0);
		Element eMPUN = (Element) eMemberProperty.getElementsByTagName("MPUN").item(0);
		// names needs four parts; the caption is the fourth one.
		eMPUN.setTextContent(String.format("[%s].[%s].[%s].[%s]",
				names[0], names[1], names[2], names[3]));
		Element eItemCaption = (Element) eMemberProperty.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[3]);
	}

	/**
	 * Set the level unique name and caption of eDataItem.
	 */
	private static void updateLevel(Element eDataItem,
			String[] names) {
		Element eLevel = (Element) eDataItem.getElementsByTagName("dmLevel").item(0);
		Element eLUN = (Element) eLevel.getElementsByTagName("LUN").item(0);
		// The level unique name uses the first four parts, and the caption is the fourth.
		eLUN.setTextContent(String.format("[%s].[%s].[%s].[%s]", 
				names[0], names[1], names[2], names[3]));
		Element eItemCaption = (Element) eLevel.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[3]);
	}

	/**
	 * Set the hierarchy unique name and caption of eDataItem.
	 */
	private static void updateHierarchy(Element eDataItem,
			String[] names) {
		Element eHierarchy = (Element) eDataItem.getElementsByTagName("dmHierarchy").item(0);
		Element eHUN = (Element) eHierarchy.getElementsByTagName("HUN").item(0);
		// The hierarchy unique name uses the first three parts, and the caption is the third.
		eHUN.setTextContent(String.format("[%s].[%s].[%s]",
				names[0], names[1], names[2]));
		Element eItemCaption = (Element) eHierarchy.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[2]);
	}

	/**
	 * Set the dimension unique name and caption of eDataItem.
	 */
	private static void updateDimension(Element eDataItem, String[] names) {
		Element eDimension = (Element) eDataItem.getElementsByTagName("dmDimension").item(0);
		Element eDUN = (Element) eDimension.getElementsByTagName("DUN").item(0);
		// The dimension unique name uses the first two parts, and the caption is the second.
		eDUN.setTextContent(String.format("[%s].[%s]", names[0], names[1]));
		Element eItemCaption = (Element) eDimension.getElementsByTagName("itemCaption").item(0);
		eItemCaption.setTextContent(names[1]);
	}
	
	/**
	 * For measure only.
	 * @param eDataItem
	 * @param col
	 */
	private static void updateRSDatatype(Element eDataItem, Column col) {
		NodeList nl = eDataItem.getElementsByTagName("XMLAttribute");
		// The value is written to the first XMLAttribute of the element, whatever its name is; the
		// type comes from the column's JDBC type.
		Element eXMLAttribute = (Element)nl.item(0);
		CognosDataType cogDataType = CognosDataType.fromSqlType(col.getJdbcDataType().getType());
		eXMLAttribute.setAttribute("value", String.valueOf(cogDataType.rsType()));  
	}
	
	private static String quoteString(String value) {
		// Embedded quotes are doubled, so O'Brien becomes 'O''Brien'.
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Removing the first child repeatedly empties the node whatever mix of elements and text it
	 * holds.
	 */
	private static void removeAllChildNodes(Node n) {
    	while (n.hasChildNodes()) {
    		n.removeChild(n.getFirstChild());
    	}
    }
    
    /**
     * Wraps each predicate and joins them with AND, so [a, b] gives (a) AND (b). The final delete
     * cuts the trailing " AND ". Callers only pass lists that have at least one entry, because
     * each list is created right before its first add.
     */
    private static String concatPredicateList(List<String> columnPredicates) {
		StringBuilder sb = new StringBuilder();
		for (String predicate : columnPredicates) {
			sb.append('(').append(predicate).append(')').append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length());
		return sb.toString();
	}
	
	/**
	 * Writes the whole document as UTF-8 with an XML declaration and no added indentation.
	 */
	private static String serialize(Document doc) throws TransformerException {
        Source source = new DOMSource(doc);
        StringWriter out = new StringWriter();
        Result result = new StreamResult(out);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(source, result);
        return out.toString();
    }
	
	/**
	 * Helpers are static, so the builder is passed in to let them recurse into
	 * getDataItemExpression and reach dbHelper.
	 */
	private interface FunctionHelper {
		String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException;
	}
	
	/**
	 * Each helper renders only the parameters it reads; extra parameters are not rendered, and a
	 * missing one fails at get(i).
	 */
	private static HashMap<String, FunctionHelper> initFunctionHelpers() {
		HashMap<String, FunctionHelper> m = new HashMap<String, FunctionHelper>();
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// SUM and TOTAL both render as TOTAL of the first parameter.
				return "TOTAL(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "SUM", "TOTAL");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// DISTINCT is kept inside the parentheses, giving COUNT(DISTINCT x).
				return "COUNT(" + 
						(f.isDistinct() ? "DISTINCT " : "") + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "COUNT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "AVERAGE(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "AVG", "AVERAGE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "MINIMUM(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "MIN", "MINIMUM");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "MAXIMUM(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "MAX", "MAXIMUM");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The upper-cased SQL name is reused as the report function name for these
				// one-argument functions.
				return f.getName().toUpperCase() + "(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "FLOOR", "ABS", "SQRT", "EXP", "LOG", "COS", "SIN", "TAN");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "CEIL(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "CEILING", "CEIL");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The base-10 logarithm is computed as LOG(x)/LOG(10).
				return "(LOG(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")/LOG(10))";
			}
		}, "LOG10");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The leading A is replaced by ARC, so ACOS becomes ARCCOS(x).
				return "ARC" + f.getName().toUpperCase().substring(1) +
						"(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "ACOS", "ASIN", "ATAN");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The cotangent is computed as 1 / TAN(x).
				return "(1 / TAN(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + "))";
			}
		}, "COT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Uses 180 * x / pi, so an x equal to pi gives 180.
				return "(180 * " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + " / 3.141592653589793)";
			}
		}, "DEGREES");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "(3.141592653589793 * " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + " / 180.0)";
			}
		}, "RADIANS");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				String expression = builder.getDataItemExpression(f.getParameters().getExpressions().get(0));
				// The value is compared three times: -5 gives -1, 0 gives 0, 7 gives 1, and null
				// reaches ELSE NULL.
				return String.format(
					"(CASE WHEN (%1$s) < 0 THEN -1 WHEN (%1$s) = 0 THEN 0 WHEN (%1$s) > 0 THEN 1 ELSE NULL END)", 
					expression);
			}
		}, "SIGN");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Both names keep their own spelling with two arguments, such as POWER(a, b).
				return f.getName().toUpperCase() + "(" + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", " + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) +
					")";
			}
		}, "MOD", "POWER");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// ROUND needs both arguments and renders as _ROUND(x, d).
				return "_ROUND(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", " +
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + ")";
			}
		}, "ROUND");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Scales, floors and scales back, so 3.14159 with 2 gives FLOOR(314.159)/100 =
				// 3.14. Without a second argument the scale is 0.
				return String.format(
						"FLOOR(%1$s * POWER(10.0, %2$s))/POWER(10.0, %2$s)", 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)),
						(f.getParameters().getExpressions().size() > 1) ? 
								builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) : "0");
			}
		}, "TRUNCATE", "TRUNC");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The interval arrives as a column whose name is the SQL_TSI_ keyword. The second
				// parameter is the amount and the third the timestamp.
				String part = ((Column)f.getParameters().getExpressions().get(0)).getColumnName();
				String amount = builder.getDataItemExpression(f.getParameters().getExpressions().get(1));
				String timestamp = builder.getDataItemExpression(f.getParameters().getExpressions().get(2));
				if ("SQL_TSI_YEAR".equals(part)) {
					return "_add_years(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_QUARTER".equals(part)) {
					// A quarter is added as three times as many months, and a week below as seven
					// times as many days.
					return "_add_months(" + timestamp + ", 3 * (" + amount + "))";
				} else if ("SQL_TSI_MONTH".equals(part)) {
					return "_add_months(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_WEEK".equals(part)) {
					return "_add_days(" + timestamp + ", 7 * (" + amount + "))";
				} else if ("SQL_TSI_DAY".equals(part)) {
					return "_add_days(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_HOUR".equals(part)) {
					return "_add_hours(" +  timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_MINUTE".equals(part)) {
					return "_add_minutes(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_SECOND".equals(part)) {
					return "_add_seconds(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_FRAC_SECOND".equals(part)) {
					// Fractional seconds are treated as milliseconds and divided by 1000 before
					// being added as seconds.
					return "_add_seconds(" + timestamp  + ", " + amount + " / 1000 )";
				} else {
					throw new SQLException(String.format("Interval %s is not supported for TIMESTAMPADD function.", part));
				}
			}
		}, "TIMESTAMPADD");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Here the variable amount holds the second argument, the start value, and each
				// branch subtracts its parts from the third argument's parts.
				String part = ((Column)f.getParameters().getExpressions().get(0)).getColumnName();
				String amount = builder.getDataItemExpression(f.getParameters().getExpressions().get(1));
				String timestamp = builder.getDataItemExpression(f.getParameters().getExpressions().get(2));
				if ("SQL_TSI_YEAR".equals(part)) {
					return "(EXTRACT(YEAR, " + timestamp + ") - EXTRACT(YEAR, "  + amount + "))";
				} else if ("SQL_TSI_QUARTER".equals(part)) {
					// A month m is mapped to its quarter with CEIL((m - 0.5) / 3): month 1 gives
					// 1, 3 gives 1 and 4 gives 2. From month 11 of one year to month 2 of the next
					// gives 1*4 + 1 - 4 = 1.
					return "((EXTRACT(YEAR, " + timestamp + ") - EXTRACT(YEAR, " + amount + ")) * 4 " + 
							"+ CEIL((EXTRACT(MONTH, " + timestamp + ") - 0.5) / 3) " + 
							" - CEIL((EXTRACT(MONTH, " + amount + ") - 0.5) / 3))";
				} else if ("SQL_TSI_MONTH".equals(part)) {
					// From month 11 of one year to month 2 of the next gives (1)*12 + 2 - 11 = 3.
					return "((EXTRACT(YEAR, " + timestamp + ") " +
							" - EXTRACT(YEAR, " + amount + ")) * 12 " +
							"+ EXTRACT(MONTH, " + timestamp + ") " + 
							" - EXTRACT(MONTH, " + amount + "))";
				} else if ("SQL_TSI_WEEK".equals(part)) {
					// Both values are first moved back by their _day_of_week(x, 1) result, and the
					// day count between them is then divided by 7.
					return "_days_between(" +
							"_add_days(" + timestamp + ", -1 * (_day_of_week(" + timestamp + ", 1))), " +
							"_add_days(" + amount + ", -1 * (_day_of_week(" + amount + ", 1)))" +
						") / 7";
				} else if ("SQL_TSI_DAY".equals(part)) {
					return "_days_between(" + timestamp + ", " + amount + ")";
				} else if ("SQL_TSI_HOUR".equals(part)) {
					// Day difference times 24, cast to BIGINT, plus the difference of the hour
					// fields. The minute, second and millisecond branches below extend the same
					// sum with further * 60 and * 1000 steps.
					return "(CAST(" + 
							"_days_between(" + timestamp + ", " + amount + ") * 24, BIGINT)" + 
							" + EXTRACT(HOUR, " + timestamp + ")" + 
							" - EXTRACT(HOUR, " + amount + "))";
				} else if ("SQL_TSI_MINUTE".equals(part)) {
					return "((CAST(" + 
							"_days_between(" + timestamp + ", " + amount + ") * 24, BIGINT)" + 
							" + EXTRACT(HOUR, " + timestamp + ")" + 
							" - EXTRACT(HOUR, " + amount + ")) * 60 " +
							"+ EXTRACT(MINUTE, " + timestamp + ")" + 
							" - EXTRACT(MINUTE, " + amount + "))";
				} else if ("SQL_TSI_SECOND".equals(part)) {
					return "(((CAST(" + 
							"_days_between(" + timestamp + ", " + amount + ") * 24, BIGINT)" + 
							" + EXTRACT(HOUR, " + timestamp + ")" + 
							" - EXTRACT(HOUR, " + amount + ")) * 60 " +
							"+ EXTRACT(MINUTE, " + timestamp + ")" + 
							" - EXTRACT(MINUTE, " + amount + ")) * 60" + 
							" + EXTRACT(SECOND, " + timestamp + ")" + 
							" - EXTRACT(SECOND, " + amount + "))";
				} else if ("SQL_TSI_FRAC_SECOND".equals(part)) {
					return "((((CAST(" + 
							"_days_between(" + timestamp + ", " + amount + ") * 24, BIGINT)" + 
							" + EXTRACT(HOUR, " + timestamp + ")" + 
							" - EXTRACT(HOUR, " + amount + ")) * 60 " +
							"+ EXTRACT(MINUTE, " + timestamp + ")" + 
							" - EXTRACT(MINUTE, " + amount + ")) * 60" + 
							" + EXTRACT(SECOND, " + timestamp + ")" + 
							" - EXTRACT(SECOND, " + amount + ")) * 1000)";
				} else {
					throw new SQLException(String.format("Interval %s is not supported for TIMESTAMPDIFF function.", part));
				}
			}
		}, "TIMESTAMPDIFF");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Takes no parameters and always renders the same text, as the keyword helper for
				// the same name does.
				return "current_timestamp";
			}
		}, "CURRENT_TIMESTAMP");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "current_date";
			}
		}, "CURRENT_DATE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The function name itself is the EXTRACT field, so MONTH(x) becomes
				// EXTRACT(MONTH, x).
				return "EXTRACT(" + f.getName().toUpperCase() + ", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Same month-to-quarter mapping as EXTRACT(QUARTER ...) in getDataItemExpression.
				return "(CASE EXTRACT(MONTH, " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ") " +
						"WHEN 1 THEN 1 " +
						"WHEN 2 THEN 1 " +
						"WHEN 3 THEN 1 " +
						"WHEN 4 THEN 2 " + 
						"WHEN 5 THEN 2 " + 
						"WHEN 6 THEN 2 " + 
						"WHEN 7 THEN 3 " + 
						"WHEN 8 THEN 3 " + 
						"WHEN 9 THEN 3 " + 
						"ELSE 4 " +
					"END)";
			}
		}, "QUARTER");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "_day_of_year(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "DAYOFYEAR");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "EXTRACT(DAY, " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "DAYOFMONTH");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Unlike EXTRACT DOW, no 1 is subtracted from the result here.
				return "_day_of_week(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", 7)";
			}
		}, "DAYOFWEEK");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "_week_of_year(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "WEEK");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Results 1 to 7 of _day_of_week(x, 1) map to Monday through Sunday.
				return "(CASE _day_of_week(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", 1) " + 
	        		 "WHEN 1 THEN 'Monday' " + 
	        		 "WHEN 2 THEN 'Tuesday' " + 
	        		 "WHEN 3 THEN 'Wednesday' " + 
	        		 "WHEN 4 THEN 'Thursday' " + 
	        		 "WHEN 5 THEN 'Friday' " + 
	        		 "WHEN 6 THEN 'Saturday' " + 
	        		 "WHEN 7 THEN 'Sunday' " + 
	        	"END)";
			}
		}, "DAYNAME");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// Month numbers 1 to 12 map to English month names; there is no ELSE branch.
				return  "(CASE EXTRACT(MONTH, " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ") " + 
						 "WHEN 1 THEN 'January' " + 
						 "WHEN 2 THEN 'February' " + 
						 "WHEN 3 THEN 'March' " + 
						 "WHEN 4 THEN 'April' " + 
						 "WHEN 5 THEN 'May' " + 
						 "WHEN 6 THEN 'June' " + 
						 "WHEN 7 THEN 'July' " + 
						 "WHEN 8 THEN 'August' " + 
						 "WHEN 9 THEN 'September' " +
						 "WHEN 10 THEN 'October' " + 
						 "WHEN 11 THEN 'November' " + 
						 "WHEN 12 THEN 'December' " + 
					"END)";
			}
		}, "MONTHNAME");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// These one-argument string functions keep their SQL names.
				return f.getName().toUpperCase() + "(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "CHAR_LENGTH", "CHARACTER_LENGTH", "ASCII", "CHAR", "SPACE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "LOWER(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "LCASE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "UPPER(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "UCASE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// LTRIM and RTRIM become TRIM with LEADING or TRAILING, and plain TRIM takes no
				// side.
				return "TRIM(LEADING, " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "LTRIM");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "TRIM(TRAILING, " + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "RTRIM");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "TRIM(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ")";
			}
		}, "TRIM");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// LEFT(s, n) takes n characters from position 1.
				return "SUBSTRING(" + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", 1, " + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + ")";
			}
		}, "LEFT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The start is CHAR_LENGTH(s) - n + 1, so with length 5 and n 2 it starts at 4,
				// taking the last two characters.
				return "SUBSTRING(" + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", CHAR_LENGTH(" + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ") - " + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + " + 1)";
			}
		}, "RIGHT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The arguments are passed to POSITION in the same order they came in.
				return "POSITION(" + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", " + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + ")";
			}
		}, "LOCATE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// CONCAT is rendered with +, unlike the || used for the concatenation operator in
				// getDataItemExpression.
				return "(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + " + " + 
						builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + ")";
			}
		}, "CONCAT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The length argument is optional and written only when a third parameter exists.
				return "SUBSTRING(" +  builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + 
						", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + 
						(f.getParameters().getExpressions().size() < 3 ? "" : 
							", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(2))) + ")";
			}
		}, "SUBSTRING", "SUBSTR");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				return "REPLACE(" +  
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + 
						", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + 
						", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(2)) + ")";
			}
		}, "REPLACE");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The pattern must render as a quoted literal. Its closing quote is replaced with
				// %', so 'ab' becomes 'ab%', and wildcards in the value are escaped first for the
				// backslash ESCAPE.
				String value = builder.getDataItemExpression(f.getParameters().getExpressions().get(1));
				
				value = SQLUtils.escapeWildcard(value);
				                            
				// remove the last ' and add '% as a close
				value = value.substring(0, value.length() - 1);
				value += "%'";
				return (((BooleanFunction)f).isNot() ? "NOT " : "") +
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + " LIKE " + 
						value + " ESCAPE '\\'";
			}
		}, "STARTS_WITH");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The opening quote is replaced with '%, so 'ab' becomes '%ab'.
				String value = builder.getDataItemExpression(f.getParameters().getExpressions().get(1));
				
				value = SQLUtils.escapeWildcard(value);
				                            
				// remove the first '
				value = "'%" + value.substring(1);
				return (((BooleanFunction)f).isNot() ? "NOT " : "") +
						builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + " LIKE " + 
						value + " ESCAPE '\\'";
			}
		}, "ENDS_WITH");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// The target type arrives as a column name such as VARCHAR(20), which splits into
				// type VARCHAR and args 20. Without parentheses args stays null.
				String fullType = ((Column)f.getParameters().getExpressions().get(1)).getColumnName().toUpperCase();
				String type = null;
				String args = null;
				if (fullType.indexOf('(') > 0) {
					type = fullType.substring(0, fullType.indexOf('(')).trim();
					args = fullType.substring(fullType.indexOf('(') + 1, fullType.length() - 1).trim();
				} else {
					type = fullType;
				}
				
				type = builder.dbHelper.getTypeBySqlTypeName(type, args);
				
				return "CAST(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", " + type + ")";
			}
		}, "CONVERT");
		putFunctionHelper(m, new FunctionHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Function f) throws SQLException {
				// IFNULL(a, b) becomes COALESCE(a, b).
				return "COALESCE(" + builder.getDataItemExpression(f.getParameters().getExpressions().get(0)) + ", " + builder.getDataItemExpression(f.getParameters().getExpressions().get(1)) + ")";
			}
		}, "IFNULL");
		return m;
	}
	
	/**
	 * Registers one helper under every given name; a later registration of the same name replaces
	 * the earlier one.
	 */
	private static void putFunctionHelper(HashMap<String, FunctionHelper> m, FunctionHelper helper, String... names) {
		for (String n : names) {
			m.put(n, helper);
		}
	}

	private interface KeywordHelper {
		String getDataItemExpression(CognosReportBuilder builder, Keyword k) throws SQLException;
	}
	
	private static HashMap<String, KeywordHelper> initKeywordHelpers() {
		HashMap<String, KeywordHelper> m = new HashMap<String, KeywordHelper>();
		// Keyword forms of the current date and time render as fixed lower-case names.
		putKeywordHelper(m, new KeywordHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Keyword k) throws SQLException {
				return "current_timestamp";
			}
		}, "CURRENT_TIMESTAMP");
		putKeywordHelper(m, new KeywordHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Keyword k) throws SQLException {
				return "current_time";
			}
		}, "CURRENT_TIME");
		putKeywordHelper(m, new KeywordHelper() {
			@Override
			public String getDataItemExpression(CognosReportBuilder builder, Keyword k) throws SQLException {
				return "current_date";
			}
		}, "CURRENT_DATE");
		return m;
	}
	
	private static void putKeywordHelper(HashMap<String, KeywordHelper> m, KeywordHelper helper, String... names) {
		for (String n : names) {
			m.put(n, helper);
		}
	}

}
