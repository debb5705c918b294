/*
 * Wraps one entity set together with the fields MetaPackage reads from its entity type. It also
 * carries flags that an enricher may change. MetaPackage drops entities marked unsupported, and
 * SessionContext skips the count request when counting is off.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import org.apache.olingo.commons.api.edm.EdmEntitySet;

import java.util.ArrayList;
import java.util.List;

/** An entity set of the service with the properties of its entity type. */
public class MetaEntity {
    private final EdmEntitySet entitySet;
    /**
     * Mutable and returned directly; MetaPackage adds fields to it while reading.
     */
    private final List<MetaField> fields = new ArrayList<>();
    /**
     * Starts true; an enricher can set it false so MetaPackage leaves the entity out.
     */
    private boolean supported = true;
    private boolean batchOnly;
    /**
     * When false, getTableRowCount answers -1 without asking the service.
     */
    private boolean countSupported = true;

    public MetaEntity(EdmEntitySet entitySet) {
        this.entitySet = entitySet;
    }

    public String getName() {
        // The name is the entity set's name, not the entity type's.
        return entitySet.getName();
    }

    public EdmEntitySet getEntitySet() {
        return entitySet;
    }

    public List<MetaField> getFields() {
        return fields;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isBatchOnly() {
        return batchOnly;
    }

    public void setBatchOnly(boolean batchOnly) {
        this.batchOnly = batchOnly;
    }

    public boolean isCountSupported() {
        return countSupported;
    }

    public void setCountSupported(boolean countSupported) {
        this.countSupported = countSupported;
    }
}
