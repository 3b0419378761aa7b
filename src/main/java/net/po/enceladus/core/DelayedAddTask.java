/*
 * Runnable that queues a ResourceRef for a texture only if ObjectLoader.getTexture succeeds for
 * its name; the check and the add happen under one glQueue lock.
 */
package net.po.enceladus.core;

final class DelayedAddTask implements Runnable {
    private final int flags;
    private final String name;

    private final Listener listener;

    DelayedAddTask(String resourceName, Listener resourceListener, int resourceFlags) {
        super();

        name = resourceName;
        listener = resourceListener;

        flags = resourceFlags;
    }

    public final void run() {
        synchronized(ObjectLoader.glQueue) {
            try {
                ObjectLoader.getTexture(name);
            }
            catch(Exception e) {
                // Failure is silent: nothing is printed and nothing is queued.
                return;
            }
            ObjectLoader.glQueue.add(new ResourceRef(name, listener, flags));
        }
    }
}
