package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

/** A resource path fixed by the service's metadata. */
public class MetadataConstant extends UriExpression {
	/**
	 * This is also the type of a path after resolve has filled its placeholders.
	 */
	public MetadataConstant(String uriText) {
		super(uriText);
	}
}
