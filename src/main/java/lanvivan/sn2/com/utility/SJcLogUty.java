package lanvivan.sn2.com.utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import lanvivan.sn2.com.utility.Logger.SJcLogTaskManager;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * ログユーティリティ
 *
 */
public class SJcLogUty {

	/** デフォルトログファイル */
	private static final String DEFAULT_LOG_FILE = "SN2.log";

	/**
	 * 管理テーブル(ファイル名 -> ロガー)
	 */
	private static Hashtable<String,SJcLoggerInterface> mLoggerTable =
									new Hashtable<String,SJcLoggerInterface>();

	/**
	 * デフォルトのロガーを取得する
	 * @return ロガー
	 */
	public static SJcLoggerInterface getLogger() {
		return getLogger(DEFAULT_LOG_FILE);
	}

	/**
	 * ファイル名に対応するロガーを取得する
	 * @param fileName ログファイル名
	 * @return ロガー
	 */
	public static synchronized SJcLoggerInterface getLogger(String fileName) {
		// Synchronized so that concurrent first calls for one file name still share a single
		// logger.
		SJcLoggerInterface logger = mLoggerTable.get(fileName);
		if(logger == null){
			logger = new SJcFileLogger(fileName);
			mLoggerTable.put(fileName, logger);
		}
		return logger;
	}

	/**
	 * ファイル出力ロガー.
	 * The folder is read from SN_DataPath and SN_LogPath at each line, so a logger taken before
	 * those properties are set writes to the right folder once they are.
	 */
	private static class SJcFileLogger implements SJcLoggerInterface {
		private final String fileName;

		SJcFileLogger(String fileName) {
			this.fileName = fileName;
		}

		public void trace(String function, String title, String subtitle, String message) {
			write("TRACE", function, title, subtitle, message, null);
		}

		public void info(String function, String title, String subtitle, String message) {
			write("INFO", function, title, subtitle, message, null);
		}

		public void warn(String function, String title, String subtitle, String message) {
			write("WARN", function, title, subtitle, message, null);
		}

		public void warn(String function, String title, String subtitle, String message, Throwable th) {
			write("WARN", function, title, subtitle, message, th);
		}

		public void error(String function, String title, String subtitle, String message) {
			write("ERROR", function, title, subtitle, message, null);
		}

		public void error(String function, String title, String subtitle, String message, Throwable th) {
			write("ERROR", function, title, subtitle, message, th);
		}

		private void write(String level, String function, String title, String subtitle,
				String message, Throwable th) {
			StringWriter line = new StringWriter();
			PrintWriter pw = new PrintWriter(line);
			// A new format is made for each line because SimpleDateFormat is not thread-safe and
			// the loggers are shared.
			pw.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date())
				+ " " + level + " [" + function + "] [" + title + "] [" + subtitle + "] " + message);
			// The stack trace goes into the same text as the header line, so both reach the file
			// in one write.
			if(th != null){
				th.printStackTrace(pw);
			}
			pw.flush();

			// Without the properties (before the web app sets them) the log goes to the working folder.
			File dir = new File(System.getProperty("SN_DataPath", "")
				+ System.getProperty("SN_LogPath", "")).getAbsoluteFile();
			SJcLogTaskManager.write(new File(dir, fileName), line.toString());
		}
	}
}
