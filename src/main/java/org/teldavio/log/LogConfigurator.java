package org.teldavio.log;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Configures log4j: all messages go to the console.
 */
public class LogConfigurator {

	/**
	 * Logging configurations: DEFAULT for the program, JUNIT for the tests
	 */
	public static enum LoggerConfiguration {
		DEFAULT(Level.INFO), JUNIT(Level.DEBUG);

		/**
		 * Lowest level of the messages that are written
		 */
		private final Level myLevel;

		private LoggerConfiguration(Level level) {
			myLevel = level;
		}
	}

	private LogConfigurator() {
	}

	/**
	 * Sets up console logging for the given configuration, replacing any
	 * earlier one.
	 * 
	 * @param configuration
	 *            The configuration to use
	 */
	public static void configure(LoggerConfiguration configuration) {
		Logger root = Logger.getRootLogger();
		root.removeAllAppenders();
		root.addAppender(new ConsoleAppender(new PatternLayout(
				"%d{HH:mm:ss} %-5p %c{1} - %m%n")));
		root.setLevel(configuration.myLevel);
	}
}
