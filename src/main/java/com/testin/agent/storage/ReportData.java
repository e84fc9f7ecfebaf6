package com.testin.agent.storage;

import java.util.Map;

/** One report: its type ("10" a crash or custom report, "11" an exception) and its fields. */
public class ReportData {
    private final String type;
    private final Map<String, Object> fields;

    public ReportData(String type, Map<String, Object> fields) {
        this.type = type;
        this.fields = fields;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getFields() {
        return fields;
    }
}
