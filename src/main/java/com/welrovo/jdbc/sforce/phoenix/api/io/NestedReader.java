package com.welrovo.jdbc.sforce.phoenix.api.io;

public interface NestedReader {
}
