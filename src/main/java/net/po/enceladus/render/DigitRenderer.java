/*
 * Draws the number held by each entry of an AnimationSet as a row of glyphs from one font atlas.
 * render() uses the fixed-function GL10 path and renderShader() uses the GLES20 shader path. Both
 * paths bind the font texture and vertex arrays once, then set position, scale, blending and color
 * for each drawable entry and draw its digits right to left, one glDrawArrays call per digit. The
 * font comes from the set's easing field, or from ObjectLoader.getCurrentObject() when that is
 * null.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.AnimationSet;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.command.FontData;

/**
 * Renders numbers with a bitmap font, drawing one digit glyph at a time.
 */
public final class DigitRenderer extends BaseRenderer
{
    /**
     * Shared singleton. The constructor is private, so every caller draws through this one object
     * and its single modelMatrix.
     */
    public static final DigitRenderer instance = new DigitRenderer();
    /**
     * Scratch matrix that renderShader() overwrites for each drawn entry. Because the instance is
     * shared, it carries nothing over between entries.
     */
    private Matrix modelMatrix = new Matrix();

    private DigitRenderer()
    {
        this.usesShaders = true;
    }

    @Override
    public final void render(SceneObject2 instance, RenderContext rc)
    {
        // The cast throws ClassCastException for any SceneObject2 that is not an AnimationSet.
        // Each element of keyframes is one number to draw.
        AnimationSet set = (AnimationSet) instance;
        Animation[] numbers = set.keyframes;
        // With no render context nothing is drawn and no GL state changes.
        if (rc != null)
        {
            GL10 gl = rc.gl10;
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            // The set's own font is used first and the current loaded object is the fallback. font
            // is dereferenced without a check below, so one of the two must be non-null.
            FontData font = set.easing;
            if (font == null)
            {
                font = ObjectLoader.getCurrentObject();
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);

            // Client arrays and the vertex and texcoord pointers are set once for all entries,
            // since every glyph is a sub-range of font.vertices. Both client states are disabled
            // again after the loop.
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glFrontFace(GL10.GL_CW);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertices);

            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.texCoords);

            for (Animation pos : numbers)
            {
                // Only dirty, visible, non-transparent entries are drawn.
                if (pos.dirty && pos.visible && pos.opacity != 0)
                {
                    float alpha = pos.opacity;
                    double angle = 0.0f;
                    float x = pos.x;
                    float y = pos.y;
                    // Each entry starts from identity, so transforms from the previous entry or
                    // digit never accumulate.
                    gl.glLoadIdentity();
                    // we are using an orthographic projection, so the Y is flipped
                    int iy = (int) (GameSettings.screenHeight - y);
                    if (angle != 0)
                    {
                        gl.glRotatef((float) (360.0 - angle), 0, 0, 1);
                    }
                    // Places the number's origin at x and the flipped y. For example, y = 100 on a
                    // 480-pixel-high screen gives iy = 380.
                    gl.glTranslatef(x, iy, 0.0f);

                    if (pos.needsUpload)
                    {
                        // Additive blending
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    }
                    else
                    {
                        // Regular alpha blending
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    }

                    Color c = pos.color;
                    if (c != null)
                    {
                        gl.glColor4f(c.r, c.g, c.b, alpha);
                    }
                    else
                    {
                        gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
                    }

                    // A progress of zero means natural size; otherwise the size is progress
                    // divided by the font's version, so 24 / 32 gives 0.75. The scale is applied
                    // before the per-digit translations, so the glyph offsets are scaled as well.
                    float theScale = pos.getProgress();// in numbers this changes the size
                    float version = font.getVersion();
                    float sx = theScale == 0f ? 1.0f : theScale / version;
                    gl.glScalef(sx, sx, 1.0f);

                    // number of digits to draw
                    int loopCount = pos.loopCount;
                    // the number to display
                    long timestamp = pos.timestamp;
                    int loopCountFactor = 10;
                    int loopCombinationFactor = 1;
                    // glyphs for the digits start at '0'
                    int base = 48;
                    // font.atlasPage of the '0' glyph is the step used for the starting position
                    // and for fixed-width layout.
                    int index = font.glyphIndex[base];
                    int index2 = font.atlasPage[index];

                    // digits are drawn right to left, starting from the rightmost position
                    float x1 = index2 * loopCount;

                    // loopCountFactor and loopCombinationFactor are ints, so digit extraction is
                    // exact only while 10^loopCount fits in an int, which allows up to nine
                    // digits. A loopCount of zero draws nothing.
                    for (int f = 0; f < loopCount; f++, loopCountFactor *= 10, loopCombinationFactor *= 10)
                    {
                        // Picks digit f from the right. For example, 4071 with f = 1 gives 4071 %
                        // 100 / 10 = 7, then glyph 55. The (int) cast applies to the digit, after
                        // %. A loopCount above the digit count pads with zeros, so 7 with 3 digits
                        // shows "007".
                        index = (int) (timestamp % loopCountFactor / loopCombinationFactor) + base;
                        // Maps the character code through glyphIndex. The result selects the
                        // atlasX and atlasY offsets, the atlasPage step and the block of 12
                        // vertices (four triangles) in font.vertices.
                        index = font.glyphIndex[index];

                        float xAdjust = font.atlasX[index] + x1;
                        float yAdjust = -font.atlasY[index] + 0.0f;

                        // The offset is applied before the draw and undone after it, so the
                        // entry's base translation and scale stay in place for the next digit.
                        gl.glTranslatef(xAdjust, yAdjust, 0.0f);

                        gl.glDrawArrays(GL10.GL_TRIANGLES, index * 12, 12);
                        gl.glTranslatef(-xAdjust, -yAdjust, 0.0f);

                        // With looping set, every digit steps by the '0' width, giving fixed-width
                        // columns; otherwise each digit steps by its own atlasPage value. For
                        // example, with a step of 10 and loopCount 3, x1 starts at 30, and the
                        // units, tens and hundreds digits sit at 30, 20 and 10 plus their atlasX.
                        if (pos.looping)
                        {
                            x1 -= (float) index2;
                        }
                        else
                        {
                            x1 -= (float) font.atlasPage[index];
                        }
                    }
                }
            }
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    public final void renderShader(SceneObject2 instance, RenderContext rc)
    {
        AnimationSet set = (AnimationSet) instance;
        Animation[] numbers = set.keyframes;

        // A missing render context returns before any GL call.
        if (set == null || rc == null)
        {
            return;
        }

        FontData font = set.easing;
        if (font == null)
        {
            font = ObjectLoader.getCurrentObject();
        }

        // Every number is drawn with ShaderManager.programS, and texture unit 0 carries the font
        // atlas.
        ShaderProgram shader = ShaderManager.programS;

        GLES20.glUseProgram(shader.programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, font.texture.textureId);
        GLES20.glUniform1i(shader.textureLocation, 0);

        // With VBOs the attribute pointers take offset 0 into the font's buffers. The array buffer
        // is then unbound so that later client-side pointer calls are not read as offsets. The
        // attributes keep the buffer that was bound when their pointer was set.
        if (GameSettings.useVbo)
        {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.vertexBuffer.id);
            GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.texCoordBuffer.id);
            GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
        else
        {
            GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 0, font.vertices);
            GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, font.texCoords);
        }

        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        GLES20.glEnableVertexAttribArray(shader.texCoordLocation);

        for (int j = 0; j < numbers.length; j++)
        {
            Animation pos = numbers[j];
            if (pos.dirty && pos.visible && pos.opacity != 0)
            {
                float alpha = pos.opacity;
                // Positions are shifted to screen-centred coordinates before the flip. On an
                // 800x480 screen, x = 100 and y = 50 give x = -300, y = 290 and iy = 190.
                // setScaleTranslate then combines these with the camera matrix.
                float x = pos.x - GameSettings.screenWidth * 0.5f;
                float y = pos.y + GameSettings.screenHeight * 0.5f;
                float theScale = pos.getProgress();
                float version = font.getVersion();
                // Same size rule as render(): zero progress means a scale of 1.
                float sx = theScale == 0f ? 1.0f : theScale / version;

                int iy = (int) (GameSettings.screenHeight - y);
                modelMatrix.setScaleTranslate(x, iy, sx, sx, rc.primaryCamera.elements);

                GLES20.glUniformMatrix4fv(shader.transformLocation, 1, false, modelMatrix.getBuffer());

                // Here blending follows each entry's needsUpload, as render() does.
                if (pos.needsUpload)
                {
                    // Additive blending
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                }
                else
                {
                    // Regular alpha blending
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                }

                Color c = pos.color;
                if (c != null)
                {
                    // The entry's color, or white when it has none, goes into the first color
                    // uniform with the entry's opacity as alpha.
                    GLES20.glUniform4f(shader.colorLocations[0], c.r, c.g, c.b, alpha);
                }
                else
                {
                    GLES20.glUniform4f(shader.colorLocations[0], 1.0f, 1.0f, 1.0f, alpha);
                }

                int loopCount = pos.loopCount;
                long timestamp = pos.timestamp;
                int loopCountFactor = 10;
                float x1 = 0.0f;

                int loopCombinationFactor = 1;
                int base = 48;
                int index = font.glyphIndex[base];
                int index2 = font.atlasPage[index];

                // Starts loopCount '0' steps to the right, as render() does. Here each digit is
                // positioned by the offset uniform instead of by matrix translates.
                x1 = index2 * loopCount;

                for (int f = 0; f < loopCount; f++, loopCountFactor *= 10, loopCombinationFactor *= 10)
                {
                    // Extracts the digit in two steps. For example, 4071 with f = 2 gives 4071 %
                    // 1000 = 71, then 71 / 100 + 48 = 48, which is the '0' glyph.
                    index = (int) (timestamp % loopCountFactor);
                    index = (int) index / loopCombinationFactor + base;

                    index = font.glyphIndex[index];

                    float xAdjust = font.atlasX[index] + x1;
                    float yAdjust = -font.atlasY[index] + 0.0f;

                    // The per-digit offset is sent as a uniform, so modelMatrix is uploaded only
                    // once per entry.
                    GLES20.glUniform2f(shader.offsetLocations[0], xAdjust, yAdjust);

                    // Each glyph owns 12 consecutive vertices, so its block starts at index * 12.
                    int lastIndex = index * 12;

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, lastIndex, 12);

                    if (pos.looping)
                    {
                        x1 -= (float) index2;
                    }
                    else
                    {
                        x1 -= (float) font.atlasPage[index];
                    }
                }
            }
        }
    }
}
