package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

/**
 * Determines whether the driver enforces lengths rather than leaving that work to the application.
 */
class MongoDBEnforceDescribedLengthsValidator implements PropertyHandler {
  /**
   * Shared stateless instance used for every property set.
   */
  static final MongoDBEnforceDescribedLengthsValidator INSTANCE = new MongoDBEnforceDescribedLengthsValidator();

  @Override
  public void normalize(FactoryAPI factory, Property context,
                        ConfigOptions propSetHandler) {
    // The following applies only if the EnforceDescribedLengths is not set explicitly.
    if (propSetHandler.getObject("EnforceDescribedLengths") == null) {
      // Only reached when EnforceDescribedLengths is unset, so an explicit user value is never
      // overwritten.
      String sqlengineMode = propSetHandler.getString("SQLEngineMode");

      // Lengths are enforced for any mode other than Direct, compared case-insensitively; a
      // missing SQLEngineMode turns enforcement off.
      Boolean enforceLengths = sqlengineMode != null && !sqlengineMode.equalsIgnoreCase("Direct");

      try {
        propSetHandler.setValue("EnforceDescribedLengths", enforceLengths);
      } catch (PropertyTypeException e) {
        throw ErrorFactory2.propertyTypeException(e);
      }
    }
  }
}
