/*
 * Keys transport measurements by category and two byte arrays. Equality and hash compare the
 * arrays by content, so keys built from separate but equal arrays match. The arrays are stored and
 * returned without copying, so changing one after the key is in a map changes the key's hash.
 */
package app.ui;

import java.util.Arrays;

/** Key of a transport measurement in a Vigo event: test category, host address and message id; equal keys add up. */
public class CacheKey {
    private final byte category;
    private final byte[] hostAddress;
    private final byte[] messageId;

    public CacheKey(byte category, byte[] hostAddress, byte[] messageId) {
        this.category = category;
        this.hostAddress = hostAddress;
        this.messageId = messageId;
    }

    public byte getCategory() {
        return category;
    }

    public byte[] getHostAddress() {
        return hostAddress;
    }

    public byte[] getMessageId() {
        return messageId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey))
            return false;
        CacheKey other = (CacheKey) o;
        return category == other.category && Arrays.equals(hostAddress, other.hostAddress) && Arrays.equals(messageId, other.messageId);
    }

    @Override
    public int hashCode() {
        // Combines the three parts with the multiplier 31. Arrays.hashCode gives 0 for a null
        // array, and equals treats a null array as equal only to another null.
        return 31 * (31 * category + Arrays.hashCode(hostAddress)) + Arrays.hashCode(messageId);
    }
}
