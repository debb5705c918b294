package com.ellefen.portal.api;

/**
 * Marks the classes of the portal side of a driver.
 */
public interface ConstantsAPI {
}
