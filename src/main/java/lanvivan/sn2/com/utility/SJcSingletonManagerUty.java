/*
 * Keeps one shared object per class in a static table keyed by Class. getInstance and
 * renewInstance build missing objects through SJcInstanceCreateUty.newInstance, while setSingleton
 * and setInstance register objects built elsewhere under their runtime class, so an object of a
 * subclass is found only by that subclass's Class. getSingleton reads without creating, and
 * renewInstance and clearSingleton call destroy on objects implementing SJcSingletonInterface
 * before dropping them.
 */
package lanvivan.sn2.com.utility;

import java.util.Hashtable;
import java.util.Iterator;

import lanvivan.sn2.com.inf.SJcSingletonInterface;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * シングルトンオブジェクトマネージャー
 *
 */
public class SJcSingletonManagerUty {
	
	/**
	 * 管理テーブル
	 */
	private static Hashtable<Class<?>,Object> mSingletonTable = 
									new Hashtable<Class<?>,Object>();

	/**
	 * Function and title identifiers passed to every trace, info and error log call in this class.
	 */
	private static final String LOG_FUNCTION = "SingletonManager";
	private static final String LOG_TITLE = "SJcSingletonManagerUty";
	
	/**
	 * 排他用オブジェクト
	 */
	private static final Object obj = new Object();
	
	/**
	 * コンストラクタ　アクセスさせない
	 */
	private SJcSingletonManagerUty() {
		super();
	}

	/**
	 * シングルトンオブジェクトを取得する
	 * @param clazz クラス
	 * @return シングルトンオブジェクト 生成できない場合はnull
	 */
	public static synchronized Object getInstance(final Class<?> clazz) {
		// The method holds both the class monitor, through static synchronized, and obj; Java
		// monitors are reentrant, so renewInstance can call setInstance while already holding
		// them.
		synchronized (obj) {
		
			final String LOG_SUBTYTLE = "getInstance";
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"Start.");
		
			if(clazz == null){
				STD_LOGGER.error(LOG_FUNCTION,LOG_TITLE,
					LOG_SUBTYTLE,"Parameter is null.");
				return null;
			}
			
			Object instance = mSingletonTable.get(clazz);
		
			// Only a non-null created object is stored, so a class that newInstance cannot build
			// yields null on each call and is tried again next time.
			if(instance == null){
				instance = SJcInstanceCreateUty.newInstance(clazz);
				if(instance != null){
					mSingletonTable.put(clazz, instance);
				}
			}
		
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"End.");
		
			return instance;
		}		
	}
	
	/**
	 * シングルトンオブジェクトを設定する
	 * @param obj インスタンス
	 * @return 設定されたインスタンス
	 */
	public static synchronized Object setSingleton(
								final SJcSingletonInterface obj){
		
		synchronized (SJcSingletonManagerUty.obj) {
			final String LOG_SUBTYTLE = "setSingleton";
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.trace(LOG_FUNCTION,LOG_TITLE,
					LOG_SUBTYTLE,"Start.");
		
			if(obj == null){
				STD_LOGGER.error(LOG_FUNCTION,LOG_TITLE,
						LOG_SUBTYTLE,"Parameter is null.");
				return null;
			}
		
			final Class<?> clazz = obj.getClass();
		
			// If the runtime class is already registered, the stored object is kept and returned
			// and the argument is discarded, so the first registration wins, unlike setInstance.
			Object instance = mSingletonTable.get(clazz);
			if(instance == null){
				instance = obj;
				mSingletonTable.put(clazz, instance);
			}
			
			STD_LOGGER.trace(LOG_FUNCTION,LOG_TITLE,
					LOG_SUBTYTLE,"End.");
		
			return instance;
		}
	}

	/**
	 * 生成済みのシングルトンオブジェクトを全て初期化し、クリアする
	 */
	public static synchronized void clearSingleton(){
		
		final String LOG_SUBTYTLE = "clearSingleton";
		final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
		STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
				LOG_SUBTYTLE,"Start.");
		
		Iterator<?> iterator = mSingletonTable.values().iterator();
		while(iterator.hasNext()){
			Object obj = iterator.next();
			// Values not implementing SJcSingletonInterface are dropped without destroy, and
			// destroy's boolean result is not checked, so every entry is cleared even when destroy
			// reports failure.
			if(obj instanceof SJcSingletonInterface){
				final SJcSingletonInterface singleton = (SJcSingletonInterface)obj;
				singleton.destroy();
			}
		}
		
		mSingletonTable.clear();
		
		STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
				LOG_SUBTYTLE,"End.");
	}

	/**
	 * シングルトンオブジェクトを取得する
	 * @param clazz クラス
	 * @return シングルトンオブジェクト
	 */
	public static synchronized SJcSingletonInterface getSingleton(
									final Class<?> clazz){
		
		synchronized (SJcSingletonManagerUty.obj) {
			
			final String LOG_SUBTYTLE = "getSingleton";
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"Start.");
			
			if(clazz == null){
				STD_LOGGER.error(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"Parameter is null.");
				return null;
			}
			
			Object instance = mSingletonTable.get(clazz);
			
			SJcSingletonInterface result = null;
			// An absent class gives null; a stored object that does not implement
			// SJcSingletonInterface raises ClassCastException, which is logged, and null is
			// returned.
			try {
				if(instance != null){
					result = (SJcSingletonInterface)instance;
				}
			} catch (ClassCastException e) {
				STD_LOGGER.error(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"ClassCastException");
			}
			
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"End.");
			
			return result;
		}
	}
	
	/**
	 * 現在のシングルトンオブジェクトを削除し、新しいインスタンスを生成する
	 * @param clazz クラス
	 * @return インスタンス
	 */
	public static synchronized Object renewInstance(final Class<?> clazz){
		synchronized (obj) {
				
			final String LOG_SUBTYTLE = "renewInstance";
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"Start.");
				
			if(clazz == null){
				STD_LOGGER.error(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"Parameter is null.");
				return null;
			}
			
			// The old entry is destroyed and removed before the new one is built, so if
			// newInstance returns null the class is left with no entry and null is returned.
			Object instance = mSingletonTable.get(clazz);
			if(instance != null){
				if(instance instanceof SJcSingletonInterface){
					SJcSingletonInterface singleton =
										(SJcSingletonInterface)instance;
					singleton.destroy();
				}
				STD_LOGGER.info(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"Remove Singleton Object.");
				mSingletonTable.remove(clazz);
			}
			instance = SJcInstanceCreateUty.newInstance(clazz);
			if(instance != null){
				// setInstance stores the new object under its own runtime class and replaces any
				// entry already there.
				setInstance(instance);
			}
			
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"End.");
			return instance;
		}
	}
		
	/**
	 * シングルトンインスタンスを設定する
	 * @param obj インスタンス
	 */
	public static synchronized void setInstance(final Object obj){
		
		synchronized (SJcSingletonManagerUty.obj) {
			
			final String LOG_SUBTYTLE = "setInstance";
			final SJcLoggerInterface STD_LOGGER=SJcLogUty.getLogger();
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"Start.");
			
			if(obj == null){
				STD_LOGGER.error(LOG_FUNCTION, LOG_TITLE,
						LOG_SUBTYTLE,"Parameter is null.");
				return;
			}
			
			final Class<?> clazz = obj.getClass();
			// put replaces an existing entry for this class without calling destroy on the object
			// it held.
			mSingletonTable.put(clazz, obj);
			
			STD_LOGGER.trace(LOG_FUNCTION, LOG_TITLE,
					LOG_SUBTYTLE,"End.");
			return;
		}
	}
}
