/*
 * Builds SfException values for XML stream failures and out-of-range numbers by passing them on to
 * ErrorFactory.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import javax.xml.stream.XMLStreamException;

public final class IoErrors {
    private IoErrors() {
    }

    public static SfException xmlStreamError(XMLStreamException e) {
        return ErrorFactory.xmlStreamError(e);
    }

    public static SfException numberOutOfRangeError(Double value) {
        // The value goes in as text, so a null Double becomes "null".
        return ErrorFactory.numberOutOfRangeError(String.valueOf(value));
    }
}
