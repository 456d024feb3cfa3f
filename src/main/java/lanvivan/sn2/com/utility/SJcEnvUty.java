package lanvivan.sn2.com.utility;

import lanvivan.sn2.base.property.SJbaseSystemPropertiesManager;

/**
 * 環境ユーティリティ
 *
 */
public class SJcEnvUty {

	/**
	 * 共通基本パスを取得する
	 * @return 共通基本パス(システムプロパティ Cmn_BasePath)
	 */
	public static String getCmnBasePath() {
		return System.getProperty("Cmn_BasePath");
	}

	/**
	 * 共通データパスを取得する
	 * @return 共通データパス(システムプロパティ Cmn_DataPath)
	 */
	public static String getCmnDataPath() {
		return System.getProperty("Cmn_DataPath");
	}

	/**
	 * 設定値を数値で取得する
	 * @param key 設定Key
	 * @param def デフォルト値
	 * @return 設定値 設定がない場合、数値でない場合はデフォルト値
	 */
	public static int getProperty2int(String key, int def) {
		// Without the properties manager instance, the default is given.
		SJbaseSystemPropertiesManager clsEnv = ((SJbaseSystemPropertiesManager)SJcSingletonManagerUty.getInstance(SJbaseSystemPropertiesManager.class));
		if (clsEnv == null) {
			return def;
		}
		try {
			// trim accepts " 12 ". A missing key gives null and a NullPointerException, and a
			// value beyond int range fails to parse; both give the default.
			return Integer.parseInt(clsEnv.getProperty(key).trim());
		} catch (Exception ex) {
			// Missing (null) or not a number.
			return def;
		}
	}
}
