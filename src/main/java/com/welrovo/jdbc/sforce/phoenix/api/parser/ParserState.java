package com.welrovo.jdbc.sforce.phoenix.api.parser;

public abstract class ParserState {
}
