package com.welrovo.jdbc.sforce.phoenix.api.core;

public enum ContentType2 {
;
}
