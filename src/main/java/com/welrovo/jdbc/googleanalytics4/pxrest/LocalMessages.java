package com.welrovo.jdbc.googleanalytics4.pxrest;

/**
 * Base of a driver's message numbers: each driver lists its own block of numbers in a subclass.
 */
public class LocalMessages {
}
