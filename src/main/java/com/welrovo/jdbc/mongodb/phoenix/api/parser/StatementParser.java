/*
 * Declares a parser that turns an AggregateSpec input into a FileReader. It exposes its state, a
 * count and its error, answers feature checks by integer key, and is closed when done.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.parser;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.FileReader;
import com.welrovo.jdbc.mongodb.phoenix.sql.NativeStatementInput;

public interface StatementParser {

    void close();

    FileReader parse(AggregateSpec in);

    NativeStatementInput getState();

    boolean isSupported(int sqlFeatureKey);

    ConversionException lookup(String context);

    int getCount();

    ConversionException getError();
}
