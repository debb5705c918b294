/*
 * Keeps a routine's parameters and result columns as arrays set from outside, plus a name index
 * over the columns that is built lazily and thrown away by setColumns.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.HashMap;
import java.util.Map;

/** A report or procedure: its parameters (once loaded) and result columns. */
public abstract class MetaRoutine extends ReportInfo {
    /**
     * Null means the parameters were never loaded; isParametersInitialized and getParameterCount
     * (which returns 0) rely on that.
     */
    protected ReportParameter[] parameters;
    protected ReportColumnMeta[] columns;
    protected Map<String, ReportColumnMeta> columnsByName;

    public void setParameters(ReportParameter[] parameters) {
        this.parameters = parameters;
    }

    public boolean isParametersInitialized() {
        return parameters != null;
    }

    public int getParameterCount() {
        return parameters == null ? 0 : parameters.length;
    }

    public ReportParameter getParameter(int i) {
        return parameters[i];
    }

    public void setColumns(ReportColumnMeta[] columns) {
        this.columns = columns;
        // Dropping the index makes the next findColumn rebuild it from the new array.
        this.columnsByName = null;
    }

    public int getColumnCount() {
        return columns == null ? 0 : columns.length;
    }

    public ReportColumnMeta getColumn(int i) {
        return columns[i];
    }

    public ReportColumnMeta findColumn(String name) {
        if (columnsByName == null) {
            // Built on the first lookup. Names are case-sensitive here, and a later column with
            // the same name replaces an earlier one.
            columnsByName = new HashMap<>();
            if (columns != null) {
                for (ReportColumnMeta c : columns) {
                    columnsByName.put(c.getName(), c);
                }
            }
        }
        return columnsByName.get(name);
    }
}
