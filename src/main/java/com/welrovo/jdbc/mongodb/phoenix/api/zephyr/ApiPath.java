/*
 * Parses a path spec of the form [method or IDENTITY] uri [host] and turns a template URI with
 * {name} placeholders into concrete request paths. parse yields a ParsedRequest that the public
 * constructors copy. expand then fills one placeholder per recursion from supplied or requested
 * column values, forming every combination of values, and returns one ApiPath per resulting URI.
 * Each expanded ApiPath keeps the template's method, host and flags, and carries a map from each
 * column to the converted value bound into its URI.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiPath {
   private final Command method;
   private final String uri;
   private final String host;
   private final boolean identity;
   /**
    * True only for a non-identity spec whose parsed placeholder set is present and empty; with
    * captureFields false that means the URI has no '{'.
    */
   private final boolean unfiltered;
   /**
    * Column-to-value bindings made during expansion; null on a template built by the public
    * constructors.
    */
   private Map<ColumnMetadata, Object> map;
   public static final String NULL_MARKER = "%00";
   /**
    * Used as the placeholder set when fields are not captured and the URI has no '{', so the
    * constructors can test isEmpty on it.
    */
   private static final Set<String> EMPTY_STRINGS;
   /**
    * IDENTITY followed by every Command name in ordinal order, comma-separated, so token position
    * n > 0 maps to Command ordinal n - 1.
    */
   private static final String METHOD_NAMES;
   private static final int GET_ORDINAL;

   /**
    * Parses without capturing field names, so unfiltered holds exactly when the URI has no '{' and
    * neither the argument nor the spec asks for identity.
    */
   public ApiPath(AbstractPhoenixDriver config, String spec, boolean identity) {
      ParsedRequest result = parse(config, spec, false);
      this.method = result.method;
      this.uri = result.uri;
      this.host = result.host;
      this.identity = (identity || result.identity);
      this.unfiltered = (!identity && !result.identity && result.paths != null && result.paths.isEmpty());
   }

   public ApiPath(ParsedRequest result) {
      this.method = result.method;
      this.uri = result.uri;
      this.host = result.host;
      this.identity = result.identity;
      this.unfiltered = (!result.identity && result.paths != null && result.paths.isEmpty());
   }

   public static ParsedRequest parse(AbstractPhoenixDriver config, String apiPath, boolean captureFields) {
      // For a spec such as POST /items/{id} rows, the space-separated tokens are the method, the
      // URI and the host.
      String[] tokens = StringUtils.split(apiPath.trim(), 0, (char) 32, 3, true);
      int tokenIndex = 0;
      boolean identity = false;
      int orinal = -1;
      // An optional leading token names the method or IDENTITY
      if (tokens.length > 1) {
         orinal = StringUtils.indexOfToken(METHOD_NAMES, tokens[tokenIndex].toUpperCase(), ',');
         if (orinal > -1) {
            ++tokenIndex;
         }
      }

      // Index 0 is IDENTITY, which is read as GET; any other index is shifted down by one to skip
      // the leading IDENTITY entry, e.g. index 3 becomes Command ordinal 2.
      if (orinal == 0) {
         orinal = GET_ORDINAL;
         identity = true;
      } else if (orinal > 0) {
         --orinal;
      }

      String uri = tokens[tokenIndex++];
      String host = null;
      // A token after the URI names the host; without one, a ZephyrFactory config supplies its
      // results URI, and any other config leaves host null.
      if (tokenIndex < tokens.length) {
         host = tokens[tokenIndex];
      } else if (config instanceof ZephyrFactory) {
         host = ((ZephyrFactory) config).getResultsUri();
      }

      int start = uri.indexOf('{');
      Set<String> sp;
      // Collects each name between a '{' and the next '}', e.g. /a/{x}/{y} gives x and y; a '{'
      // with no later '}' ends the scan.
      if (captureFields) {
         sp = new HashSet();

         for (int end = start == -1 ? -1 : uri.indexOf(125, start + 1); end > -1; end = start == -1 ? -1 : uri.indexOf(125, start + 1)) {
            String name = uri.substring(start + 1, end);
            sp.add(name);
            start = uri.indexOf('{', end + 1);
         }
      } else {
         // Without capture, an empty set marks a URI with no placeholders and null marks one that
         // has some; the constructors read only that distinction.
         sp = start == -1 ? EMPTY_STRINGS : null;
      }

      // No method token means GET.
      return new ParsedRequest(orinal == -1 ? Command.GET : Command.values()[orinal], uri, host, sp, identity);
   }

   /**
    * Builds one expanded path: the URI and bindings come from the state, everything else from the
    * template.
    */
   private ApiPath(ApiPath.UriState state, ApiPath from) {
      this.method = from.method;
      this.uri = state.uri;
      this.map = state.map;
      this.host = from.host;
      this.identity = from.identity;
      this.unfiltered = from.unfiltered;
   }

   @Override
   public String toString() {
      return this.format(Command.GET);
   }

   public String format(Command method) {
      StringBuilder sb = new StringBuilder();
      if (this.identity) {
         sb.append("IDENTITY ");
      } else if (this.method != method) {
         sb.append(this.method).append(' ');
      }

      sb.append(this.uri.replace("/*}", "}"));
      if (this.host != null) {
         sb.append(' ').append(this.host);
      }

      return sb.toString();
   }

   public Command getMethod() {
      return this.method;
   }

   public String getUri() {
      return this.uri;
   }

   public String getHost() {
      return this.host;
   }

   /** The part of the spec after the URI: where the rows are found in the response. */
   public String getElementPath() {
      return this.host;
   }

   public String getUrl() {
      return this.uri;
   }

   public boolean isIdentity() {
      return this.identity;
   }

   public boolean isUnfiltered() {
      return this.unfiltered;
   }

   public ApiPath[] expand(AbstractPhoenixSession session, TableMeta tableMeta, Map<ColumnMetadata, String[]> supplied, Map<String, String> requested) {
      List<ApiPath.UriState> seed = new LinkedList();
      seed.add(new ApiPath.UriState(this.uri));
      // Empty maps become null so that expandRecursive treats them as exhausted.
      if (supplied != null && supplied.size() == 0) {
         supplied = null;
      }

      if (requested != null && requested.size() == 0) {
         requested = null;
      }

      return this.expandRecursive(session, tableMeta, seed, supplied, requested);
   }

   public Map<ColumnMetadata, Object> getBindings() {
      return this.map;
   }

   // Substitutes one placeholder per call until no '{' remains in the URIs
   private ApiPath[] expandRecursive(AbstractPhoenixSession session, TableMeta tableMeta, List<ApiPath.UriState> seed, Map<ColumnMetadata, String[]> supplied, Map<String, String> requested) {
      if (seed == null) {
         return null;
      } else if (seed.get(0).uri.indexOf(123) == -1) {
         ApiPath[] result = new ApiPath[seed.size()];
         int index = 0;

         for (ApiPath.UriState uriState : seed) {
            result[index++] = new ApiPath(uriState, this);
         }

         return result;
      } else if (supplied == null && requested == null) {
         return null;
      } else {
         ColumnMetadata columnMeta;
         String columnName;
         String[] values;
         // Supplied values are consumed before requested ones. The first entry in iteration order
         // is taken and the rest are copied into a new map, leaving the caller's map unchanged.
         if (supplied != null) {
            Iterator<Map.Entry<ColumnMetadata, String[]>> iterator = supplied.entrySet().iterator();
            Map.Entry<ColumnMetadata, String[]> entry = iterator.next();
            columnMeta = entry.getKey();
            // A supplied entry is keyed by its column, so its placeholder name is the column's
            // meta path text.
            columnName = columnMeta.getMetaPath().getPathText();
            values = entry.getValue();
            if (supplied.size() == 1) {
               supplied = null;
            } else {
               supplied = new HashMap();

               while (iterator.hasNext()) {
                  entry = iterator.next();
                  supplied.put(entry.getKey(), entry.getValue());
               }
            }
         } else {
            Iterator<Map.Entry<String, String>> iterator = requested.entrySet().iterator();
            Map.Entry<String, String> entry = iterator.next();
            columnName = entry.getKey();
            // A requested entry is keyed by name, so its column is looked up and may be null; its
            // single value becomes a one-element array.
            columnMeta = this.findMetaPath(tableMeta, columnName);
            String value = entry.getValue();
            values = new String[]{value};
            if (requested.size() == 1) {
               requested = null;
            } else {
               requested = new HashMap();

               while (iterator.hasNext()) {
                  entry = iterator.next();
                  requested.put(entry.getKey(), entry.getValue());
               }
            }
         }

         // Two spellings are tried, the name as given and the column's meta path; the second is
         // dropped when the text is the same, which is always so for supplied entries.
         String keyText = '{' + columnName + '}';
         String propText = columnMeta == null ? null : '{' + columnMeta.getMetaPath().getPathText() + '}';
         if (keyText.equals(propText)) {
            propText = null;
         }

         boolean keyUsed = seed.get(0).uri.contains(keyText);
         boolean propUsed = propText != null && seed.get(0).uri.contains(propText);
         // Each prior state is paired with each value, e.g. /a/{x}/{y} with x bound to 1 and 2,
         // then y bound to 3, ends as /a/1/3 and /a/2/3; keyText wins when both spellings occur.
         if (columnMeta != null && (keyUsed || propUsed)) {
            List<ApiPath.UriState> expanded = new LinkedList();

            for (ApiPath.UriState prior : seed) {
               for (String variant : values) {
                  ApiPath.UriState element = new ApiPath.UriState(session, prior, columnMeta, keyUsed ? keyText : propText, variant);
                  expanded.add(element);
               }
            }

            return this.expandRecursive(session, tableMeta, expanded, supplied, requested);
         } else {
            // An unknown column or an absent placeholder drops this entry and recurses on the
            // unchanged states.
            return this.expandRecursive(session, tableMeta, seed, supplied, requested);
         }
      }
   }

   // A column matching by name wins; otherwise the first column whose meta path matches
   private ColumnMetadata findMetaPath(TableMeta tableMeta, String name) {
      String pathName;
      String firstMatch;
      if (name.endsWith("/*")) {
         pathName = name;
         firstMatch = name.substring(0, name.length() - 2);
      } else {
         pathName = name + "/*";
         firstMatch = name;
      }

      ColumnMetadata firstPathMatch = null;

      for (ColumnMetadata column : tableMeta.getColumns()) {
         if (column.getName().equalsIgnoreCase(firstMatch)) {
            return column;
         }

         String mp = column.getMetaPath().getPathText();
         if (firstPathMatch == null && (mp.equals(firstMatch) || mp.equals(pathName))) {
            firstPathMatch = column;
         }
      }

      return firstPathMatch;
   }

   static {
      // Builds METHOD_NAMES and records GET's ordinal, which parse uses for IDENTITY specs.
      EMPTY_STRINGS = new EmptySet<>();
      StringBuilder methodNames = new StringBuilder();
      methodNames.append("IDENTITY");
      int orinal = -1;

      for (Command method : Command.values()) {
         methodNames.append(',').append(method.name());
         if (method == Command.GET) {
            orinal = method.ordinal();
         }
      }

      METHOD_NAMES = methodNames.toString();
      GET_ORDINAL = orinal;
   }

   /**
    * One partially expanded URI with the bindings made so far; the deriving constructor copies the
    * prior state's map rather than sharing it.
    */
   static class UriState {
      String uri;
      Map<ColumnMetadata, Object> map;

      public UriState(String uri) {
         this.uri = uri;
      }

      public UriState(AbstractPhoenixSession session, ApiPath.UriState prior, ColumnMetadata columnMeta, String key, String variant) {
         // Every occurrence of the key is replaced with the session-encoded value; if the key is
         // absent, the URI is unchanged and no binding is added.
         this.uri = prior.uri.replace(key, session.encodePathSegmentValue(variant));
         boolean unchanged = this.uri.equals(prior.uri);
         // Copying keeps sibling states built from the same prior from sharing bindings; a state
         // keeps a null map only while nothing has been bound.
         if (prior.map != null) {
            this.map = new HashMap(prior.map);
         } else if (!unchanged) {
            this.map = new HashMap();
         }

         if (!unchanged) {
            String val = variant;
            // A value wrapped in NULL_MARKER at both ends and longer than the column's precision
            // is bound without the markers, e.g. precision 3 and %00abc%00 (length 9) binds abc,
            // while the URI still receives the encoded value with markers.
            if (variant.length() > columnMeta.getPrecision() && variant.startsWith("%00") && variant.endsWith("%00")) {
               val = variant.substring("%00".length(), variant.length() - "%00".length());
            }

            // The raw, unencoded value is converted by the column as if it had been read from a
            // string element.
            DataElement element = ElementFactory.INSTANCE.stringValue(columnMeta.getName(), val);
            this.map.put(columnMeta, columnMeta.readValue(session, element));
         }
      }
   }
}
