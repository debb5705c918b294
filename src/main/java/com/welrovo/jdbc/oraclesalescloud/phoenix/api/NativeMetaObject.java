package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** An object of the service's metadata that a table stands for. */
public interface NativeMetaObject {
	String getName();
}
