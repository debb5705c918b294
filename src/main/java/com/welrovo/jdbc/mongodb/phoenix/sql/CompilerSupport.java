package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * What the compiler hands between the parts of a statement it compiles.
 */
public final class CompilerSupport {

    /**
     * This class only holds nested types; the private constructor keeps it from being made.
     */
    private CompilerSupport() {
    }

    /**
     * The context of an enclosing statement a nested one is compiled in; null at the top level.
     */
    public static class CompileContext {

        /** the parameter markers met so far, in text order */
        final java.util.List<ParameterSource> parameters = new java.util.ArrayList<ParameterSource>();
    }
}
