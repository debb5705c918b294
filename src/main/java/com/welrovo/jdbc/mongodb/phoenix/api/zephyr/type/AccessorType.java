package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

public enum AccessorType {
}
