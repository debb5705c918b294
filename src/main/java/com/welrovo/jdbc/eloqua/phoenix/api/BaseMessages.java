package com.welrovo.jdbc.eloqua.phoenix.api;

/** Base of the classes holding a driver's message codes. */
public class BaseMessages {
}
