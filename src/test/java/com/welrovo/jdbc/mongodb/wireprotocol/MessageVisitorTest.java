package com.welrovo.jdbc.mongodb.wireprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Element sizes as the reply reader skips them. */
class MessageVisitorTest {

	@Test
	void codeWithScopeIsSkippedByItsOwnLength() throws Exception {
		// total length 15: the length itself, the code string "x" and an empty scope document
		byte[] value = { 15, 0, 0, 0, 2, 0, 0, 0, 'x', 0, 5, 0, 0, 0, 0 };
		assertEquals(15, MessageVisitor.skipValue(BsonTypes.TYPE_JAVASCRIPT_WITH_SCOPE, value, new int[3], 0));
	}
}
