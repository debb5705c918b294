package com.welrovo.jdbc.mongodb.phoenix.api;

public class Row {
}
