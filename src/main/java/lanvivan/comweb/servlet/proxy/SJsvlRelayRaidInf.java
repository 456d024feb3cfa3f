/*
 * Servlet proxy that relays a request to one DKC's web server. checkProxy picks a ready DKC,
 * filtered by the serial parameter when given, looks up that DKC's Jetty proxy port and stores
 * both as request attributes, answering 404 when either is missing. executeProxy rebuilds the
 * request as a form POST to the address from rewriteURI, copying headers and parameters, sends it
 * with HttpClient and copies the DKC's headers and body back. Anything but 200 from the DKC
 * becomes an error with the same code, and any exception becomes a 500. getProxyURL forms the
 * target address from the port alone.
 */
package lanvivan.comweb.servlet.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.comweb.com.utility.SJcComWebUty;
import lanvivan.manage.server.data.ManagedDKCInfo;

public class SJsvlRelayRaidInf extends SJsvlRelayCom {
    private static final long serialVersionUID = 1L;
    private static final String LOG_FUNCTION = "ComWeb";
    private final String LOG_TITLE = getClass().getSimpleName();

    /**
     * Bytes copied per read when streaming the DKC's response body to the client.
     */
    private final int BUFF_SIZE = 4096;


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

        // 外部からのリクエストURIをDKCコンテキストから経由するURIに書き換え
        URI uri = rewriteURI(req);
        // The request is always forwarded as POST, whatever method the client used.
        PostMethod method = new PostMethod(uri.toString());
        try {
            // Httpセッションを作成
            HttpClient httpclient = new HttpClient();

            // パラメータ設定
            setRequestHeaders(req, method);
            // Parameters become the form body, so the incoming query-string and form parameters
            // both end up in it.
            setRequestParameters(req, method);

            // リクエスト送信
            int statusCode = httpclient.executeMethod(method);
            // Only 200 counts as success: a 302 or 204 from the DKC is also turned into sendError
            // with that code, and its headers and body are dropped.
            if (statusCode != HttpServletResponse.SC_OK) {
                // リクエスト送信に失敗したら受信したステータスでエラーレスポンス
                resp.sendError(statusCode);
                return;
            }
            // ヘッダ取得
            resp.setCharacterEncoding(SJcComDefine.HTTP_CHAR_CODE);
            // Headers are copied before the body so they are set while the response is still
            // uncommitted.
            setResponseHeaders(method, resp);

            // 応答を呼び出し元へ返す
            writeResponseBody(method, resp);
        } catch (Exception ex) {
            // エラーは500エラーレスポンス
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // Exceptions from sending, header copying or body streaming, including the IOException
            // rethrown by writeResponseBody, end here as a 500.
            return;
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            method.releaseConnection();
        }
    }

    /**
     * リクエストのヘッダー設定部分の処理<br>
     *
     * 対象リクエストのヘッダー情報をHttpMethodBaseへ設定する。<br>
     *
     * @param req     対象リクエスト
     * @param method  リクエスト送信用メソッド
     */
    public void setRequestHeaders(HttpServletRequest req, PostMethod method) {
        final String LOG_SUBTITLE = "setRequestHeaders";

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start.");

        // Every incoming header is copied unchanged but those that describe the incoming body: the
        // body is rebuilt as a form from the parameters, so its length, framing and type are set by
        // the method itself. A form Content-Type is kept for its charset. HttpClient replaces Host
        // with the DKC's address.
        Enumeration<String> names = req.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // For a form request such as "application/x-www-form-urlencoded; charset=UTF-8" the
            // Content-Type test fails after lower-casing, so that header is copied.
            if ("Content-Length".equalsIgnoreCase(name) || "Transfer-Encoding".equalsIgnoreCase(name)
                    || ("Content-Type".equalsIgnoreCase(name) && !req.getContentType().toLowerCase()
                            .startsWith(PostMethod.FORM_URL_ENCODED_CONTENT_TYPE))) {
                continue;
            }
            // getHeader gives only the first value, so a header sent twice reaches the DKC with
            // its first value alone.
            String value = req.getHeader(name);
            method.addRequestHeader(name, value);

            logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                    "Name = " + name + ", " +
                    "Value = " + method.getRequestHeader(name).getValue());
        }

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");
    }

    /**
     * リクエストのリクエストパラメータ設定<br>
     *
     * 対象リクエストのリクエストパラメータをHttpMethodBaseへ設定する。<br>
     *
     * @param req     対象リクエスト
     * @param method  リクエスト送信用メソッド
     */
    public void setRequestParameters(HttpServletRequest req, PostMethod method) {
        final String LOG_SUBTITLE = "setRequestParameters";

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start.");

        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // Likewise getParameter keeps only the first value: "a=1&a=2" is forwarded as a=1.
            String value = req.getParameter(name);
            method.addParameter(name, value);

            logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                    "Name = " + name + ", " +
                    "Value = " + value);
        }

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");
    }

    /**
     * リクエストのレスポンスヘッダー処理<br>
     *
     * 応答の内容を呼び出し元のレスポンスへ書き込む。<br>
     *
     * @param method  リクエスト送信用メソッド
     * @param resp    返答先レスポンス
     */
    public void setResponseHeaders(PostMethod method, HttpServletResponse resp) {
        final String LOG_SUBTITLE = "setResponseHeaders";

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start.");

        Header[] headers = method.getResponseHeaders();
        for (Header h : headers) {
            String name = h.getName();
            String value = h.getValue();
            // setHeader replaces any earlier value, so when the DKC sends a header name more than
            // once only the last value reaches the client.
            resp.setHeader(name, value);

            logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                    "Name = " + name + ", " +
                    "Value = " + value);
        }

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");
    }

    /**
     * リクエストのレスポンスボディ処理<br>
     *
     * 応答の内容をバイナリで呼び出し元に返す。<br>
     *
     * @param method    リクエスト送信用メソッド
     * @param resp      返答先レスポンス
     * @throws IOException 回線エラー
     */
    public void writeResponseBody(PostMethod method, HttpServletResponse resp)
            throws IOException {
        final String LOG_SUBTITLE = "writeResponseBody";

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start.");

        ServletOutputStream out = null;
        InputStream in = null;
        int readCount = 0;

        try {
            in = method.getResponseBodyAsStream();
            // With no body nothing is written, and the status and headers already set form the
            // whole response.
            if (in == null) {
                // レスポンスボディが存在しない場合は無視
                logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                        "responseBody size 0.");
                return;
            }
            out = resp.getOutputStream();
            byte[] buffer = new byte[BUFF_SIZE];
            // read returns -1 at end of stream, which ends the loop; each pass writes exactly the
            // bytes just read.
            while ((readCount = in.read(buffer)) > 0) {
                out.write(buffer, 0, readCount);
            }
            out.flush();

        } catch (IOException ex) {
            // Propagates after the finally block closes both streams, so executeProxy answers 500.
            throw ex;
        } finally {
            // Close failures are logged as warnings and not thrown, so they cannot replace an
            // exception already in flight.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                            "Close Error." , ex);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                            "Close Error." , ex);
                }
            }
        }

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");
    }

    /**
     * Proxy前の状態確認を行う。
     *
     * @param req     リクエスト
     * @param resp    レスポンス
     * @throws ServletException Servletエラー
     * @throws IOException      回線エラー
     */
    @Override
    protected int checkProxy(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        final String LOG_SUBTITLE = "checkProxy";

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start.");

        // 対象DKCと対象DKCのJettyのポートを設定
        String dkcId = null;
        String port = null;

        // 接続可能な対象DKCを確認
        String sn = getSerialNumber(req);
        // A null serial, from an absent parameter, lets any ready DKC be chosen.
        dkcId = getEnableDKC(sn);
        if (dkcId == null) {
            return HttpServletResponse.SC_NOT_FOUND;
        }
        // A DKC without a readable Jetty properties file or proxy port key is treated like no DKC:
        // 404.
        port = SJcComWebUty.getDkcJettyPort(dkcId);
        if (port == null) {
            return HttpServletResponse.SC_NOT_FOUND;
        }

        //　取得したＤＫＣＩＤとポートをリクエスト側へセットする
        req.setAttribute(SJcComDefine.HTTP_ATTR_KEY_DKCID, dkcId);
        // checkProxy itself sends nothing; it reports the outcome only through the returned status
        // code and these attributes.
        req.setAttribute(SJcComDefine.HTTP_ATTR_KEY_PORT, port);
        
        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");
        
        return HttpServletResponse.SC_OK;
    }

    /**
     * シリアル番号を取得する。
     *
     * @param req リクエスト情報
     *
     * @return String シリアル
     */
    public String getSerialNumber(HttpServletRequest req) {
        // Null when the parameter is absent.
        return req.getParameter(SJcComDefine.KEY_SERIAL_NUMBER);
    }

    /**
     * シリアルに応じたDKCIDを取得する。
     *
     * @param dkcSN      シリアル
     * @return String    DKCID
     */
    public String getEnableDKC(String dkcSN) {
        String dkcID = null;
        final String LOG_SUBTITLE = "getEnableDKC";

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start. ID = " + dkcSN);

        // DKCManagerにDKC状態を問い合わせ
        ManagedDKCInfo[] dkcInfos = getDKCInfos();
        if (dkcInfos == null) {
            return null;
        }
        for (ManagedDKCInfo dkcInfo : dkcInfos) {
            // Example: with serial "123", DKCs whose serial differs are skipped, and the first
            // matching one whose status isReady accepts is returned; if none qualifies the result
            // stays null.
            if ((dkcSN != null) &&
                (!dkcSN.equals(dkcInfo.getSerialNum()))) {
                continue;
            }

            int status = dkcInfo.getStatus();
            // Each candidate's status is logged before the check, so the log shows why a matching
            // DKC was rejected.
            logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                    "<DKCMan> ID = " + dkcInfo.getDkcId() + " STATUS = " + status);
            if (isReady(status)) {
                dkcID = dkcInfo.getDkcId();
                break;
            }
        }

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "End.");

        return dkcID;
    }

    /**
     * リクエストパスを取得する。
     *
     * @param req リクエスト情報

     * @return String リクエストパス
     */
    public String getPath(HttpServletRequest req) {
        // Path info is dropped: for a prefix mapping, a request to the servlet path plus "/a"
        // returns the servlet path alone.
        return req.getServletPath();
    }

    /*
     * 転送元URLを取得
     * @param dkcId DKCID(未使用)
     * @return URL
     */
    @Override
    public String getSourceURL(String dkcId) {
        // Ignores dkcId; the same source URL serves every DKC.
        return SJcComDefine.URL_STORAGE + SJcComDefine.URL_RAIDINF;
    }

    /*
     * 指定したポートに合わせProxy先URLを編集
     * @param port ポート
     * @param attachmentPath 添付パス(未使用)
     * @return URL
     */
    @Override
    protected String getProxyURL(String port, String attachmentPath) {
        // Only the port varies: port "8080" gives URL_SCHEME + URL_HOST + ":8080" followed by the
        // two path constants; attachmentPath is not used.
        return SJcComDefine.URL_SCHEME + SJcComDefine.URL_HOST + ":" + port
                + SJcComDefine.URL_LANVIVAN + SJcComDefine.URL_RAIDINF;
    }
}
