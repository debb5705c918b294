package com.welrovo.jdbc.sforce.phoenix.api;

public class RequestPool {
}
