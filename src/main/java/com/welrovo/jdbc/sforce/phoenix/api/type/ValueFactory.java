package com.welrovo.jdbc.sforce.phoenix.api.type;

public class ValueFactory {
}
