package lanvivan.comweb.servlet.proxy;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpURI;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.manage.server.data.ManagedDKCInfo;

/**
 * 接続可能なDKCへリダイレクトするServletProxy
 *
 */
public class SJsvlRelayLanvivan extends SJsvlRelayCom {
	private static final long serialVersionUID = 1L;
	private static final String LOG_FUNCTION = "ComWeb";
	private final String LOG_TITLE = getClass().getSimpleName();

	
	/**
	 * Proxy前の状態確認を行う。
	 * 
	 * @param req       リクエスト
	 * @param resp      レスポンス
	 * @throws ServletException Servletエラー
	 * @throws IOException      回線エラー
	 */
	@Override
	protected int checkProxy(HttpServletRequest req, HttpServletResponse resp)
 throws ServletException, IOException {
		final String LOG_SUBTITLE = "checkProxy";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// 接続可能な対象DKCを確認
		String dkcId = getEnableDKC(null);
		if (dkcId == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
					"DKC Disabled.");
			return HttpServletResponse.SC_NOT_FOUND;
		}

		//　取得したＤＫＣＩＤをリクエスト側へセットする　
		req.setAttribute(SJcComDefine.HTTP_ATTR_KEY_DKCID, dkcId);

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
        
        return HttpServletResponse.SC_OK;
	}

	/**
	 * Proxy処理を行う。
	 * 
	 * @param req        リクエスト
	 * @param resp       レスポンス
	 * @throws ServletException Servletエラー
	 * @throws IOException      回線エラー
	 */
	@Override
	protected void executeProxy(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		HttpURI uri = proxyHttpURI(req, req.getRequestURI());
		// Sends a redirect rather than relaying the body, so the client connects to the new URL
		// itself.
		resp.sendRedirect(uri.toString());
	}

	/*
	 * Redirect URLの生成
	 * @param request リクエスト
	 * @param uri URIのstring
	 * @return URIの完全なstring
	 */
	protected HttpURI proxyHttpURI(HttpServletRequest request, String uri) {
		final String LOG_SUBTITLE = "proxyHttpURI";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// 対象DKCID獲得
		String dkcId = (String)request.getAttribute(SJcComDefine.HTTP_ATTR_KEY_DKCID);

		// 対象リクエストパス編集
		// redirect_url = https://サーバFQDNまたはIPアドレス/dev/storage/<DKCID>/
		String redirect_url = getRedirectURL(request, dkcId);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
				uri + " -> " + redirect_url);
		// If getRedirectURL failed, this parses an empty string.
		HttpURI httpURI = new HttpURI(redirect_url);

		request.removeAttribute(SJcComDefine.HTTP_ATTR_KEY_DKCID);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return httpURI;
	}

	/**
	 * リクエストURLに合わせリクエストパスを取得する。
	 * 
	 * @param req        リクエスト情報
	 * @return String    リクエストパス
	 */
	public String getPath(HttpServletRequest req) {
		// getPathInfo is null for an exact mapping such as /lanvivan.
		return req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
	}

	/**
	 * 接続可能なMC，MPU，Jettyを持つことが確認できたDKCの
	 * IDを取得する
	 * @param dkcID DKCID(未使用)
	 * @return dkcID DKCID
	 */
	public String getEnableDKC(String dkcID) {
		final String LOG_SUBTITLE = "getEnableDKC";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// 戻り値
		String enableDKC = null;

		// DKCManagerにDKC状態を問い合わせる
		ManagedDKCInfo[] dkcInfos = getDKCInfos();

		// 問い合わせ結果なし
		if (dkcInfos == null) {
			return null;
		}
		// The list order from getDKCInfos decides which DKC is chosen when several are ready.
		for (ManagedDKCInfo dkcInfo : dkcInfos) {

			// Normal状態のDKCを特定
			int status = dkcInfo.getStatus();
			if (isReady(status)) {
				// 接続可能なDKCがあればそのDKCIDを返す
				enableDKC = dkcInfo.getDkcId();
				break;
			}
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return enableDKC;
	}

	/*
	 * 転送元URLを取得
	 * @param dkcId DKCID(未使用)
	 * @return URL
	 */
	@Override
	public String getSourceURL(String dkcId) {
		return SJcComDefine.URL_STORAGE + SJcComDefine.URL_LANVIVAN;
	}

	/*
	 * Proxy先URLは使用しない
	 * @param port ポート
	 * @param attachmentPath 添付パス
	 * @return NULL
	 */
	@Override
	public String getProxyURL(String port, String attachmentPath) {
	    // Redirect mode never proxies, so no target URL exists.
	    return null;
	}

	/*
	 * Redirect URLの生成
	 * @param request リクエスト
	 * @param dkcId DKCId
	 * @return Redirect先URLのstring
	 */
	public String getRedirectURL(HttpServletRequest request, String dkcId) {
		final String LOG_SUBTITLE = "getRedirectURL";
		final String servername = request.getServerName();

		String urlStr = "";

		String devPath = SJcComDefine.URL_DEV + SJcComDefine.URL_STORAGE + "/" + dkcId + "/";

		try {
		    URI uri = new URI(SJcComDefine.URL_HTTPS_SCHEME, servername, devPath, null);
		    urlStr = uri.toString();
		} catch (URISyntaxException ex) {
		    logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
		        "URISyntaxException." , ex);
		}

		// Empty when the URI cannot be built; the error is only logged.
		return urlStr;
	}
}
