package http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Client option for image downloads: a request that fails on the network is tried again, up to the given number of tries. */
public class HttpClientOptions implements Interceptor {

    private final int tries;

    public HttpClientOptions(int tries) {
        this.tries = tries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        for (int i = 1; ; i++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (i >= tries || chain.call().isCanceled()) {
                    throw e;
                }
            }
        }
    }
}
