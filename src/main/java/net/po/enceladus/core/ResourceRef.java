/*
 * Holds a reference to a resource, either by name or by scene object, together with an owner
 * listener and flags; the constructor chosen sets the kind.
 */
package net.po.enceladus.core;

import net.po.enceladus.scene.SceneObject;

final class ResourceRef {

    public static int KIND_NAME = 1;
    public static int KIND_ASSET = 2;
    public static int KIND_OBJECT = 3;
    protected String name;
    protected int kind = KIND_NAME;
    protected SceneObject handle;
    protected Listener owner;
    protected int flags;

    public ResourceRef(String name, Listener owner, int flags) {
        this.flags = flags;
        this.name = name;
        this.owner = owner;
        kind = KIND_NAME;
    }

    public ResourceRef(SceneObject obj, Listener owner, int flags) {
        this.flags = flags;
        this.owner = owner;
        this.handle = obj;
        kind = KIND_OBJECT;
    }

    public final int hashCode() {
        // Name-based refs hash by name; object refs, whose name stays null, hash by the handle, so
        // one of the two must be non-null.
        return (name != null) ? name.hashCode() : handle.hashCode();
    }

}
