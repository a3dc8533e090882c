package com.norrirex.jdbc.cognos;

/**
 * How the data source of a Cognos package is queried, read from the queryType of the package's
 * dataSource element: relational (query subjects) or multidimensional (dimensions and measures).
 */
public enum DataSourceQueryType {
	relational,
	multidimensional;
}
