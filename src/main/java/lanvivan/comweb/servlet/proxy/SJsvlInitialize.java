/*
 * Servlet whose init prepares the process for the web component and whose destroy tears it down.
 * init derives base and data paths from the Jetty home property and publishes them as system
 * properties, creates the logger and redirects standard output and error into a log, then starts
 * the property and log managers, the DKC manager, and finally clears leftover Jetty start files
 * from the temp directory. destroy stops the DKC manager first and then the two managers in
 * reverse of their start order. The logger field is set only in initEnv, so every later step
 * depends on it running first.
 */
package lanvivan.comweb.servlet.proxy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;

import javax.servlet.http.HttpServlet;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.comweb.com.dkcman.SJcDKCManager;
import lanvivan.comweb.com.utility.SJcComWebUty;
import lanvivan.sn2.base.property.SJbaseSystemPropertiesManager;
import lanvivan.sn2.com.utility.Logger.SJcLogTaskManager;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;
import lanvivan.sn2.com.utility.SJcLogUty;
import lanvivan.sn2.com.utility.SJcSingletonManagerUty;
import lanvivan.sn2.com.utility.tomcat.SJcTomcatOutputStream;

public class SJsvlInitialize extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String LOG_FUNCTION = "ComWeb";
	private static final String LOG_TITLE =
		SJsvlInitialize.class.getSimpleName();

	/**
	 * Matched against the whole file name, so "start.properties" and "start42.properties" qualify
	 * but "xstart.properties" or "start.properties.bak" do not.
	 */
	private static final String REGEX = "start.*\\.properties";

	private SJcLoggerInterface logger = null;


	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() {
		initEnv();
		initEnvInformation();
		initManager();
		initDkcService();

		deleteJettyProperties();
	}

	/**
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		finishDkcService();
		finishManager();
	}


	private void initEnv() {
		String jettyHome = System.getProperty(SJcComDefine.JETTY_HOME_KEY);

		// With no Jetty home property the value becomes a lone separator, so the derived paths
		// resolve from the file system root.
		jettyHome = SJcComWebUty.concatFileSeparator(jettyHome);

		String cmnBasePath = jettyHome +
			".." + File.separator + ".." + File.separator + SJcComDefine.SUPERVISOR_PATH;
		// A path that cannot be canonicalised comes back empty and is then turned into a lone
		// separator by the next line.
		cmnBasePath = SJcComWebUty.getCanonicalPath(cmnBasePath);
		cmnBasePath = SJcComWebUty.concatFileSeparator(cmnBasePath);
		System.setProperty(SJcComDefine.CMN_BASE_PATH_KEY, cmnBasePath);
		
		String comWebHome = jettyHome +
			".." + File.separator + ".." + File.separator + SJcComDefine.COMWEB_PATH;
		comWebHome = SJcComWebUty.getCanonicalPath(comWebHome);
		comWebHome = SJcComWebUty.concatFileSeparator(comWebHome);
		System.setProperty(SJcComDefine.CMN_DATA_PATH_KEY, comWebHome);
		
		// SN_DataPath and SN_EnvFile are set only when absent, so values given on the command line
		// win; SN_LogPath below is always overwritten.
		String dataPath = System.getProperty("SN_DataPath");
		if(dataPath == null){
			dataPath = SJcEnvUty.getCmnDataPath();
			System.setProperty("SN_DataPath", dataPath);
		}
		
		String envPath = System.getProperty("SN_EnvFile");
		if(envPath == null){
			envPath = SJcEnvUty.getCmnDataPath() + SJcComDefine.ENV_FILE_PATH;
			System.setProperty("SN_EnvFile", envPath);
		}
		
		System.setProperty("SN_LogPath", SJcComDefine.COMWEB_LOG_DIR);

		logger = SJcComWebUty.getLogger();

		// From here on anything written to System.out or System.err goes to the standard-output
		// log, not the console.
		this.initializeStdLog();
	}
	
	private void initEnvInformation() {
		String LOG_SUBTITLE = "initEnvInformation";

		// 環境情報
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
			SJcComDefine.CMN_BASE_PATH_KEY + " = " + SJcEnvUty.getCmnBasePath());
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
			SJcComDefine.CMN_DATA_PATH_KEY + " = " + SJcEnvUty.getCmnDataPath());
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
			"SN_DataPath = " + System.getProperty("SN_DataPath"));
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
			"SN_EnvFile = " + System.getProperty("SN_EnvFile"));
	}

	private void initManager() {
		String LOG_SUBTITLE = "initManager";

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"Start.");

		// A null from the singleton lookup skips that manager silently, with no log entry.
		SJbaseSystemPropertiesManager clsEnv = ((SJbaseSystemPropertiesManager)SJcSingletonManagerUty.getInstance(SJbaseSystemPropertiesManager.class));
		if (clsEnv != null) {
			clsEnv.initialize(0);
		}

		SJcLogTaskManager clsLog = ((SJcLogTaskManager)SJcSingletonManagerUty.getInstance(SJcLogTaskManager.class));
		if (clsLog != null) {
			clsLog.initialize(0);
		}

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"End.");
	}

	private void finishManager() {
		String LOG_SUBTITLE = "finishManager";

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"Start.");

		// The log manager is finished before the property manager, reversing the start order in
		// initManager.
		SJcLogTaskManager clsLog = ((SJcLogTaskManager)SJcSingletonManagerUty.getInstance(SJcLogTaskManager.class));
		if (clsLog != null) {
			clsLog.finish();
		}

		SJbaseSystemPropertiesManager clsEnv = ((SJbaseSystemPropertiesManager)SJcSingletonManagerUty.getInstance(SJbaseSystemPropertiesManager.class));
		if (clsEnv != null) {
			clsEnv.finish();
		}

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"End.");
	}

	private void initDkcService() {
		String LOG_SUBTITLE = "initDkcService";

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"Start.");

		SJcDKCManager clsDkc = ((SJcDKCManager)SJcSingletonManagerUty.getInstance(SJcDKCManager.class));
		if (clsDkc != null) {
			clsDkc.initialize();
		}

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"End.");
	}

	private void finishDkcService() {
		String LOG_SUBTITLE = "finishDkcService";

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"Start.");

		SJcDKCManager clsDkc = ((SJcDKCManager)SJcSingletonManagerUty.getInstance(SJcDKCManager.class));
		if (clsDkc != null) {
			clsDkc.finish();
		}

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"End.");
	}

	private void initializeStdLog() {
		SJcLoggerInterface logger = SJcLogUty.getLogger(SJcComDefine.STDOUT_LOG_FILE);
		SJcTomcatOutputStream os = new SJcTomcatOutputStream(logger);
		PrintStream ps = new PrintStream(os);
		// One PrintStream serves both streams, so output and error text land in the same log.
		System.setOut(ps);
		System.setErr(ps);
	}
	
	/**
	 * 一時ディレクトリに残ったJettyの起動プロパティファイルを削除する。
	 */
	private void deleteJettyProperties() {
		String LOG_SUBTITLE = "deleteJettyProperties";

		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				"Start.");
		
		String tmpDir = System.getProperty("java.io.tmpdir");
		if (tmpDir != null) {
			File file = new File(tmpDir);
			// listFiles returns null when the temp directory does not exist or cannot be read,
			// which the null check turns into a no-op.
			File[] jFiles = file.listFiles(getFileRegexFilter(REGEX));
			if (jFiles != null) {
				for (File jFile : jFiles) {
					// A failed delete is not retried; its false result is only recorded in the log
					// line.
					boolean result = jFile.delete();
					this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
						"File = " + jFile.getName() + " [" + result + "]");
				}
			}
		}
		
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
			"End.");
	}
	
	/**
	 * @param regex 正規表現
	 * @return ファイルフィルター
	 */
	private FilenameFilter getFileRegexFilter(final String regex) {
		return new FilenameFilter() {	
			@Override
			public boolean accept(File dir, String name) {
				// name is the bare entry name, not a path, and matches requires the entire name to
				// fit the pattern.
				return name.matches(regex);
			}
		};		
	}
}
