package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** Attributes that may be changed when an element is copied. */
public enum MetaKey {
    /**
     * The keys of the attrs map passed to MetaColumn.copyOf.
     */
    NAME, LABEL, TYPE, LENGTH, PRECISION, SCALE, NULLABLE
}
