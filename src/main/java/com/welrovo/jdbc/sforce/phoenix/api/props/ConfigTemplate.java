package com.welrovo.jdbc.sforce.phoenix.api.props;

public abstract class ConfigTemplate {
}
