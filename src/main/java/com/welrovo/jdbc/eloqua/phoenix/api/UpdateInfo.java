package com.welrovo.jdbc.eloqua.phoenix.api;

/** The row a write changes, as the adapter's request reads it. */
public interface UpdateInfo {
}
