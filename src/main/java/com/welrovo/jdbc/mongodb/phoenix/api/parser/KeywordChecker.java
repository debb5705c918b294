package com.welrovo.jdbc.mongodb.phoenix.api.parser;

public class KeywordChecker {
}
