package com.welrovo.jdbc.sforce.phoenix.api.props;

public class DebugOptions {
}
