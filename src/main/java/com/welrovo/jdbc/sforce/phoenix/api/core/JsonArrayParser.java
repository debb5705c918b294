package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** Reads a JSON array from a stream; a single object is returned as an array of one. */
public class JsonArrayParser {
    public ArrayNode parse(InputStream in, Charset charset) throws IOException {
        JsonNode node = JsonUtil.objectMapper.readTree(new InputStreamReader(in, charset));
        if (node instanceof ArrayNode) {
            return (ArrayNode) node;
        }
        ArrayNode array = JsonUtil.objectMapper.createArrayNode();
        if (node != null && !node.isMissingNode()) {
            array.add(node);
        }
        return array;
    }
}
