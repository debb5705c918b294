package com.welrovo.jdbc.mongodb.phoenix.api.io;

public class NativeSqlExecutor {
}
