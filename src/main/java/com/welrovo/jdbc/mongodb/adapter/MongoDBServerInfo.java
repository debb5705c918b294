/*
 * Holds what the driver learns about one MongoDB server: replica-set role and members, message and
 * batch size limits, wire version, connection id and build version. determineReplicaSetInfo hands
 * this object to the connection's readServerInfo. determineDatabaseVersion turns the build version
 * string into a comparable number and fixes the server type on its first call. Secondary nodes
 * collected by addNodeForReplicaSet are handed out one at a time, at random, by getSecondaryNode.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 *
 * Contains information about the MongoDB server.
 *
 */

public class MongoDBServerInfo
{
   private static String footprint = "$Revision$";

   /**
    *  A small container for a mapped record from the buildInfo command.
    *  buildInfo has many different sections, but we are only concerned with two.
    */
   public static class BuildInfo
   {
      public String           modules;
      public String           version;  // "major.minor.update"
   }

   /**
    * Both stay null and 0 until determineDatabaseVersion runs.
    */
   private String            databaseVersion = null;
   private long              serverVersion   = 0;
   /**
    * Versions are encoded as major*10000 + minor*100 + update, the same form
    * determineDatabaseVersion stores in serverVersion, so 4.2.1 becomes 40201 and compares with
    * these constants numerically.
    */
   public static final long  VERSION_2_2_0   = 20200;
   public static final long  VERSION_2_3_1   = 20301;
   public static final long  VERSION_2_4_0   = 20400;
   public static final long  VERSION_2_6_0   = 20600;
   public static final long  VERSION_3_0_0   = 30000;
   public static final long  VERSION_3_2_0   = 30200;
   public static final long  VERSION_4_0_0   = 40000;
   public static final long  VERSION_4_2_1   = 40201;


   private String            replicaSetName;
   private boolean           shardController;
   private boolean           primary;
   private boolean           secondary;
   /**
    * Null until the first node is added; getSecondaryNode removes entries from it.
    */
   private ArrayList<String> secondaryNodes;
   private String            primaryNode;
   private SecureRandom      random;

   private int maxMessageSizeBytes;  // the absolute max message allowed by the server
   private int maxBSONObjSize;       // the absolute max BSON record allowed by the server
   private int maxWireVersion = 0;   // the maximum wire protocol version supported by the server
   private int connectionId   = -1;  // an id for this connection, given to us by the server
   private int maxWriteBatchSize = 0;

   public static final int WIRE_VERSION_LEGACY  = 3;
   public static final int WIRE_VERSION_CURRENT = 7;

   private int serverType = 0;  // 0 = not yet determined, 1 = buildInfo reported modules, 2 = Cosmos DB

   public MongoDBServerInfo() {}


   //--------------------------------------------------------------------------

   public void setReplicaSetName(String a) { replicaSetName = a; }
   public String getReplicaSetName() { return replicaSetName; }

   public void setIsShardController(boolean bool) { shardController = bool; }
   public boolean isShardController() { return shardController; }

   public void setIsPrimary(boolean bool) { primary = bool; }
   public boolean isPrimary() { return primary; }

   public void setIsSecondary(boolean bool) { secondary = bool; }
   public boolean isSecondary() { return secondary; }

   public void setMaxMessageSizeBytes(int i) { maxMessageSizeBytes = i; }
   public int getMaxMessageSizeBytes() { return maxMessageSizeBytes; }

   public void setMaxBSONObjSize(int i) { maxBSONObjSize = i; }
   public int getMaxBSONObjSize() { return maxBSONObjSize; }

   public void setMaxWireVersion(int i) { maxWireVersion = i; }
   public int getMaxWireVersion() { return maxWireVersion; }

   public void setConnectionId(int i) { connectionId = i; }
   public int getConnectionId() { return connectionId; }

   public void setMaxWriteBatchSize(int maxWriteBatchSize) { this.maxWriteBatchSize = maxWriteBatchSize; }
   public int getMaxWriteBatchSize() { return maxWriteBatchSize; }


   //--------------------------------------------------------------------------

   public boolean isCosmosDB()
   {
      return (serverType == 2);
   }


   //--------------------------------------------------------------------------

   public void addNodeForReplicaSet(String node)
   {
      // we assume this is a secondary node.
      if (node.equalsIgnoreCase(primaryNode))
         return;
      // Reaching here means the node did not match the primary case-insensitively; with no primary
      // set yet every node gets through, so setPrimary must come first to keep the primary out of
      // the list.
      if (secondaryNodes == null)
         secondaryNodes = new ArrayList<String>();
      // Duplicates are not filtered, so a node added twice can be handed out twice.
      secondaryNodes.add(node);
   }

   /**
    * Returns the live list, not a copy, and null if no node was ever added.
    */
   public ArrayList<String> getSecondaryNodes() { return secondaryNodes; }

   public String getSecondaryNode()
   {
      // Returns null both before any node was added and after every node has been handed out.
      if (secondaryNodes == null) return null;
      int len = secondaryNodes.size();
      if (len == 0) return null;

      // index stays 0 if getting the generator throws, since the catch below swallows it, so the
      // first remaining node is then returned.
      int index = 0;
      try
      {
         // The generator is created lazily on first use and kept for later calls.
         if (random == null)
            random = SecureRandom.getInstance("SHA1PRNG");
         // With three nodes, a draw of 7 gives index 1.
         index = Math.abs(random.nextInt()) % len;
      }
      catch (Exception ignore) {}

      // Removing the chosen node means each node is given out once; repeated calls drain the list.
      return secondaryNodes.remove(index);
   }

   public void setPrimary(String str) { primaryNode = str; }
   public String getPrimary() { return primaryNode; }


   //--------------------------------------------------------------------------

   public String getDatabaseVersion() { return databaseVersion; }
   public long getServerVersion() { return serverVersion; }


   //--------------------------------------------------------------------------

   void determineReplicaSetInfo(ServerConnection conn)
      throws ConversionException
   {
      conn.readServerInfo(this);
   }

   void determineDatabaseVersion(ServerConnection conn)
      throws ConversionException
   {
      BuildInfo build = conn.getBuildInfo();
      databaseVersion = build.version;

      // Example: "3.6.8" gives parts {3,6,8} and serverVersion 30608; a part that failed to parse
      // counts as 0.
      int[] parts = parseDatabaseVersionString(databaseVersion);
      serverVersion = ((parts[0] * 10000) + (parts[1] * 100) + parts[2]);
      // Server type is decided only on the first call: a buildInfo with a modules entry marks type
      // 1, a null modules marks type 2, which isCosmosDB reports as true.
      if (serverType == 0)
      {
         if (build.modules != null)
            serverType = 1;
         else
            serverType = 2;
      }
   }


   /**
    *  We expect the version to be in the format of major.minor.update.  We will
    *  return a three element array with the three parts.
    */
   private static int[] parseDatabaseVersionString(String str)
   {
      int[] parts = new int[3];
      try
      {
         int offset = 0;
         int dot = 0;
         for (int i = 0; i < 3; i++)
         {
            // Once dot reaches the end of the string the remaining parts are skipped and keep 0,
            // so "3.6" yields {3,6,0}.
            if (dot < str.length())
            {
               dot = str.indexOf('.', offset);
               // No further dot means the rest of the string is the last part.
               if (dot == -1) dot = str.length();
               // A non-numeric part such as "1-rc0" in "4.2.1-rc0" throws here; the catch leaves
               // {4,2,0}, keeping the parts already parsed.
               parts[i] = Integer.parseInt(str.substring(offset, dot));
               offset = dot + 1;
            }
         }
      }
      catch (Exception e)
      {
         // Parse failures are only logged, at CONFIG level, and never rethrown, so callers always
         // get a three-element array.
         AsyncLogger log = ErrorFactory.getLogBuilder();
         if (log != null && log.isLoggable(Level.CONFIG))
         {
            log.startLogMessage();
            log.addLogPair("Unable-to-parse", str);
            log.addLogPair("Exception", e.toString());
            log.log(Level.CONFIG, "MongoDBMetaData.parseDatabaseVersionNumber");
         }
      }

      return parts;
   }
}
