package com.dravizo.logs;

/**
 * A very basic Logs Manager
 */
public final class OLLLogsManager {

	private static final int VERBOSE_LEVEL_NONE = 0; // no logs
	private static final int VERBOSE_LEVEL_BASIC = 1;
	private static final int VERBOSE_LEVEL_ADVANCED = 2; // super verbose

	/**
	 * Mutable at runtime; the default NONE turns off printing and object counting.
	 */
	public static int LOGS_VERBOSE_LEVEL = VERBOSE_LEVEL_NONE;

	/**
	 * When set, it receives every entry, whatever the verbose level.
	 */
	public static OLLLogsReceiver LOGS_RECEIVER = null;

	public static OLLLogsPrinter LOGS_PRINTER = new OLLLogsPrinter() {

		@Override
		public void printLog(LogEntry logEntry) {

			if (logEntry.isWarning) {
				System.err.println(logEntry.logStr);
			} else {
				System.out.println(logEntry.logStr);
			}
		}
	};

	/*
	 * Method that are used to track object instantiations and instance release
	 */

	public static void constructorCalled(Class<?> clazz) {
		// Counting is skipped entirely at level NONE, so counts only cover the periods when
		// logging was on.
		if (OLLLogsManager.LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE) {
			OLLLogsObjectsCounter.constructorCalled(clazz);
		}
	}

	public static void finalizeCalled(Class<?> clazz) {
		if (OLLLogsManager.LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE) {
			OLLLogsObjectsCounter.finalizeCalled(clazz);
		}
	}

	/*
	 * Method to print log related things and maybe store about warnings and errors
	 */

	public static void logPrintln(OLLLogsManager.LogCategory logCategory, String logStr) {
		logPrintln(logCategory, logStr, false);
	}

	public static void logPrintln(OLLLogsManager.LogCategory logCategory, String logStr, boolean isWarning) {

		LogEntry logEntry = new LogEntry(logCategory, System.currentTimeMillis(), logStr, isWarning);

		// Read into a local once so the null check and the call see the same receiver even if the
		// field is reassigned.
		OLLLogsReceiver logsReceiver = OLLLogsManager.LOGS_RECEIVER;
		if (logsReceiver != null) {
			logsReceiver.logReceived(logEntry);
		}

		// Prints when the category level is at most the current level, or for warnings whenever
		// logging is not NONE. At level NONE (0) no category qualifies, since all are 1 or 2.
		if (((logCategory.importanceLevel <= OLLLogsManager.LOGS_VERBOSE_LEVEL) || (isWarning) && (OLLLogsManager.LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE))) {
			OLLLogsManager.LOGS_PRINTER.printLog(logEntry);
		}
	}

	/**
	 * Different log categories.
	 * {@link #LOGS_VERBOSE_LEVEL} defines whether or not the logs of the corresponding categories will be printed to the logcat
	 */
	public enum LogCategory {
		GCM(VERBOSE_LEVEL_BASIC),
		SCHEDULE_SYNC(VERBOSE_LEVEL_BASIC),
		WS_API_SESSION_CALLS(VERBOSE_LEVEL_BASIC),
		ANALYTICS_AMP(VERBOSE_LEVEL_BASIC),
		ANALYTICS_OLL(VERBOSE_LEVEL_BASIC),
		ANALYTICS_OLL_ADVANCED(VERBOSE_LEVEL_ADVANCED),
		WS_API_CALLS(VERBOSE_LEVEL_ADVANCED),
		SCHEDULE_DB(VERBOSE_LEVEL_BASIC),
		AB_TESTING_OPTIMIZELY(VERBOSE_LEVEL_BASIC),
		CHAT_BASIC(VERBOSE_LEVEL_BASIC),
		CHAT_ADVANCED(VERBOSE_LEVEL_ADVANCED),
		MISC(VERBOSE_LEVEL_BASIC),
		;

		public final int importanceLevel;

		LogCategory(int importanceLevel) {
			this.importanceLevel = importanceLevel;
		}
	}

	/**
	 * @see OLLLogsPrinter
	 */
	public interface OLLLogsReceiver {
		void logReceived(LogEntry logEntry);
	}
	/**
	 * @see OLLLogsReceiver
	 */
	@SuppressWarnings("CanBeFinal")
	public interface OLLLogsPrinter {
		void printLog(LogEntry logEntry);
	}

	/**
	 * Object used by the {@link OLLLogsReceiver}
	 */
	public static final class LogEntry {

		public final long logTime;
		public final String logStr;
		public final LogCategory logCategory;
		public final boolean isWarning;

		public LogEntry(LogCategory logCategory, long logTime, String logStr, boolean isWarning) {
			this.logCategory = logCategory;
			this.logTime = logTime;
			this.logStr = logStr;
			this.isWarning = isWarning;
		}
	}
}
