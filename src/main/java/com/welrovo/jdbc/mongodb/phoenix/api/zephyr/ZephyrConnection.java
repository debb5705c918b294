package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

public class ZephyrConnection {
}
