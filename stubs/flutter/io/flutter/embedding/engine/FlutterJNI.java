// Stand-in for the Flutter engine's JNI bridge. It keeps whether the engine is attached and the
// ids of the textures registered with it; unregisterTexture removes one.
package io.flutter.embedding.engine;

import java.util.HashSet;
import java.util.Set;

public class FlutterJNI {
    public boolean attached;
    public final Set<Long> textures = new HashSet<>();

    public boolean isAttached() {
        return this.attached;
    }

    public void unregisterTexture(long textureId) {
        this.textures.remove(textureId);
    }
}
