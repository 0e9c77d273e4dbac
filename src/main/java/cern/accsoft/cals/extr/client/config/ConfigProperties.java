package cern.accsoft.cals.extr.client.config;

import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Properties;

/**
 * The client settings: the defaults shipped in cals-client.properties, then an optional settings file,
 * then system properties of the same names, each overriding the one before.
 */
public class ConfigProperties {

	private static final String DEFAULT_SETTINGS = "cals-client.properties";

	private static final DateTimeFormatter TIME_FORMAT = new DateTimeFormatterBuilder()
			.appendPattern("yyyy-MM-dd[ HH:mm[:ss[.SSS]]]").parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter();

	private final Properties properties = new Properties();

	/**
	 * @param settingsFile a properties file, or null for the defaults only
	 */
	public ConfigProperties(String settingsFile) throws IOException {
		try (InputStream in = ConfigProperties.class.getClassLoader().getResourceAsStream(DEFAULT_SETTINGS)) {
			if (in != null)
				properties.load(in);
		}
		if (settingsFile != null)
			try (InputStream in = new FileInputStream(settingsFile)) {
				properties.load(in);
			}
	}

	private String get(String key) {
		String value = System.getProperty(key, properties.getProperty(key, ""));
		return value.trim();
	}

	public LoggingTimeZone getTimezone() {
		return LoggingTimeZone.valueOf(get("cals.timezone"));
	}

	public String getApplicationName() {
		return get("cals.application.name");
	}

	public String getClientName() {
		String clientName = get("cals.client.name");
		return clientName.isEmpty() ? System.getProperty("user.name") : clientName;
	}

	public DataLocationPreferences getDatasourcePreferences() {
		return DataLocationPreferences.valueOf(get("cals.datasource.preferences"));
	}

	public DerivationSelection getCorrectionSelection() {
		return DerivationSelection.valueOf(get("cals.correction.selection"));
	}

	/**
	 * Null when not set.
	 */
	public Timestamp getCorrectionTime() {
		String time = get("cals.correction.time");
		return time.isEmpty() ? null : toTimestamp(time);
	}

	/**
	 * Reads "yyyy-MM-dd[ HH:mm[:ss[.SSS]]]" in the configured time zone.
	 *
	 * @throws IllegalArgumentException when the text is no such time
	 */
	public Timestamp toTimestamp(String text) {
		try {
			LocalDateTime time = LocalDateTime.parse(text.trim(), TIME_FORMAT);
			return Timestamp.from(time.atZone(getTimezone().getTimeZone().toZoneId()).toInstant());
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Not a time (yyyy-MM-dd HH:mm:ss.SSS): " + text, e);
		}
	}
}
