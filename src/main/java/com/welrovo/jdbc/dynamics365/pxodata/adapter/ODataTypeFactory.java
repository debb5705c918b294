/*
 * Maps Edm primitive kinds to JDBC type codes, then asks the TypeSystem for the SQL type of that
 * code. MetaPackage calls the kind overload for every field, and the resulting type's JDBC code
 * drives SessionContext's value conversion.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.type.TypeSystem;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;

import java.sql.Types;

/** Maps the primitive types of an OData service to the SQL types of the phoenix layer. */
public class ODataTypeFactory {
    private final TypeSystem typeSystem;

    protected ODataTypeFactory(TypeSystem typeSystem) {
        this.typeSystem = typeSystem;
    }

    public TypeSystem.SqlType getType(int jdbcType) {
        return typeSystem.getType(jdbcType);
    }

    /** The SQL type of an Edm primitive type; other kinds (enums, complex) are read as text. */
    public TypeSystem.SqlType getType(EdmPrimitiveTypeKind kind) {
        // A null kind maps to VARCHAR.
        if (kind == null) {
            return getType(Types.VARCHAR);
        }
        switch (kind) {
            case Boolean:
                return getType(Types.BOOLEAN);
            // Byte and SByte share TINYINT.
            case Byte:
            case SByte:
                return getType(Types.TINYINT);
            case Int16:
                return getType(Types.SMALLINT);
            case Int32:
                return getType(Types.INTEGER);
            case Int64:
                return getType(Types.BIGINT);
            case Decimal:
                return getType(Types.DECIMAL);
            case Double:
                return getType(Types.DOUBLE);
            case Single:
                return getType(Types.REAL);
            case Date:
                return getType(Types.DATE);
            case TimeOfDay:
                return getType(Types.TIME);
            // DateTimeOffset maps to TIMESTAMP; SessionContext converts each value to an instant
            // when reading it.
            case DateTimeOffset:
                return getType(Types.TIMESTAMP);
            // Binary and Stream values map to LONGVARBINARY; SessionContext decodes them from
            // base64.
            case Binary:
            case Stream:
                return getType(Types.LONGVARBINARY);
            // Every other kind, such as String, Guid or Duration, maps to VARCHAR.
            default:
                return getType(Types.VARCHAR);
        }
    }
}
