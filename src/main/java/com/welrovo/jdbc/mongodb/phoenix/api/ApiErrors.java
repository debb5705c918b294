package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * The errors of the API layer, as the SQL session raises them; see ErrorFactory.
 */
public class ApiErrors extends ErrorFactory {
}
