/*
 * Stores and reads column values on the InformixColumn objects held by the inherited column list.
 * Each setter looks up the column with getColumn and writes both a value and an SQL type code; the
 * getters read the value back. String setters and trimStringAt all use type code 10.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.ColumnList;

import java.sql.Types;

public class InformixColumns extends ColumnList {
    /**
     * @exclude
     * Revision string.
     */
    private static String footprint = "$Revision$"; //$NON-NLS-1$

    public InformixColumns() {
        super();
    }


    public void setInt(int col, int v) {
        InformixColumn c = (InformixColumn)getColumn(col);
        c.value = new Integer(v);
        c.sqlType = Types.INTEGER;
    }

    public void setString(int col, String v) {
        setObject(col, v, 10);
    }

    public void trimStringAt(int pos) {
        String s = getString(pos);
        s = s.trim();
        setObject(pos, s, 10);
    }

    public void setObject(int col, Object v, int sqlType) {
        InformixColumn c = (InformixColumn)getColumn(col);
        c.value = v;
        c.sqlType = sqlType;
    }

    public int getInt(int col) {
        InformixColumn c = (InformixColumn)getColumn(col);
        // Parses the value's string form, so a value stored as a digit String reads back as an int
        // just like an Integer.
        return(Integer.parseInt(c.value.toString()));
    }

    public String getString(int col) {
        InformixColumn c = (InformixColumn)getColumn(col);
        return((String)c.value);
    }


    public Object getObject(int col) {
        InformixColumn c = (InformixColumn)getColumn(col);
        return(c.value);
    }
}
