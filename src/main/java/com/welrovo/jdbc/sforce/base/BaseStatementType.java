/*
 * An empty public class that declares no fields, methods or explicit constructors.
 */
package com.welrovo.jdbc.sforce.base;

public class BaseStatementType {
}
