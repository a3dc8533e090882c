package com.ralrerix.utils;

/**
 * A tree of values: the type a folder gives its children in when they are arranged as a tree
 * (WebFolder.getChildrenInTree).
 */
public class Tree<T> {
}
