package lanvivan.comweb.servlet.proxy;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.comweb.com.dkcman.SJcDKCManager;
import lanvivan.comweb.com.utility.SJcComWebUty;
import lanvivan.manage.server.data.ManagedDKCInfo;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcSingletonManagerUty;

/**
 * DKCへ中継するServletProxyの基底クラス
 *
 */
public abstract class SJsvlRelayCom extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String LOG_FUNCTION = "ComWeb";
	private static final String LOG_TITLE = SJsvlRelayCom.class.getSimpleName();

	/** ログハンドラ */
	protected SJcLoggerInterface logger = SJcComWebUty.getLogger();

	/**
	 * Proxy前の状態確認を行う。
	 *
	 * @param req       リクエスト
	 * @param resp      レスポンス
	 * @return HTTPステータス(SC_OK以外はエラーとして返す)
	 * @throws ServletException Servletエラー
	 * @throws IOException      回線エラー
	 */
	protected abstract int checkProxy(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException;

	/**
	 * Proxy処理を行う。
	 *
	 * @param req        リクエスト
	 * @param resp       レスポンス
	 * @throws ServletException Servletエラー
	 * @throws IOException      回線エラー
	 */
	protected abstract void executeProxy(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException;

	/**
	 * 転送元URLを取得
	 * @param dkcId DKCID
	 * @return URL
	 */
	public abstract String getSourceURL(String dkcId);

	/**
	 * 指定したポートに合わせProxy先URLを編集
	 * @param port ポート
	 * @param attachmentPath 添付パス
	 * @return URL
	 */
	protected abstract String getProxyURL(String port, String attachmentPath);

	/**
	 * 全てのリクエストを状態確認後にProxy処理する。
	 *
	 * @param req        リクエスト
	 * @param resp       レスポンス
	 * @throws ServletException Servletエラー
	 * @throws IOException      回線エラー
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		final String LOG_SUBTITLE = "service";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. " + req.getRequestURI());

		// executeProxy runs only when checkProxy returns SC_OK; any other value is sent as the
		// error status. A checkProxy that returns an error must not have committed the response,
		// or sendError throws IllegalStateException.
		int status = checkProxy(req, resp);
		if (status == HttpServletResponse.SC_OK) {
			executeProxy(req, resp);
		} else {
			resp.sendError(status);
		}

		// Not written when executeProxy or sendError throws.
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. status = " + status);
	}

	/**
	 * DKCManagerにDKC情報を問い合わせる。
	 * @return DKC情報配列(取得できない場合はnull)
	 */
	protected ManagedDKCInfo[] getDKCInfos() {
		// Null when no manager instance is registered or can be created; callers must handle the
		// null result.
		SJcDKCManager clsDkc = ((SJcDKCManager)SJcSingletonManagerUty.getInstance(SJcDKCManager.class));
		if (clsDkc == null) {
			return null;
		}
		return clsDkc.getDkcInfo();
	}

	/**
	 * DKCが接続可能(Normal状態)か判定する。
	 * @param status DKC状態
	 * @return Normal状態の場合true
	 */
	protected boolean isReady(int status) {
		return status == ManagedDKCInfo.STATUS_NORMAL;
	}

	/**
	 * 外部からのリクエストURIをDKCへのURIに書き換える。
	 * @param req リクエスト
	 * @return Proxy先URI
	 */
	protected URI rewriteURI(HttpServletRequest req) {
		String dkcId = (String)req.getAttribute(SJcComDefine.HTTP_ATTR_KEY_DKCID);
		String port = (String)req.getAttribute(SJcComDefine.HTTP_ATTR_KEY_PORT);
		// Both attributes must already be set on the request, since this method does not set them.
		// The request URI must start with the source URL: with source "/storage/DKC002" and URI
		// "/storage/DKC002/a/b", the path handed on is "/a/b". A shorter URI throws
		// StringIndexOutOfBoundsException.
		String attachmentPath = req.getRequestURI().substring(getSourceURL(dkcId).length());
		// URI.create throws IllegalArgumentException when the edited URL is not a valid URI.
		return URI.create(getProxyURL(port, attachmentPath));
	}
}
