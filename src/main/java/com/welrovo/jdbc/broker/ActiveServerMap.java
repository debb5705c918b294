/*
 * Keeps one BrokerDataServer per lookup key and starts a separate JVM process for each new key.
 * lookupOrCreateDataServer registers a new entry under this object's lock, then works outside the
 * lock: it either launches the process through startDataServer or counts one more connection on
 * the existing server. Both paths block on the BrokerWaitNotify found by the server's id, except
 * when the launch throws. removeDataServer and size use the same lock as the lookup.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ActiveServerMap {

  /**
   * Guarded by this object's monitor; every read and write happens in a synchronized block or
   * method.
   */
  private Map<String, BrokerDataServer> dataServers = new HashMap<>();

  Broker broker;

  public ActiveServerMap(Broker broker) {
    this.broker = broker;
  }

  /**
   * The entry is stored before its process starts, so a concurrent caller with the same key finds
   * it and waits rather than launching a second server.
   */
  public BrokerDataServer lookupOrCreateDataServer(
      String key,
      String driverJarList,
      String jvmPath,
      String jvmArgs,
      String jvmClasspath,
      BrokerLogger log) {

    BrokerDataServer dataServer = null;
    boolean found = true;
    synchronized (this) {
      dataServer = dataServers.get(key);
      if (dataServer == null) {
        found = false;
        dataServer = new BrokerDataServer(broker, key, driverJarList);
        // The id of the new waiter is kept as serverId. Later calls use it to look that waiter up
        // again with BrokerWaitNotify.find.
        dataServer.serverId = new BrokerWaitNotify(dataServer).getId();
        dataServers.put(key, dataServer);
      }
    }

    // Only the thread that created the entry launches the process. The launch runs outside the
    // lock, so lookups for other keys are not held up while it waits.
    if (found == false) {
      // The child is pointed back at this broker's server listener port on localhost; e.g. port
      // 5000 gives "localhost:5000".
      String portNumberString = "" + broker.brokerConfig.serverListenerPort;
      BrokerDataServer dServer = dataServer;
      String host = "localhost";
      String brokerAddress = host + ":" + portNumberString;
      if (log.isInfoLoggable()) {
        log.startLogMessage("Matching Data Server not found, start new Data Server");
        log.addLogPair("Lookup Key", key);
        log.addLogPair("Driver", driverJarList);
        log.addLogPair("JVMPath", jvmPath);
        log.addLogPair("JVMArgs", jvmArgs);
        log.addLogPair("JVMClasspath", jvmClasspath);
        log.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
      }

      startDataServer(
          dServer,
          jvmPath,
          jvmArgs,
          jvmClasspath,
          brokerAddress,
          broker.brokerConfig.brokerPingInterval,
          log);
    } else {
      // Both branches count the connection the same way; a missing driver only changes the log
      // text.
      if (dataServer.hasDriver(driverJarList)) {
        if (log.isInfoLoggable()) {
          log.startLogMessage("Matching Data Server found");
          dataServer.logStatus(log);
          log.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
        }
        dataServer.incrementConnectionCount(log);
      } else {
        if (log.isInfoLoggable()) {
          log.startLogMessage("Matching Data Server found");
          dataServer.logStatus(log);
          log.addText("The desired Driver is not been loaded on this Data Server, but this server");
          log.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
        }
        dataServer.incrementConnectionCount(log);
      }
      // Blocks on the same waiter that the launching thread waits on in startDataServer.
      BrokerWaitNotify bwn = BrokerWaitNotify.find(dataServer.serverId);
      bwn.doWait(log);
    }
    return dataServer;
  }

  /**
   * In the case where there is no matching server, this aplication-thread kicks off a new
   * independent java process.
   */
  private void startDataServer(
      BrokerDataServer dataServer,
      final String jvmPath,
      final String jvmArgs,
      final String jvmClasspath,
      final String brokerAddress,
      final int heartBeat,
      final BrokerLogger log) {
    // The id read back from the waiter is written to serverId again and is passed to the child as
    // --brokerserverid.
    BrokerWaitNotify bwn = BrokerWaitNotify.find(dataServer.serverId);

    final int id = bwn.getId();
    final String lookupKey = dataServer.lookupKey;

    dataServer.serverId = id;
    try {

      dataServer.process =
          (Process)
              AccessController.doPrivileged(
                  new PrivilegedExceptionAction() {
                    @Override
                    public Object run() throws Exception {
                      File jvmFile = new File(jvmPath);
                      File javaBinDirPath = new File(jvmFile, "bin");
                      // A missing JVM directory is logged and the action returns null, so process
                      // stays null and no exception reaches the catch. The method still goes on to
                      // wait.
                      if (jvmFile.isDirectory() == false) {
                        log.startLogMessage("Could not start Data Server");
                        log.addLogPair("Lookup Key", lookupKey);
                        log.addLogPair("JVMPath", jvmPath);
                        log.addLogPair("JVMArgs", jvmArgs);
                        log.addLogPair("JVMClasspath", jvmClasspath);
                        log.addText(
                            "The java.home property does not represent a valid path to the java executable.");
                        log.log(
                            Level.SEVERE, "BrokerActiveServerMap.startConnectServer");
                        return null;
                      }

                      if (log.isConfigLoggable()) {
                        log.startLogMessage("About to launch the server")
                            .log(Level.CONFIG, "BrokerActiveServerMap.startConnectServer");
                      }
                      List pargs = new ArrayList();
                      pargs.add(
                          new File(
                                  javaBinDirPath,
                                  BrokerConfig.findJavaExecutable(jvmFile))
                              .getAbsolutePath());
                      // Splits on single whitespace characters, so doubled spaces yield empty
                      // tokens. For example, "-Xmx512m  -Dx=1" adds only "-Xmx512m" and "-Dx=1".
                      String[] split = jvmArgs.split("[ \t\r\n]");
                      for (String arg : split) {
                        if (arg.isEmpty() == false) {
                          pargs.add(arg);
                        }
                      }
                      pargs.add("-cp");
                      pargs.add(jvmClasspath);
                      pargs.add("com.welrovo.jdbc.mongodb.phoenix.sql.BrokerServer");
                      pargs.add("--port");
                      pargs.add("0");
                      pargs.add("--brokeraddr");
                      pargs.add(brokerAddress);
                      pargs.add("--brokerheartbeat");
                      pargs.add(Integer.toString(heartBeat));
                      pargs.add("--brokerserverid");
                      pargs.add(Integer.toString(id));

                      pargs.add("--nullerror");
                      pargs.add("true");
                      pargs.add("--nulloutput");
                      pargs.add("true");

                      String[] parg = new String[pargs.size()];
                      parg = (String[]) pargs.toArray(parg);
                      ProcessBuilder pb = new ProcessBuilder(parg);
                      // Merges the child's stderr into its stdout, leaving one output stream to
                      // read.
                      pb.redirectErrorStream(true);

                      if (log.isConfigLoggable()) {
                        log.startLogMessage(
                                String.join(" ", (CharSequence[]) pargs.toArray(new String[0])))
                            .log(Level.CONFIG, "BrokerActiveServerMap.startConnectServer");
                      }
                      return pb.start();
                    }
                  });
    } catch (PrivilegedActionException pe) {
      // Only exceptions thrown inside run arrive here, wrapped. The method returns without waiting
      // on the waiter.
      if (log.isSevereLoggable()) {
        Exception e = pe.getException();
        log.startLogMessage("Could not start Data Server");
        log.addLogPair("Lookup Key", lookupKey);
        log.addLogPair("JVMPath", jvmPath);
        log.addLogPair("JVMArgs", jvmArgs);
        log.addLogPair("JVMClasspath", jvmClasspath);
        log.addText(e.getMessage());
        log.log(Level.SEVERE, "BrokerActiveServerMap.startConnectServer");
      }
      return;
    }

    if (log.isInfoLoggable()) {
      log.startLogMessage("Waiting for Data Server initial reply");
      log.addLogPair("Lookup Key", lookupKey);
      log.addLogPair("JVMPath", jvmPath);
      log.addLogPair("JVMArgs", jvmArgs);
      log.addLogPair("JVMClasspath", jvmClasspath);
      log.log(Level.INFO, "BrokerActiveServerMap.startConnectServer");
    }
    // Reached after a successful start, or after the null return for a bad JVM directory.
    bwn.doWait(log);
  }

  synchronized void removeDataServer(String key) {
    dataServers.remove(key);
  }

  synchronized int size() {
    return dataServers.size();
  }
}
