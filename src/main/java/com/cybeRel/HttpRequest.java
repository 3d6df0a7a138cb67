/*
 * Runs HTTP GET, POST and file downloads on new worker threads and passes each outcome to a
 * caller-supplied callback, along with the cbkObj the caller gave. The public Get, Post and
 * Download methods each start a Thread that calls the static sendGet or sendPost, or the instance
 * method downLoadFromUrl, and then report. GET and POST return the whole response body as one
 * string with line breaks removed, or whatever was read before a failure. Downloads write to a
 * ".tmp" file next to savePath and rename it on success, reporting progress and a final status
 * through DownloadCbk. The volatile conn and canceled fields are shared by all downloads on one
 * instance, and they let DownloadCancel, called from another thread, stop the transfer in
 * progress.
 */
package com.cybeRel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * The timeout goes to setConnectTimeout only, so it limits connecting but not reading, and a
     * value of zero or below keeps the default. cbk runs on the new worker thread, not on the
     * caller's thread.
     */
    public void Get(final String url, final Object cbkObj, final int timeOutMs, final RequestCbk cbk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = sendGet(url, timeOutMs);
                cbk.onHttpRequestCbk(cbkObj, result);
            }
        }).start();
    }

    /**
     * Same as the timed Get, but sendGet passes -1, so the connect timeout keeps its default.
     */
    public void Get(final String url, final Object cbkObj, final RequestCbk cbk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = sendGet(url);
                cbk.onHttpRequestCbk(cbkObj, result);
            }
        }).start();
    }

    /**
     * parm is printed into the request body exactly as given, so any encoding must already be done
     * by the caller; cbk runs on the worker thread.
     */
    public void Post(final String url, final String parm, final Object cbkObj, final RequestCbk cbk) {
         new Thread(new Runnable() {
             @Override
             public void run() {
                 String result = sendPost(url, parm);
                 cbk.onHttpRequestCbk(cbkObj, result);
             }
         }).start();
    }

    //下载
    public void Download(final String url, final String savePath, final Object cbkObj, final DownloadCbk cbk){
        // Nothing is returned to the caller; every outcome arrives through cbk's status codes, and
        // a null cbk lets the download run with no reports.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoadFromUrl(url, savePath, cbkObj, cbk);
            }
        }).start();
    }



    /**
     * Reading the field once into a local means a download that finishes at the same moment and
     * nulls conn cannot cause a null dereference in the calls below. When no download is running
     * this does nothing.
     */
    public void DownloadCancel() {
        HttpURLConnection c = conn;
        if(c == null){
            return;
        }
        // Cleared and marked before the disconnect, so the download loop can tell a cut-off stream from a whole one.
        conn = null;
        canceled = c;
        c.disconnect();
        Log.w(TAG, "DownloadCancel: 强行停止");
    }


    /**
     * These strings are compared with equals against the first element of the array passed to
     * ProgressTask; their text carries no other meaning.
     */
    private static final String eGetKey = "eGetKey";
    private static final String ePostKey = "ePostKey";
    private static final String eDownloadKey = "eDownloadKey";

    /**
     * Dispatches on urls[0]. eGetKey needs the URL at index 1, while ePostKey and eDownloadKey
     * also read index 2, which is the body or the save path. Only a RequestCbk receives the result
     * string, because a DownloadCbk gets its reports from downLoadFromUrl. The Boolean result is
     * always null.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        private Object mCbkObj = null;
        private Context mContext;
        private HttpRequest.HttpCbk mCallback = null;

        public ProgressTask(Object cbkObj, HttpCbk callback) {
            super();
            mCbkObj = cbkObj;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            String result = null;
            // With fewer than two elements no request is made, and a RequestCbk callback receives
            // a null result.
            if (urls != null && urls.length > 1) {
                String key = urls[0];
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                if (key.equals(eGetKey)) {
                    result = sendGet(urls[1]);
                }else if (key.equals(ePostKey)) {
                    result = sendPost(urls[1], urls[2]);
                }else if (key.equals(eDownloadKey)){
                    Log.i(TAG, "doInBackground: 开启下载");
                    DownloadCbk cbk = null;
                    if(mCallback instanceof DownloadCbk){
                        cbk = (DownloadCbk) mCallback;
                    }
                    result = downLoadFromUrl(urls[1], urls[2], mCbkObj, cbk);
                }else{
                    return null;
                }
            }

            Log.w(TAG,"HttpRequest.result:" + result);
            Log.i(TAG, "doInBackground: " + mCallback);
            // One field holds either kind of callback, and the instanceof checks pick the
            // interface, so a bare HttpCbk is never called.
            if(mCallback instanceof RequestCbk){
                ((RequestCbk) mCallback).onHttpRequestCbk(mCbkObj, result);
            }

            return null;
        }

    }

    /**
     * Empty marker type that lets one field in ProgressTask hold either callback kind.
     */
    public interface HttpCbk{

    }

    public interface RequestCbk extends HttpCbk{
        void onHttpRequestCbk(Object cbkObj, String result);
    }

    /**
     * rate is bytes received divided by getContentLength; for example, 262144 of 1048576 bytes
     * gives 0.25. It only makes sense when the server reports a Content-Length.
     */
    public interface DownloadCbk extends HttpCbk{
        //status 0:下载中  1:下载完成  -1:下载失败  -2：异常或强行停止
        void onHttpDownloadCbk(Object cbkObj, int status, double rate);
    }


    /**
     * Passing -1 means no connect timeout is set.
     */
    private static String sendGet(String url) {
        return sendGet(url, -1);
    }

    /**
     * 向指定 URL 发送GET方法的请求
     *
     * @param url
     *            发送请求的 URL
     * @return 所代表远程资源的响应结果
     */
    private static String sendGet(String url, int timeOutMs) {
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            if(timeOutMs > 0){
                connection.setConnectTimeout(timeOutMs);
            }
            // 设置通用的请求属性
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Each response header is printed to standard output; this does not affect the
                // result.
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so a body "a\nb" comes back as "ab". Decoding
                // uses the platform default charset, because InputStreamReader is given none.
                result += line;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connect timeout or an error status that
            // makes getInputStream throw, is only logged, and the caller gets what was read so
            // far, often "".
            Log.e(TAG,"发送GET请求出现异常！" + e);
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url
     *            发送请求的 URL
     * @param param
     *            请求参数
     * @return 所代表远程资源的响应结果
     */
    private static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // As in sendGet, lines are joined with no separator.
                result += line;
            }
        } catch (Exception e) {
            Log.e(TAG,"发送 POST 请求出现异常！" + e);
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    /**
     * Holds the connection of the download in progress. downLoadFromUrl writes it and
     * DownloadCancel reads and clears it from another thread, and volatile makes those writes
     * visible across threads.
     */
    private volatile HttpURLConnection conn = null;
    // The connection DownloadCancel last cut off.
    private volatile HttpURLConnection canceled = null;

    private String downLoadFromUrl(String urlStr,String savePath, Object cbkObj, DownloadCbk callback) {
        Log.i(TAG, "开始配置连接: " + urlStr);
        FileOutputStream fos = null;
        InputStream bis = null;
        String path = null;//已下载的文件
        String temp = null;//正在下载的文件
        HttpURLConnection myConn = null;//本次下载的连接
        try{
            URL url = new URL(urlStr);
            // Used through a local, and also stored in the field so that DownloadCancel, called
            // from another thread, can disconnect it.
            myConn = (HttpURLConnection) url.openConnection();
            conn = myConn;
            // Connecting is limited to 3000 ms; no read timeout is set, so a stalled stream blocks
            // until DownloadCancel disconnects it.
            myConn.setConnectTimeout(3000);
            myConn.setRequestProperty("Charset","UTF-8");
            myConn.setRequestProperty("Content-Type", "application/octet-stream");
            myConn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // 取响应码失败或响应码不是200时，回调下载失败
            try {
                // getResponseCode sends the request. A connection failure or any status other than
                // 200 reports -1 and returns "-1" before any file is touched, and this return
                // still passes through the outer finally that clears conn.
                int responseCode = myConn.getResponseCode();
                if (responseCode != 200) {
                    throw new Exception("文件读取失败:" + responseCode);
                }
            } catch (Exception e) {
                if(callback != null){
                    callback.onHttpDownloadCbk(cbkObj, -1, 0);
                }
                return "-1";
            }
            // 128 KiB chunks, with progress reported once per chunk read.
            byte[] buf = new byte[1024*128];
            int count = 0;
            int read;
            int length = -1;
            length = myConn.getContentLength();
            bis = myConn.getInputStream();
            path = savePath;//文件保存路径
            File file = new File(path);
            // The old file at savePath is deleted before any data arrives, so a failed download
            // leaves no file there.
            if(file.exists()){
                file.delete();
            }
            temp = path + ".tmp";
            file = new File(temp);
            if(file.exists()){
                file.delete();
            }
            fos = new FileOutputStream(file);
            Log.i(TAG, "开始等待接收数据: " + urlStr);
            // A read cut off by DownloadCancel either throws or ends the stream early; both land
            // in the catch below (this connection marked canceled) and end with status -2.
            while ((read = bis.read(buf)) != -1) {
                fos.write(buf, 0, read);
                count += read;
                // Example: after two full reads of 131072 bytes with a Content-Length of 1048576,
                // count is 262144 and rate is 0.25.
                double rate = count * 1.0 / length;
                if (callback != null) {
                    callback.onHttpDownloadCbk(cbkObj, 0, rate);
                }
            }
            // If the stream ended early because DownloadCancel cut this connection, this sends the
            // partial file down the failure path instead of renaming it into place.
            if (canceled == myConn) {
                throw new IOException("DownloadCancel");
            }
            fos.close();
            bis.close();

            //下载完成后，再改名为正式文件
            file.renameTo(new File(path));
            myConn.disconnect();
            Log.w(TAG, "Http下载:"+ count +"  "+ url );
            Log.w(TAG, "Http下载:"+ path );

            // Status 1 with rate 1 is sent only after the streams are closed and the rename has
            // been attempted.
            if (callback != null) {
                callback.onHttpDownloadCbk(cbkObj, 1, 1);
            }

            return "0";
        }catch (Exception e){
            e.printStackTrace();
            // Closes whichever streams were opened and deletes the partial .tmp file; afterwards
            // execution continues past the finally to the -2 report.
            try {
                if(fos != null){
                    fos.close();
                    Log.e(TAG, "downLoadFromUrl: 关闭 fos");
                }
                if(bis != null){
                    bis.close();
                    Log.e(TAG, "downLoadFromUrl: 关闭 bis");
                }
                boolean ret = LgFile.deleteFile(temp);
                // The log shows 0 when LgFile.deleteFile returned true and -1 otherwise.
                Log.i(TAG, String.format(Locale.ENGLISH, "downLoadFromUrl: 异常!  删除[%d]:%s", ret ? 0 : -1, temp));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Clearing the shared field, only while it still holds this download's connection,
            // makes a later DownloadCancel a no-op. Because all downloads share this one field, a
            // cancel always acts on the most recently started connection.
            if(conn == myConn){
                conn = null;
            }
            Log.i(TAG, "结束: " + urlStr);
        }

        // Only the catch path reaches this point, because success returns "0" and a failed
        // response check returns "-1". Any exception after that check, including a cancel,
        // therefore ends in status -2 and "-2".
        Log.i(TAG, "完成: " + urlStr);
        if(callback != null){
            callback.onHttpDownloadCbk(cbkObj, -2, 0);
        }
        return "-2";

    }


}
