/*
 * Collection contract for MDX sources, with size, enumeration and indexed access.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebMDXSources extends WebDisplayUnits {
   int size();

   Enumeration elements();

   WebDisplayUnit get(int index);
}
