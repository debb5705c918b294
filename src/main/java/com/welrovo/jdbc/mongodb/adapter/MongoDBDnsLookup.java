package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.ellefen.portal.api.LoggerAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

/**
 * Uses JNDI classes to retrieve information about mongodb+srv hosts.
 */
public class MongoDBDnsLookup {
  private MongoDBDnsLookup() {
  }

  public static class ServiceRecord {
    private int priority;
    private String host;
    private int port;

    /**
     * Parse one line from a record like
     * <i>{@code _mongodb._tcp.cluster.example. 60 IN SRV 20 0 50000 hostname.}</i>
     * On failure, throws an ArrayIndexOutOfBounds or NumberFormatException.
     *
     * @param rawRecord A String of numbers and whitespace, from a SRV record.
     */
    public ServiceRecord(String rawRecord) {
      // Trailing dots are trimmed before splitting, so "hostname." yields the host "hostname".
      String[] record = StringUtils.trim(rawRecord, '.').split("\\s+");
      host = record[record.length - 1];
      // Fields are counted from the end, so any leading owner, TTL and class words are ignored. In
      // "20 0 50000 hostname" the port is 50000 and the priority is 20; the weight, third from the
      // end, is unused.
      port = Integer.parseInt(record[record.length - 2]);
      priority = Integer.parseInt(record[record.length - 4]);
    }

    public String getAddress() {
      return host + ':' + port;
    }

    public int getPriority() {
      return priority;
    }
  }

  /**
   * @param service 'mongodb'
   * @param proto   'tcp'
   * @param domain  a String like 'cluster.example.'
   * @param tracer  a LoggerAPI for writing a stack trace to.
   * @return an array of hostnames and ports.
   */
  public static String[] lookupService(String service, String proto, String domain, LoggerAPI tracer) {
    // With mongodb, tcp and cluster.example. this builds "_mongodb._tcp.cluster.example.".
    String record = String.format("_%s._%s.%s", service, proto, domain);
    Attribute servers = lookupRecord(record, "SRV", tracer);
    // lookupRecord returns null on a lookup failure or when no SRV record exists; both give an
    // empty array.
    if (servers == null) {
      return new String[]{};
    }

    try {
      List<?> rawRecords = Collections.list(servers.getAll());
      // A malformed record throws out of the stream unchecked, as only NamingException is caught
      // here. The sort is stable, so records of equal priority keep their DNS order.
      return rawRecords.stream()
          .map(Object::toString)
          .map(ServiceRecord::new) // Try to parse it...
          .sorted(Comparator.comparing(ServiceRecord::getPriority)) // sort by priority...
          .map(ServiceRecord::getAddress) // Extract the address (host:port), discarding other fields...
          .collect(Collectors.toList())
          .toArray(new String[rawRecords.size()]);

    } catch (NamingException e) {
      if (tracer.isLoggable(Level.FINE)) {
        tracer.startLogMessage();
        tracer.addException(e, false);
        tracer.log(Level.FINE, "MongoDBDnsLookup.lookupService");
      }
      return new String[]{};
    }
  }

  /**
   * The domain is queried through the JNDI DNS provider. The record type doubles as the attribute
   * id, so the result is null when that type is absent.
   */
  public static Attribute lookupRecord(String domain, String record, LoggerAPI tracer) {
    try {
      Attributes resourceRecords = new InitialDirContext().getAttributes("dns:" + domain, new String[]{record});
      return resourceRecords.get(record);

    } catch (NamingException e) {
      if (tracer.isLoggable(Level.FINE)) {
        tracer.startLogMessage();
        tracer.addException(e, false);
        tracer.log(Level.FINE, "MongoDBDnsLookup.lookupRecord");
      }
      return null;
    }
  }

  /**
   * Retrieves the connection options from the TXT record
   * when using a mongodb+srv connection string.
   */
  public static String lookupConnectionString(String domain, LoggerAPI tracer) {
    try {
      Attribute txt = lookupRecord(domain, "TXT", tracer);
      if (txt == null) {
        return null;
      }

      // Only the first TXT value is returned; any further TXT strings are ignored.
      return txt.get().toString();

    } catch (NamingException e) {
      if (tracer.isLoggable(Level.FINE)) {
        tracer.startLogMessage();
        tracer.addException(e, false);
        tracer.log(Level.FINE, "MongoDBSession.lookupConnectionString");
      }
      return null;
    }
  }

  /**
   * Retrieves the 'rs0', or equivalent name of the replica set
   * when using a mongodb+srv connection string.
   */
  public static String lookupReplicaSetName(String domain, LoggerAPI tracer) {
    String connectionString = lookupConnectionString(domain, tracer);
    if (connectionString != null) {
      // e.g. appName=sample-app&replicaSet=rs0&ssl=true&authSource=admin
      String[] attributes = connectionString.split("&");
      for (String attribute : attributes) {
        // Matches any key starting with "replicaset", case-insensitively, and the first such
        // attribute wins.
        if (attribute.toLowerCase().startsWith("replicaset")) {
          // Takes the text between the first and second "="; a key with no "=" throws
          // ArrayIndexOutOfBoundsException.
          return attribute.split("=")[1];
        }
      }
    }
    // An empty string means no TXT record or no replica set entry; the lookup never returns null.
    return "";
  }
}
