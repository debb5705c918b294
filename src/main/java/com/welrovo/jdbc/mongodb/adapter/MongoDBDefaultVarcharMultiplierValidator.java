/*
 * Normalizes the property named by the context into a VARCHAR sizing rule: a number ending in "x"
 * is a multiplier, otherwise a plain size. An empty value becomes "1.5x". The result is stored in
 * three derived properties.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

/**
 * Parses the default VARCHAR multiplier.
 */
class MongoDBDefaultVarcharMultiplierValidator implements PropertyHandler {
  public static final MongoDBDefaultVarcharMultiplierValidator INSTANCE =
      new MongoDBDefaultVarcharMultiplierValidator();

  @Override
  public void normalize(FactoryAPI factory, Property context,
                        ConfigOptions propSetHandler) {
    String value = propSetHandler.getString(context.getName());
    if (StringUtils.isEmpty(value)) {
      value = "1.5x";
    } else {
      value = value.toLowerCase();
    }

    // Stays 1.5 when no digits or dots survive filtering, because parsing the empty string throws.
    double multiplier = 1.5;
    try {
      // On failure, just ignore it and use the default.
      multiplier = Double.parseDouble(StringUtils.retainChars(value, "0123456789."));
    } catch (NumberFormatException e) {
      // Just ignore it;
    }

    // A plain size below 1 falls back to the default multiplier.
    boolean isMultiplier = value.endsWith("x");
    // A plain size under 1 is treated as a multiplier instead; for example "0.5" becomes 1.5 with
    // the flag set, giving "1.5x".
    if (!isMultiplier && multiplier < 1) {
      multiplier = 1.5;
      isMultiplier = true;
    }

    // For example "2X" is lowercased to "2x", parses to 2.0 and yields "2.0x", while "300" yields
    // "300.0".
    String multiplierValue = Double.toString(multiplier);
    // Put the "x" on at the end
    if (isMultiplier) {
      multiplierValue += 'x';
    }

    try {
      // Each form is stored for other readers: the text with any "x", the bare number, and the
      // multiplier flag.
      propSetHandler.setValue("DefaultVarcharSize", multiplierValue);
      propSetHandler.setValue("DefaultVarcharSizeDouble", multiplier);
      propSetHandler.setValue("DefaultVarcharSizeMultiplier", isMultiplier);
    } catch (PropertyTypeException e) {
      throw ErrorFactory2.propertyTypeException(e);
    }
  }
}
