package com.ellefen.portal.api;

/**
 * No methods, so it is only a type to implement or test for.
 */
public interface DriverServletListener
{
}
