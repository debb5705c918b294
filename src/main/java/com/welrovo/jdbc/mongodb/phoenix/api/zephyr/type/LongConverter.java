package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

public class LongConverter {
}
