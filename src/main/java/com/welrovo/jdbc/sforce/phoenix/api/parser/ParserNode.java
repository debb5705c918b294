package com.welrovo.jdbc.sforce.phoenix.api.parser;

public class ParserNode {
}
