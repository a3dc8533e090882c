/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.Procedures.InputTypePair, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.Procedures;

/**
 * An input of a procedure: its type and name, written "type name".
 */
public class InputTypePair {

    private final String mType;
    private final String mName;

    public InputTypePair(String type, String name) {
        mType = type;
        mName = name;
    }

    @Override
    public String toString() {
        return mType + " " + mName;
    }
}
