/*
 * Each rule pairs a match condition with a RestOutcome and an optional message template, and
 * decides whether an error response falls under it. Rules are built from a compact "path~text"
 * spec plus an "OUTCOME,message" spec, or directly from parts, and are saved to and loaded from an
 * Action XML element. matches either compares a JSON node at a path or searches bytes in the
 * payload stream. resolveMessage fills {path} placeholders from the error's JSON, and every rule
 * shares one static ByteSearcher.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.ByteSearcher;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Maps a matching error payload to a RestOutcome and an optional message. A String value is
 * compared to a JSON node's text at path, a byte[] value is searched for in the raw payload, and a
 * null value matches everything.
 */
public class RuleAction
{
    private final String       path ;
    private final Object       value ;
    private final RestOutcome  action ;
    private final String       message ;
    private static final ByteSearcher searcher = new ByteSearcher () ;
    
    public static final String ELEMENT_NAME = "Action" ;

    /**
     * Example: "error.code~E42" gives path "error.code" and the String value "E42", while
     * "timeout" gives no path and the UTF-8 bytes of "timeout". A leading tilde gives an empty
     * path, which matches treats as a raw search. actionSpec splits at its first comma only, so
     * "NAME,a, b" gives RestOutcome.valueOf("NAME") and the message "a, b". The name must equal a
     * constant exactly, or valueOf throws.
     */
    public RuleAction (String errorMatch, String actionSpec)
    {
        if (errorMatch == null)
        {
            this.path  = null ;
            this.value = null ;
        }
        else
        {
            int pos = errorMatch.indexOf('~');
            this.path = pos == -1 ?
                null :
                errorMatch.substring(0, pos) ;

            if (pos == -1)
                this.value = errorMatch.getBytes(StringUtils.UTF8);
            else
                this.value = errorMatch.substring(pos + 1);
        }

        int comma = actionSpec.indexOf (',') ;
        if (comma > -1)
        {
            this.action  = RestOutcome.valueOf(actionSpec.substring (0, comma)) ;
            this.message = actionSpec.substring (comma + 1) ;
        }
        else
        {
            this.action  = RestOutcome.valueOf(actionSpec) ;
            this.message = null ;
        }
    }

    public RuleAction (String path, Object value, RestOutcome action, String message)
    {
        this.path = path ;
        this.value = value ;
        this.action = action ;
        this.message = message ;
    }

    /**
     * Checks run in order. A null value matches anything, even a null error, and otherwise a null
     * error matches nothing. A non-empty path compares the node's text and fails on streamed
     * payloads, missing JSON or a missing node. Any other rule searches for its bytes in the
     * preview that getStream().getBytes(512) returns.
     */
    public boolean matches (ErrorDetail error)
    {
        if (this.value == null)
        {
            return true ;
        }
        else if (error == null)
        {
            return false ;
        }
        // Use a path to dig into the object
        else if (path != null && !path.isEmpty())
        {
            // But if the payload was streamed, we can't search
            if (error.isStreaming())
                return false ;

            if (error.getJson() == null)
                return false ;

            JsonNode node = StringUtils.getNode(error.getJson(), path) ;
            if (node == null)
                return false ;

            // equals can hold only for a String value, so a rule built directly with a path and a
            // byte[] value does not match here.
            return node.asText().equals(this.value) ;
        }
        else
        {
            // Search the start of the raw payload for the match bytes
            int pos = -1 ;
            if (error.getStream () != null)
            {
                try
                {
                    byte[] preview = error.getStream().getBytes(512);
                    pos = searcher.indexOf (preview, ((this.value instanceof String) ? ((String)this.value).getBytes(StringUtils.UTF8) : (byte[])this.value), 0, preview.length) ;
                }
                catch (BufferException ignored) {}
                return pos > -1 ;
            }
            return false ;
        }
    }

    public RestOutcome getAction ()
    {
        return action ;
    }

    public String getMessage ()
    {
        return message ;
    }

    public String getMatchText ()
    {
        // Gives text only for byte-array values. A String value compared at a path yields null.
        return value instanceof byte[] ? 
            new String((byte[])this.value, StringUtils.UTF8) : 
            null;
    }

    /**
     * Example: the message "Failed: {error.msg}" with JSON whose error.msg is "bad" returns
     * "Failed: bad". A path that finds no node inserts the whole JSON text instead. A "{" with no
     * closing "}" ends the substitution, and the rest is kept as written. With a null error,
     * missing JSON or a null message, the stored message is returned unchanged.
     */
    public String resolveMessage (ErrorDetail error)
    {
        String msg = message ;

        // Perform variable replacement for every element that is bracketed by { }
        JsonNode json = error == null ? null : error.getJson() ;
        if (json != null && msg != null)
        {         
            int begin = msg.indexOf('{');

            while (begin != -1)
            {
                int end = msg.indexOf('}',begin);
                if (end == -1)
                    break ;
                JsonNode subNode = StringUtils.getNode (json, msg.substring(begin + 1, end));
                String value = subNode == null ? 
                    json.toString () :
                    subNode.asText();
                msg = msg.substring(0, begin) + value + msg.substring(end + 1);
                // The search resumes after the inserted text, so braces inside a substituted value
                // are never expanded again.
                begin = msg.indexOf('{', begin + value.length());
            }
        }

        return msg ;
    }

    @Override
    public String toString ()
    {
        // Example: outcome NAME with message "m" prints "NAME:m".
        return message == null ?
            action.toString () :
            action.toString() + ':' + message ;
    }
    
    /**
     * code packs the operation and the status together: 2404 writes code "404" and the name of
     * MessageType.values()[2]. A String value goes out as text and a byte[] value as match, which
     * read turns back into bytes.
     */
    public void writeTo (XMLStreamWriter writer, int code) throws XMLStreamException
    {
        writer.writeStartElement(ELEMENT_NAME) ;
        		writer.writeAttribute("code", Integer.toString(code % 1000)) ;
        		writer.writeAttribute("operation", MessageType.values()[code / 1000].toString()) ;
        		writer.writeAttribute("action", action.toString()) ;
        		if (path      != null)      writer.writeAttribute("path", path) ;
        		if (value instanceof String) writer.writeAttribute("text", (String)value) ;
        		if (value instanceof byte[]) writer.writeAttribute("match", new String((byte[])value, StringUtils.UTF8)) ;
        		if (!StringUtils.isEmpty (message))     writer.writeAttribute("message", message) ;
        writer.writeEndElement();
    }
    
    /**
     * text takes precedence over match when both are present, and the code and operation
     * attributes that writeTo writes are not read here. A missing or unknown action attribute
     * makes RestOutcome.valueOf throw.
     */
    public static RuleAction read (XMLStreamReader reader)
    {
        RestOutcome status = RestOutcome.valueOf(reader.getAttributeValue(null, "action")) ;
        String path = reader.getAttributeValue(null, "path") ;
        String msg = reader.getAttributeValue(null, "message") ;

        Object value = reader.getAttributeValue(null, "text") ;
        if (value == null)
        {
            value = reader.getAttributeValue(null, "match") ;
            if (value != null)
                value = ((String)value).getBytes(StringUtils.UTF8) ; 
        }

        return new RuleAction (path, value, status, msg) ;
    }

    /** The outcome this rule gives a matching response; see getAction. */
    public RestOutcome getOutcome ()
    {
        return action ;
    }

    /** The rule's message resolved against the response; see resolveMessage. */
    public String describe (ErrorDetail error)
    {
        return resolveMessage (error) ;
    }

    /** Reads a rule from its Action element; see read. */
    public static RuleAction parse (XMLStreamReader reader)
    {
        return read (reader) ;
    }
}
