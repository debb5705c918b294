/*
 * Shared names and numbers for the broker: the logging file and logger names, the upper-case
 * option names that setOption switches on, and protocol and message type codes. Option names are
 * compared after upper-casing, so they must stay upper case to match. A reply's type is its
 * request's type plus REPLY_TYPE_BASE, so a connection request of type 1 is answered with type
 * 129.
 */
package com.welrovo.jdbc.broker;

/**
 * These are the constants used by the Broker.
 */
public class BrokerConstants {

    /*Constants*/
    public static final String BROKER_LOGGING_CONFIG_FILE = "ddbrokerlogging.properties";
    public static final String LOGGING_CONFIG_FILE = "ddlogging.properties";
    public static final String LOGGER_NAME = "datadirect.cloud.broker";
    public static final String OPTION_JVM_CLASSPATH = "JVMCLASSPATH";
    public static final String OPTION_JVM_PATH = "JVMPATH";
    public static final String OPTION_JVM_ARGS = "JVMARGS";
    public static final String OPTION_BROKER_PORT_NUMBER = "BROKERPORTNUMBER";
    public static final String OPTION_MAX_CONNECTIONS_PER_SERVER = "MAXCONNECTIONSPERSERVER";
    public static final String OPTION_SERVER_LISTENER_PORT = "SERVERLISTENERPORT";
    public static final String OPTION_BROKER_PING_INTERVAL = "BROKERPINGINTERVAL";
    public static final String OPTION_SERVER_LAUNCH_TIMEOUT = "SERVERLAUNCHTIMEOUT";
    public static final String OPTION_SERVER_IDLE_TIMEOUT = "SERVERIDLETIMEOUT";
    public static final String OPTION_BROKER_IDLE_TIMEOUT = "BROKERIDLETIMEOUT";
    public static final int PROTOCOL_VERSION_1 = 1;
    public static final int PROTOCOL_VERSION_2 = 2;
    public final static int MESSAGE_TYPE_CONNECTION_REQUEST = 1;
    public final static int MESSAGE_TYPE_CONNECTION_REPLY = 2;
    public final static int MESSAGE_TYPE_3 = 3;
    public static final int REPLY_TYPE_BASE = 128;

    /*Statistics*/
    public final static int STATISTICS_COUNT = 6;

    //private constructor because logically there is no need for this class to have any instances
    private BrokerConstants(){
    }
}
