/*
 * Singleton DisposableHandle whose dispose does nothing, for callers that must hold a handle but
 * have nothing to release.
 */
package coroutines.handle;

import kotlinx.coroutines.DisposableHandle;

public final class NonDisposableHandle implements DisposableHandle {

    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    private NonDisposableHandle() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any NonDisposableHandle counts as equal, and the private constructor leaves INSTANCE as
        // the only one normally created.
        if (!(obj instanceof NonDisposableHandle)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash matches equals, since every instance compares equal.
        return 207988788;
    }

    @Override
    public void dispose() {
    }

    public String toString() {
        return "NonDisposableHandle";
    }
}
