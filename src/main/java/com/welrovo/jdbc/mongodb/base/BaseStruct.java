/*
 * Adapts a CompositeData value to the JDBC Struct interface, using the owning connection to turn
 * each field into a Java object. getAttributes walks the fields by index and converts each one
 * according to its SQL type.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class BaseStruct implements Struct
{
    CompositeData value;
    private BaseConnection connection; 

    public BaseStruct(BaseConnection connection, CompositeData value)
    {
        this.connection = connection;
        this.value = value;
    }

    @Override
    public Object[] getAttributes() throws SQLException
    {
      int  numAttributes = value.getFieldCount();
      Object[] attributes = new Object[numAttributes];

      BaseExceptions excs = connection.exceptions;

      for (int i = 0; i < numAttributes; i++)
      {
        Object attribute = null;

        BaseData data = value.getField(i);

        // A missing field and a field flagged as SQL null both give a null attribute, so the array
        // still holds exactly one slot per field.
        if (data != null && !data.isNull())
        {
          attribute =
            data.getObject(value.getFieldSqlType(i),
                                                   Integer.MAX_VALUE,
                                                   -9999,
                                                   connection,
                                                   excs);
        }

        attributes[i] = attribute;
      }

      return attributes;
    }

    @Override
    public Object[] getAttributes(Map map) throws SQLException {
        return null;  //FIXME:  not supported
    }

    @Override
    public String getSQLTypeName() throws SQLException {
        return value.getSQLTypeName();
    }

    public CompositeData getValue() { return value;}
}
