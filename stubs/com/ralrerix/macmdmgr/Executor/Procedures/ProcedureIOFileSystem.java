/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.Procedures.ProcedureIOFileSystem, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.Procedures;

import com.ralrerix.macmdmgr.Executor.Procedures.Exceptions.ProcedureIOException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads procedure files. A procedure file starts with header lines "//@name NAME",
 * "//@description TEXT" (may repeat, lines are joined) and "//@input TYPE NAME" (one per input);
 * the rest of the file is the sample.
 */
public class ProcedureIOFileSystem {

    public IProcedureProperties createProcedure(String path) throws ProcedureIOException {
        final List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ProcedureIOException("IDS_CMDMGR_BACKEND_PROCEDURE_ERROR_READING_FILE", e, new String[] { path });
        }
        String name = null;
        StringBuilder description = null;
        final List<InputTypePair> inputs = new ArrayList<InputTypePair>();
        StringBuilder sample = new StringBuilder();
        boolean header = true;
        for (String line : lines) {
            String trimmed = line.trim();
            if (header && trimmed.startsWith("//@name ")) {
                name = trimmed.substring(8).trim();
            } else if (header && trimmed.startsWith("//@description ")) {
                description = (description == null) ? new StringBuilder() : description.append('\n');
                description.append(trimmed.substring(15).trim());
            } else if (header && trimmed.startsWith("//@input ")) {
                String[] parts = trimmed.substring(9).trim().split("\\s+", 2);
                if (parts.length != 2) {
                    throw new ProcedureIOException("IDS_CMDMGR_BACKEND_PROCEDURE_ERROR_BAD_INPUT", null, new String[] { path, line });
                }
                inputs.add(new InputTypePair(parts[0], parts[1]));
            } else {
                header = false;
                sample.append(line).append('\n');
            }
        }
        final String fName = name;
        final String fDescription = description == null ? null : description.toString();
        final String fSample = sample.toString();
        return new IProcedureProperties() {
            public String getName() {
                return fName;
            }

            public String getDescription() {
                return fDescription;
            }

            public List<InputTypePair> getInputs() {
                return new ArrayList<InputTypePair>(inputs);
            }

            public String getSample() {
                return fSample;
            }
        };
    }
}
