package com.welrovo.jdbc.mongodb.phoenix.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Plurals of names that are not in the inflector's tables.
 */
class EnglishInflectorTest {

    @Test
    void nounEndingInChTakesEs() {
        assertEquals("matches", EnglishInflector.pluralize("match"));
        assertEquals("SWITCHES", EnglishInflector.pluralize("SWITCH"));
        assertEquals("match", EnglishInflector.singularize(EnglishInflector.pluralize("match")));
    }
}
