/*
 * Builds an instance of a class through its no-argument constructor; any failure is logged as an
 * error with the exception and gives null instead of a throw.
 */
package lanvivan.sn2.com.utility;

import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * インスタンス生成ユーティリティ
 *
 */
public class SJcInstanceCreateUty {

	private static final String LOG_FUNCTION = "InstanceCreate";
	private static final String LOG_TITLE = "SJcInstanceCreateUty";

	/**
	 * 引数なしのコンストラクタでインスタンスを生成する
	 * @param clazz クラス
	 * @return インスタンス 生成できない場合はnull
	 */
	public static Object newInstance(final Class<?> clazz) {
		final String LOG_SUBTYTLE = "newInstance";
		try {
			// A missing constructor, an abstract class or an exception thrown inside the
			// constructor all end in the catch below.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.error(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE, "Create Error. " + clazz.getName(), ex);
			return null;
		}
	}
}
