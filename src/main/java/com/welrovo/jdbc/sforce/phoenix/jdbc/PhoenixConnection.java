package com.welrovo.jdbc.sforce.phoenix.jdbc;

public class PhoenixConnection {
}
