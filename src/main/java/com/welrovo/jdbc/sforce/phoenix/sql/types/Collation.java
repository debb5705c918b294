package com.welrovo.jdbc.sforce.phoenix.sql.types;

public class Collation {
}
