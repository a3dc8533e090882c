/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.Procedures.IProcedureProperties, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.Procedures;

import java.util.List;

/**
 * What a procedure file declares: name, description, inputs and a sample call.
 */
public interface IProcedureProperties {

    String getName();

    String getDescription();

    List<InputTypePair> getInputs();

    String getSample();
}
