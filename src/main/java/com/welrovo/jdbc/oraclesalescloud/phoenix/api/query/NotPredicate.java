package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** A predicate of a WHERE clause (see Predicate for the kinds). */
public interface NotPredicate extends Predicate {
}
