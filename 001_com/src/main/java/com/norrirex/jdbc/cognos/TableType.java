package com.norrirex.jdbc.cognos;

/**
 * 
 * <b>CLASS - </b> Cognos SDK supported tables.
 * 
 *
 */
enum TableType {
	/**
	 * a Cognos report
	 */
	report,
	/**
	 * a Cognos report view
	 */
	reportView,
	/**
	 * a Cognos query
	 */
	query,
	/**
	 * Cognos query subject
	 */
	querySubject,
	/**
	 * Cognos hierarchy
	 */
	hierarchy,
	/**
	 * DMR - Cognos dimension
	 */
	dimension,
	/**
	 * DMR - Cognos calculations
	 */
	calculations;

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Tell whether this is Cognos report.
	 * 
	 * @return - true if this is query, report, or report view
	 */
	boolean isReport() {
		// Queries count as reports here even though they are a separate table type.
		return this.equals(report) || this.equals(reportView) || this.equals(query);
	}
}
