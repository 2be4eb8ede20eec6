package kl;

/** How the SDK's HTTP requests are accounted on the thread that runs them: the traffic-stats tag of their sockets. */
public enum ThreadPolicy {
    DEFAULT(0x5647);

    public final int statsTag;

    ThreadPolicy(int statsTag) {
        this.statsTag = statsTag;
    }
}
