/*
 * Checks two debug options when properties are validated: the playback path must name an existing
 * regular file, and the folder of the record path must exist. Unset or empty values pass, and a
 * failure throws error 9087 naming the option.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

import java.io.File;

/** A playback file (DebugPlayback) must exist; a record file's folder must exist. */
public class DebugFileValidator implements PropertyValidator {
	public static final DebugFileValidator INSTANCE = new DebugFileValidator();

	@Override
	public void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
		String playback = props.getString("DebugPlayback");
		if (playback != null && !playback.isEmpty() && !new File(playback).isFile()) {
			throw ErrorUtils.createException(9087, "DebugPlayback");
		}
		String record = props.getString("DebugRecord");
		if (record != null && !record.isEmpty()) {
			// Making the path absolute first gives a bare name such as "out.log" the current
			// directory as its parent, so that case is checked too. A root path has no parent and
			// passes.
			File parent = new File(record).getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				throw ErrorUtils.createException(9087, "DebugRecord");
			}
		}
	}
}
