/*
 * Loads an API description document as a JSON tree and then expands it in place. loadSwagger picks
 * the source: the session's file persistence, an HTTP GET through the session, or, with no
 * session, a resource, a local file or a URL. JSON text is first passed through normalizeJson;
 * YAML is parsed with YamlReader. resolveRefs then walks the tree, replacing "$ref" objects with
 * the nodes they point to and "$call" objects with the JSON written by a MetaCall. A stack of ref
 * keys in progress stops reference cycles. SwaggerRequestor and SwaggerResponse let a MetaCall
 * send requests through the session.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.MetaCall;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.Requestor;
import com.welrovo.jdbc.mongodb.phoenix.api.Response;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.core.YamlReader;
import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaSwaggerReader
{
    /**
     * Used only to build rows of JSON_START_PATTERNS.
     */
    private static final byte UTF16_BOM_HIGH = -(byte)2;
    private static final byte UTF16_BOM_LOW  = -(byte)1;

 

    /**
     * Reads theRef from file persistence only when a session exists, cloud persistence is on, and
     * no REST config URL is set. Every other case goes to fetchSwagger, which also accepts a null
     * session.
     */
    public JsonNode loadSwagger(AbstractPhoenixSession session, String theRef) throws IOException
    {
        if ( session != null && session.isCloudDbPersistenceEnabled() && session.getRESTConfigUrl() == null )
        {
            if ( StringUtils.isEmpty(theRef) )
                throw new IOException("REST Config file name cannot be null when cloud persistence info is set");

            // The stream is closed by try-with-resources even when parsing fails.
            try (InputStream is = session.getFilePersistence().getInputStream(theRef))
            {
                byte[] jsonBytes = readNormalizedBytes(is);
                return StringUtils.JSON_MAPPER.readTree(jsonBytes);
            }
            catch (FileNotFoundException ex)
            {
                // A missing persisted file is reported as error 9612 rather than as a plain
                // FileNotFoundException.
                throw ErrorFactory2.newException(null, ex, 9612);
            }
        }

        return fetchSwagger(session, theRef);
    }


    /**
     * With a session, theRef is used as the URL of a GET request. Without one, it is treated as a
     * location and read directly.
     */
    private JsonNode fetchSwagger(AbstractPhoenixSession session, String theRef) throws IOException
    {
        if ( session == null )
            return readFromLocation(theRef);

        HttpGet req = new HttpGet(theRef);
        req.setHeader(StringUtils.ACCEPT_JSON_HEADER);
        req.setHeader(StringUtils.COMMON_HEADER);

        try
        {
            // The first try asks for JSON and normalizes the streamed body before parsing.
            ErrorDetail resp = session.doREST(req, MessageType.API, null, ResponseFormat.STREAM_JSON, "readSwagger");

            byte[] jsonBytes = readNormalizedBytes(resp.getBodyStream());
            return StringUtils.JSON_MAPPER.readTree(jsonBytes);
        }
        catch (Exception ex)
        {
            // Any failure of the JSON attempt, including a parse error, leads to one retry. That
            // retry prefers YAML (q=0.5) over XML (q=0.3) and lets ResponseFormat.AUTO decide how
            // the body becomes JSON. A failure here propagates to the caller.
            req.setHeader(
                "Accept",
                "application/yaml;q=0.5,text/yaml;q=0.5,application/x-yaml;q=0.5," + "text/x-yaml;q=0.5,application/xml;q=0.3");
            req.setHeader(StringUtils.COMMON_HEADER);

            ErrorDetail resp = session.doREST(req, MessageType.API, null, ResponseFormat.AUTO, "readSwagger");

            return resp.getBodyJson();
        }
    }


    /**
     * A "res:" prefix selects a classpath resource. Otherwise a file found by FileLocator wins,
     * and a URL is the last choice. The content type is sniffed from the first bytes, not from the
     * name.
     */
    private JsonNode readFromLocation(String theRef) throws IOException
    {
        InputStream is = null;

        try
        {
            if ( theRef.startsWith("res:") )
            {
                is = AbstractPhoenixSession.getResourceStream(null, null, theRef);
            }
            else
            {
                // A name that is neither an existing file nor a valid URL ends as
                // MalformedURLException, which is mapped to a driver error.
                File f = FileLocator.findFile(theRef, null);
                if ( f == null || ! f.exists() )
                    is = new URL(theRef).openStream();
                else
                    is = new FileInputStream(f);
            }

            // isJsonStream needs mark/reset, so streams without it are wrapped before sniffing.
            if ( ! is.markSupported() )
                is = new BufferedInputStream(is);

            // Anything not starting with a known JSON prefix, for example a document opening with
            // "openapi:", is handed to the YAML reader.
            if ( isJsonStream(is) )
            {
                byte[] jsonBytes = readNormalizedBytes(is);
                return StringUtils.JSON_MAPPER.readTree(jsonBytes);
            }
            else
            {
                YamlReader yamlReader = new YamlReader();
                return yamlReader.read(is);
            }
        }
        catch (MalformedURLException ex)
        {
            throw ErrorFactory2.malformedURLException(ex, theRef);
        }
        finally
        {
            // The stream is closed here on every path, including exceptions.
            StringUtils.closeQuietly(is);
        }
    }


    /**
     * Each row is a byte prefix that marks a stream as JSON. Since isJsonStream compares only the
     * first eight bytes, no row may be longer than eight.
     */
    private static final byte[][] JSON_START_PATTERNS = {
        { (byte)'{' },
        { (byte)0xEF, (byte)0xBB, (byte)0xBF, (byte)'{' },
        { 0, 0, UTF16_BOM_HIGH, UTF16_BOM_LOW, 0, 0, 0, (byte)'{' },
        { UTF16_BOM_LOW, UTF16_BOM_HIGH, 0, 0, (byte)'{', 0, 0, 0 },
        { 0, 0, UTF16_BOM_LOW, UTF16_BOM_HIGH, 0, 0, (byte)'{', 0 },
        { UTF16_BOM_HIGH, UTF16_BOM_LOW, 0, 0, 0, (byte)'{', 0, 0 },
        { UTF16_BOM_HIGH, UTF16_BOM_LOW, 0, (byte)'{' },
        { UTF16_BOM_LOW, UTF16_BOM_HIGH, (byte)'{', 0 },
    };

    /**
     * Peeks at up to eight bytes and rewinds, so the parser that follows still sees the whole
     * stream. Returns true as soon as any pattern is a prefix of those bytes.
     */
    private static boolean isJsonStream(InputStream is) throws IOException
    {
        final int MAX_BOM_LENGTH = 8;

        // The mark limit must cover all bytes read before reset, or reset may fail.
        is.mark(MAX_BOM_LENGTH);
        byte[] startBytes = StringUtils.readInto(is, new byte[8]);
        is.reset();

        for (byte[] pattern: JSON_START_PATTERNS)
        {
            if ( hasPrefix(startBytes, pattern) )
                return true;
        }

        return false;
    }


    /**
     * A pattern longer than the bytes read can never match. This covers streams shorter than eight
     * bytes.
     */
    private static final boolean hasPrefix(byte[] bytes, byte[] prefix)
    {
        if ( prefix.length > bytes.length )
            return false;

        for (int i=0 ; i<prefix.length ; i++)
        {
            if ( bytes[i] != prefix[i] )
                return false;
        }

        return true;
    }


    /**
     * Reads the stream with the shared charset and rewrites it through
     * normalizeJson. Meant for JSON only, not for general use.
     *
     * @return the normalized bytes of the source stream
     */
    static byte[] readNormalizedBytes(InputStream is) throws IOException
    {
        try ( ByteArrayOutputStream baos = new ByteArrayOutputStream() )
        {
            try ( Reader reader = new InputStreamReader(is, StringUtils.DEFAULT_CHARSET) ;
                  Writer writer = new OutputStreamWriter(baos, StringUtils.DEFAULT_CHARSET) )
            {
                normalizeJson(reader, writer);
            }
            
            // The inner try has closed the writer by now, which flushes encoded output into baos.
            // Reading the bytes earlier could lose the tail.
            return baos.toByteArray();
        }
    }

    /**
     * Copies JSON text, dropping carriage returns and turning tabs and
     * line feeds inside quoted strings into their escape sequences.
     * A backslash and the character after it are copied unchanged.
     */
    private static void normalizeJson(Reader reader, Writer writer) throws IOException
    {
        // Example: the input "a<TAB>b" with a raw tab inside the quotes becomes "a\tb". Outside
        // quotes, tabs and line feeds are copied as they are.
        int ch = reader.read();
        boolean inQuotes = false;

        while ( ch != -1 )
        {
            switch (ch)
            {
                // Carriage returns are dropped everywhere, so CRLF line ends become LF.
                case 0x0D:
                    break;

                // A raw line feed inside a string becomes the two characters backslash and n,
                // which JSON parsers accept.
                case 0x0A:
                    if ( inQuotes )
                    {
                        writer.write('\\');
                        ch = 'n';
                    }

                    writer.write(ch);
                    break;

                case 0x09:
                    if ( inQuotes )
                    {
                        writer.write('\\');
                        ch = 't';
                    }

                    writer.write(ch);
                    break;

                // Each unescaped quote flips the in-string state. Escaped quotes never reach this
                // case.
                case 0x22:
                    inQuotes = ! inQuotes;
                    writer.write('"');

                    break;

                // Consuming the escaped character here keeps \" from toggling inQuotes and keeps
                // \\ from escaping the next quote.
                case 0x5C:
                    int x = reader.read();

                    writer.write('\\');
                    writer.write(x);

                    break;

                default:
                    writer.write(ch);
                    break;
            }

            ch = reader.read();
        }
    }


    /**
     * Returns false if a reference cycle was found, in which case resolution stops partway.
     * Otherwise returns true. The tree is modified in place, and the starting refPrefix is the
     * base URL for relative refs.
     */
    public boolean resolveRefs(AbstractPhoenixSession session, NativeMetadataAdapter ifSpec,
                               String refPrefix, JsonNode swagger,
                               Map<String, Class<? extends MetaCall>> idToCall)
    throws IOException
    {
        return resolveNode(session, ifSpec, refPrefix, swagger, swagger, new Stack<String>(), idToCall);
    }


    /**
     * For an object node, it first repeatedly merges in the target of its "$ref" or the output of
     * its "$call". Then it recurses into every element or field. workingRefs holds the keys of the
     * refs being expanded on the current path.
     */
    private boolean resolveNode(
                        AbstractPhoenixSession session,
                        NativeMetadataAdapter ifSpec,
                        final String refPrefix,
                        JsonNode swaggerRoot,
                        JsonNode node,
                        Stack<String> workingRefs,
                        Map<String, Class<? extends MetaCall>> idToCall)
    throws IOException
    {
        // Arrays and scalars get a null onode, so they skip the expansion loop and only recurse.
        ObjectNode onode = null;
        if ( node != null )
            onode = node.isObject() ? (ObjectNode)node : null;

        JsonNode ref = getRef(onode);
        // A usable "$ref" takes precedence. "$call" is looked at only when there is none.
        Class<? extends MetaCall> callInstance = ref == null ? getCallClass(onode, session, idToCall) : null;

        // Counts the keys this frame pushed, so exactly those are popped once its subtree is done.
        int pushedRefs = 0;

        // A merged target may bring its own "$ref" or "$call", so the loop keeps expanding until
        // neither remains.
        while ( ref != null || callInstance != null )
        {
            ObjectNode newNode = null;
            String    newRefPrefix = null;

            if ( ref != null )
            {
                String refStr = ref.asText();
                int hashMark = refStr.indexOf('#');

                // The part before '#' is resolved against refPrefix and fetched. The fragment is
                // then looked up in that fetched document, which also becomes the root used when
                // recursing into this node's children.
                if ( hashMark > 0 )
                {
                    // part full, part fragment
                    URL baseURL = new URL(refPrefix);
                    URL refURL = new URL(baseURL, refStr.substring(0, hashMark));
                    newRefPrefix = refURL.toString();

                    swaggerRoot = fetchSwagger(session, newRefPrefix);

                    newRefPrefix = newRefPrefix + refStr;
                    // hashMark+2 skips the "#/" prefix. For example, "#/definitions/Pet" gives the
                    // path "definitions/Pet".
                    newNode = findNode(swaggerRoot, refStr.substring(hashMark+2));
                }
                else if ( hashMark == 0 )
                {
                    // fragment w/in this doc
                    newRefPrefix = refPrefix + refStr;
                    // A ref starting with '#' is looked up in the current root, and its key is the
                    // current prefix plus the ref.
                    newNode = findNode(swaggerRoot, refStr.substring(hashMark+2));
                }
                else
                {
                    // no fragment
                    URL baseURL = new URL(refPrefix);
                    // A ref with no '#' pulls in the whole fetched document, which must be a JSON
                    // object.
                    URL refURL = new URL(baseURL, refStr);
                    newRefPrefix = refURL.toString();

                    swaggerRoot = fetchSwagger(session, newRefPrefix);
                    newNode = (ObjectNode)swaggerRoot;
                }

                // A key already on the stack means this ref is being expanded further up the path.
                // Returning false ends the whole resolution.
                if ( newRefPrefix != null && workingRefs.contains(newRefPrefix) )
                {
                    // there is a recursive reference
                    return false;
                }

                if ( newRefPrefix != null )
                {
                    workingRefs.push(newRefPrefix);
                    pushedRefs++;
                }

                // Removing "$ref" before merging lets the loop detect any "$ref" the target brings
                // in.
                onode.remove("$ref");
            }
            else // callInstance != null
            {
                StringWriter resp = new StringWriter();

                try
                {
                    // The class is instantiated with its no-argument constructor and given a
                    // requestor bound to this session and adapter. Its written output must parse
                    // as a JSON object.
                    MetaCall callObject = callInstance.newInstance();
                    callObject.setRequestor(new SwaggerRequestor(session, ifSpec));
                    callObject.writeResult(resp);

                    byte[] bytesCopy = resp.toString().getBytes(StringUtils.DEFAULT_CHARSET);
                    resp = null;

                    newNode = (ObjectNode)StringUtils.JSON_MAPPER.readValue(bytesCopy, JsonNode.class);
                    bytesCopy = null;

                    onode.remove("$call");
                }
                catch (Exception ex)
                {
                    // Any failure in creating, running or parsing the call is reported as error
                    // 9954, with the "$call" text.
                    throw ErrorFactory2.newException(null, ex, 9954, onode.get("$call").asText());
                }
                
                onode.remove("$call");
            }

            // Fields are deep-copied so later edits to this node do not alter the target. A field
            // with the same name as an existing one overwrites it.
            if ( newNode != null )
            {
                Iterator<Map.Entry<String, JsonNode>> mnIter = newNode.fields();

                while ( mnIter.hasNext() )
                {
                    Map.Entry<String, JsonNode> entry = mnIter.next();
                    onode.set(entry.getKey(), entry.getValue().deepCopy());
                }
            }

            ref = getRef(onode);
            callInstance = ref == null ? getCallClass(onode, session, idToCall) : null;
        }

        // Children are resolved with the original refPrefix, so relative refs inside them use the
        // starting base URL.
        if ( node != null && node.isArray() )
        {
            for (int i=0 ; i<node.size() ; i++)
            {
                if ( ! resolveNode(session, ifSpec, refPrefix, swaggerRoot, node.get(i), workingRefs, idToCall) )
                    return false;
            }
        }
        else if ( onode != null )
        {
            // The loop walks a snapshot of field names taken before any child is resolved.
            List<String> fieldNames = new LinkedList<>();
            Iterator<String> fiter = onode.fieldNames();

            while ( fiter.hasNext() )
                fieldNames.add(fiter.next());

            for (String name: fieldNames)
            {
                if ( ! resolveNode(session, ifSpec, refPrefix, swaggerRoot, onode.get(name), workingRefs, idToCall) )
                    return false;
            }
        }

        // Popping on the way out lets sibling subtrees use the same ref without it counting as a
        // cycle.
        for ( ; pushedRefs > 0 ; pushedRefs-- )
            workingRefs.pop();

        return true;
    }


    private static final Pattern REF_PATTERN = Pattern.compile("^([a-z]{3,5}:|#).*");

    /**
     * A non-text "$ref", or one not matching REF_PATTERN, is ignored and stays in the node as
     * ordinary data.
     */
    private JsonNode getRef(ObjectNode onode)
    {
        JsonNode ref = onode == null ? null : onode.get("$ref");
        if ( ref != null && ref.isTextual() )
        {
            Matcher matcher = REF_PATTERN.matcher(ref.asText());
            if ( matcher.matches() )
                return ref;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends MetaCall> getCallClass(ObjectNode onode,
                                                   AbstractPhoenixSession session,
                                                   Map<String, Class<? extends MetaCall>> idToCall)
    {
        // Without a session, "$call" entries are never run and stay in place.
        if ( onode == null || session == null )
            return null;

        JsonNode callName = onode.get("$call");
        if ( callName == null || ! callName.isTextual() )
            return null;

        // The idToCall map is checked first. Otherwise the "$call" text is treated as a fully
        // qualified class name.
        Class<? extends MetaCall> clazz = idToCall == null ? null : idToCall.get(callName.asText());

        if ( clazz == null )
        {
            try
            {
                clazz = loadCallClass(callName.asText());
            }
            catch (ClassNotFoundException ex)
            {
                // An unknown name is only logged at CONFIG level. The method returns null and the
                // node keeps its "$call".
                if ( session.logBuilder.isConfigLoggable() )
                {
                    session.logBuilder
                    .startLogMessage("No class match")
                    .addLogPair("$call", callName.asText())
                    .log(Level.CONFIG, "MetaSwagger.getCall", ex);
                }
            }
        }

        return clazz;
    }


    @SuppressWarnings("unchecked")
    private static Class<MetaCall> loadCallClass(String clazzName) throws ClassNotFoundException
    {
        // The class is loaded without running its static initializers. A class that is not a
        // MetaCall is reported as ClassNotFoundException, so the caller treats it like a missing
        // one.
        Class<?> clazz = Class.forName(clazzName, false, MetaSwaggerReader.class.getClassLoader());
        if ( ! MetaCall.class.isAssignableFrom(clazz) )
            throw new ClassNotFoundException(clazzName);

        return (Class<MetaCall>)clazz;
    }


    // looks the fragment up as given, then with the leading '#' removed or added
    private ObjectNode findNode(JsonNode root, String fragment)
    {
        // The target must be a JSON object, because the result is cast to ObjectNode. For
        // "definitions/Pet", a second try uses "#definitions/Pet".
        ObjectNode node = (ObjectNode)StringUtils.getByPath(root, fragment);
        if ( node == null )
        {
            if ( fragment.startsWith("#") )
                node = (ObjectNode)StringUtils.getByPath(root, fragment.substring(1));
            else
                node = (ObjectNode)StringUtils.getByPath(root, '#'+fragment);
        }

        return node;
    }



    /**
     * Passed to each MetaCall so its requests, URI building and logging go through the owning
     * session and adapter.
     */
    private static final class SwaggerRequestor implements Requestor
    {
        private final AbstractPhoenixSession client;
        private final NativeMetadataAdapter  spec;


        private SwaggerRequestor(AbstractPhoenixSession client,
                                 NativeMetadataAdapter   spec)
        {
            this.client = client;
            this.spec   = spec;
        }


        @Override
        public final Response execute(HttpRequestBase request)
        {
            ErrorDetail jdata = null;
            // The request line is captured before headers are added, for use in the log entry.
            String uri = request.toString();

            request.setHeader(StringUtils.ACCEPT_JSON_HEADER);
            request.setHeader(StringUtils.COMMON_HEADER);
            request.setHeader(StringUtils.REQUESTOR_HEADER);

            try
            {
                // The body is requested as JSON and wrapped so the caller sees only the Response
                // interface.
                jdata = client.doREST(request, MessageType.API, null, ResponseFormat.JSON, "Requestor");
                return new SwaggerResponse(jdata);
            }
            catch (Exception ex)
            {
                throw ex;
            }
            finally
            {
                // Runs on success and on failure. The status code is logged only if a response was
                // received.
                client.logBuilder.startLogMessage();
                client.logBuilder.addLogPair("uri", uri);
                if ( jdata != null ) client.logBuilder.addLogPair("code", jdata.getStatusCode());
                client.logBuilder.log(Level.CONFIG, "requestJSON");
            }
        }


        @Override
        public String resolveUri(String spec)
        {
            try
            {
                // The spec is turned into a full URI by the session's service name builder, using
                // this requestor's adapter. A syntax error becomes a driver error.
                return client.getAugmentedServiceNameBuilder(spec, null, this.spec).build().toString();
            }
            catch (URISyntaxException ex)
            {
                throw ErrorFactory2.uriSyntaxException(ex);
            }
        }


        @Override
        public void log(Level level, String message)
        {
            // Messages from a MetaCall are logged under a fixed source name at the level the
            // caller chose.
            client.logBuilder.startLogMessage()
                             .addText(message)
                             .log(level, "MetaSwagger.requestor");
        }


        @Override
        public boolean isLoggable(Level level)
        {
            return client.logBuilder.isLoggable(level);
        }

    }



    /**
     * Adapts a session ErrorDetail to the Response interface by delegating each getter to it.
     */
    private static class SwaggerResponse implements Response
    {
        private final ErrorDetail response;

        private SwaggerResponse(ErrorDetail response)
        {
            this.response = response;
        }


        @Override
        public final ProtocolVersion getProtocolVersion()
        {
            return response.getProtocolVersion();
        }

        @Override
        public final int getStatusCode()
        {
            return response.getStatusCode();
        }

        @Override
        public final String getReasonPhrase()
        {
            return response.getReasonPhrase();
        }


        @Override
        public JsonNode getJsonBody()
        {
            return response.getBodyJson();
        }

    }

}
