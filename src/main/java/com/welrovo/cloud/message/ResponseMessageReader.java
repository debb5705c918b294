package com.welrovo.cloud.message;

import com.welrovo.jdbc.ddcloud.util.ChunkSource;

/**
 * Reader of the replies the service sends in the body of an HTTP response.
 */
public class ResponseMessageReader extends MessageReader
{
    public ResponseMessageReader(ChunkSource converter)
    {
        // Adds nothing to MessageReader; all decoding goes through the given converter.
        super(converter);
    }
}
