/*
 * Talks to the web service and stores downloads, using four routes: form posts through the Apache
 * HttpClient, a URL-encoded post through HttpURLConnection, a hand-built multipart POST over a raw
 * socket, and a PNG image cache in MyApp.cacheDir. Every path passed in is appended to
 * SERVICE_URL, except in getCachedImage, which takes a full URL. readStream is shared by the calls
 * that return text, and it always decodes the body as UTF-8. Most calls catch their exceptions and
 * return null, while uploadMultipart and uploadFile throw IOException to the caller.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvavik.one.activity.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
    // The web service's base URL; the system property serviceApp.url points it elsewhere.
    static final String SERVICE_URL = System.getProperty("serviceApp.url", "http://app.server.example/serviceApp/");

    /**
     * Collects every byte before decoding, so a multi-byte UTF-8 character split across two
     * 1024-byte reads still decodes correctly; the input stream is closed before returning.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        String str = new String(out.toByteArray(), "UTF-8");
        out.close();
        return str;
    }

    public static String getCachedImage(String urlString) {
        String pngUrl = urlString;
        if (!pngUrl.endsWith(".png")) pngUrl += ".png";
        File localFile = new File(MyApp.cacheDir, PasswordEncryptor.encrypt(pngUrl) + pngUrl.substring(pngUrl.lastIndexOf(".")));
        Log2.log("localFile = " + localFile.getAbsolutePath());
        // An existing file is returned without any request, so a cached image is never fetched
        // again.
        if (localFile.exists()) {
            return localFile.getAbsolutePath();
        } else {
            try {
                // The download uses the URL as passed in, not the key with .png added.
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // Any status other than 200 writes no file and falls through to return null.
                if (conn.getResponseCode() == 200) {
                    FileOutputStream out = new FileOutputStream(localFile);
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    try {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    return localFile.getAbsolutePath();
                }
            } catch (IOException e) {
                // A download cut off partway is not kept, or later calls would take it for the image.
                localFile.delete();
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds a multipart/form-data POST by hand on a socket. It first computes the exact body
     * length for Content-Length, then writes the request line, the headers, the text fields, each
     * file part and the end boundary, in that order. It returns the JSON object text cut from the
     * reply.
     */
    public static String uploadMultipart(String uri, Map<String, String> map, FormFilePart[] files) throws IOException {
        String BOUNDARY = "---------------------------7da2137580612";
        String line_end = "\r\n";
        String prefix = "--";
        int fileDataLength = 0;
        // This first pass must count exactly the bytes that the file write loop below sends for
        // each part: the boundary line, the disposition, the content type, a blank line, the file
        // bytes and a trailing CRLF. A change to either loop needs the same change in the other.
        for (FormFilePart file : files) {
            StringBuilder fileExplain = new StringBuilder();
            fileExplain.append(prefix);
            fileExplain.append(BOUNDARY);
            fileExplain.append(line_end);
            fileExplain.append("Content-Disposition: form-data;name=\"" + file.getFieldName() + "\";filename=\"" + file.getFileName() + "\"" + line_end);
            fileExplain.append("Content-Type: " + file.getContentType() + line_end);
            fileExplain.append(line_end);
            // getBytes() uses the platform charset here and in the writes below, so the counted
            // and sent lengths agree even for non-ASCII names.
            fileDataLength += fileExplain.toString().getBytes().length;
            //计算上传的文件流文件总大小
            if (file.getStream() != null) fileDataLength += file.getFile().length();
            else fileDataLength += file.getContent().length;
            // String length equals byte length for CRLF, so this adds 2.
            fileDataLength += line_end.length();
        }

        //计算数据总大小
        StringBuilder stringData = new StringBuilder();
        Set<Map.Entry<String, String>> entrys = map.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            stringData.append(prefix);
            stringData.append(BOUNDARY);
            stringData.append(line_end);
            stringData.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + line_end + line_end);
            stringData.append(entry.getValue());
            stringData.append(line_end);
        }
        // The order of the sum does not matter, so the text fields may be sent before the files
        // even though they are counted after them.
        int dataLength = fileDataLength + stringData.toString().getBytes().length;
        //计算结束分隔符大小

        String endline = prefix + BOUNDARY + prefix + line_end;
        int totalLength = dataLength + endline.getBytes().length;

        URL url = new URL(SERVICE_URL + uri);
        // A port of -1 means the URL gave none, so 80 is used; the socket always speaks plain
        // HTTP.
        int port = url.getPort() == -1 ? 80 : url.getPort();
        Socket socket = new Socket(InetAddress.getByName(url.getHost()), port);
        StringBuilder head = new StringBuilder();
        // Only the URL path goes on the request line, so a query string in uri is not sent.
        head.append("POST " + url.getPath() + " HTTP/1.1" + line_end);
        OutputStream os = socket.getOutputStream();
        os.write(head.toString().getBytes());
        // Connection: close makes the server end the reply by closing the socket, which readStream
        // relies on to stop. Content-Length must equal the bytes that follow the blank line.
        String headers = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n" +
                "Accept-Language: zh-CN\r\n" +
                "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n" +
                "Content-Length: " + totalLength + "\r\n" +
                "Connection: close\r\n" +
                "Host: " + url.getHost() + ":" + port + "\r\n\r\n";
        os.write(headers.getBytes());

        os.write(stringData.toString().getBytes());
        for (FormFilePart file : files) {
            String fileExplain = "Content-Disposition: form-data;name=\"" + file.getFieldName() + "\";filename=\"" + file.getFileName() + "\"" + line_end;
            String fileType = "Content-Type: " + file.getContentType() + line_end + line_end;

            StringBuilder fileBegin = new StringBuilder();
            fileBegin.append(prefix);
            fileBegin.append(BOUNDARY);
            fileBegin.append(line_end);
            fileBegin.append(fileExplain);
            fileBegin.append(fileType);
            os.write(fileBegin.toString().getBytes());
            // A part with a stream is copied in 1024-byte chunks and its stream is closed, so the
            // same FormFilePart cannot be sent twice; a part without one writes its byte array
            // whole.
            if (file.getStream() != null) {
                byte[] buffer = new byte[1024];
                int bytes = 0;
                while ((bytes = file.getStream().read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, bytes);
                }
                file.getStream().close();
            } else os.write(file.getContent(), 0, file.getContent().length);
            os.write(line_end.getBytes());
        }

        //写入结束分隔符
        byte[] end_data = (prefix + BOUNDARY + prefix + line_end).getBytes();
        os.write(end_data);
        os.flush();
        InputStream is = socket.getInputStream();
        // The whole reply, up to the server's close (Connection: close); its JSON runs from the
        // first brace to the last.
        String reply = readStream(is);
        // A reply with no "{" gives -1, and substring then throws StringIndexOutOfBoundsException
        // instead of returning.
        int indexOfStartString = reply.indexOf("{");
        int indexOfEndString = reply.lastIndexOf("}");
        String result = reply.substring(indexOfStartString, indexOfEndString + 1);

        os.close();
        socket.close();

        return result;
    }

    /**
     * A null part sends an empty file array, so the body holds only the text fields and the end
     * boundary.
     */
    public static String uploadFile(Map<String, String> map, FormFilePart formFilePart, String pathUrl) throws IOException {
        if (formFilePart != null)
            return uploadMultipart(pathUrl, map, new FormFilePart[]{formFilePart});
        else
            return uploadMultipart(pathUrl, map, new FormFilePart[]{});
    }

    /**
     * Posts as UTF-8 through postFormWithCharset and returns the body text, or null.
     */
    public static String postForm(Map<String, String> params, String pathUrl) {
        return postFormWithCharset(params, pathUrl, "UTF-8");
    }

    /**
     * Posts params as a UTF-8 form and saves a 200 reply body into localFile, returning "OK". It
     * returns null on any other status or on any exception. An existing localFile is deleted
     * first, so a failed call never leaves the old file behind.
     */
    public static String downloadForm(Map<String, String> params, String pathUrl,File localFile) {
      String result = null;
      if(localFile.exists()){
        localFile.delete();
        Log2.log("localFile.exists()");
      }else{
        Log2.log("localFile = null");
      }
        List<NameValuePair> parmPair = new ArrayList<NameValuePair>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                parmPair.add(pair);
            }
        }
      try {
        UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parmPair, "UTF-8");
        HttpPost post = new HttpPost(SERVICE_URL+pathUrl);
        post.setEntity(urlEntity);
        HttpClient client = new DefaultHttpClient();
        // Connect and read timeouts here are 6 seconds, against 30 seconds in postFormWithCharset.
        client.getParams().setParameter("http.connection.timeout", 6000);
        client.getParams().setParameter("http.socket.timeout", 6000);
        HttpResponse response = client.execute(post);
        if(response.getStatusLine().getStatusCode()==200){
          FileOutputStream out = new FileOutputStream(localFile);
          InputStream in =  response.getEntity().getContent();
          byte[] buffer = new byte[1024];
          int len = 0;
          try {
            while ((len = in.read(buffer)) != -1) {
              out.write(buffer, 0, len);
            }
          } finally {
            in.close();
            out.close();
          }
          result = "OK";
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return result;

    }

    /**
     * Encodes params in the given charset, but readStream always decodes the reply as UTF-8,
     * whatever charset is passed. Null or empty params send an empty form. It returns null on any
     * status other than 200 or on any exception.
     */
    public static String postFormWithCharset(Map<String, String> params, String pathUrl, String charset) {
      Log2.log("path = " + pathUrl);
        String result = null;
        List<NameValuePair> parmPair = new ArrayList<NameValuePair>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                parmPair.add(pair);
            }
        }
        try {
            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parmPair, charset);
            HttpPost post = new HttpPost(SERVICE_URL + pathUrl);
            post.setEntity(urlEntity);
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", 30000);
            client.getParams().setParameter("http.socket.timeout", 30000);

            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log2.log("200");
                result = readStream(response.getEntity().getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives true only when a context is given and an active network reports itself available; a
     * null context or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null) {
                return networkinfo.isAvailable();
            }
        }
        return false;
    }

    public static String postUrlEncoded(Map<String, String> params, String pathUrl) {
        return postUrlEncodedWithCharset(params, pathUrl, "UTF-8");
    }

    /**
     * Only values are URL-encoded, and keys are sent as they are; for example, {a: "x y"} becomes
     * a=x+y.
     */
    public static String postUrlEncodedWithCharset(Map<String, String> params, String pathUrl, String charset) {
        String result = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey()).append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), charset));
                    sb.append("&");
                }
                // Drops the trailing "&" left by the loop; empty params skip this and send an
                // empty body.
                sb.deleteCharAt(sb.length() - 1);
            }
            byte[] data = sb.toString().getBytes();
            URL url = new URL(SERVICE_URL + pathUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count, not the character count, of the encoded body.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outStream = conn.getOutputStream();
            outStream.write(data);
            // Reading the response code completes the request; a status other than 200 leaves
            // result null.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                result = readStream(inputStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
