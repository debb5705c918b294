package com.welrovo.jdbc.mongodb.phoenix.api;

public interface Adapter {
}
