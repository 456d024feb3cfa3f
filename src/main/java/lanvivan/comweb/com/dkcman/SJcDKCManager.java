/*
 * Keeps a remote DKCAccessAgent found in the RMI registry on the local host, and fetches
 * ManagedDKCInfo arrays from it. initialize reads the retry settings and the registry port, then
 * starts a ConnectionThread that looks the agent up in the background. getDkcInfo joins that
 * thread and calls the agent under syncObj; on failure it starts and joins a fresh lookup thread,
 * then tries again. Callers and threads share agent, thread, finishFlg and initialized. finish
 * sets finishFlg so that lookups and fetches stop, then joins the current thread.
 */
package lanvivan.comweb.com.dkcman;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.comweb.com.utility.SJcComWebUty;
import lanvivan.manage.server.data.DKCAccessAgent;
import lanvivan.manage.server.data.ManagedDKCInfo;
import lanvivan.manage.server.data.util.DKCAccessUtility;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;

/**
 * The expected order is initialize, then any number of getDkcInfo calls, then finish. getDkcInfo
 * also works without initialize, since it reads the port itself, but then the field defaults
 * apply: interval 0, retry 3 and retryGet 0. With retryGet 0, the first fetch failure already ends
 * the fetch with no reconnect.
 */
public class SJcDKCManager {

	private static final String LOG_FUNCTION      = "ComWeb";
	private static final String LOG_TITLE
		= SJcDKCManager.class.getSimpleName();
	/** ログハンドラ */
	private final SJcLoggerInterface logger=SJcComWebUty.getLogger();

	/** ポート */
	int rmiPort = 0;
	/** リモートエージェント */
	DKCAccessAgent               agent      = null;
	/** リモートオブジェクト取得リトライ時間 */
	long                         interval   = 0;
	/** リモートオブジェクト取得リトライ回数(接続) */
	int                          retry      = SJcComDefine.RMI_CONNECT_RETRY_COUNT_DEF;
	/** リモートオブジェクト取得リトライ回数(取得) */
	int                          retryGet   = 0;
	/** 接続スレッド */
	volatile ConnectionThread    thread     = null;
	/** スレッドSync用オブジェクト */
	Object                       syncObj    = new Object();
	/** 終了フラグ */
	volatile boolean             finishFlg  = false;
	/** イニシャライズフラグ */
	boolean                      initialized= false;

	/**
	 * 初期化処理.
	 */
	public void initialize(){
		String LOG_SUBTITLE = "initialize";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// リトライ時間取得
		interval = SJcEnvUty.getProperty2int(
				SJcComDefine.RMI_RETRY_INTERVAL_KEY,
				SJcComDefine.RMI_RETRY_INTERVAL_DEF);
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, SJcComDefine.RMI_RETRY_INTERVAL_KEY + " = " + interval);

		// リトライ回数取得
		retry = SJcEnvUty.getProperty2int(
				SJcComDefine.RMI_CONNECT_RETRY_COUNT_KEY,
				SJcComDefine.RMI_CONNECT_RETRY_COUNT_DEF);
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, SJcComDefine.RMI_CONNECT_RETRY_COUNT_KEY + " = " + retry);

		// 再取得回数取得
		retryGet = SJcEnvUty.getProperty2int(
				SJcComDefine.RMI_GET_RETRY_COUNT_KEY,
				SJcComDefine.RMI_GET_RETRY_COUNT_DEF);
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, SJcComDefine.RMI_GET_RETRY_COUNT_KEY + " = " + retryGet);

		// 初期化
		if(initRMI()){
			// 初期化OK場合、接続スレッド起動
			thread = new ConnectionThread();
			// The thread is started only when the port was read. Otherwise thread stays null and
			// initialized stays false, so the first getDkcInfo reads the port again.
			thread.start();
			// 初期化済にする
			initialized = true;
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * 終了処理.
	 */
	public void finish(){
		String LOG_SUBTITLE = "finish";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// 終了処理
		finishFlg = true;

		// 接続スレッドが存在する場合
		if(thread != null){

			// synchronize
			synchronized (thread) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Notify Start.");
				thread.notify();
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Notify End.");
			}
			try {
				//join
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Join Start.");
				// Waits for the current lookup thread to end. That thread checks finishFlg before
				// each lookup and after each failed one, and it stops at the next such check.
				thread.join();
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Join End.");
			} catch (InterruptedException iex) {
				logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "InterruptedException.");
			}
		}

		// スレッドが終わり次第、処理終了

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * 初期化処理.
	 * @return ポート番号取得に成功の場合trueを返すし。<br>
	 *         失敗の場合falseを返す。
	 */
	private synchronized boolean initRMI(){
		String LOG_SUBTITLE = "initRMI";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// イニシャライズの重複処理確認
		if(initialized){
			// 初期化済の場合、処理をスキップ
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. (initialized)");
			// Returns without rereading the port, so rmiPort keeps the value from the first
			// success.
			return true;
		}

		// 共通基本パスを取得
		String base = SJcEnvUty.getCmnBasePath();

		// RMIのポートを取得
		try{
			// Any exception here leaves rmiPort unchanged, and false tells the caller to neither
			// start a thread nor mark initialized.
			rmiPort = DKCAccessUtility.getServerPort(base);
		}catch(Exception ex){
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "DKCAccessUtility.getServerPort() Exception.", ex);
			return false;
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. RMI PORT = " + rmiPort + ", BIND NAME = " + DKCAccessAgent.BIND_NAME);
		return true;
	}

	/**
	 * DKC情報取得.
	 * @return DKC情報配列が返します。
	 */
	public ManagedDKCInfo[] getDkcInfo(){
		String LOG_SUBTITLE = "getDkcInfo";
		int retryCount = 0;
		ManagedDKCInfo[] dkcInfos = null;

		// 終了処理が実行された場合、nullを返す
		if(finishFlg) return null;

		// イニシャライズの重複処理確認
		if(!initialized){
			// 尚、イニシャライズされていない場合
			if(!initRMI()){
				// 初期化失敗によりnullを返す
				return null;
			}
			// 初期化状態を変更
			initialized = true;
		}

		// 接続スレッドが実行されている場合
		if(thread != null){
			// 処理完了を待ち合わせる
			try {
				// Waits for a lookup thread started by initialize or by an earlier retry, so the
				// first fetch sees the agent it set instead of a null.
				thread.join();
			} catch (Exception ex) {
				// スレッド待ち合わせ失敗によりnullを返す
				return null;
			}
		}

		// 未接続なら接続処理を試みる
		while(true){
			try{
				// 正しく取得できたら処理終了
				synchronized (syncObj) {
					// A null agent, whether no lookup has run or the last one failed, goes down
					// the same retry path as a failing remote call. A new lookup is then tried.
					if(agent==null){
						// 未接続の場合は接続エラー扱い
						throw new Exception("agent is null");
					}
					// This call runs while syncObj is held, so it never overlaps a
					// ConnectionThread that is replacing agent.
					dkcInfos = agent.getServiceInfo();
				}
				break;
			}catch(Exception ex){
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "getServiceInfo() Exception.", ex);

				// リトライ処理
				retryCount++;
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "getServiceInfo() ReTry = " + retryCount);
				// With retryGet 1, the first failure makes retryCount 1 and a reconnect follows.
				// The second failure makes it 2, which is over the limit. So at most two calls are
				// made, and dkcInfos stays null if both fail.
				if(retryGet < retryCount){
					logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "getServiceInfo() ReTry Over.");
					break;
				}

				// リトライ処理で接続を試みたものの繋がらない場合、
				// 処理を終了して通信エラーとして上位に委譲する
				if(!connectionRMI()){
					break;
				}
			}
		}

		// This is null when finish has run, when the port cannot be read, when the join fails or
		// when the retries run out.
		return dkcInfos;
	}

	private synchronized boolean connectionRMI(){
		String LOG_SUBTITLE = "connectionRMI";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		boolean result = false;

		// Replaces the thread field, so a later finish or getDkcInfo joins this newer thread.
		thread = new ConnectionThread();
		thread.start();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Start.");

		try {
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Join Start.");
			thread.join();
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionThread Join End.");

			// True only means the lookup ended without finish; agent may still be null, and the
			// next fetch attempt in getDkcInfo detects that.
			if(finishFlg){
				result = false;
			}else{
				result = true;
			}

		} catch (InterruptedException iex) {
			logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "InterruptedException.");
			result = false;
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. result = " + result);
		return result;
	}

	/**
	 * 接続スレッドクラス.
	 */
	class ConnectionThread extends Thread{
		@Override
		public void run(){
			String LOG_SUBTITLE = "ConnectionThread.run";
			int retryCount = 0;
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
			// syncObj is held for the whole loop, including retry sleeps, so getDkcInfo cannot
			// read a half-set agent. A thread started by a fetch retry after finish looks up
			// nothing, so agent is not set after finish returned.
			synchronized (syncObj) {
				while(!finishFlg){
					// レジストリ取得
					try {
						logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LookUp Start.");
						// getRegistry(int) names the registry on the local host at rmiPort. The
						// lookup that follows contacts it and casts the bound object.
						Registry r =
							LocateRegistry.getRegistry(rmiPort);
						agent =
							(DKCAccessAgent)r.lookup(DKCAccessAgent.BIND_NAME);
						logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LookUp End(OK).");
						break;
					} catch (Exception ex) {

						// Clearing agent makes getDkcInfo treat the manager as not connected,
						// instead of reusing a stub from an earlier lookup.
						logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LookUp Error.", ex);
						// エラー時
						agent = null;

						// リトライ処理
						// 終了処理が入った場合処理を終了する
						if(finishFlg) break;

						retryCount++;
						logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LookUp ReTry = " + retryCount);
						// With retry 3, failures one to three each wait interval before the next
						// lookup, and the fourth failure ends the loop. So up to four lookups are
						// made.
						if(retry < retryCount){
							logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LookUp ReTry Over.");
							break;
						}
						// 次のリトライまで待ち合わせる(wait)
						if(!SJcComWebUty.sleepExecutor(interval)){
							// 待ち合わせ処理をキャンセルされた為終了
							break;
						}
					}
				}
			}
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		}
	}

}
