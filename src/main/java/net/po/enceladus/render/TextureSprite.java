/*
 * Holds one sprite texture, loaded either as a bitmap decoded from a stream or as a list of ETC1
 * parts. It draws that texture as a scaled, optionally rotated quad, through the GL10 path in
 * render() or the GLES20 path in renderShader(). Loading sets hasAlpha and the inherited width and
 * height, then calls initBuffers(). initBuffers() builds the quad's vertex and texture-coordinate
 * buffers once, in static fields shared by all instances, and uploads them to VBOs when
 * GameSettings.useVbo is set. textureId is assigned from outside, through setTextureId() or the
 * public field, and release() drops the decoded image data.
 */
package net.po.enceladus.render;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import com.google.android.gms.tagmanager.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.AttributeData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.util.TextureUploader;

public final class TextureSprite extends BaseRenderer
{
    /**
     * The name also picks the ETC1 format: loadEtc1Stream() reads parts only for names ending in
     * .pkm, or .pkz for gzip-compressed parts.
     */
    public String fileName;
    public int textureId;

    /**
     * Bound to texture unit 2, but only when the chosen shader reports hasTextureDp.
     */
    private int alphaTextureId;

    public Bitmap bitmap = null;

    /**
     * One entry per ETC1 part read. It is null until a .pkm or .pkz source is read, and null again
     * after release().
     */
    public ETC1Util.ETC1Texture[] etc1Textures = null;

    private boolean ready;

    /**
     * Per-instance scratch matrix, rebuilt on every renderShader() call.
     */
    private Matrix modelMatrix = new Matrix();

    /**
     * Holds the value passed to the constructor. The low-memory fallback to 2 inside the loaders
     * changes only their local copy, not this field.
     */
    public int sampleSize = 0;

    public boolean enabled = false;
    public boolean dirty = false;
    public boolean active = true;
    /**
     * Set from Bitmap.hasAlpha() after decoding and reset to false by ETC1 loading. In
     * renderShader() it picks programA over opaqueProgram.
     */
    boolean hasAlpha = false;
    private boolean compressed = false;

    /**
     * Static quad data shared by every sprite and created once by initBuffers(). With VBOs
     * enabled, vertexBuffer and texCoordBuffer are set to null after upload, and the shader path
     * then reads vertexVbo and texCoordVbo.
     */
    public static FloatBuffer vertexBuffer;
    public static FloatBuffer texCoordBuffer;
    private static FloatBuffer flippedCoordBuffer;
    public static AttributeData vertexVbo;
    public static AttributeData texCoordVbo;
    private static AttributeData flippedCoordVbo;
    private static ByteBuffer indexBuffer;
    /**
     * Six vertices forming two triangles that cover a unit square centred on the origin. The draw
     * code scales the square to the sprite's size and moves it to the sprite's centre.
     */
    private static float vertexData[] = { -0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, 0.5f, 0.5f, 0.0f, -0.5f, -0.5f, 0.0f,
            0.5f, 0.5f, 0.0f, -0.5f, 0.5f, 0.0f };

    /**
     * Texture coordinates for the six vertices. v runs opposite to the vertex y, so the image's
     * first row lands at the top of the quad. flippedTexCoordData mirrors u as well.
     */
    private static float texCoordData[] = { 0.0f, 0.99f, 0.99f, 0.99f, 0.99f, 0.0f, 0.0f, 0.99f, 0.99f, 0.0f, 0.0f,
            0.0f };

    private static float flippedTexCoordData[] = { 0.99f, 0.99f, 0.0f, 0.99f, 0.0f, 0.0f, 0.99f, 0.99f, 0.0f, 0.0f,
            0.99f, 0.0f };
    private static byte indexData[] = { 0, 1, 3, 0, 3, 2 };

    /**
     * Static guard that lets only the first initBuffers() call build the shared buffers and VBOs.
     */
    private static boolean buffersInitialized = false;

    /**
     * Decodes the bitmap immediately. An undecodable stream surfaces as IOException before
     * fileName is set.
     */
    public TextureSprite(InputStream source, int sampleSize, String filename) throws IOException
    {
        super();

        this.sampleSize = sampleSize;

        loadBitmap(source, sampleSize);

        usesShaders = true;

        this.fileName = filename;
    }

    /**
     * Reads amount ETC1 parts from source. The filename is passed in here because its extension
     * selects plain or gzip reading.
     */
    public TextureSprite(InputStream[] source, int amount, int sampleSize, String filename) throws IOException
    {
        super();

        this.sampleSize = sampleSize;

        loadEtc1Stream(source, amount, sampleSize, filename);

        usesShaders = true;
        this.fileName = filename;
    }

    /**
     * Reloads into this instance, replacing bitmap, hasAlpha and the inherited size. The static
     * buffers are not rebuilt.
     */
    public final void load(InputStream source, int sampleSize) throws IOException
    {
        loadBitmap(source, sampleSize);
    }

    /**
     * Uses the stored fileName to decide the part format.
     */
    public final void loadEtc1(InputStream[] source, int amount, int sampleSize) throws IOException
    {
        loadEtc1Stream(source, amount, sampleSize, fileName);
    }

    /**
     * Render the texture.
     */
    @Override
    public final void render(SceneObject2 instance, RenderContext rc)
    {
        // Fully transparent sprites return before any GL state changes.
        if (instance.opacity == 0)
        {
            return;
        }

        float x = instance.x;
        float y = instance.y;
        // speedZ serves as the rotation angle in degrees, and right and top serve as the sprite's
        // width and height.
        double scale = instance.scale;
        float z = instance.z;
        double speed = instance.speedZ;
        float width = instance.right;
        float height = instance.top;
        Color c = instance.color;

        GL10 gl = rc.gl10;
        if (gl != null)
        {
            float hs = (float) (width * scale);
            float vs = (float) (height * scale);
            // we are using an orthographic projection, so the Y is flipped
            int iy = (int) (GameSettings.screenHeight - y);

            gl.glMatrixMode(GL10.GL_MODELVIEW);

            gl.glLoadIdentity();
            // Centres the unit quad on the sprite. With x = 10, y = 100, width 64 and height 32 on
            // a 480-pixel-high screen, iy = 380 and the centre is (42, 364). After scaling by 64 x
            // 32, the quad spans 10..74 by 348..380.
            gl.glTranslatef(x + width * 0.5f, iy - height * 0.5f, 0.0f);

            // The rotation sits between the translate and the scale, so the quad turns about its
            // own centre. 360 - speed turns it by speed degrees against glRotatef's positive
            // sense.
            if (speed != 0)
            {
                gl.glRotatef((float) (360 - speed), 0, 0, 1);
            }

            gl.glScalef(hs, vs, 1);

            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            if (instance.needsUpload)
            {
                // Additive blending
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            }
            else
            {
                // Regular alpha blending
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            if (c != null)
            {
                gl.glColor4f(c.r, c.g, c.b, instance.opacity);
            }
            else
            {
                gl.glColor4f(1.0f, 1.0f, 1.0f, instance.opacity);
            }

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glFrontFace(GL10.GL_CW);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            // An uploaded instance supplies its own texture coordinates in vertexData; otherwise
            // the shared full-image coordinates are used.
            if (instance.uploaded)
            {
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, instance.vertexData);
            }
            else
            {
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            }

            // Six vertices: the two triangles of the shared quad.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    public final void renderShader(SceneObject2 instance, RenderContext rc)
    {
        if (instance.opacity == 0)
        {
            return;
        }

        // Coordinates are shifted relative to the screen centre before the flip. On an 800x480
        // screen with x = 10, y = 100, width 64 and height 32, this gives left = -390, bottom =
        // 340, cx = -358 and iy = 480 - 356 = 124.
        float left = instance.x - GameSettings.screenWidth * 0.5f;
        float bottom = instance.y + GameSettings.screenHeight * 0.5f;
        double scale = instance.scale;
        float z = instance.z;
        double speed = instance.speedZ;
        float width = instance.right;
        float height = instance.top;

        float hs = (float) (width * scale);
        float vs = (float) (height * scale);
        float cx = left + width * 0.5f;
        int iy = (int) (GameSettings.screenHeight - (bottom + height * 0.5f));

        // A rotated sprite gets a matrix that also rotates by 360 - speed. Both matrix variants
        // fold in the camera matrix.
        if (speed != 0)
        {
            modelMatrix.setRotationScale(cx, iy, hs, vs, (float) (360.0f - speed), rc.primaryCamera.elements);
        }
        else
        {
            modelMatrix.setScaleTranslate(cx, iy, hs, vs, rc.primaryCamera.elements);
        }

        // The shader choice is ordered: compressed comes first, then hasAlpha selects programA,
        // and otherwise opaqueProgram is used.
        ShaderProgram shader = null;
        if (compressed)
        {
            shader = GameEngine.shaderManager.getDefaultProgram();
        }
        else if (hasAlpha)
        {
            shader = ShaderManager.programA;
        }
        else
        {
            shader = ShaderManager.opaqueProgram;
        }
        GLES20.glUseProgram(shader.programId);
        if (compressed)
        {
            // The default program carries preset uniform values. Each location gets the value at
            // the same position, so each value array must be at least as long as its location
            // array.
            for (int i = 0, max = shader.floatUniformLocations.length; i < max; i++)
            {
                GLES20.glUniform1f(shader.floatUniformLocations[i], shader.floatUniformValues[i]);
            }

            for (int i = 0, max = shader.vec3UniformLocations.length; i < max; i++)
            {
                GLES20.glUniform3f(shader.vec3UniformLocations[i], shader.vec3UniformValues[i][0],
                        shader.vec3UniformValues[i][1], shader.vec3UniformValues[i][2]);
            }

        }

        boolean atlas = compressed;

        // Unit 0 always carries textureId. Unit 1 is added only for compressed textures, and unit
        // 2 only for shaders with hasTextureDp.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(shader.textureLocation, 0);

        if (compressed)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // The second texture's id is read from the render context's tagContainer.
            a wrapper = rc.tagContainer;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, wrapper.a.c);
            GLES20.glUniform1i(shader.textureAddLocation, 1);
        }

        if (shader.hasTextureDp)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);
            GLES20.glUniform1i(shader.textureDpLocation, 2);
        }

        if (instance.needsUpload)
        {
            // Additive blending
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }
        else
        {
            // Regular alpha blending
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Each pointer takes offset 0 into the bound VBO, and the array buffer is then unbound.
        // The attributes keep the buffer that was bound when their pointer was set.
        if (GameSettings.useVbo)
        {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexVbo.id);

            GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

            // An uploaded instance's own texture coordinates replace the shared ones: bufferId
            // when VBOs are used, vertexData otherwise.
            if (instance.uploaded)
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, instance.bufferId.id);
            }
            else
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVbo.id);
            }
            GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
        else
        {
            GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

            if (instance.uploaded)
            {
                GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, instance.vertexData);
            }
            else
            {

                GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            }
        }

        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        GLES20.glEnableVertexAttribArray(shader.texCoordLocation);

        GLES20.glUniformMatrix4fv(shader.transformLocation, 1, false, modelMatrix.getBuffer());

        // Shaders without a color uniform skip tinting. Otherwise the color defaults to white,
        // with the instance's opacity as alpha.
        if (shader.colorLocations.length > 0)
        {
            if (instance.color != null)
            {
                GLES20.glUniform4f(shader.colorLocations[0], instance.color.r, instance.color.g, instance.color.b,
                        instance.opacity);
            }
            else
            {
                GLES20.glUniform4f(shader.colorLocations[0], 1.0f, 1.0f, 1.0f, instance.opacity);
            }
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    private void loadEtc1Stream(InputStream[] source, int amount, int sampleSize, String filename) throws IOException
    {
        int start = 0;

        try
        {
            // A sampleSize of zero or less on a device with memoryClass 24 or lower becomes 2.
            // Below, that value matters only for dropping parts.
            if (sampleSize <= 0 && GameEngine.memoryClass <= 24)
            {
                sampleSize = 2;// scale down by two if the device's memory class is 24 or less
            }

            hasAlpha = false;

            // Any other extension reads nothing and leaves etc1Textures as it was, but
            // initBuffers() still runs.
            if (filename.endsWith(".pkm") || filename.endsWith(".pkz"))
            {
                // For example, sampleSize 2 with 14 parts gives start = 4, so source[4] through
                // source[13] are read into slots 0 to 9.
                if (sampleSize >= 2 && amount > 10)
                {
                    // too many parts, keep only the last ten
                    start = amount - 10;
                    amount = 10;
                }

                etc1Textures = new ETC1Util.ETC1Texture[amount];
                for (int i = 0; i < amount; i++)
                {
                    if (filename.endsWith(".pkz"))
                    {
                        // Each .pkz part is wrapped in a GZIPInputStream. It reads the gzip header
                        // on construction and throws IOException for a stream that is not gzip.
                        etc1Textures[i] = ObjectLoader.readEtc1Texture(new GZIPInputStream(source[i + start]));
                    }
                    else
                    {
                        etc1Textures[i] = ObjectLoader.readEtc1Texture(source[i + start]);
                    }
                }
            }
        }
        catch (IllegalArgumentException iex)
        {
            // Only IllegalArgumentException is converted; IOExceptions from reading propagate
            // unchanged. In both cases initBuffers() is skipped.
            throw new IOException("Invalid file format! ");
        }

        initBuffers();
    }

    private void loadBitmap(InputStream source, int sampleSize) throws IOException
    {
        try
        {
            if (sampleSize <= 0 && GameEngine.memoryClass <= 24)
            {
                sampleSize = 2;// scale down by two if the device's memory class is 24 or less
            }

            hasAlpha = false;

            // A sampleSize of 1 or less decodes at full size. For example, 0 stays 0 on a device
            // with memoryClass 32, but on memoryClass 16 it becomes 2 and decodeBitmap receives
            // the sample size.
            if (sampleSize <= 1)
            {
                bitmap = ObjectLoader.decodeBitmap(source);
            }
            else
            {
                bitmap = ObjectLoader.decodeBitmap(source, sampleSize);
            }

            if (bitmap == null)
            {
                throw new IOException("Invalid file format! ");
            }

            int width = bitmap.getWidth();

            int size = TextureUploader.nextPowerOfTwo(width);

            // When nextPowerOfTwo(width) differs from the width, the bitmap is rescaled to a
            // square of that side, so its height is changed to match whatever it was before.
            if (size != width)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
            }

            if (bitmap == null)
            {
                throw new IOException("Invalid file format! ");
            }

            // hasAlpha is read from the final, possibly rescaled bitmap. It stays false if any
            // earlier step throws.
            hasAlpha = bitmap.hasAlpha();
        }
        catch (IllegalArgumentException iex)
        {
            throw new IOException("Invalid file format! ");
        }

        initBuffers();
    }

    private void initBuffers()
    {
        // The size comes from the bitmap and is then overridden by the first ETC1 part, but only
        // when there are at least two parts. With neither source, the inherited width and height
        // are left unchanged.
        if (bitmap != null)
        {
            this.width = (float) bitmap.getWidth();
            this.height = (float) bitmap.getHeight();
        }

        if (etc1Textures != null && etc1Textures.length > 1 && etc1Textures[0] != null)
        {
            this.width = (float) etc1Textures[0].getWidth();
            this.height = (float) etc1Textures[0].getHeight();
        }

        if (!buffersInitialized)
        {
            buffersInitialized = true;
            // GL client arrays need direct buffers in native byte order, at 4 bytes per float.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertexData.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());

            vertexBuffer = byteBuf.asFloatBuffer();
            vertexBuffer.put(vertexData);
            vertexBuffer.position(0);

            byteBuf = ByteBuffer.allocateDirect(texCoordData.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());

            texCoordBuffer = byteBuf.asFloatBuffer();
            texCoordBuffer.put(texCoordData);
            texCoordBuffer.position(0);

            byteBuf = ByteBuffer.allocateDirect(flippedTexCoordData.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());

            flippedCoordBuffer = byteBuf.asFloatBuffer();
            flippedCoordBuffer.put(flippedTexCoordData);
            flippedCoordBuffer.position(0);

            indexBuffer = ByteBuffer.allocateDirect(indexData.length);

            byteBuf.order(ByteOrder.nativeOrder());
            indexBuffer.put(indexData);
            indexBuffer.position(0);

            // With VBOs the quad data is uploaded once and the two public client buffers are
            // cleared, so the shader path reads only the VBOs from then on.
            if (GameSettings.useVbo)
            {

                vertexVbo = ObjectLoader.createVbo("font_t", vertexBuffer, GLES20.GL_STATIC_DRAW);
                texCoordVbo = ObjectLoader.createVbo("fontT_t", texCoordBuffer, GLES20.GL_STATIC_DRAW);
                flippedCoordVbo = ObjectLoader.createVbo("fontT_t", flippedCoordBuffer, GLES20.GL_STATIC_DRAW);
                vertexBuffer = null;
                texCoordBuffer = null;
            }
        }
    }

    public final void setTextureId(int textureId)
    {
        this.textureId = textureId;
    }

    public final boolean getReady()
    {
        return ready;
    }

    public final void setReady(boolean value)
    {
        ready = value;
    }

    public final void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Recycles the bitmap and drops the ETC1 parts. textureId, alphaTextureId and the shared
     * static buffers are left as they are.
     */
    public final void release()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }

        if (etc1Textures != null)
        {
            for (int i = 0; i < etc1Textures.length; i++)
            {
                etc1Textures[i] = null;
            }

            etc1Textures = null;
        }
    }

    public final boolean hasTexture()
    {
        // && binds tighter than ||, so either an unrecycled bitmap or any non-null ETC1 array
        // counts as a texture.
        return (bitmap != null && !bitmap.isRecycled() || etc1Textures != null);
    }

    public final void markDirty(boolean tickle)
    {
        dirty = true;
    }

    public final boolean getActive()
    {
        return active;
    }
}
