package com.welrovo.jdbc.sforce.phoenix.api.type;

public abstract class BaseType {
}
