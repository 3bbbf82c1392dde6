/*
 * Runs one HTTP GET on a background thread and reports the outcome to a callback on the main
 * thread. doInBackground passes the first URL to GET, which fills the shared fields HTTPCode and
 * timeoutResult while it reads the body. onPostExecute then reads those fields, stamps the end
 * time and hands them, the body and the constructor's values to the callback.
 */
package ru.lorrerix.treader;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {
    // AsyncTask<String, Void, String>:
    //     Parameter type (e.g., url)
    //     Progress information
    //     Return type

    public interface HttpAsyncTaskCallBack {
        /**
         * result is empty after any failure, and httpCode is 0 when no code was read; both times
         * are milliseconds since the epoch.
         */
        void HttpAsyncResult(boolean timeoutResult, int httpCode, String result, String TAG, String request,
                             boolean manually, long dtTaskBegin, long dtTaskEnd);
    }

    private HttpAsyncTaskCallBack callback;
    private String TAG;
    private String Request;
    private int timeout;
    /**
     * Becomes true when reading fails after the stream has opened, or when no response code can be
     * read; it is never reset.
     */
    private boolean timeoutResult = false;

    // Код возврата http (от него зависит успешность выполнения запроса).
    private int HTTPCode;

    // manually - инициирована ли команда пользователем (нажатием кнопки) или автоматически.
    private boolean manually;

    private long dtTaskBegin;
    private long dtTaskEnd;

    public HttpAsyncTask(HttpAsyncTaskCallBack callback, String TAG, String request, int timeout, boolean manually) {
        this.callback = callback;
        this.TAG = TAG;
        this.Request = request;
        this.timeout = timeout;
        this.manually = manually;
        // Stamped at construction, so the elapsed time also covers any wait before the task runs.
        this.dtTaskBegin = System.currentTimeMillis(); // Дата/время начала выполнения запроса.
    }

    @Override
    protected String doInBackground(String... urls) {
        return GET(urls[0], timeout);
    }

    @Override
    protected void onPostExecute(String result) { // Тут мы сообщаем всем интересующимся(implements) о результате.
        if (this.callback != null) {
            this.dtTaskEnd = System.currentTimeMillis(); // Дата/время завершения запроса.
            this.callback.HttpAsyncResult(timeoutResult, HTTPCode, result, TAG, Request, this.manually, this.dtTaskBegin, this.dtTaskEnd);
        }
    }

    public String GET(String url, int timeout) {
        InputStream inputStream = null;
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            URL gotUrl = new URL(url);
            urlConnection = (HttpURLConnection) gotUrl.openConnection();
            // Milliseconds, used both for connecting and for each read; zero waits without limit.
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            result = inputStreamToString(inputStream);
        } catch (Exception e) {
            // Тело начали читать, но связь оборвалась или истек таймаут: ответ не засчитывается.
            if (inputStream != null) {
                timeoutResult = true;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            try {
                // For an error status such as 404, getInputStream throws before any stream exists,
                // so timeoutResult stays false, the body stays empty and 404 is reported here.
                HTTPCode = urlConnection.getResponseCode();
            } catch (Exception e) {
              timeoutResult = true;
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public static String inputStreamToString(InputStream stream) throws IOException
    {
        BufferedReader rd = new BufferedReader(new InputStreamReader(stream), 4096);
        String line;
        StringBuilder sb = new StringBuilder();

        try {
            // readLine drops line breaks, so a body of "a", newline, "b" comes back as "ab".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Неполное тело не отдается: ошибку чтения видит GET.
            throw e;
        }
        return sb.toString();
    }
}
