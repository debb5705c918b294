package com.welrovo.jdbc.sforce.phoenix.api.metadata;

public abstract class ColumnBase {
}
