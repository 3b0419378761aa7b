/*
 * Runnable that sets the active flag of an already loaded texture and then queues a ResourceRef
 * for it, doing both while holding the glQueue lock.
 */
package net.po.enceladus.core;

final class AddWithFlagTask implements Runnable {

    private final String name;
    private final boolean active;

    private final Listener listener;
    private final int flags;

    AddWithFlagTask(String resourceName, boolean isActive, Listener resourceListener, int resourceFlags) {
        super();

        name = resourceName;
        active = isActive;

        listener = resourceListener;
        flags = resourceFlags;
    }

    public final void run() {
        synchronized(ObjectLoader.glQueue) {
            try {
                ObjectLoader.getTexture(name).active = active;
            }
            catch(Exception e) {
                System.out.println(e);
                // If getTexture throws, the exception is printed and nothing is queued for this
                // name.
                return;
            }
            ObjectLoader.glQueue.add(new ResourceRef(name, listener, flags));
        }
    }
}
