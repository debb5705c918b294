package com.welrovo.jdbc.sforce.phoenix.api.core;

public class TableSource {
}
