// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An error with a domain, a code, a description (user info "localizedDescription"), a failure
 * reason ("localizedFailureReason") and an underlying error ("underlyingError", also the cause).
 */
public class Error extends Exception
{
	public static final String DESCRIPTION_KEY = "localizedDescription";
	public static final String FAILURE_REASON_KEY = "localizedFailureReason";
	public static final String UNDERLYING_ERROR_KEY = "underlyingError";

	private final int code;
	private final String domain;
	private final Map<String, Object> userInfo;

	public Error(String domain, int code) {
		this(domain, code, (Map<String, Object>) null);
	}

	public Error(String domain, int code, String description) {
		this(domain, code, newUserInfo(description, null));
	}

	public Error(String domain, int code, Map<String, Object> userInfo) {
		super(describe(domain, code, userInfo), underlyingErrorOf(userInfo));
		this.code = code;
		this.domain = domain;
		this.userInfo = (userInfo == null) ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(userInfo));
	}

	/** The user info may carry a description under its own key as well; the argument wins. */
	public Error(String domain, int code, String description, Map<String, Object> userInfo) {
		this(domain, code, mergeUserInfo(description, userInfo));
	}

	public Error(String domain, int code, String description, Throwable underlyingError) {
		this(domain, code, newUserInfo(description, underlyingError));
	}

	public Error(int code, String domain, String description, Throwable underlyingError) {
		this(domain, code, newUserInfo(description, underlyingError));
	}

	private static Map<String, Object> newUserInfo(String description, Throwable underlyingError) {
		Map<String, Object> retObj = new HashMap<>();
		if (description != null)
			retObj.put(DESCRIPTION_KEY, description);
		if (underlyingError != null)
			retObj.put(UNDERLYING_ERROR_KEY, underlyingError);
		return retObj;
	}

	private static Map<String, Object> mergeUserInfo(String description, Map<String, Object> userInfo) {
		Map<String, Object> retObj = (userInfo == null) ? new HashMap<>() : new HashMap<>(userInfo);
		if (description != null)
			retObj.put(DESCRIPTION_KEY, description);
		return retObj;
	}

	private static Throwable underlyingErrorOf(Map<String, Object> userInfo) {
		Object value = (userInfo == null) ? null : userInfo.get(UNDERLYING_ERROR_KEY);
		return (value instanceof Throwable) ? (Throwable) value : null;
	}

	private static String describe(String domain, int code, Map<String, Object> userInfo) {
		Object description = (userInfo == null) ? null : userInfo.get(DESCRIPTION_KEY);
		if (description == null && userInfo != null)
			description = userInfo.get(FAILURE_REASON_KEY);
		return (description == null) ? String.format(Locale.US, "%s error %d", domain, code) : description.toString();
	}

	/** A message for logs: domain, code, description and, in turn, the underlying errors. */
	public static String getDebugMessageForError(Throwable error) {
		if (error == null)
			return null;
		if (!(error instanceof Error))
			return error.getClass().getName() + ": " + error.getMessage();
		Error jfError = (Error) error;
		StringBuilder retObj = new StringBuilder(String.format(Locale.US, "[domain = '%s'; code = '%d'", jfError.domain, jfError.code));
		String description = jfError.getDescription();
		if (description != null)
			retObj.append("; description = '").append(description).append("'");
		String reason = jfError.getFailureReason();
		if (reason != null)
			retObj.append("; reason = '").append(reason).append("'");
		Throwable underlyingError = jfError.getUnderlyingError();
		if (underlyingError != null)
			retObj.append("; underlyingError = ").append(getDebugMessageForError(underlyingError));
		return retObj.append("]").toString();
	}

	public int getCode() {
		return this.code;
	}

	/** Whether the error has this code in this domain. */
	public boolean a(int code, String domain) {
		return this.code == code && java.util.Objects.equals(this.domain, domain);
	}

	public String getDomain() {
		return this.domain;
	}

	public Map<String, Object> getUserInfo() {
		return this.userInfo;
	}

	public String getDescription() {
		Object value = this.userInfo.get(DESCRIPTION_KEY);
		return (value == null) ? null : value.toString();
	}

	public String getFailureReason() {
		Object value = this.userInfo.get(FAILURE_REASON_KEY);
		return (value == null) ? null : value.toString();
	}

	public Throwable getUnderlyingError() {
		return underlyingErrorOf(this.userInfo);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + getDebugMessageForError(this);
	}
}
