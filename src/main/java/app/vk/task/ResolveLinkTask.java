package app.vk.task;

import app.network.request.BotAnswerRequest;

public class ResolveLinkTask extends ChainedTask<String> {

    private String url;

    public ResolveLinkTask(String url) {
        this.url = url;
    }

    @Override
    public String call() {
        return new BotAnswerRequest(url).call();
    }
}
