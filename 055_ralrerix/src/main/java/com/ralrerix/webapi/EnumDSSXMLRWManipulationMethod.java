package com.ralrerix.webapi;

/**
 * Marks the classes that build or handle document (RW) manipulations; the manipulation methods
 * themselves are named by the classes that implement it.
 */
public interface EnumDSSXMLRWManipulationMethod
{
}
