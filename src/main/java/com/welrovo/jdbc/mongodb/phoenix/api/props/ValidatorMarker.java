package com.welrovo.jdbc.mongodb.phoenix.api.props;

/**
 * Marker interface for property handlers, for example {@link RequiredValidator}.
 */
public interface ValidatorMarker {
	
}
