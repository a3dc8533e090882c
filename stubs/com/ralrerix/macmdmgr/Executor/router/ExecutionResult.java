/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.ExecutionResult, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a script run; toString renders them in the result type asked for.
 */
public class ExecutionResult {

    private final List<ExecutionRecord> mRecords;
    private final ResultTypeEnum mResultType;

    public ExecutionResult(List<ExecutionRecord> records, ResultTypeEnum resultType) {
        mRecords = new ArrayList<ExecutionRecord>(records);
        mResultType = resultType;
    }

    public List<ExecutionRecord> getExecutionRecord() {
        return new ArrayList<ExecutionRecord>(mRecords);
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mResultType == ResultTypeEnum.XML_XML) {
            sb.append("<results>");
            for (ExecutionRecord r : mRecords) {
                sb.append("<record success=\"").append(r.isSuccess()).append("\"><statement>").append(xml(r.getStatement()))
                        .append("</statement>");
                if (r.isSuccess()) {
                    sb.append("<result>").append(r.getResult() == null ? "" : r.getResult().toString()).append("</result>");
                } else {
                    sb.append("<error>").append(xml(r.getMessage())).append("</error>");
                }
                sb.append("</record>");
            }
            return sb.append("</results>").toString();
        }
        sb.append("[");
        for (int i = 0; i < mRecords.size(); i++) {
            ExecutionRecord r = mRecords.get(i);
            sb.append(i == 0 ? "" : ",").append("{\"statement\":").append(json(r.getStatement())).append(",\"success\":")
                    .append(r.isSuccess());
            if (r.isSuccess()) {
                sb.append(",\"result\":").append(json(r.getResult() == null ? null : r.getResult().toString()));
            } else {
                sb.append(",\"error\":").append(json(r.getMessage()));
            }
            sb.append("}");
        }
        return sb.append("]").toString();
    }
}
