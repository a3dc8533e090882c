package com.ralrerix.web.objects;

/**
 * A database management system object (type 57): the kind of database a database instance runs
 * on. Its name and ID identify it, and its "VLDB Report" property set carries the database type
 * and version that the database instance editors read.
 */
public interface WebDBMS extends WebObjectInfo {
}
