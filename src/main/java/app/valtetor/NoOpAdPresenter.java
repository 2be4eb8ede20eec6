/*
 * f40 implementation in which no method has any effect: the void methods ignore their arguments,
 * and U returns null for any string.
 */
package app.valtetor;

import com.google.android.gms.internal.ads.f40;
import com.google.android.gms.internal.ads.z30;

import dynamic.ObjectHandle;

public final class NoOpAdPresenter extends f40 {
    @Override
    public final void E4(ObjectHandle objectHandle) {
    }

    @Override
    public final void N0(ObjectHandle objectHandle, int i) {
    }

    @Override
    public final ObjectHandle U(String str) {
        return null;
    }

    @Override
    public final void b0(ObjectHandle objectHandle) {
    }

    @Override
    public final void g0(ObjectHandle objectHandle) {
    }

    @Override
    public final void i4(String str, ObjectHandle objectHandle) {
    }

    @Override
    public final void p3(z30 callback) {
    }

    @Override
    public final void q() {
    }

    /**
     * Synchronized but empty, it only takes and releases this object's monitor, briefly waiting if
     * another thread holds it.
     */
    @Override
    public final synchronized void v5(ObjectHandle objectHandle) {
    }
}
