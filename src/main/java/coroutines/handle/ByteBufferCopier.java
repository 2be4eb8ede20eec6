/*
 * Static helper that passes a source and a destination buffer straight to ByteBufferUtils.copy and
 * adds nothing else.
 */
package coroutines.handle;

import java.nio.ByteBuffer;

public final class ByteBufferCopier {
    public static final void copyBuffer(ByteBuffer source, ByteBuffer destination) {
        ByteBufferUtils.copy(source, destination);
    }
}
