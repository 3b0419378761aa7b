/*
 * Controller record holding text, a timestamp, flags and the KeyCodeSet matching its controller
 * type; equality and hashing use the timestamp alone, so two instances with the same timestamp are
 * equal whatever else they hold.
 */
package net.po.enceladus.core;

public final class Touch {

    private String text;
    private long timestamp;

    private int flags;

    private int controllerType;

    private KeyCodeSet keys;

    public Touch() {
        super();

        // All fifteen low bits set, and no method here changes them after construction.
        flags = 0x7FFF;

        keys = KeyCodeSet.DEFAULT;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String v) {
        text = v;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long v) {
        timestamp = v;
    }

    // 4 is handled like 2
    public final void setKeyCodeSet(int type) {
        // The raw type is stored, so getControllerType still returns 4 even though 4 selects the
        // same set as 2; 113 selects UP, and any unlisted type selects DEFAULT.
        controllerType = type;
        switch(type == 4 ? 2 : type) {
            case 1: {
                keys = KeyCodeSet.DOWN;
                break;
            }
            case 2: {
                keys = KeyCodeSet.FIRE;
                break;
            }
            case 3: {
                keys = KeyCodeSet.LEFT;
                break;
            }
            case 5: {
                keys = KeyCodeSet.RIGHT;
                break;
            }
            case 113: {
                keys = KeyCodeSet.UP;
                break;
            }
            default: {
                keys = KeyCodeSet.DEFAULT;
                break;
            }
        }
    }

    public final int getControllerType() {
        return controllerType;
    }

    public final int getFlags() {
        return flags;
    }

    public final int hashCode() {
        // The cast keeps the low 32 bits, so for example timestamps 1 and 4294967297 share hash 1
        // yet stay unequal.
        return (int) timestamp;
    }

    public final boolean equals(Object target) {
        return target instanceof Touch && ((Touch) target).timestamp == timestamp;
    }
}
