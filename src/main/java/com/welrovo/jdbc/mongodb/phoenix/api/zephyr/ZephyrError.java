/*
 * Builds ConversionException values for Zephyr failures, most of them from a fixed vendor code in
 * the 9908 to 9921 range whose SQL state comes from the inherited state lookup. Login failures
 * instead map the HTTP status to a fixed SQL state. When CONFIG logging is enabled, each builder
 * logs its message under its own key before returning the exception. Socket, response, general and
 * I/O errors are passed to the inherited builders.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;

import java.io.IOException;
import java.util.logging.Level;

public class ZephyrError extends ErrorFactory2 {
   private static String footprint = "$Revision$";

   public ZephyrError(String driverName, AsyncLogger logger) {
      super(driverName, logger);
   }

   public ConversionException socketError(IOException cause, String methodName, String hostName, boolean bindFailure) {
      return super.socketIoException(cause, methodName, hostName, bindFailure);
   }

   /**
    * Placeholders are replaced in the message, e.g. "Got {actual} rows, limit {limit}" with 12 and
    * 10 gives "Got 12 rows, limit 10"; actual and limit must be non-null, since toString is called
    * on both.
    */
   public ConversionException limitExceeded(String message, Object actual, Object limit) {
      int code = 9911;
      String formatted = message.replace("{actual}", actual.toString()).replace("{limit}", limit.toString());
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(formatted).log(Level.CONFIG, "ZephyrError.zephyrLimitExceeded");
      }

      return ErrorFactory.build(formatted, this.state(code), code);
   }

   public ConversionException loginFailed(int responseCode, String responseMessage) {
      String state;
      // Auth-related statuses map to SQL state 28000 and timeouts (408, 504) to HYT01; everything
      // else is HY000, e.g. 504 gives HYT01, and the vendor code is 9919 in every case.
      switch (responseCode) {
         case 400:
         case 401:
         case 403:
         case 406:
         case 407:
            state = "28000";
            break;
         case 408:
         case 504:
            state = "HYT01";
            break;
         default:
            state = "HY000";
      }

      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage().addLogPair(Integer.toString(responseCode), responseMessage).log(Level.CONFIG, "ZephyrError.loginFailed");
      }

      return ErrorFactory.build(responseMessage, state, 9919);
   }

   public ConversionException noSuchTable(String tableName) {
      int code = 9910;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(tableName).log(Level.CONFIG, "ZephyrError.zephyrNoSuchTableError");
      }

      // The table name is quoted in the message, e.g. There is no table named "orders".
      return ErrorFactory.build("There is no table named \"" + tableName + '"', this.state(code), code);
   }

   public ConversionException optionError(boolean isProperty, String key, String message) {
      int code = 9912;
      // The flag picks the label, e.g. true with key timeout and message "must be positive" gives
      // Error in configuration option timeout: must be positive.
      String label = isProperty ? "Error in configuration option " : "Error in session option ";
      label = label + key + ": " + message;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(label).log(Level.CONFIG, "ZephyrError.zephyrOptionError");
      }

      return ErrorFactory.build(label, this.state(code), code);
   }

   public ConversionException quotaExceeded(String message, boolean transientError) {
      // A transient quota failure gets code 9914 and a lasting one 9913, so each has its own SQL
      // state.
      int code = transientError ? 9914 : 9913;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "ZephyrError.zephyrQuotaError");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   public ConversionException readOnlyError(String message) {
      int code = 9909;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "ZephyrError.zephyrReadOnlyError");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   public ConversionException reloginError(String message) {
      int code = 9915;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "ZephyrError.zephyrReloginError");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   public ConversionException sslRequired(String driverName) {
      int code = 9908;
      String message = "Connecting to " + driverName + " requires SSL in this configuration";
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "ZephyrError.zephyrRequiresSSL");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   public ConversionException responseError(String message) {
      return super.restResponseError(null, message);
   }

   public ConversionException generalError(Exception except) {
      return super.restGeneralError(except);
   }

   public ConversionException missingMandatory(String supplied, String columnName) {
      int code = 9920;
      String message = supplied;
      // A supplied message is used as-is; only a null message is replaced with the default text
      // naming the column.
      if (supplied == null) {
         message = "Column \"" + columnName + "\" requires a value to complete this operation, but no value was supplied.";
      }

      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "ZephyrError.zephyrMissingMandatoryValue");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   public ConversionException incompatibleColumns(String message) {
      int code = 9921;
      if (this.logger.isLoggable(Level.CONFIG)) {
         this.logger.startLogMessage(message).log(Level.CONFIG, "zephyrIncompatibleColumns.incompatibleColumns");
      }

      return ErrorFactory.build(message, this.state(code), code);
   }

   /** An I/O failure while reading a response, with what was being read. */
   public ConversionException wrap(Exception cause, String message, String detail, boolean retryable) {
      // The message and detail are joined by one space and reported as an I/O error with the cause
      // attached.
      return newException(cause, IO_ERROR, message + ' ' + detail);
   }
}
