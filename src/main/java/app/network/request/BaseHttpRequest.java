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

import yj.b0_2;
import yj.c0_2;
import yj.d0_2;
import yj.f0_2;
import yj.g0_2;
import yj.h0_2;
import yj.y_2;

public abstract class BaseHttpRequest<T> extends ApiTask<T> {
    private static final d0_2 httpClient;

    static {
        d0_2.a_2 builder = TheApp.createHttpClientBuilder();
        builder.N(30, TimeUnit.SECONDS);
        builder.e(15, TimeUnit.SECONDS);
        httpClient = builder.c();
    }

    protected boolean forceHttps;

    protected boolean cancelled2;

    private yj.e_2 currentCall;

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
    protected c0_2 requestBody;
    private int method = 0;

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

    public T execute2() throws ExceptionWithErrorCode {
        T result = null;
        final long callTime = System.currentTimeMillis();
        final String requestUrl = getUrl();
        final ArrayList<Integer> okResponseCodes = getAcceptedCodes();
        String url = requestUrl;
        h0_2 response;
        try {
            if (forceHttps && url.startsWith("http://")) {
                url = "https://" + url.substring(7);
            }

            HashMap<String, String> headers = getHeaders();
            y_2.a_2 headersBuilder = new y_2.a_2();
            if (headers == null) {
                headers = new HashMap<>();
            }
            for (String key : headers.keySet()) {
                headersBuilder.a(key, headers.get(key));
            }
            if (verbose && !headers.isEmpty()) {
                AppLog.debug(64, "http request headers=", headers);
            }

            f0_2.a_2 request = new f0_2.a_2();
            request.x(url);
            request.q(headersBuilder.f());

            switch (getMethod()) {
                case 1: {
                    if (requestBody != null) {
                        request.s(requestBody);
                    } else {
                        request.s(g0_2.d(b0_2.g(getContentType()), getBody()));
                    }
                    break;
                }
                case 2: {
                    request.t(g0_2.d(b0_2.g(getContentType()), getBody()));
                    break;
                }
                case 3: {
                    request.f();
                    break;
                }
                case 5: {
                    c0_2.a_2 requestBody2 = new c0_2.a_2();
                    requestBody2.e(c0_2.m);
                    requestBody2.a("file", getFileName(), g0_2.c(b0_2.g(fileMediaType), new File(getFilePath())));
                    request.s(requestBody2.d());
                    break;
                }
                default:
                    request.i();
                    break;
            }
            if (verbose) AppLog.debug(64, "http request url=", url);

            yj.e_2 call = httpClient.a(request.b());
            currentCall = call;
            response = call.execute();

            int respCode = response.j();

            // only the listed codes are accepted, or 200 when no list is given
            boolean isResponseCodeOk = false;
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
            String respPhrase = response.O();
            if (verbose)
                AppLog.debug(64, "http response code = ", respCode, respPhrase,
                        " [TIME] http 01(ms)= ", System.currentTimeMillis() - callTime);

            if (isResponseCodeOk) {
                long len = response.c().e();
                if (verbose)
                    AppLog.debug(64, "HttpEntity.contentLength= ", len);

                y_2 respHeaders = response.D();
                if (respHeaders != null) {
                    if (verbose)
                        AppLog.debug(64, "http response headers = ", respHeaders);
                }
                if (verbose)
                    AppLog.debug(64, "[TIME] http 02(ms)= ", System.currentTimeMillis() - callTime);

                result = parseResponse(response.c().b(), (int) len);
            } else {
                if (verbose)
                    AppLog.debug(64, "bad response code");
                ExceptionWithErrorCode exc = new ExceptionWithErrorCode();
                exc.setErrorCode(2);
                exc.setErrorSubcode(respCode);
                throw exc;

            }
        } catch (Throwable ex) {
            handleError(ex, url);
            return result;
        }
        try {
            try {
                response.c().close();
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

    protected String getContentType() {
        return "application/json";
    }

    protected abstract T parseResponse(InputStream stream, int length) throws Exception;


    public String getUrl() {
        return url;
    }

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
