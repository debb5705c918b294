package com.welrovo.jdbc.sforce.phoenix.api;

public abstract class MetaObject {
}
