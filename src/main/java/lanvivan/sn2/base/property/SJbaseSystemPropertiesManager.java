package lanvivan.sn2.base.property;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcLogUty;

/**
 * システムプロパティマネージャー
 *
 * Holds the settings of the file named by the system property SN_EnvFile.
 */
public class SJbaseSystemPropertiesManager {

	private static final String LOG_FUNCTION = "SystemProperties";
	private static final String LOG_TITLE = "SJbaseSystemPropertiesManager";

	/** 設定値 */
	private Properties properties = new Properties();

	/**
	 * 設定ファイルを読み込む
	 * @param initMode 初期化モード(未使用)
	 */
	public void initialize(int initMode) {
		final String LOG_SUBTITLE = "initialize";
		final SJcLoggerInterface logger = SJcLogUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// When SN_EnvFile is unset this is null, and FileInputStream throws NullPointerException.
		// That is caught below like a missing file.
		String envFile = System.getProperty("SN_EnvFile");
		Properties loaded = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(envFile);
			loaded.load(in);
		} catch (Exception ex) {
			// The defaults of each setting apply.
			logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Load Error. " + envFile, ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Close Error.", ex);
				}
			}
		}
		// This replaces earlier settings even when loading failed. getProperty then gives only
		// what was read before the error, often nothing.
		properties = loaded;

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * 読み込んだ設定を破棄する
	 */
	public void finish() {
		// getProperty gives null for every key until initialize runs again.
		properties = new Properties();
	}

	/**
	 * 設定値を取得する
	 * @param key 設定Key
	 * @return 設定値 設定がない場合はnull
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
