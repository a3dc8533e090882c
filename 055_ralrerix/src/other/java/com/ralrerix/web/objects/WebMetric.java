package com.ralrerix.web.objects;

/**
 * In addition to the core properties inherited from WebObjectInfo,
 * this interface reserves room for future expansion.
 *
 */
public interface WebMetric extends WebObjectInfo {

}
