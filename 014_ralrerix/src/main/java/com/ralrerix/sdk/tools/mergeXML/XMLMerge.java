/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrerix.sdk.tools.mergeXML;

public class XMLMerge 
{
}
