package com.welrovo.jdbc.googleanalytics4.phoenix.api.io;

/** The input and output of one connection. */
public class IoContext extends IoManager {
}
