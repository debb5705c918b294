package com.welrovo.jdbc.sforce.phoenix.api.io;

/** Base of a part's column definitions. */
public abstract class ColumnDefinitionBase extends ColumnDefinition {
}
