/*
 * Declares access to a collection of user derived metrics by position, by key or as an
 * enumeration, and removal by key.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;

/**
 * User derived metrics.
 * @exclude
 */
public interface RWUserMetrics
{
	int size();
	RWUserMetric get(int index);
	RWUserMetric get(String key);
	Enumeration elements();
  RWUserMetric remove(String key) throws WebObjectsException;
}
