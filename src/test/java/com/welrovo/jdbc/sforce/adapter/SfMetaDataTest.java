package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertSame;

class SfMetaDataTest {
    static SfMetaData metaData(SfFactory factory, String currencyDescribeType) throws Exception {
        Properties props = new Properties();
        props.setProperty("CurrencyDescribeType", currencyDescribeType);
        ConnectionOptions options = SfConfigTemplate.INSTANCE.newOptions();
        options.load(factory, props);
        options.normalize(factory);
        return new SfMetaData(new MetaOptions("host/user"), factory, options);
    }

    @Test
    void eachConnectionMapsFieldsByItsOwnOptions() throws Exception {
        SfFactory factory = new SfFactory();
        SfMetaData decimal = metaData(factory, "Decimal");
        SfMetaData dbl = metaData(factory, "Double");
        MetadataInfo currency = new MetadataInfo();
        currency.add("type", "currency");
        assertSame(SfTypeFactory.INSTANCE.getTypeByInternalNativeName("currency"), decimal.fromField(currency));
        assertSame(SfTypeFactory.INSTANCE.currencyDoubleType, dbl.fromField(currency));
    }
}
