package cern.accsoft.commons.tracing.util;

import cern.accsoft.commons.tracing.TracingConstants;
import cern.accsoft.commons.util.proc.ProcessInfo;

import java.util.Properties;

/**
 * Helpers for the client information of the traced requests.
 */
public final class ClientInfoUtils {

	private ClientInfoUtils() {
	}

	/**
	 * @return the value cut to {@link TracingConstants#TRACING_VALUE_MAX_LENGTH} characters, with the separators of
	 *         the tracing files (<code>,</code> <code>;</code> and line ends) replaced by '_'; "unknown_" + label for
	 *         null
	 */
	public static String getValidValue(final String label, final String value) {
		if (value == null) {
			return "unknown_" + label;
		}
		String v = value.length() > TracingConstants.TRACING_VALUE_MAX_LENGTH ? value.substring(0,
				TracingConstants.TRACING_VALUE_MAX_LENGTH) : value;
		return v.replaceAll("[,;\r\n]", "_");
	}

	/**
	 * @return the text of the value (null gives "null") as the inside of a JSON string: quote, backslash and control
	 *         characters escaped
	 */
	public static String escapeJson(final Object value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Parses an official application id as made by {@link ProcessInfo#getOfficialApplicationId()}:
	 * <code>key=value;key=value...</code> (keys app, uid, host, pid).
	 * 
	 * @return the key-value pairs, or null if the id is null or holds none
	 */
	public static Properties convertOfficialApplicationIdProperties(final String officialApplicationId) {
		if (officialApplicationId == null) {
			return null;
		}
		Properties properties = new Properties();
		for (String pair : officialApplicationId.split(";")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				properties.setProperty(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
			}
		}
		return properties.isEmpty() ? null : properties;
	}
}
