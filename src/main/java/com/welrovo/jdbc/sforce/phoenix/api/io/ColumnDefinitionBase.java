package com.welrovo.jdbc.sforce.phoenix.api.io;

public abstract class ColumnDefinitionBase {
}
