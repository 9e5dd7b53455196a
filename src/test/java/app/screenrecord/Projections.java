/*
 * Builds a usable MediaProjection for tests without asking the user for consent. A dynamic proxy
 * implements IMediaProjection. It answers asBinder with a fresh Binder and every other call with a
 * default chosen by return type. The projection is then wrapped and given a callback before it is
 * returned.
 */
package app.screenrecord;

import android.content.Context;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

/** Builds the MediaProjection that the system would hand the app once the user agrees. */
final class Projections {

    static MediaProjection create(Context context) {
        Binder binder = new Binder();
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    // Primitive returns need a non-null answer because a proxy returning null for
                    // them throws on unboxing. Other return types, including void, get null.
                    return type == int.class ? 0 : null;
                });
        MediaProjection projection = new MediaProjection(context, impl);
        // Recent Android versions require a registered callback before the projection can create a
        // virtual display. This empty one runs on the main looper.
        projection.registerCallback(new MediaProjection.Callback() {}, new Handler(Looper.getMainLooper()));
        return projection;
    }
}
