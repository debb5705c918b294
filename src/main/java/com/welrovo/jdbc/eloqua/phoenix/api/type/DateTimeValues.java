/*
 * An empty subclass that gives Timestamps' static conversions a second name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.type;

public class DateTimeValues extends Timestamps {
}
