package com.welrovo.jdbc.sforce.portal.impl.command;

public class CommandRunner {
}
