package com.welrovo.jdbc.autorest.phoenix.api.metadata;

/**
 * The metadata of one connection, shared by its session and its native metadata.
 */
public class PhoenixMetaData {
	/**
	 * This stays null until setNativeMetaData is called.
	 */
	private NativeMetaData nativeMetaData;

	public NativeMetaData getNativeMetaData() {
		return nativeMetaData;
	}

	public void setNativeMetaData(NativeMetaData nativeMetaData) {
		this.nativeMetaData = nativeMetaData;
	}
}
