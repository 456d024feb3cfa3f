/*
 * Static helpers for the web component: path normalisation, reading a DKC's proxy port from its
 * Jetty properties file, and a bounded wait. Failures are never thrown to callers; they surface as
 * a null port, an empty path or a false result, with errors written to the logger from getLogger.
 */
package lanvivan.comweb.com.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;
import lanvivan.sn2.com.utility.SJcLogUty;

public class SJcComWebUty {
	private static final String LOG_FUNCTION = "ComWeb";
	private static final String LOG_TITLE = SJcComWebUty.class.getSimpleName();

	public static SJcLoggerInterface getLogger() {
		return SJcLogUty.getLogger(SJcComDefine.COMWEB_LOG_FILE);
	}

	/**
	 * Any failure, such as an I/O error while resolving or a null path, yields an empty string
	 * rather than an exception, so callers must treat "" as unresolved.
	 */
	public static String getCanonicalPath(String path){
		String cPath = "";
		try {
			File f = new File(path);
			cPath = f.getCanonicalPath();
		} catch (Exception ex) {
			//Do Nothing
		}

		return cPath;
	}

	/**
	 * DKCのJetty設定ファイルからProxyポート番号を取得する。
	 *
	 * @param dkcId DKCID
	 * @return ポート番号(取得できない場合はnull)
	 */
	public static String getDkcJettyPort(String dkcId) {
		String LOG_SUBTITLE = "getDkcJettyPort";
		String jettyPort = null;

		Properties conf = new Properties();
		InputStream inputStream = null;
		try {
			// The file is looked up two directories above the common data path, in a directory
			// named after the DKC; a missing or unreadable file lands in the IOException branch
			// and leaves the port null.
			String propertyPath = SJcEnvUty.getCmnDataPath() +
				".." + File.separator + ".." +
				File.separator + dkcId +
				File.separator + SJcComDefine.JETTY_PROPERTY;
			inputStream = new FileInputStream(new File(propertyPath));
			conf.load(inputStream);

			jettyPort = conf.getProperty(SJcComDefine.PROXY_PORT_KEY);

			inputStream.close();
			inputStream = null;
		} catch (IOException ex) {
			SJcLoggerInterface logger = getLogger();
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"IO Error." , ex);
		} finally {
			if(inputStream != null){
				try	{
					inputStream.close();
				} catch (IOException ex) {
					SJcLoggerInterface logger = getLogger();
					logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
							"Close Error." , ex);
				}
			}
		}

		return jettyPort;
	}

	public static String concatFileSeparator(String path) {
		// Null and empty both collapse to a lone separator; otherwise one is added only if absent,
		// so "a/b" and "a/b/" both give "a/b/" on a Unix-style system.
		if ((path != null) && (!path.equals(""))) {
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
		}
		else {
			path = File.separator;
		}

		return path;
	}

	/**
	 * @param sleepTime    sleep 時間
	 */
	public static boolean sleepExecutor(long sleepTime) {
		String LOG_SUBTITLE = "sleepExecutor";
		boolean result = true;

		if (sleepTime < 0) {
			return false;
		}

		// The wait is an empty task scheduled sleepTime milliseconds ahead; after shutdown the
		// executor terminates only once that task has run.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(new Runnable() {
			public void run() {
			}
		}, sleepTime, TimeUnit.MILLISECONDS);
		scheduler.shutdown();

		// One second of slack covers scheduling delay: for 500 ms the call waits at most 1500 ms,
		// and false means the task had not run by then.
		long awaitTime = sleepTime + 1000L;
		try	{
			if (!scheduler.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
				scheduler.shutdownNow();
				result = false;
			}
		}
		catch (java.lang.InterruptedException e) {
			scheduler.shutdownNow();
			result = false;

			SJcLoggerInterface logger = SJcComWebUty.getLogger();
			logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"InterruptedException.");
		}

		return result;
	}

}
