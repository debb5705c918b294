package com.welrovo.jdbc.sforce.phoenix.api.data;

public class DataValue {
}
