package lanvivan.sn2.com.inf;

/**
 * シングルトンインターフェース
 *
 */
public interface SJcSingletonInterface {

	/**
	 * クラスの初期化を解除する
	 * @return 解除成功=true 解除失敗=false
	 */
	public abstract boolean destroy();

}
