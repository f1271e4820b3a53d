/*
 * Provides blocking HTTP GET and POST helpers and a host name check with a time limit. doGet and
 * doPost open an HttpURLConnection with short timeouts and read the reply only on HTTP 200. They
 * print I/O failures and return an empty string instead of throwing them, and their finally blocks
 * close whatever reader, stream and connection were opened. testDNS resolves a name on a helper
 * thread and gives up after one second. doGet and doPost block on the network, so on Android they
 * must not run on the main thread.
 */
package com.obrerix.trailer_camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpURLConnectionUtil {
 
    /**
     * HttpURLConnection的Get请求类
     *
     * @param httpUrl get请求的url地址
     */
    public static String doGet(String httpUrl){
        // Collects every line of the body with the line breaks dropped; it stays empty for a
        // non-200 status or any I/O error, so callers get "" and cannot tell these cases apart.
        StringBuffer stringBuffer = new StringBuffer();

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        // Each call sets a process-wide system property before the URL is parsed; a malformed URL
        // lands in the first catch and yields "".
        try {
            /**
             * 创建url
             */
            System.setProperty("sun.net.http.retryPost","false");
            URL url = new URL(httpUrl);
            /**
             * 获取连接
             */
            connection = (HttpURLConnection) url.openConnection();
            /**
             * 获取Get请求协议头
             */
            connection.setRequestMethod("GET");
            // Connect and read each give up after 1000 ms; a slow server raises
            // SocketTimeoutException, an IOException, so the result is "".
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            /**
             * 发送请求
             */
            connection.connect();
            /**
             * 判断请求是否成功
             */
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){

                /**
                 * 得到服务器端返回的数据
                 */
                inputStream = connection.getInputStream();

                /**
                 * 将输入流转换成字符串
                 */
                if (null != inputStream){

                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String temp = null;

                    // readLine strips line endings, so a two-line body "a\nb" comes back as "ab".
                    while (null != (temp = bufferedReader.readLine())){
                        stringBuffer.append(temp);
                    }
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            /**
             * 关闭连接、释放资源
             */
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return stringBuffer.toString();
    }
 
    /**
     * HttpURLConnection的Post请求类
     *
     * @param httpUrl post请求的url地址
     * @param param post请求的参数
     */
    public static String doPost(String httpUrl, String param){
        // Stays "" unless the server answers 200.
        String strResult = "";

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            /**
             * 创建url地址
             */
            System.setProperty("sun.net.http.retryPost","false");
            URL url = new URL(httpUrl);
            /**
             * 创建连接
             */
            connection = (HttpURLConnection) url.openConnection();
            /**
             * 设置post请求协议头
             */
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(1000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            /**
             * 设置post请求提交的参数
             */
            if (null != param && !param.equals("")){
                // Reached only for a non-null, non-empty param; otherwise no body is written.
                outputStream = connection.getOutputStream();
                outputStream.write(param.getBytes("UTF-8"));
            }

            // getResponseCode sends the request and waits for the status, so the body must be
            // fully written before this line.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){

                inputStream = connection.getInputStream();

                if (null != inputStream){
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuffer stringBuffer = new StringBuffer();

                    // Only the first line of the reply is read; for a body "ok\nmore" the result
                    // is "ok".
                    String temp = bufferedReader.readLine();
                    if (null != temp){
                        stringBuffer.append(temp);
                    }

                    strResult = stringBuffer.toString();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return strResult;
    }

    /**
     * Holds the lookup result so testDNS can read it from another thread; set and get are
     * synchronized so the waiting caller sees the address written by the resolver thread.
     */
    private static class DNSResolver implements Runnable {
        private String domain;
        private InetAddress inetAddr;

        public DNSResolver(String domain) {
            this.domain = domain;
        }

        /**
         * An unknown host leaves inetAddr null, which testDNS reads as not resolvable.
         */
        public void run() {
            try {
                InetAddress addr = InetAddress.getByName(domain);
                set(addr);
            } catch (UnknownHostException e) {
            }
        }

        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }

        public synchronized InetAddress get() {
            return inetAddr;
        }
    }

    //超时时间为1s
    public static boolean testDNS(String hostname) {

        boolean resolvable = false;
        try {
            DNSResolver dnsRes = new DNSResolver(hostname);
            Thread t = new Thread(dnsRes);
            t.start();
            // Waits at most 1000 ms; if the lookup takes longer, get still returns null and the
            // answer is false, while the resolver thread keeps running on its own.
            t.join(1000);
            InetAddress inetAddr = dnsRes.get();

            if (inetAddr != null) {
                resolvable = true;
            }

        } catch (Exception e){

        }
        // True only when an address arrived within the time limit.
        return resolvable;
    }

}
