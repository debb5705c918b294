/*
 * Pairs a thread that launches a server with the heartbeat thread that later sees the server
 * reply. Each instance receives a sequential ID and is put into a static map, where find and
 * remove reach it by that ID. doWait blocks on the target object's monitor until signal sets
 * replied and calls notifyAll. Because replied is set under the same lock, a signal that arrives
 * before doWait still releases the waiter.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.util.HashMap;
import java.util.logging.Level;

public class BrokerWaitNotify {
   private static volatile int nextId = 1;
   private static HashMap<Integer, BrokerWaitNotify> registry = new HashMap<>();

   Integer id;
   Object target;
   boolean replied;

   public BrokerWaitNotify(Object target) {
      this.id = allocateId();
      this.target = target;
      registry.put(this.id, this);
   }

   /**
    * Synchronizes on the class, so it serializes ID allocation between constructors.
    */
   private static synchronized int allocateId() {
      // IDs start at 1 and rise by one per instance, so the first instance gets 1 and the second
      // gets 2.
      return nextId++;
   }

   public Integer getId() {
      return id;
   }

   public static BrokerWaitNotify find(int id) {
      return registry.get(id);
   }

   public static BrokerWaitNotify remove(int id) {
      return registry.remove(id);
   }

   public void setObject(Object obj) {
      target = obj; 
   }

   public Object getObject() {
      return target; 
   }

   public void doWait(BrokerLogger logger) {
      synchronized (target) {
         int n = 0;
         // The flag, not the wakeup, ends the wait, so a timeout or a spurious wakeup simply waits
         // again.
         while (!replied) {
            try {
               target.wait(BrokerConfig.defaultServerLaunchTimeout);
            } catch (InterruptedException ex) {
               if (Thread.interrupted()) {
                  int secs = BrokerConfig.defaultServerLaunchTimeout * ++n;
                  if (logger.isInfoLoggable()) {
                     logger.startLogMessage("Still waiting (" + secs + " secs) for Data Server initial reply");
                     logger.log(Level.INFO, "BrokerWaitNotify.doWait");
                  }
               }
            }
         }
      }
   }

   public void signal() {
      synchronized (target) {
         replied = true;
         target.notifyAll();      // Wake up the waiting client thread
      }
   }
}
