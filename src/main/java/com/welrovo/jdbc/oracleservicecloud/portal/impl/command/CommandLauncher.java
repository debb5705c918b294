package com.welrovo.jdbc.oracleservicecloud.portal.impl.command;

public class CommandLauncher {
}
