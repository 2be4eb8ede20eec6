/*
 * Base for typed HTTP requests run as ApiTask jobs. A subclass sets the URL, method code, headers,
 * body and accepted status codes in its constructor and implements parseResponse. When the task
 * runs, execute2 builds an OkHttp request from those settings and sends it synchronously on one
 * client shared by all instances. It checks the status code and then hands the open body stream to
 * parseResponse. Every failure, including a rejected status or a parse error, is passed through
 * handleError, which rethrows it as an ExceptionWithErrorCode.
 */
package app.network.request;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.util.AppLog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.vk.task.ApiTask;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseHttpRequest<T> extends ApiTask<T> {
    /**
     * Built once when the class loads, from the app's builder with a 30 s read and 15 s connect
     * timeout, and shared by every request instance and subclass.
     */
    private static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = TheApp.createHttpClientBuilder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    protected boolean forceHttps;

    protected boolean cancelled2;

    /**
     * Holds the OkHttp call most recently started by execute2; it is assigned before the blocking
     * execute.
     */
    private Call currentCall;

    protected boolean verbose = false;

    protected int priority = 0;
    protected int connectTimeout = 10000;
    protected int readTimeout = 15000;

    private String url;
    private String body;
    private String fileName;
    private String filePath;
    private String fileMediaType;
    private HashMap<String, String> headers;
    /**
     * When non-null, method 1 posts this multipart body instead of the string body.
     */
    protected MultipartBody requestBody;
    /**
     * Request verb code read by execute2: 1 POST, 2 PUT, 3 DELETE, 5 multipart file upload, and
     * anything else, including 0 and 4, a GET.
     */
    private int method = 0;

    /**
     * Status codes that count as success; null or empty means only 200.
     */
    private ArrayList<Integer> acceptedCodes;

    public BaseHttpRequest() {
    }

    @Override
    public void cancel() {
        if (verbose) AppLog.debug(64, "cancel server req: ", this);
        super.cancel();
    }

    @Override
    public T call() throws ExceptionWithErrorCode {
        cancelled2 = false;
        return execute2();
    }

    /**
     * Sends the request built from the getters and returns what parseResponse made of an accepted
     * response; the getters are read once at the start.
     */
    public T execute2() throws ExceptionWithErrorCode {
        T result = null;
        final long callTime = System.currentTimeMillis();
        final String requestUrl = getUrl();
        final ArrayList<Integer> okResponseCodes = getAcceptedCodes();
        String url = requestUrl;
        Response response = null;
        try {
            if (forceHttps && url.startsWith("http://")) {
                url = "https://" + url.substring(7);
            }

            HashMap<String, String> headers = getHeaders();
            Headers.Builder headersBuilder = new Headers.Builder();
            // No headers configured means an empty header set, not an error.
            if (headers == null) {
                headers = new HashMap<>();
            }
            for (String key : headers.keySet()) {
                headersBuilder.add(key, headers.get(key));
            }
            if (verbose && !headers.isEmpty()) {
                AppLog.debug(64, "http request headers=", headers);
            }

            Request.Builder request = new Request.Builder();
            request.url(url);
            request.headers(headersBuilder.build());

            // POST and PUT send getBody() with the media type from getContentType(); DELETE and
            // GET send no body.
            switch (getMethod()) {
                case 1: {
                    if (requestBody != null) {
                        request.post(requestBody);
                    } else {
                        request.post(RequestBody.create(MediaType.parse(getContentType()), getBody()));
                    }
                    break;
                }
                case 2: {
                    request.put(RequestBody.create(MediaType.parse(getContentType()), getBody()));
                    break;
                }
                case 3: {
                    request.delete();
                    break;
                }
                case 5: {
                    MultipartBody.Builder requestBody2 = new MultipartBody.Builder();
                    requestBody2.setType(MultipartBody.FORM);
                    // Uploads the file at getFilePath() as the form field "file", named
                    // getFileName() and typed by fileMediaType.
                    requestBody2.addFormDataPart("file", getFileName(), RequestBody.create(MediaType.parse(fileMediaType), new File(getFilePath())));
                    request.post(requestBody2.build());
                    break;
                }
                default:
                    request.get();
                    break;
            }
            if (verbose) AppLog.debug(64, "http request url=", url);

            Call call = httpClient.newCall(request.build());
            currentCall = call;
            // Blocks until the response headers arrive; a network failure throws an IOException,
            // which is caught below and becomes error code 1.
            response = call.execute();

            int respCode = response.code();

            // only the listed codes are accepted, or 200 when no list is given
            boolean isResponseCodeOk = false;
            // Example: with acceptedCodes [200, 206] a 206 passes; with no list a 204 fails.
            if (okResponseCodes == null || okResponseCodes.size() == 0) {
                if (respCode == 200) {
                    isResponseCodeOk = true;
                }
            } else {
                for (int code : okResponseCodes) {
                    if (respCode == code) {
                        isResponseCodeOk = true;
                        break;
                    }
                }
            }
            String respPhrase = response.message();
            if (verbose)
                AppLog.debug(64, "http response code = ", respCode, respPhrase,
                        " [TIME] http 01(ms)= ", System.currentTimeMillis() - callTime);

            if (isResponseCodeOk) {
                // OkHttp reports -1 when the length is unknown; the value is cast to int before
                // parseResponse sees it.
                long len = response.body().contentLength();
                if (verbose)
                    AppLog.debug(64, "HttpEntity.contentLength= ", len);

                Headers respHeaders = response.headers();
                if (respHeaders != null) {
                    if (verbose)
                        AppLog.debug(64, "http response headers = ", respHeaders);
                }
                if (verbose)
                    AppLog.debug(64, "[TIME] http 02(ms)= ", System.currentTimeMillis() - callTime);

                // parseResponse reads from the live body stream; the body and response are closed
                // only after it returns.
                result = parseResponse(response.body().byteStream(), (int) len);
            } else {
                if (verbose)
                    AppLog.debug(64, "bad response code");
                // Error code 2 marks a rejected status, and the HTTP code is the subcode, e.g. a
                // 404 gives code 2 with subcode 404.
                ExceptionWithErrorCode exc = new ExceptionWithErrorCode();
                exc.setErrorCode(2);
                exc.setErrorSubcode(respCode);
                throw exc;

            }
        } catch (Throwable ex) {
            // Reached for any throwable above, including the rejected-status exception and parse
            // errors. The response is closed here because the normal close path below is skipped.
            if (response != null) {
                response.close();
            }
            handleError(ex, url);
            // The handleError shown here always throws, so this return runs only when a subclass
            // overrides handleError without throwing.
            return result;
        }
        // Closing happens after a successful parse; a failure here also goes through handleError,
        // which throws, so the parsed result is not returned.
        try {
            try {
                response.body().close();
            } catch (Exception e) {

            }
            response.close();
        } catch (Throwable ex) {
            handleError(ex, url);
        }
        return result;
    }

    public String getBody() {
        return body;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return method;
    }

    public ArrayList<Integer> getAcceptedCodes() {
        return acceptedCodes;
    }

    /**
     * Media type for the string body sent by POST and PUT; subclasses may override it.
     */
    protected String getContentType() {
        return "application/json";
    }

    /**
     * Receives the open body stream and the declared length, -1 when unknown; any exception it
     * throws is mapped by handleError.
     */
    protected abstract T parseResponse(InputStream stream, int length) throws Exception;


    public String getUrl() {
        return url;
    }

    /**
     * ExceptionWithErrorCode instances are rethrown unchanged, so codes set by parseResponse or
     * the status check survive. An IOException is wrapped with code 1, and any other throwable is
     * wrapped without a code.
     */
    protected void handleError(Throwable ex, String requestUrl) throws ExceptionWithErrorCode {
            if (verbose) {
                AppLog.errorWithThrowable(64, ex, "uri=", requestUrl);
            }
            ExceptionWithErrorCode error;
            if (ex instanceof ExceptionWithErrorCode) {
                error = (ExceptionWithErrorCode) ex;
            } else if (ex instanceof IOException) {
                error = new ExceptionWithErrorCode(ex).setErrorCode(1);
            } else {
                error = new ExceptionWithErrorCode(ex);
            }
            throw error;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setAcceptedCodes(ArrayList<Integer> acceptedCodes) {
        this.acceptedCodes = acceptedCodes;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
