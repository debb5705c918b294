package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.mongodb.phoenix.api.type.json.JsonPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.json.JsonPathException;

import org.junit.jupiter.api.Test;

/** JSON paths over parsed documents: navigation, unwrapping of leaves, lax and strict misses. */
class JsonPathTest {

    private static JsonNode doc() throws Exception {
        return new ObjectMapper().readTree("{\"a\":[{\"b\":\"x\"},{\"b\":7,\"c\":true}],\"n\":null}");
    }

    @Test
    void navigatesKeysAndIndexesAndUnwrapsLeaves() throws Exception {
        assertEquals("x", JsonPath.read(doc(), "$.a[0].b"));
        assertEquals(7, ((Number) JsonPath.read(doc(), "$.a[1].b")).intValue());
        assertEquals(Boolean.TRUE, JsonPath.read(doc(), "$.a[1].c"));
        assertNull(JsonPath.read(doc(), "$.n"));
        assertEquals(2, JsonPath.sizeOf(JsonPath.read(doc(), "$.a")));
    }

    @Test
    void laxMissYieldsNullAndStrictMissThrows() throws Exception {
        assertNull(JsonPath.read(doc(), "$.a[5].b"));
        assertNull(JsonPath.read(doc(), "lax $.missing"));
        assertThrows(JsonPathException.class, () -> JsonPath.read(doc(), "strict $.a[5]"));
        assertThrows(JsonPathException.class, () -> JsonPath.read(doc(), "strict $.missing"));
    }
}
