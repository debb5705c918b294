package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** The session's messages: the same numbers and forms as {@link Errors}. */
public class Messages extends Errors {
}
