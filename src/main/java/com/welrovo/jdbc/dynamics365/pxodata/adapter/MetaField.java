/*
 * Describes one primitive, non-collection property of an entity type, as read by MetaPackage. Its
 * kind is the Edm primitive type and its sqlType is the SQL type mapped from that kind.
 * SessionContext uses the kind to convert values sent to the service and the SQL type to convert
 * values received.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.type.TypeSystem;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;

/** A property of an entity type, as the service's $metadata describes it. */
public class MetaField {
    private final MetaEntity entity;
    private final String name;
    /**
     * When the kind is null, writes send the property as String and values pass to the service
     * unconverted.
     */
    private final EdmPrimitiveTypeKind kind;
    private final TypeSystem.SqlType sqlType;
    /**
     * True when the name is among the entity type's key predicate names; key fields form entity
     * URIs and are left out of update bodies.
     */
    private final boolean key;
    private final boolean nullable;
    /**
     * Null when $metadata gives no precision or scale.
     */
    private Integer precision;
    private Integer scale;

    public MetaField(MetaEntity entity, String name, EdmPrimitiveTypeKind kind, TypeSystem.SqlType sqlType, boolean key,
                     boolean nullable, Integer precision, Integer scale) {
        this.entity = entity;
        this.name = name;
        this.kind = kind;
        this.sqlType = sqlType;
        this.key = key;
        this.nullable = nullable;
        this.precision = precision;
        this.scale = scale;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    public EdmPrimitiveTypeKind getKind() {
        return kind;
    }

    public TypeSystem.SqlType getSqlType() {
        return sqlType;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Integer getPrecision() {
        return precision;
    }

    public Integer getScale() {
        return scale;
    }

    /**
     * Lets an enricher supply a scale after construction; a primitive int argument cannot clear it
     * back to null.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }
}
