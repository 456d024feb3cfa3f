package lanvivan.comweb.com;

import java.io.File;

/**
 * Shared path fragments, property keys, URL parts and status strings for ComWeb; paths are
 * relative and use the platform separator, so they must be joined to a base directory before use.
 */
public interface SJcComDefine {
	/** Server Navigator2ディレクトリ */
	final String SUPERVISOR_PATH = "wk" + File.separator + "supervisor"
			+ File.separator;
	/** ComWebディレクトリ */
	final String COMWEB_PATH = SUPERVISOR_PATH + "comweb" + File.separator;
	
	/** 環境変数～ 環境変数ファイルパス */
	final String ENV_FILE_PATH =  "cnf"  + File.separator + "properties"  + File.separator + "SN2_Startup.properties";

	/** 環境変数～ 共通 基本パス Key */
	final String CMN_BASE_PATH_KEY = "Cmn_BasePath";
	/** 環境変数～ 共通 データパス Key */
	final String CMN_DATA_PATH_KEY = "Cmn_DataPath";
	/** 環境変数～ JETTYホーム Key */
	final String JETTY_HOME_KEY = "jetty.home";

	/** ログ出力～ ログディレクトリ */
	final String COMWEB_LOG_DIR = "web";
	/** ログ出力～ ログファイル */
	final String COMWEB_LOG_FILE = "ComWeb.log";
	/** ログ出力～ 標準出力ファイル */
	final String STDOUT_LOG_FILE = "StdOut.log";
	/** ログ出力～ ファンクション */
	final String LOG_FUNCTION = "ComWeb";

	/** JETTY_PROPERTY～ ファイルパス */
	final String JETTY_PROPERTY = "DKC200" + File.separator + "san" + File.separator + "SN2"
			+ File.separator + "SN2Files" + File.separator + "data"
			+ File.separator + "webappctrl" + File.separator
			+ "webappctrl.properties";
	/** JETTY_PROPERTY～ JETTY用バインドポートKey */
	final String PROXY_PORT_KEY = "SJ_PROXY_PORT_NO";

	/** リクエスト情報 スキーマ(RMI) */
	final String RMI_SCHEME = "rmi://";
	/** リクエスト情報 スキーマ(HTTP) */
	final String URL_SCHEME = "http://";
	/** リクエスト情報 スキーマ(HTTPS) */
	final String URL_HTTPS_SCHEME = "https";
	/** リクエスト情報 ホスト */
	final String URL_HOST = "localhost";
	/** リクエスト情報 ドキュメント～ パス(Startup/Shutdown) */
	final String URL_DEV = "/dev";
	/** リクエスト情報 ドキュメント～ パス(device) */
	final String URL_STORAGE = "/storage";
	/** リクエスト情報 ドキュメント～ パス(起点) */
	final String URL_LANVIVAN = "/lanvivan";
	/** リクエスト情報 ドキュメント～ パス(htdocs) */
	final String URL_HTDOCS = "/htdocs";
	/** リクエスト情報 ドキュメント～ パス(help) */
	final String URL_HELP = "/htdocs/san/help";
	/** リクエスト情報 ドキュメント～ パス(CGI) */
	final String URL_CGI = "/cgi-bin";
	/** リクエスト情報 ドキュメント～ パス(RAID性能) */
	final String URL_RAIDINF = "/raidinf";
	
	/** RMI接続～ 再接続待ち時間Key */
	final String RMI_RETRY_INTERVAL_KEY = "RMI_RETRY_INTERVAL";
	/** RMI接続～ 再接続待ち時間(デフォルト) */
	final int RMI_RETRY_INTERVAL_DEF = 3000;
	/** RMI接続～ 再接続回数Key */
	final String RMI_CONNECT_RETRY_COUNT_KEY = "RMI_CONNECT_RETRY_COUNT";
	/** RMI接続～ 再接続回数(デフォルト) */
	final int RMI_CONNECT_RETRY_COUNT_DEF = 3;
	/** RMI接続～ 再取得回数Key */
	final String RMI_GET_RETRY_COUNT_KEY = "RMI_GET_RETRY_COUNT";
	/** RMI接続～ 再取得回数(デフォルト) */
	final int RMI_GET_RETRY_COUNT_DEF = 1;

	/** 共通 定数～ パラメータ引数(シリアル番号) */
	final String KEY_SERIAL_NUMBER = "sn";
	/** 共通 定数～ HTTP文字コード */
	final String HTTP_CHAR_CODE = "UTF-8";

	/** 共通 属性～ 属性Key(装置番号) */
	final String HTTP_ATTR_KEY_DKCID    = "COMWEB_DKCID";
	/** 共通 属性～ 属性Key(ポート番号) */
	final String HTTP_ATTR_KEY_PORT     = "COMWEB_PORT";
	/** 共通 属性～ 属性Key(付加リクエスト) */
	final String HTTP_ATTR_KEY_ATTACH   = "COMWEB_ATTACH";
	/**
	 * Header name checked for the client address behind a proxy; unlike the keys above it is a
	 * standard HTTP header name, so its spelling must not change.
	 */
	final String X_FORWARDED_FOR        = "X-Forwarded-For";

	/** ComServ通信～ ソケット接続リトライ */
	final int PROXY_WAIT = -1;

	/** SN起動状態～ SN2起動状態確認用URL */
	final String SN_STATUS_URL = "/serverSts.do?Type=xml";
	/** SN起動状態～ SN2状態定数(すべてのプロセスは準備完了な状態) */
	final String SN_STATUS_ALLGREEN = "STATUS_ALLGREEN";
	/** SN起動状態～ SN2状態定数(設定値) */
	final String SN_PHASE_PRESTART  = "PRESTART";
	/** SN起動状態～ SN2状態定数(設定値) */
	final String SN_PHASE_START     = "START";
	/** SN起動状態～ SN2状態定数(設定値) */
	final String SN_PHASE_ALREADY   = "ALREADY";
	/** SN起動状態～ SN2状態定数(設定値) */
	final String SN_PHASE_STOPEND   = "STOPEND";
	/** SN起動状態～ SN2状態定数(設定値) */
	final String SN_PHASE_STOP      = "STOP";
	/** SN起動状態～ 装置状態定数(デフォルト・直前が未接続/稼動中以外の状態) */
	final String SN_STATUS_DEFAULT  = "-";
	/** SN起動状態～ 装置状態定数(フォルト・APP or SN2群の起動失敗) */
	final String SN_STATUS_ERROR    = "Ready (Error)";
	/** SN起動状態～ 装置状態定数(準備中) */
	final String SN_STATUS_INITIALIZING = "Initializing";
	/** SN起動状態～ 装置状態定数(起動中) */
	final String SN_STATUS_STARTING = "Starting";
	/** SN起動状態～ 装置状態定数(稼動中) */
	final String SN_STATUS_ALREADY  = "Ready (Normal)";

	/** 画面制御～ RELOAD時間秒(Key) */
	final String SN_RELOAD_TIME_KEY = "SN_RELOAD_TIME";
	/** 画面制御～ RELOAD時間秒(デフォルト) */
	final int SN_RELOAD_TIME_DEF  = 3;
	/** 画面制御～ 起動中メッセージ(Key) */
	final String SN_WAIT_START_MESSAGE_KEY = "SN_WAIT_START_MESSAGE";
	/** 画面制御～ 起動中メッセージ(デフォルト) */
	final String SN_WAIT_START_MESSAGE_DEF = "Please wait... Storage Navigator is starting up.";
	/** 画面制御～ ロード中メッセージ(Key) */
	final String SN_WAIT_LOADING_MESSAGE_KEY = "SN_WAIT_LOADING_MESSAGE";
	/** 画面制御～ ロード中メッセージ(デフォルト) */
	final String SN_WAIT_LOADING_MESSAGE_DEF = "Please wait... Storage Navigator is loading.";
	/** 画面制御～ トラブルシューティング(Key) */
	final String SN_WAIT_TROUBLE_SHOOTING = "SN_WAIT_TROUBLE_SHOOTING";
	/** 画面制御～ トラブルシューティング(デフォルト) */
	final String SN_WAIT_TROUBLE_SHOOTING_DEF
		 = "Storage Navigator start-up may take up to 30 minutes.<br>"
		 + "If services do not become Ready (Normal) after 30 minutes, there may be a problem in the network connection between the SVP and the storage system. Please verify that:<br><br>"
		 + "- The environment allows accesses from the SVP to the IP address of the storage system specified at storage system registration.<br>"
		 + "- The user name or password of the storage system specified at storage system registration is correct, and <br>"
		 + "- GUM of the storage system specified at system registration is not rebooting.<br>";
}
