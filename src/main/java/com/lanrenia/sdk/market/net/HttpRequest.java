/*
 * Performs blocking HTTP work with HttpURLConnection: GET, form and JSON POST, a multipart file
 * upload and a file download, each reporting its outcome through successResult or failureResult.
 * get(url, params), postForm and postJSON build a query or body with URLUtil and then delegate to
 * get(url, callback) or post, which take their timeouts from NetworkConfig; uploadFile and
 * downloadFile set fixed 5000 ms timeouts instead. A status other than 200 becomes a
 * NetworkErrorException naming the URL and status, and caught exceptions go to failureResult, so
 * callers learn results only through the Callback. Both result methods wrap the callback call in a
 * Runnable handed to runOnUiThread, inherited from Request.
 */
package com.lanrenia.sdk.market.net;

import android.accounts.NetworkErrorException;

import com.lanrenia.sdk.market.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking requests over HttpURLConnection, to be run off the calling thread as AsyncHttpHelper
 * does. Each request reports through successResult or failureResult.
 */
public class HttpRequest extends Request {

    /**
     * 下载文件
     * <p>
     * 1. POST方法传递参数；
     * 2. 设置请求头为application/json;
     *
     * @param urlPath  下载路径
     * @param savePath 文件保存路径
     */
    public static void downloadFile(String urlPath, String savePath,
                                    Callback callback) {
        // Uses fixed 5000 ms timeouts rather than NetworkConfig. Any exception, such as a bad URL
        // or an unwritable savePath, is caught and goes to failureResult, so this never throws.
        // Success hands savePath to successResult.
        HttpRequest request = new HttpRequest();
        try {
            // 统一资源
            URL url = new URL(urlPath);
            // 连接类的父类，抽象类
            URLConnection urlConnection = url.openConnection();
            // http的连接类
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            // 设置超时的时间
            httpURLConnection.setConnectTimeout(5000);
            // 设置读取超时的时间
            httpURLConnection.setReadTimeout(5000);
            // 设置是否使用缓存
            httpURLConnection.setUseCaches(true);
            // 设置此请求使用post
            httpURLConnection.setRequestMethod("POST");
            // 设置此请求头为json
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/json");
            // 设置维持长连接
            httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
            // 连接
            httpURLConnection.connect();
            // Only status 200 writes the file; any other code, even another 2xx, is reported as a
            // NetworkErrorException carrying the URL and the status.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = new File(savePath);
                // FileOutputStream creates or truncates the file at savePath; if the parent
                // directory is missing it throws, and the outer catch reports that through
                // failureResult.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                InputStream is = httpURLConnection.getInputStream();
                int len;
                // Copies up to 1024 bytes per read until read returns -1 at end of stream; writing
                // only len bytes keeps a short last chunk from carrying stale bytes left in the
                // buffer.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                // The result object handed to the callback is savePath, not the response body.
                request.successResult(urlPath, savePath, callback);
            } else {
                LogUtils.e("download failure");
                request.failureResult(urlPath, new NetworkErrorException(httpURLConnection.getURL().toString() + " response status is " + httpURLConnection.getResponseCode()), callback);
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            request.failureResult(urlPath, e, callback);
        }
    }

    /**
     * Reads the whole stream into memory and decodes it with ByteArrayOutputStream.toString, which
     * uses the platform default charset; the input stream is closed here, so callers must not read
     * it again.
     */
    private String streamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
        inputStream.close();
        String res = os.toString();
        os.close();
        return res;
    }

    /**
     * Logs err.getMessage() and calls callback.onFailure inside a Runnable given to runOnUiThread;
     * both err and callback are dereferenced without a null check, so they must be non-null.
     */
    public void failureResult(final String url, final Throwable err, final Callback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("request end : \n" + err.getMessage());
                callback.onFailure(url, err);
            }
        });
    }

    /**
     * A non-200 status is thrown as NetworkErrorException so it takes the same catch path as I/O
     * errors, and the finally block disconnects on every path once a connection object exists.
     */
    public void get(String url, Callback callback) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL getUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) getUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(NetworkConfig.CONNECT_TIMEOUT);
            httpURLConnection.setReadTimeout(NetworkConfig.READ_TIMEOUT);
            // getResponseCode sends the request and waits for the status line, so no explicit
            // connect call is needed before it.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.e("error, responseCode:" + responseCode);
                throw new NetworkErrorException(httpURLConnection.getURL().toString() + " response status is " + responseCode);
            }
            InputStream input = httpURLConnection.getInputStream();
            // The body becomes a String before successResult, so the callback receives a String as
            // its result object.
            Object response = streamToString(input);
            LogUtils.d("responseCode:" + responseCode + ", response:" + response.toString());
            successResult(url, response, callback);
        } catch (Exception e) {
            LogUtils.e("exception:" + e.getMessage());
            e.printStackTrace();
            failureResult(url, e, callback);
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }

    public void get(String url, Map<String, Object> params, Callback callback) {
        url = url + "?" + URLUtil.map2Form(params);
        LogUtils.d("request begin \n" + url);
        get(url, callback);
    }

    /**
     * 上传文件
     *
     * @param urlPath  请求路径
     * @param filePath 文件本地路径
     * @param params   上传参数
     */
    public void uploadFile(String urlPath, String filePath, HashMap params, Callback callback) {
        // Sends one multipart part holding the file. Extra params become attributes on its
        // Content-Disposition line, not separate parts. The outcome goes to successResult or
        // failureResult.
        try {
            // One fixed boundary value is used in the Content-Type header, the opening delimiter
            // and the closing delimiter, so changing it here changes all three together.
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            File file = new File(filePath);
            URL url = new URL(urlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // 表单类型
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            //文件的名字
            String name = file.getName();
            // 输出
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // 每一个格式都需要在前面加上--，否则识别不了
            dos.writeBytes(twoHyphens + boundary + end);
            // name为在请求头中查找的key
            // "Content-Disposition: form-data; name="file"; filename="filename"
            StringBuilder sb = new StringBuilder();
            // The file name fills both name and filename; the trailing "; " is appended even when
            // params is empty, and a null params map throws at size() and lands in the catch.
            sb.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"; ");
            // 其他的参数都在这里添加
            int size = params.size();
            int i = 0;
            // Example: params {id=7} and a file a.png give filename="a.png"; id="7" followed by
            // CRLF; the counter i keeps the "; " separator off the last pair.
            for (Object s : params.keySet()) {
                sb.append(String.format("%s=\"%s\"", s, params.get(s), "UTF-8"));
                if (i < size - 1) {
                    sb.append("; ");
                }
                i++;
            }
            sb.append(end);
            // The part header ends with an empty line (CRLF CRLF) before the raw file bytes, which
            // is how a multipart reader finds where the content starts.
            sb.append("Content-Type: application/octet-stream" + end);
            sb.append(end);
            // DataOutputStream.writeBytes keeps only the low byte of each char, so file names and
            // param values must be ASCII to arrive unchanged.
            dos.writeBytes(sb.toString());
            // 发送文件流
            FileInputStream fileInputStream = new FileInputStream(file);
            int len = 0;
            byte[] buf = new byte[1024];
            // 读取这个文件
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            // Copies the file in 1024-byte chunks to the request stream, writing only the len
            // bytes each read returned.
            while ((len = dataInputStream.read(buf)) != -1) {
                dos.write(buf, 0, len);
            }
            dos.writeBytes(end);
            dos.flush();
            // 发送post结束边界--边界+2个短线的字符
            String endword = twoHyphens + boundary + twoHyphens + end;
            // The closing delimiter is two hyphens, the boundary and two more hyphens, marking the
            // last part of the body.
            dos.writeBytes(endword);
            dos.flush();
            dos.close();
            fileInputStream.close();
            // Only 200 counts as success; the body is read, logged and handed to successResult.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                // streamToString closes the response stream itself before the body is logged and
                // passed on.
                String res = streamToString(inputStream);
                LogUtils.d("upload success, result: " + res);
                successResult(urlPath, res, callback);
            } else {
                LogUtils.e("upload failure");
                // getResponseCode is called again only to build the message; by this point the
                // response has already been read.
                failureResult(urlPath, new NetworkErrorException(httpURLConnection.getURL().toString() + " response status is " + httpURLConnection.getResponseCode()), callback);
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            failureResult(urlPath, e, callback);
        }
    }

    /**
     * 模拟表单格式提交
     * <p>
     * 1. 配置请求方式为post;
     * 2. 设置请求参数类型为application/x-www-form-urlencoded;
     *
     * @param url    请求路径
     * @param params 请求参数
     */
    public void postForm(String url, Map<String, Object> params, Callback callback) {
        // params must hold at least one entry: for a null or empty map, map2Form returns null and
        // getBytes throws NullPointerException here, before post's try block, so no callback runs.
        String queryStr = URLUtil.map2Form(params);
        LogUtils.d("request begin \n" + queryStr);
        // getBytes uses the platform default charset to encode the form string.
        post(url, queryStr.getBytes(), "application/x-www-form-urlencoded", callback);
    }

    /**
     * Shared POST path for postForm and postJSON: the body is written with an explicit
     * Content-Length, a non-200 status is thrown into the catch, and finally disconnects whenever
     * a connection object exists.
     */
    public void post(String urlPath, byte[] sendData, String sendDataType, Callback callback) {
        HttpURLConnection httpURLConnection = null;
        try {
            // 创建一个URL对象
            URL url = new URL(urlPath);
            // 获取HttpURLConnection对象
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // 设置连接超时的时间
            httpURLConnection.setConnectTimeout(NetworkConfig.CONNECT_TIMEOUT);
            // 设置此请求使用post方式
            httpURLConnection.setRequestMethod("POST");
            // 设置读取超时的时间
            httpURLConnection.setReadTimeout(NetworkConfig.READ_TIMEOUT);
            // 设置支持输入
            httpURLConnection.setDoInput(true);
            // 设置支持输出，这样才能获得输出流
            httpURLConnection.setDoOutput(true);
            // 设置请求头中的Content-Type字段，是什么数据类型
            httpURLConnection.setRequestProperty("Content-Type", sendDataType);
            // 设置请求头中的Char-Set字段，提交的是什么格式
            httpURLConnection.setRequestProperty("Char-Set", "UTF-8");
            // 设置请求头中的Content-Length字段，正文数据长度，也就是需要提交的数据的字节数
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(sendData.length));
            // 获取写入主体部分的连接，也就是输出流
            OutputStream out = httpURLConnection.getOutputStream();
            // 写入数据到主体部分
            out.write(sendData);
            // 强制刷新
            out.flush();
            // 关闭输出
            out.close();
            // 获取响应码
            int responseCode = httpURLConnection.getResponseCode();
            // 判断是否连接成功，进行输入流的获取
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 如果确定失败了，就抛出异常
                throw new NetworkErrorException(httpURLConnection.getURL().toString() + " response status is " + responseCode);
            }
            // 将输入流转换为字符串
            Object res = streamToString(httpURLConnection.getInputStream());
            // res is the String from streamToString, so callbacks of postForm and postJSON receive
            // the raw body text.
            successResult(urlPath, res, callback);
        } catch (Exception e) {
            e.printStackTrace();
            failureResult(urlPath, e, callback);
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }

    /**
     * json数据提交
     * 1. 以json形式请求参数；
     * 2. 设置请求头为application/json;
     * 3. 确定请求方式为post;
     *
     * @param urlPath 请求路径
     * @param params  请求参数
     */
    public void postJSON(final String urlPath, Map<String, Object> params, Callback callback) {
        // map2JSON builds an org.json JSONObject from params and serializes it; the resulting
        // bytes come from the platform default charset.
        String queryStr = URLUtil.map2JSON(params);
        LogUtils.d("request begin \n" + queryStr);
        post(urlPath, queryStr.getBytes(), "application/json", callback);
    }

    /**
     * Logs res.toString() inside the Runnable, so res and callback must both be non-null; the call
     * to onResponse runs through runOnUiThread from Request.
     */
    public void successResult(final String url, final Object res, final Callback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("request end \n" + url + " " + res.toString());
                callback.onResponse(url, res);
            }
        });
    }
}
