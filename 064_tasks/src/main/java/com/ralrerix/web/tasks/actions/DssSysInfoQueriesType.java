/*
 * Integer ids of catalog SQL templates and catalog mode settings; CatalogActionParser matches sql
 * elements' csq values against them, and GetCatalogSettingsHandler's enum repeats the same
 * numbers.
 */
package com.ralrerix.web.tasks.actions;

public interface DssSysInfoQueriesType {
	int DSSSysInfoQueriesCatalogTableSQL = 1;
	int DSSSysInfoQueriesCatalogColumnSQL = 2;
	int DSSSysInfoQueriesCatalogFullSQL = 3;
	int DSSSysInfoQueriesAllCatalogTableSQL = 8;
	int DSSSysInfoQueriesAllCatalogColumnSQL = 9;
	int DSSSysInfoQueriesAllCatalogFullSQL = 10;
	int DSSSysInfoQueriesCatalogCacheMode = 14;
	int DSSSysInfoQueriesNamespace = 15;
	int DSSSysInfoQueriesCatalogRetrievalMode = 16;
	int DSSSysInfoQueriesCatalogNameSpaceSQL = 18;
	int RESERVERED = -1;
}
