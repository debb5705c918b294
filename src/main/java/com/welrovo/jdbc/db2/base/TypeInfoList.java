/*
 * Collects getTypeInfo rows as a list of entries and turns them into a result set on demand:
 * createResultSet defines the eighteen columns, then copies each entry's fields into one row, in
 * list order.
 */
package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.ColumnSet;
import com.welrovo.jdbc.ddcloud.base.ExceptionFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The rows of DatabaseMetaData.getTypeInfo in the order they were added; as a result set they have
 * the 18 columns JDBC names.
 */
public class TypeInfoList extends ArrayList<TypeInfoEntry> implements MetaDataResultProcessor
{
    private static final long serialVersionUID = 1L;

    @Override
    public ResultSet createResultSet() throws SQLException
    {
        // The column order here must match the order of the values passed to addRow below; each
        // column gets a java.sql.Types type and a width (128 for names, 5 for SMALLINT, 10 for
        // INTEGER, 1 for BOOLEAN).
        ExceptionFactory.Rows rows = new ExceptionFactory.Rows(new ColumnSet(
                new BaseColumn("TYPE_NAME", Types.VARCHAR, 128),
                new BaseColumn("DATA_TYPE", Types.SMALLINT, 5),
                new BaseColumn("PRECISION", Types.INTEGER, 10),
                new BaseColumn("LITERAL_PREFIX", Types.VARCHAR, 128),
                new BaseColumn("LITERAL_SUFFIX", Types.VARCHAR, 128),
                new BaseColumn("CREATE_PARAMS", Types.VARCHAR, 128),
                new BaseColumn("NULLABLE", Types.SMALLINT, 5),
                new BaseColumn("CASE_SENSITIVE", Types.BOOLEAN, 1),
                new BaseColumn("SEARCHABLE", Types.SMALLINT, 5),
                new BaseColumn("UNSIGNED_ATTRIBUTE", Types.BOOLEAN, 1),
                new BaseColumn("FIXED_PREC_SCALE", Types.BOOLEAN, 1),
                new BaseColumn("AUTO_INCREMENT", Types.BOOLEAN, 1),
                new BaseColumn("LOCAL_TYPE_NAME", Types.VARCHAR, 128),
                new BaseColumn("MINIMUM_SCALE", Types.SMALLINT, 5),
                new BaseColumn("MAXIMUM_SCALE", Types.SMALLINT, 5),
                new BaseColumn("SQL_DATA_TYPE", Types.INTEGER, 10),
                new BaseColumn("SQL_DATETIME_SUB", Types.INTEGER, 10),
                new BaseColumn("NUM_PREC_RADIX", Types.INTEGER, 10)));
        // SQL_DATA_TYPE and SQL_DATETIME_SUB are always passed as null, so they are NULL in every
        // row; any other field an entry leaves null is NULL too.
        for (TypeInfoEntry e : this)
            rows.addRow(e.typeName, e.dataType, e.precision, e.literalPrefix, e.literalSuffix, e.createParams,
                    e.nullable, e.caseSensitive, e.searchable, e.unsigned, e.fixedPrecScale, e.autoIncrement,
                    e.localTypeName, e.minScale, e.maxScale, null, null, e.numPrecRadix);
        // An empty list gives a result set with the columns and no rows.
        return rows;
    }
}
