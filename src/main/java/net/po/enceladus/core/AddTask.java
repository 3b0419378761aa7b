/*
 * Runnable that fetches the named texture through ObjectLoader.downloadTexture and, only when that
 * succeeds, queues a ResourceRef with the same name, listener and flags on ObjectLoader.glQueue
 * while holding its lock.
 */
package net.po.enceladus.core;

final class AddTask implements Runnable {

    private final int flags;
    private final String name;

    private final Listener listener;

    AddTask(String resourceName, Listener resourceListener, int resourceFlags) {
        super();

        name = resourceName;
        listener = resourceListener;

        flags = resourceFlags;
    }

    public final void run() {
        try {
            ObjectLoader.downloadTexture(name);
        }
        catch(Exception e) {
            System.out.println(e);
            // A failed download is only printed, and no ResourceRef is queued, so the listener
            // hears nothing for this name.
            return;
        }

        // push the loaded resource to the gl queue
        synchronized(ObjectLoader.glQueue) {
            ObjectLoader.glQueue.add(new ResourceRef(name, listener, flags));
        }
    }
}
