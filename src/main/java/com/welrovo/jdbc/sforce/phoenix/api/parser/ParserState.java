package com.welrovo.jdbc.sforce.phoenix.api.parser;

/** The state of parsing a statement: its input. */
public abstract class ParserState {
    /**
     * Shared by every step of the statement, and its position moves as they read.
     */
    protected final ParserInput input;

    protected ParserState(ParserInput input) {
        this.input = input;
    }

    public ParserInput getInput() {
        return input;
    }
}
