package com.welrovo.jdbc.sforce.phoenix.api.core;

public class LogBuilder {
}
