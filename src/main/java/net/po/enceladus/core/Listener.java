package net.po.enceladus.core;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.SceneObject;

/**
 * Listener for texture and object load events.
 *
 */
public interface Listener {

    /**
     * Called when a texture has been loaded.
     *
     * @param n		identifier of the texture
     * @param f		the loaded texture
     */
    public abstract void onTextureLoaded(int n, TextureSprite f);

    /**
     * Called when an object has been loaded.
     *
     * @param o	the loaded object
     */
    public abstract void onObjectLoaded(SceneObject o);
}
