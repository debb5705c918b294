/*
 * Runs the driver's command handler, supplying --config when no arguments are given.
 */
package com.welrovo.jdbc.mongodb;

public class MongoDBPortal {
   public static void main(String[] args) {
      if (args.length == 0) {
         args = new String[]{ "--config" };
      }

      MongoDBDriver.main(args);
   }
}
