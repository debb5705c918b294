/*
 * Defines the choice lists that a driver's connection properties offer. Each subclass maps an
 * authentication method name to its AuthenticationModel.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/** The connection properties of a driver and the authentication model each method stands for. */
public abstract class SessionTemplate extends ConfigTemplate {
	/**
	 * Each array lists the choices offered for one property, in the order written here. The two
	 * string truncation lists hold the same three values in different orders.
	 */
	public static final String[] binaryTruncationMethodChoices = {"Keep", "Truncate", "Error"};
	public static final String[] clientCredentialsModeChoices = {"Default", "Basic", "Body"};
	public static final String[] decimalRoundingMethodChoices = {"Round", "Truncate", "Error"};
	public static final String[] failoverGranularityChoices = {"NonAtomic", "Atomic", "AtomicWithRepositioning", "DisableIntegrityCheck"};
	public static final String[] failoverModeChoices = {"Connect", "Extended", "Select"};
	public static final String[] oauthPromptChoices = {"None", "Login", "Consent", "SelectAccount"};
	public static final String[] randomGeneratorChoices = {"SecureRandom", "Random"};
	public static final String[] readAheadOptimizationChoices = {"Speculative", "Conservative", "Off"};
	public static final String[] schemaViewChoices = {"Both", "Native", "Relational"};
	public static final String[] stringTruncationMethodChoices = {"Truncate", "Error", "Keep"};
	public static final String[] stringTruncationMethodForWritesChoices = {"Error", "Truncate", "Keep"};
	public static final String[] wsCompressDataChoices = {"Compress", "None"};

	public SessionTemplate(String messagesName) {
		super(messagesName);
	}

	/**
	 * Subclasses map an authentication method name to its model; what an unknown name gives
	 * depends on each subclass.
	 */
	public abstract AuthenticationModel getAuthenticationModel(String authenticationMethod);

	/**
	 * Adds a validator for the user hash to the inherited set; it is a TrimValidator, so
	 * surrounding blanks are removed.
	 */
	public static class Validators extends ConfigTemplate.Validators {
		/** The hidden user hash property: kept as given. */
		public static final PropertyValidator userHash = new TrimValidator();
	}
}
