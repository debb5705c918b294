package com.welrovo.jdbc.mongodb.portal.props;

import com.welrovo.jdbc.mongodb.portal.impl.props.ConnectionStringBuilder;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParseException;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParser;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The connection-option text the portal, ISQL and the config options read and write.
 */
class ConnectionStringTest {

    @Test
    void builtStringParsesBackToTheSameValues() throws Exception {
        StringBuilder sb = new StringBuilder();
        ConnectionStringBuilder.appendProperty(sb, "User", "bob");
        ConnectionStringBuilder.appendProperty(sb, "Password", "a;b}c=d");
        ConnectionStringBuilder.appendProperty(sb, "Schema", " padded ");
        ConnectionStringBuilder.appendProperty(sb, "Empty", "");
        ConnectionStringBuilder.appendProperty(sb, "Missing", null);
        assertEquals("User=bob;Password={a;b}}c=d};Schema={ padded }", sb.toString());
        assertEquals(Map.of("User", "bob", "Password", "a;b}c=d", "Schema", " padded "), PropertyParser.parse(sb.toString()));
    }

    @Test
    void enclosedValuesKeepTheirSeparatorsAndCanBeKeptRaw() throws Exception {
        String text = " Map = (a=1;b=(c;d)) ; Q='x;y';;Last=z";
        assertEquals(Map.of("Map", "a=1;b=(c;d)", "Q", "x;y", "Last", "z"), PropertyParser.parse(text));

        PropertyParser raw = new PropertyParser(text, true);
        int used = raw.parseEntry(raw.getStart());
        assertEquals("Map", raw.getKey());
        assertEquals("(a=1;b=(c;d))", raw.getValue());
        assertEquals(text.indexOf("Q="), used + 1);
    }

    @Test
    void malformedEntriesReportCodeAndOffset() {
        PropertyParseException noEquals = assertThrows(PropertyParseException.class, () -> PropertyParser.parse("a=1;bad;c=2"));
        assertEquals(PropertyParser.ERR_NO_EQUALS, noEquals.getCode());
        assertEquals(7, noEquals.getOffset());

        PropertyParseException open = assertThrows(PropertyParseException.class, () -> PropertyParser.parse("a={never closed"));
        assertEquals(PropertyParser.ERR_UNTERMINATED, open.getCode());
        assertEquals(2, open.getOffset());

        PropertyParseException trailing = assertThrows(PropertyParseException.class, () -> PropertyParser.parse("a='x'y;b=1"));
        assertEquals(PropertyParser.ERR_TRAILING_TEXT, trailing.getCode());
    }
}
