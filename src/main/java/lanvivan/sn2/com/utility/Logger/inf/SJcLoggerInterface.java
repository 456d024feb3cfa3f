package lanvivan.sn2.com.utility.Logger.inf;

/**
 * ロガーインタフェース
 *
 */
public interface SJcLoggerInterface {

	/**
	 * トレースログを出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 */
	public abstract void trace(String function, String title, String subtitle, String message);

	/**
	 * 情報ログを出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 */
	public abstract void info(String function, String title, String subtitle, String message);

	/**
	 * 警告ログを出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 */
	public abstract void warn(String function, String title, String subtitle, String message);

	/**
	 * 警告ログを例外と共に出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 * @param th 例外
	 */
	public abstract void warn(String function, String title, String subtitle, String message, Throwable th);

	/**
	 * エラーログを出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 */
	public abstract void error(String function, String title, String subtitle, String message);

	/**
	 * エラーログを例外と共に出力する
	 * @param function ファンクション
	 * @param title タイトル
	 * @param subtitle サブタイトル
	 * @param message メッセージ
	 * @param th 例外
	 */
	public abstract void error(String function, String title, String subtitle, String message, Throwable th);
}
