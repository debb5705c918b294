package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyValidators;
import com.welrovo.jdbc.mongodb.phoenix.api.props.RangeNormalizer;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;

import org.junit.jupiter.api.Test;

/** Option normalizers and validators of the driver templates. */
class PropertyNormalizerTest {

    private static PropertyRegistry registry() {
        PropertyRegistry reg = new PropertyRegistry();
        reg.addIntegerProperty("WSFetchSize", "wsfs", 0, 100, 1, 1000, RangeNormalizer.INSTANCE);
        reg.addStringProperty("CustomSuffix", "csx", 0, "Strip", 0, 20, PropertyValidators.SUFFIX_VALIDATOR);
        return reg;
    }

    @Test
    void rangeNormalizerClampsIntoTheDeclaredRange() throws Exception {
        PropertyRegistry reg = registry();
        ConfigOptions options = new ConfigOptions(null, reg);
        options.setValue("WSFetchSize", 5000);
        RangeNormalizer.INSTANCE.normalize(null, reg.find("WSFetchSize"), options);
        assertEquals(1000, options.getInteger("WSFetchSize"));
        options.setValue("WSFetchSize", -3);
        RangeNormalizer.INSTANCE.normalize(null, reg.find("WSFetchSize"), options);
        assertEquals(1, options.getInteger("WSFetchSize"));
        options.setValue("WSFetchSize", 250);
        RangeNormalizer.INSTANCE.normalize(null, reg.find("WSFetchSize"), options);
        assertEquals(250, options.getInteger("WSFetchSize"));
    }

    @Test
    void suffixValidatorTakesOptionNamesOrIndexes() throws Exception {
        PropertyRegistry reg = registry();
        ConfigOptions options = new ConfigOptions(null, reg);
        for (String ok : new String[] { "strip", "Include", "1" }) {
            options.setValue("CustomSuffix", ok);
            PropertyValidators.SUFFIX_VALIDATOR.validate(null, reg.find("CustomSuffix"), options);
        }
        options.setValue("CustomSuffix", "Append");
        assertThrows(ConversionException.class,
                () -> PropertyValidators.SUFFIX_VALIDATOR.validate(null, reg.find("CustomSuffix"), options));
    }
}
