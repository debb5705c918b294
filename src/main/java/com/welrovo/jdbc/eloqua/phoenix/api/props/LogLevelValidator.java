/*
 * Normalizes a log level property to the canonical name of a java.util.logging Level, and rethrows
 * any failure wrapped through ExceptionUtil.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.eloqua.phoenix.api.ExceptionUtil;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyDescriptor;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyException;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;

import java.util.logging.Level;

/** A java.util.logging level name, upper-cased; an unknown name is refused. */
public class LogLevelValidator extends AbstractPropertyValidator {
	public static final LogLevelValidator instance = new LogLevelValidator();

	@Override
	public void normalize(FactoryAPI api, PropertyDescriptor pd, PropertySet props) {
		String v = props.getString(pd.getName());
		// A missing value is left unset.
		if (v == null) {
			return;
		}
		try {
			// Trimming and upper-casing first means ' info ' becomes INFO. Level.parse also
			// accepts a known level's number, so "800" is stored as INFO.
			props.setString(pd.getName(), Level.parse(v.trim().toUpperCase()).getName());
		} catch (IllegalArgumentException e) {
			throw ExceptionUtil.wrap(new PropertyException("Invalid log level " + v));
		} catch (PropertyException e) {
			throw ExceptionUtil.wrap(e);
		}
	}
}
