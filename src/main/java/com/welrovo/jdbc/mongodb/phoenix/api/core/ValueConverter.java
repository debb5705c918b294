package com.welrovo.jdbc.mongodb.phoenix.api.core;

public class ValueConverter {
}
