package lanvivan.sn2.base.system.inf;

import lanvivan.sn2.com.inf.SJcSingletonInterface;

/**
 * システム基盤インタフェース
 *
 */
public interface SJbaseSystemInterface extends SJcSingletonInterface{

	/**
	 * システムの初期化
	 */
	public abstract void initialize();
	
	/**
	 * システムの終了
	 */
	public abstract void finish();

	/**
	 * システムの初期化をキャンセルする
	 */
	public abstract void abort_initialize();

	/**
	 * システムの終了をキャンセルする
	 */
	public abstract void abort_finish();
	
	/**
	 * 状態チェック
	 * @return 状態
	 */
	public abstract SJbaseSystemStatusInterface getStatus();
	
}
