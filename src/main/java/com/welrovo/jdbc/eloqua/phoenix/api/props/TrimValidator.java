/*
 * Trims a string property value in place and rethrows a failed write as a wrapped runtime
 * exception.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.eloqua.phoenix.api.ExceptionUtil;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyDescriptor;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyException;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;

/** Trims the blanks around a text value. */
public class TrimValidator extends AbstractPropertyValidator {
	@Override
	public void normalize(FactoryAPI api, PropertyDescriptor pd, PropertySet props) {
		Object v = props.get(pd.getName());
		// Non-string values and already-trimmed strings are left alone, so a value is written only
		// when trimming changes it; ' acme ' becomes 'acme'.
		if (v instanceof String && !v.equals(((String) v).trim())) {
			try {
				props.setString(pd.getName(), ((String) v).trim());
			} catch (PropertyException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
	}
}
