package com.welrovo.jdbc.sforce.phoenix.api.metadata;

public class MetaOptions {
}
