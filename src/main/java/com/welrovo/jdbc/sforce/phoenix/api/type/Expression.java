package com.welrovo.jdbc.sforce.phoenix.api.type;

/** An expression of the SQL layer, as far as readers see it: the type of its result. */
public interface Expression {
    /** The java.sql.Types code of the result. */
    int getTypeCode();
}
