/*
 * Singleton renderer for OptionWheel objects. It draws the selected item's name through one shared
 * TextLabel2 coloured by the wheel's state, and when the wheel has more than one button it sizes
 * and draws the previous and next trigger shapes at the wheel's left and right edges. render draws
 * each part with clipRegion.render and renderShader with clipRegion.renderShader; the two differ
 * only in where the label is placed. Because the label is shared, every label field that is used
 * is set again on each call.
 */
package net.po.enceladus.sprite;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.TextShape;

public final class BubbleLayout extends BaseRenderer {

    public static BubbleLayout instance = new BubbleLayout();

    public Color styleHeader = Color.LIGHT_GRAY;
    public Color styleNormal = Color.WHITE;
    public Color styleHighlight = Color.WHITE;
    public Color styleDisabled = Color.DARK_GRAY;

    /**
     * One label is reused for every wheel, so a state outside 0 to 4 keeps the colour left by the
     * previous call.
     */
    private TextLabel2 label = new TextLabel2("", 0.0f, 0.0f);

    private BubbleLayout() {
        usesShaders = true;
    }

    @Override
    public final void render(SceneObject2 object, RenderContext context) {
        OptionWheel wheel = (OptionWheel) object;

        byte state = wheel.getState();
        TextShape previous = wheel.previousTrigger;
        TextShape next = wheel.nextTrigger;

        float snapDistance = wheel.snapDistance;

        label.font = wheel.font;
        // The label starts 5 units past the left trigger, whose width is snapDistance.
        label.x = object.x + snapDistance + 5;
        label.y = object.y;
        label.setText(wheel.getSelectedName());
        label.alignment = wheel.buttonStyle;
        // Example: with itemSpacing 0 and object.top 50, the text scale is 40 and rowHeight is 50;
        // with itemSpacing 60, both are 60.
        float textScale = (wheel.itemSpacing == 0.0f) ? (object.top * 0.80f) : wheel.itemSpacing;
        float rowHeight = (wheel.itemSpacing > object.top) ? wheel.itemSpacing : object.top;

        label.setScale(textScale);

        GL10 gl = context.gl10;

        // States 1 and 4 both use styleHighlight; state 2 uses styleNormal for the label but greys
        // the triggers below.
        switch(state) {
            case 0:
                label.setColor2(styleHeader);
                break;
            case 1:
                label.setColor2(styleHighlight);
                break;
            case 2:
                label.setColor2(styleNormal);
                break;
            case 3:
                label.setColor2(styleDisabled);
                break;
            case 4:
                label.setColor2(styleHighlight);
                break;
        }

        float speedMultiplier = GameSettings.speedMultiplier;
        float objectY = object.y;

        label.clipRegion.render(label, context);

        // No triggers are drawn for a wheel with one button or none.
        if(wheel.buttons.length > 1) {
            if(previous != null) {
                previous.x = object.x;
                // Each trigger starts 10% down the row and takes 80% of its height, so it sits
                // centred; for rowHeight 50 it spans y + 5 to y + 45.
                previous.y = object.y + rowHeight * 0.10f;
                previous.right = snapDistance;
                previous.top = rowHeight * 0.80f;

                if(state == 2) {
                    previous.color = Color.GRAY;
                } else {
                    previous.color = Color.WHITE;
                }

                // clipRegion must be an AnimatedSprite or the cast throws ClassCastException; only
                // a trigger with a body effect receives the wheel's state.
                if(((AnimatedSprite) previous.clipRegion).getBodyEffect() != null) {
                    previous.setState(wheel.getState());
                }

                previous.clipRegion.render(previous, context);
            }
            if(next != null) {
                next.x = object.x + object.right - snapDistance; // for triangle to be on right side
                next.y = object.y + rowHeight * 0.10f;
                next.right = snapDistance;
                next.top = rowHeight * 0.80f;

                if(state == 2) {
                    next.color = Color.GRAY;
                } else {
                    next.color = Color.WHITE;
                }

                if(((AnimatedSprite) next.clipRegion).getBodyEffect() != null) {
                    next.setState(wheel.getState());
                }

                next.clipRegion.render(next, context);
            }
        }
    }

    @Override
    public final void renderShader(SceneObject2 object, RenderContext context) {

        OptionWheel wheel = (OptionWheel) object;
        byte state = wheel.getState();
        TextShape previous = wheel.previousTrigger;
        TextShape next = wheel.nextTrigger;

        float snapDistance = wheel.snapDistance;

        label.font = wheel.font;
        label.setText(wheel.getSelectedName());
        float textScale = (wheel.itemSpacing == 0.0f) ? (object.top * 0.80f) : wheel.itemSpacing;
        float rowHeight = (wheel.itemSpacing > object.top) ? wheel.itemSpacing : object.top;

        label.setScale(textScale);
        // Button style 2 anchors the label at the wheel's midpoint; any other style keeps render's
        // x and centres the label vertically, treating the scale as the text height.
        if (wheel.buttonStyle == 2) {
            label.x = object.x + wheel.right * 0.5f;
            label.y = object.y + wheel.top * 0.5f;

        }
        else {
            label.x = object.x + snapDistance + 5;
            // getScale relies on setScale having run above; for example, top 50 and scale 40 put
            // the label at object.y + 5.
            label.y = object.y + wheel.top * 0.5f - label.getScale() * 0.5f;
        }

        label.alignment = wheel.buttonStyle;

        switch(state) {
            case 0:
                label.setColor2(styleHeader);
                break;
            case 1:
                label.setColor2(styleHighlight);
                break;
            case 2:
                label.setColor2(styleNormal);
                break;
            case 3:
                label.setColor2(styleDisabled);
                break;
            case 4:
                label.setColor2(styleHighlight);
                break;
        }

        label.clipRegion.renderShader(label, context);

        if(wheel.buttons.length > 1) {
            if(previous != null) {
                previous.x = object.x;
                previous.y = object.y + rowHeight * 0.10f;
                previous.right = snapDistance;
                previous.top = rowHeight * 0.80f;

                if(state == 2) {
                    previous.color = Color.GRAY;
                } else {
                    previous.color = Color.WHITE;
                }

                if(((AnimatedSprite) previous.clipRegion).getBodyEffect() != null) {
                    previous.setState(wheel.getState());
                }

                previous.clipRegion.renderShader(previous, context);
            }
            if(next != null) {
                next.x = object.x + object.right - snapDistance; // for triangle to be on right side
                next.y = object.y + rowHeight * 0.10f;
                next.right = snapDistance;
                next.top = rowHeight * 0.80f;

                if(state == 2) {
                    next.color = Color.GRAY;
                } else {
                    next.color = Color.WHITE;
                }

                if(((AnimatedSprite) next.clipRegion).getBodyEffect() != null) {
                    next.setState(wheel.getState());
                }

                next.clipRegion.renderShader(next, context);
            }
        }
    }
}
