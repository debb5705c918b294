package com.welrovo.jdbc.eloqua.phoenix.api;

/** What a write of one row returns. */
public interface RowResult {
}
