package com.welrovo.jdbc.sforce.phoenix.api.type;

public interface ValueAccessor<T,F,C> {
}
