package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * A container of fields, as the adapters name it; see FieldContainer.
 */
public interface MetaContainer extends FieldContainer {
}
