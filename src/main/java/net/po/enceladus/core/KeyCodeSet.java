/*
 * Named key-code sets that Touch.setKeyCodeSet chooses by controller type; all six are built in
 * the static block from the same sixteen arguments.
 */
package net.po.enceladus.core;

public final class KeyCodeSet {

    public static final KeyCodeSet DEFAULT;
    public static final KeyCodeSet LEFT;
    public static final KeyCodeSet RIGHT;
    public static final KeyCodeSet UP;
    public static final KeyCodeSet DOWN;
    public static final KeyCodeSet FIRE;

    static {
        // Arguments follow the constructor's parameter order with Android KeyEvent codes: 188 to
        // 191 for button1 to button4, 21, 22, 19 and 20 for D-pad left, right, up and down, then
        // R1, L1, R2, L2, right thumb, left thumb, start and select.
        DEFAULT = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
        LEFT = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
        RIGHT = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
        UP = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
        DOWN = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
        FIRE = new KeyCodeSet(188, 189, 190, 191, 21, 22, 19, 20, 103, 102, 105, 104, 107, 106, 108, 109);
    }

    private KeyCodeSet() {
        super();
    }

    private KeyCodeSet(int button1, int button2,
            int button3, int button4, int dpadLeft,
            int dpadRight, int dpadUp, int dpadDown,
            int buttonR1,  int buttonL1, int buttonR2,
            int buttonL2, int thumbRight,  int thumbLeft,
            int start, int select) {
        super();
    }
}
