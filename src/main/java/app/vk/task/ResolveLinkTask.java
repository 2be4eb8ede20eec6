/*
 * Resolves a URL by running a BotAnswerRequest on it and returning that request's string result
 * unchanged.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import app.network.request.BotAnswerRequest;

public class ResolveLinkTask extends ChainedTask<String> {

    private String url;

    public ResolveLinkTask(String url) {
        this.url = url;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        return new BotAnswerRequest(url).call();
    }
}
