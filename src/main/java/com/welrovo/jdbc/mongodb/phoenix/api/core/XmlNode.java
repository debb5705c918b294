package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of an XML document being turned into JSON. Elements become objects keyed by local name,
 * attributes "@name" members and text "#text" members. Repeated names become arrays, and an
 * element holding only text becomes that text.
 */
public class XmlNode {

    public final XmlNode parent;
    private final String prefix;
    private final String name;
    private final String value;
    private final List<XmlNode> children = new ArrayList<XmlNode>();

    /** The synthetic root. */
    public XmlNode() {
        this(null, null, null, null);
    }

    private XmlNode(XmlNode parent, String prefix, String name, String value) {
        this.parent = parent;
        this.prefix = prefix;
        this.name = name;
        this.value = value;
    }

    /** Adds a child (element, attribute or text) and returns it. */
    public XmlNode addChild(String prefix, String name, String value) {
        XmlNode child = new XmlNode(this, prefix, name, value);
        children.add(child);
        return child;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    /** The JSON form of the root's content. */
    public JsonNode toJsonNode() {
        return toJson(JsonNodeFactory.instance);
    }

    private JsonNode toJson(JsonNodeFactory f) {
        // Attribute and text children carry a value and become JSON text directly.
        if (value != null)
            return f.textNode(value);
        // Text that is only whitespace between elements is dropped.
        StringBuilder text = new StringBuilder();
        Map<String, List<JsonNode>> members = new LinkedHashMap<String, List<JsonNode>>();
        for (XmlNode c : children) {
            // Text pieces are joined, so text split around child elements becomes one string.
            if ("#text".equals(c.name)) {
                text.append(c.value);
                continue;
            }
            // Children are grouped by name in first-seen order. Keys use the name without the
            // prefix, so equal local names under different prefixes share one key.
            members.computeIfAbsent(c.name, k -> new ArrayList<JsonNode>()).add(c.toJson(f));
        }
        String t = text.toString();
        if (members.isEmpty())
            return f.textNode(t);
        ObjectNode obj = f.objectNode();
        for (Map.Entry<String, List<JsonNode>> e : members.entrySet()) {
            if (e.getValue().size() == 1) {
                obj.set(e.getKey(), e.getValue().get(0));
            } else {
                ArrayNode arr = obj.putArray(e.getKey());
                arr.addAll(e.getValue());
            }
        }
        // With an attribute child named "@x", <a x="1">hi</a> gives {"@x":"1","#text":"hi"}.
        if (!t.trim().isEmpty())
            obj.put("#text", t);
        return obj;
    }
}
