package com.welrovo.jdbc.sforce.portal.impl.props;

public class PropertyTypeException {
}
