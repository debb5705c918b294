/*
 * Handles the NetworkMessageCompressors property in two steps. normalize replaces an empty value
 * with none. validate then splits the comma-separated value, trims each name and resolves it to an
 * id through CompressedMessage. Validation fails on the first unknown or repeated name, and fails
 * afterwards if id 0 appears with any other id.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.wireprotocol.CompressedMessage;
import com.ellefen.portal.api.FactoryAPI;

import java.util.HashSet;
import java.util.Set;

// Validates NetworkMessageCompressors property. NetworkMessageCompressors
// should be a comma-separated list of known compressors, none only alone
class MongoDBNetworkMessageCompressorsValidator implements PropertyHandler
{
    static final MongoDBNetworkMessageCompressorsValidator INSTANCE = new MongoDBNetworkMessageCompressorsValidator();

    @Override
    public void normalize(FactoryAPI factoryApi, Property pd,
            ConfigOptions configOptions)
    {
        // Runs before validate, so an empty value has normally been replaced before the checks
        // below see it.
        if (StringUtils.isEmpty(configOptions.getString("NetworkMessageCompressors")))
        {
            try
            {
                configOptions
                        .setValue("NetworkMessageCompressors",
                                "none");
            } catch (PropertyTypeException e)
            {
                throw ErrorFactory2.propertyTypeException(e);
            }
        }
    }

    @Override
    public void validate(FactoryAPI factoryApi, Property pd,
            ConfigOptions configOptions)
    {
        String compressors = configOptions.getString("NetworkMessageCompressors");
        // An empty string is accepted without any checks.
        if (compressors.length() == 0)
        {
            return;
        }
        String[] compressorsArray = compressors.split(",");

        // Duplicates are found by id after trimming, so names that differ only in spaces around
        // the commas count as the same compressor.
        Set<Byte> compresorIdsSet = new HashSet<Byte>();
        for (String compressor : compressorsArray)
        {
            compressor = compressor.trim();
            // compressorByName returns -1 for a name it cannot resolve.
            byte compressorId = CompressedMessage.compressorByName(compressor);
            // Check if compressor is unknown
            if (compressorId == -1)
            {
                throw ErrorFactory2.newException(10236,
                             new Object[] {compressor});
            }

            // check if we have duplicate in the list
            if (compresorIdsSet.contains(compressorId))
            {
                throw ErrorFactory2.newException(10237,
                             new Object[] {compressor});
            }
            compresorIdsSet.add(compressorId);
        }

        // none compressor should not be with any other compressor
        if (compresorIdsSet.contains((byte) 0)
                && compresorIdsSet.size() > 1)
        {
            throw ErrorFactory2.newException(10238);
        }
    }

}
