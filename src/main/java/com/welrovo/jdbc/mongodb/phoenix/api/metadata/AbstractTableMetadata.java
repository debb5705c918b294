/*
 * Abstract base for table metadata whose subclasses resolve a column name to its number and expose
 * the native name and the native metadata base.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public abstract  class AbstractTableMetadata extends MetaElement {
    @SuppressWarnings("unused")
    static String footprint = "$Revision$";
    
    abstract public int getColumnNumber(String columnName) throws SqlException;

    abstract public String getNativeName();

    abstract public NativeMetaDataBase getMetaNative();


}
