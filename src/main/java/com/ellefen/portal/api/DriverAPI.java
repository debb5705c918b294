package com.ellefen.portal.api;

import org.json.JSONObject;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Map;

/**
 * Interface that a driver implements to be used inside Portal.
 *
 */
public interface DriverAPI {

	/**
	 * Runs the driver in server mode. Not implemented by default.
	 */
	public default void commandServer(String[] args) {
		// The command defaults throw IllegalArgumentException, so callers dispatching commands
		// should treat it as "not supported by this driver".
		throw new IllegalArgumentException("Server mode not implemented for this driver");
	}

	/**
	 * Returns this driver root name
	 *
	 * @return driver root name
	 */
	public String getDriverRootName();

	/**
	 * Returns this driver full name
	 *
	 * @return driver full name
	 */
	public String getDriverFullName();

	/**
	 * Passes the result of the OAuth checks to the driver UI.
	 *
	 * @param result - the result of the OAuth tests
	 */
	public void enableOAuthForUI(int result);

	/**
	 * Generic method used by Portal to execute a GET request to the driver
	 *
	 * @param driverPath - name of the path on which the request is made
	 * @return the driver's response to the request
	 */
	public ResponseAPI executeGetForUI(String driverPath);

	/**
	 * Generic method used by Portal to execute a POST request to the driver
	 *
	 * @param driverPath - name of the path on which the request is made
	 * @return the driver's response to the request
	 */
	public ResponseAPI executePostForUI(String driverPath, byte[] content);

	/**
	 * @return true if the actual driver is a Phoenix driver, false by default
	 */
	public default boolean isPhoenixDriver() {return false;}

	/**
	 * Return available third party components
	 *
	 * @param caller - caller of the request
	 * @return array of available third party components, empty by default
	 */
	public default String[] getThirdPartyComponents(Caller caller) {return new String[0];}

	/**
	 * @return the UI launch path, or {@code null} by default
	 */
	public default String getUILaunchPath() {return null;}

	/**
	 * @return a test query for the current connection, or {@code null} if we don't have one for that driver
	 */
	public default String getUITestConnectQuery() {return null;}

	/**
	 * Returns a list of resources names to be included in the driver settings page of portal.
	 *
	 * @return array of resources, empty by default
	 */
	public default String[] getUIResources() {return new String[0];}

	/**
	 * Outputs the DITA data model for the driver. Not implemented by default.
	 */
	public default void commandDitaModel(String outputFolder, String subFolder, String ditaType, String variables) {
		throw new IllegalArgumentException("DITA data model output not implemented for this driver");
	}

	/**
	 * Returns types metadata.
	 *
	 * @return the object to send to the UI to describe the types
	 */
	public default Object commandTypeMetadata() {
		// Unlike the other command defaults, this one returns a JSON object with an "error" key
		// instead of throwing, so callers must check for that key.
		JSONObject result = new JSONObject();
		result.put("error", "Types JSON output not implemented for this driver");
		return result;
	}

	public default void commandOptions(Caller caller, PrintStream ps) {
		throw new IllegalArgumentException("Options command not implemented for this driver");
	}

	public default void commandRecToZip(String input, String output, String password, PrintStream ps) {
		throw new IllegalArgumentException("Converting .rec to .zip not applicable for this driver");
	}

	/**
	 * Null means the driver offers no configuration type metadata.
	 */
	public default Object configTypeMetadata(){
		return null;
	}

	/**
	 * The default discards the flag, so isODBC stays false unless both methods are overridden
	 * together.
	 */
	public default void setODBC(boolean _b){}

	public default boolean isODBC(){
		return false;
	}

	/**
	 * Null means no OAuth handler. Callers must check before use.
	 */
	public default OAuthHandlerAPI newOAuthHandler(String oauthCallbackUrl, int init) {
		return null;
	}

	/**
	 * Returns a new instance of schema handler.
	 *
	 * @return an implementation of {@link SchemaHandlerAPI}, or {@code null} by default
	 */
	public default SchemaHandlerAPI newSchemaHandler() {
		return null;
	}

	/**
	 * The default throws IllegalArgumentException, never the declared IOException.
	 */
	public default PropertiesAPI getDriverProperties(String propertiesFilename, Map<String, IssueAPI> issues) throws IOException {
		throw new IllegalArgumentException("The Configuration Manager is not yet supported for this driver");
	}

	/**
	 * Null means the driver keeps no cached connection.
	 */
	public default CachedConnectionAPI getCachedConnection(){
		return null;
	}

	/**
	 * The default leaves the response unchanged.
	 */
	public default void augmentExecutionResponse(JSONObject response, Connection connection, Map<String, String> request) {}

}
