/*
 * Immutable pair of two strings, fixed at construction and returned by the getters that override
 * those of AdStringPairBase.
 */
package app.valtetor;

public final class AdStringPair extends AdStringPairBase {
    private final String first;
    private final String second;

    public AdStringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final String getSecond() {
        return this.second;
    }

    @Override
    public final String getFirst() {
        return this.first;
    }
}
