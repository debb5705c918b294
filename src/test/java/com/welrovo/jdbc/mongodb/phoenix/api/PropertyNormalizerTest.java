package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrovo.jdbc.mongodb.phoenix.api.props.RangeNormalizer;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;

import org.junit.jupiter.api.Test;

/** Option normalizers of the driver templates. */
class PropertyNormalizerTest {

    private static PropertyRegistry registry() {
        PropertyRegistry reg = new PropertyRegistry();
        reg.addIntegerProperty("WSFetchSize", "wsfs", 0, 100, 1, 1000, RangeNormalizer.INSTANCE);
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
}
