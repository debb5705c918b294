package com.welrovo.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A driver of the jar is found by its URL alone (META-INF/services/java.sql.Driver, no
 * Class.forName): the ISQL shell, in a process of its own, connects the PostgreSQL driver's URL
 * (this machine's server, PGHOST / PGPORT) and runs a query.
 */
class DriverRegistrationTest
{
  @Test
  void isqlConnectsADriverByItsUrlAlone() throws Exception
  {
    String url = "jdbc:welrovo:postgresql://" + System.getenv().getOrDefault("PGHOST", "127.0.0.1") + ":"
        + System.getenv().getOrDefault("PGPORT", "5432") + ";DatabaseName=test;User=root";
    Process isql = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
        System.getProperty("java.class.path"), "com.welrovo.jdbc.mongodb.MongoDBDriver", "--isql")
        .redirectErrorStream(true).start();
    isql.getOutputStream().write(("connect " + url + "\nselect 40+2;\nquit\n").getBytes(StandardCharsets.UTF_8));
    isql.getOutputStream().close();
    String out = new String(isql.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(isql.waitFor(60, TimeUnit.SECONDS), out);
    assertTrue(out.matches("(?s).*\\b42\\b.*"), out);
  }
}
