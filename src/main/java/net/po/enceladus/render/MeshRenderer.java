/*
 * Draws a scene object's mesh parts, either through the fixed-function OpenGL ES 1.x pipeline
 * (render) or through OpenGL ES 2.0 shader programs (renderShader). Both methods walk object.faces
 * and object.parts together by index, skip hidden or frustum-culled parts and apply an optional
 * per-part pivot transform. They redo texture and material setup only when a part's SpriteState
 * differs from the one configured before it. A "simple" object is treated as a light: render
 * configures a GL light from it and renderShader returns at once. The static matrices are scratch
 * space reused for every part, so overlapping calls would overwrite each other's work.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.google.android.gms.tagmanager.a;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.command.SpriteState;

/**
 * Single shared renderer, created in the static initializer and reached through getInstance; its
 * constructor sets usesShaders so both the fixed-function render and the shader-based renderShader
 * are available.
 */
public final class MeshRenderer extends BaseRenderer
{
  /**
   * Maps object.renderMode to a GL light, so renderMode must be 0..7; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  private static int[] lightIds;
  /**
   * Per-part scratch matrix for renderShader: reset from object.matrix for each part, changed by
   * the part's pivot transform, then multiplied in place by a camera matrix to form the final
   * transform.
   */
  private static Matrix modelMatrix;
  /**
   * Holds modelMatrix combined with context.secondaryCamera, sent as the model-view uniform.
   */
  private static Matrix viewMatrix;
  /**
   * Holds the inverse of modelMatrix, taken before any camera is applied, and sent as the
   * itvTransform uniform.
   */
  private static Matrix mvpMatrix;
  private static MeshRenderer instance;
  static
  {
    float[] zeroColor = {0.0f, 0.0f, 0.0f, 0.0f};
    float[] zeroVector = {0.0f, 0.0f, 0.0f, 0.0f};
    // The index into this table is object.renderMode, so renderMode 0 selects GL_LIGHT0 and 7
    // selects GL_LIGHT7.
    lightIds = new int[]{GL10.GL_LIGHT0, GL10.GL_LIGHT1, GL10.GL_LIGHT2, GL10.GL_LIGHT3,
      GL10.GL_LIGHT4, GL10.GL_LIGHT5, GL10.GL_LIGHT6, GL10.GL_LIGHT7};
    modelMatrix = new Matrix();
    viewMatrix = new Matrix();
    mvpMatrix = new Matrix();
    new Matrix();
    instance = new MeshRenderer();
  }
  /**
   * Protected so callers go through getInstance and share the single instance built at class load.
   */
  protected MeshRenderer()
  {
    usesShaders = true;
  }
  public static MeshRenderer getInstance()
  {
    return instance;
  }
  /**
   * Fixed-function path. It pushes the modelview matrix and builds the object transform, then
   * draws each visible part with its own pivot transform and textures. It remembers which extra
   * texture units the current sprite turned on, so it can turn them off before switching sprites
   * and again after the last part. Last, it restores fog if needed and pops the matrix, so the
   * caller's matrix is unchanged.
   */
  @Override
  public final void render(SceneObject2 o, RenderContext context)
  {
    final SceneObject object = (SceneObject) o;
    // object.scale is read into opacity and used only as the uniform scale factor in glScalef.
    float opacity = object.scale;
    float xAngle = object.rotationX;
    float yAngle = object.rotationY;
    float zAngle = object.rotationZ;
    float xPos = object.x;
    float yPos = object.y;
    float zPos = object.z;
    final boolean forceUpright = object.forceUpright;
    // Last SpriteState whose textures were set up; consecutive parts sharing it skip all texture
    // and culling setup.
    SpriteState previousSprite = null;
    final Frustum frustum = context.frustum;
    final GL10 gl = context.gl10;
    // Set only on the upright path, so fog is re-enabled at the end only when it was turned off
    // here and context.initialized was true.
    boolean restoreFog = false;
    // A simple object draws no geometry. Its colour arrays and position are loaded into one light,
    // and both GL_LIGHTING and that light are left enabled after return.
    if (object.simple)
    {
      final int lightId = lightIds[object.renderMode];
      gl.glEnable(GL10.GL_LIGHTING);
      gl.glEnable(lightId);
      gl.glLightfv(lightId, GL10.GL_AMBIENT, object.ambient, 0);
      gl.glLightfv(lightId, GL10.GL_DIFFUSE, object.diffuse, 0);
      gl.glLightfv(lightId, GL10.GL_SPECULAR, object.specular, 0);
      gl.glLightfv(lightId, GL10.GL_POSITION, object.position, 0);
    }
    else
    {
      // Every object and part transform below is undone by the matching pop at the end of this
      // branch.
      gl.glPushMatrix();
      if (forceUpright)
      {
        // Loading identity throws away the camera position, and gluLookAt from the origin along
        // the frustum's forward and up vectors keeps only its orientation. The object therefore
        // stays fixed around the viewer and only turns with the camera.
        gl.glLoadIdentity();
        if (frustum != null)
        {
          GLU.gluLookAt(gl, 0.0f, 0.0f, 0.0f, frustum.getForwardX(), frustum
            .getForwardY(), frustum.getForwardZ(), frustum.upX, frustum.upY, frustum
            .upZ);
        }
        // Upright objects are drawn unlit, without fog and with both faces visible; only rotation
        // about Y is applied after the translation.
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_FOG);
        restoreFog = context.initialized;
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTranslatef(xPos, yPos, zPos);
        gl.glRotatef(yAngle, 0.0f, 1.0f, 0.0f);
        // Resets the current colour to opaque white so a tint set by an earlier object does not
        // carry into this one.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      }
      else
      {
        // Ordinary objects use translate, then rotate, then scale. Under orderXYZ the calls run X,
        // Y, Z; under orderYXZ they run Y, X, Z. If neither flag is set, no rotation is applied at
        // all.
        gl.glEnable(GL10.GL_LIGHTING);

        gl.glTranslatef(xPos, yPos, zPos);

        if (object.orderXYZ)
        {
          gl.glRotatef(xAngle, 1.0f, 0.0f, 0.0f);
          gl.glRotatef(yAngle, 0.0f, 1.0f, 0.0f);
          gl.glRotatef(zAngle, 0.0f, 0.0f, 1.0f);
        }
        else if (object.orderYXZ)
        {
          gl.glRotatef(yAngle, 0.0f, 1.0f, 0.0f);
          gl.glRotatef(xAngle, 1.0f, 0.0f, 0.0f);
          gl.glRotatef(zAngle, 0.0f, 0.0f, 1.0f);
        }
        // Uniform scale by object.scale; a value of 1 leaves the size unchanged.
        gl.glScalef(opacity, opacity, opacity);
      }
      // These remember which textures the current sprite enabled, so exactly those units can be
      // disabled before the next sprite or after the last part.
      final Model[] models = object.faces;
      final MeshPart[] meshParts = object.parts;
      TextureSprite activeSprite = null;
      TextureSprite highSprite = null;
      TextureSprite specularSprite = null;
      TextureSprite glossSprite = null;
      TextureSprite normalSprite = null;
      // -1 means no normal-map frame, so texture unit 1 is neither enabled nor disabled.
      int normalMapIndex = -1;
      // The blend function is chosen once per object; whether GL_BLEND is actually on is decided
      // per sprite below.
      if (object.additiveBlend)
      {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
      }
      else
      {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }
      if (models != null)
      {
        float square;
        Model currentModel;
        MeshPart currentMeshPart;
        // models and meshParts are paired by index, so meshParts must be at least as long as
        // models or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < models.length; i++)
        {
          square = 0;
          currentModel = models[i];
          currentMeshPart = meshParts[i];
          // Parts that are switched off or whose model is invisible are skipped before any state
          // is changed.
          if (!currentMeshPart.drawn || !currentModel.visible)
          {
            continue;
          }
          // Culling runs only for non-upright objects with useFrustumCulling, and then frustum
          // must be non-null. A testBox result of 0 skips the part.
          if (!forceUpright && object.useFrustumCulling)
          {
            square = frustum.testBox(xPos, yPos, zPos, currentMeshPart, object.cullingBounds);
            if (square == 0)
            {
              continue;
            }
          }
          // if the part has special animation transform, set it up here
          if (currentMeshPart.enabled)
          {
            // Moves the part to its pivot (translateX/Y/Z), rotates and scales it there, then
            // moves it back, so the part turns around the pivot rather than the object origin.
            // Example: pivot (1,0,0), scale 2, vertex (2,0,0) becomes (1,0,0), then (2,0,0), then
            // (3,0,0). This push is matched by the pop after the draw.
            gl.glPushMatrix();
            if (currentMeshPart.enabled)
            {
              gl.glTranslatef(currentMeshPart.translateX, currentMeshPart.translateY, currentMeshPart.translateZ);
            }
            if (currentMeshPart.orderXYZ)
            {
              gl.glRotatef(currentMeshPart.speedX, 1.0f, 0.0f, 0.0f);
              gl.glRotatef(currentMeshPart.speedY, 0.0f, 1.0f, 0.0f);
              gl.glRotatef(currentMeshPart.speedZ, 0.0f, 0.0f, 1.0f);
            }
            else if (currentMeshPart.orderYXZ)
            {
              gl.glRotatef(currentMeshPart.speedY, 0.0f, 1.0f, 0.0f);
              gl.glRotatef(currentMeshPart.speedX, 1.0f, 0.0f, 0.0f);
              gl.glRotatef(currentMeshPart.speedZ, 0.0f, 0.0f, 1.0f);
            }
            gl.glScalef(currentMeshPart.scale, currentMeshPart.scale, currentMeshPart.scale);
            if (currentMeshPart.enabled)
            {
              gl.glTranslatef(-currentMeshPart.translateX, -currentMeshPart.translateY, -currentMeshPart.translateZ);
            }
          }
          // set up the mesh part's material and textures
          SpriteState currentSprite = currentMeshPart.owner;
          // Only a new, non-null sprite triggers setup. Units enabled for the previous sprite are
          // turned off first so its textures do not bleed onto this part.
          if (previousSprite != currentSprite && currentSprite != null)
          {
            // Fragments whose alpha is not above the sprite's alphaThreshold are discarded when
            // alpha testing is enabled.
            gl.glAlphaFunc(GL10.GL_GREATER, currentSprite.alphaThreshold);
            if (activeSprite != null)
            {
              if (GameSettings.multitexture)
              {
                if (glossSprite != null)
                {
                  gl.glActiveTexture(GL10.GL_TEXTURE4);
                  gl.glDisable(GL10.GL_TEXTURE_2D);
                }
                if (specularSprite != null)
                {
                  gl.glActiveTexture(GL10.GL_TEXTURE3);
                  gl.glDisable(GL10.GL_TEXTURE_2D);
                }
                if (highSprite != null)
                {
                  gl.glActiveTexture(GL10.GL_TEXTURE2);
                  gl.glDisable(GL10.GL_TEXTURE_2D);
                }
                if (normalSprite != null && normalSprite != null
                  && normalMapIndex != -1)
                {
                  gl.glActiveTexture(GL10.GL_TEXTURE1);
                  gl.glDisable(GL10.GL_TEXTURE_2D);
                }
              }
              gl.glActiveTexture(GL10.GL_TEXTURE0);
              gl.glDisable(GL10.GL_TEXTURE_2D);
            }
            // get the new sprites
            activeSprite = currentSprite.texture;
            // Extra layers go to fixed units: layer texture to 1, highlight to 2, mask to 3 and
            // overlay to 4. They are bound only when GameSettings.multitexture is set.
            normalSprite = currentSprite.layerTexture;
            highSprite = currentSprite.highlightTexture;
            specularSprite = currentSprite.maskTexture;
            glossSprite = currentSprite.overlayTexture;
            normalMapIndex = currentSprite.currentFrame;
            final float reflectiveness = currentSprite.rotation;
            // Nothing in this loop turns lighting back on, so once an unlit model disables it,
            // later parts of this object in this call are drawn unlit too.
            if (!currentModel.lit)
            {
              gl.glDisable(GL10.GL_LIGHTING);
            }
            if (activeSprite != null)
            {
              // Textures with alpha, upright objects and double-sided parts always show both
              // faces; for the rest, object.cullFaces decides.
              if (activeSprite.hasAlpha || forceUpright || currentMeshPart.doubleSided)
              {
                gl.glDisable(GL10.GL_CULL_FACE);
              }
              else
              {
                if (object.cullFaces)
                {
                  gl.glEnable(GL10.GL_CULL_FACE);
                }
                else
                {
                  gl.glDisable(GL10.GL_CULL_FACE);
                }
              }

              // Blending is on only for blendMode 1 or -1 and uses the function chosen per object
              // above; any other value draws opaque.
              if (currentSprite.blendMode == 1
                || currentSprite.blendMode == -1)
              {
                gl.glEnable(GL10.GL_BLEND);
              }
              else
              {
                gl.glDisable(GL10.GL_BLEND);
              }
              gl.glActiveTexture(GL10.GL_TEXTURE0);
              gl.glEnable(GL10.GL_TEXTURE_2D);
              gl.glBindTexture(GL10.GL_TEXTURE_2D, activeSprite.textureId);
            }
            // bind alternate textures
            if (GameSettings.multitexture)
            {
              // Each extra layer is enabled and bound only when present. The normal layer also
              // needs a frame index other than -1.
              if (highSprite != null)
              {
                gl.glActiveTexture(GL10.GL_TEXTURE2);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, highSprite.textureId);
              }
              if (specularSprite != null)
              {
                gl.glActiveTexture(GL10.GL_TEXTURE3);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, specularSprite.textureId);
              }
              if (glossSprite != null)
              {
                gl.glActiveTexture(GL10.GL_TEXTURE4);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, glossSprite.textureId);
              }
              if (normalSprite != null && normalMapIndex != -1)
              {
                gl.glActiveTexture(GL10.GL_TEXTURE1);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, normalSprite.textureId);
              }
            }
          }
          else if (currentSprite == null)
          {
            // untextured part: draw with the object's color
            gl.glEnable(GL10.GL_BLEND);
            // An untextured part uses the object's colour with its opacity, blending on and a
            // fixed 0.2 alpha threshold. Setting currentSprite back to previousSprite makes the
            // assignment at the loop's end leave previousSprite as it was.
            gl.glAlphaFunc(GL10.GL_GREATER, 0.2f);
            if (object.color != null)
            {
              gl.glColor4f(object.color.r, object.color.g,
                object.color.b, object.opacity);
            }
            activeSprite = null;
            currentSprite = previousSprite;
            normalSprite = null;
            highSprite = null;
            specularSprite = null;
            glossSprite = null;
          }
          else
          {
            // Same sprite as the previous part, so all texture and culling state is reused as is.
            previousSprite = currentSprite;
          }
          // triangleCount only decides whether to draw; vertexCount sets how many vertices are
          // read. The normal, texture-coordinate and vertex arrays come from the model's
          // texCoords, colors and vertices buffers, and client states are switched off again after
          // each draw.
          if (currentModel.triangleCount > 0)
          {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glFrontFace(GL10.GL_CCW);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, currentModel.texCoords);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, currentModel.colors);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, currentModel.vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, currentModel.vertexCount);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
          }
          // Undoes this part's pivot transform so the next part starts from the object transform.
          if (currentMeshPart.enabled)
          {
            gl.glPopMatrix();
          }
          previousSprite = currentSprite;
        }
      }

      // Turns off the units enabled for the last sprite so objects drawn afterwards do not inherit
      // its textures.
      if (activeSprite != null)
      {
        if (GameSettings.multitexture)
        {
          if (glossSprite != null)
          {
            gl.glActiveTexture(GL10.GL_TEXTURE4);
            gl.glDisable(GL10.GL_TEXTURE_2D);
          }
          if (specularSprite != null)
          {
            gl.glActiveTexture(GL10.GL_TEXTURE3);
            gl.glDisable(GL10.GL_TEXTURE_2D);
          }
          if (highSprite != null)
          {
            gl.glActiveTexture(GL10.GL_TEXTURE2);
            gl.glDisable(GL10.GL_TEXTURE_2D);
          }
          if (normalSprite != null && normalSprite != null
            && normalMapIndex != -1)
          {
            gl.glActiveTexture(GL10.GL_TEXTURE1);
            gl.glDisable(GL10.GL_TEXTURE_2D);
          }
        }
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glDisable(GL10.GL_TEXTURE_2D);
      }
      // Re-enables fog only when the upright branch turned it off and the context was initialized.
      if (restoreFog)
      {
        gl.glEnable(GL10.GL_FOG);
      }
      // Pops the matrix pushed at the start of this branch, restoring the caller's modelview.
      gl.glPopMatrix();
    }
  }

  /**
   * Shader path. It builds the object transform once into object.matrix, and for each visible part
   * copies it into modelMatrix and applies the part's pivot transform. On a sprite change it picks
   * and loads a program with its textures and uniforms. Then it binds vertex attributes from VBOs
   * or client arrays, sends the model matrix multiplied by a camera matrix, and draws.
   */
  @Override
  public final void renderShader(SceneObject2 o, RenderContext context)
  {
    final SceneObject object = (SceneObject) o;
    // lights are only set up in the fixed-function path
    if (object.simple)
    {
      return;
    }
    
    // As in render, object.scale is held in opacity and used as the uniform scale factor.
    float opacity = object.scale;
    float xAngle = object.rotationX;
    float yAngle = object.rotationY;
    float zAngle = object.rotationZ;
    float xPos = object.x;
    float yPos = object.y;
    float zPos = object.z;
    final boolean forceUpright = object.forceUpright;
    final Frustum frustum = context.frustum;
    final Model[] models = object.faces;
    final MeshPart[] meshParts = object.parts;

    // object.matrix is overwritten on every call, so it holds only the latest frame's
    // transform.
    Matrix objectMatrix = object.matrix;
    
    // The upright transform mirrors the fixed-function path: orientation only via lookAt from the
    // origin, culling off, then translate and rotate about Y.
    if (forceUpright)
    {
      objectMatrix.setIdentity();
      if (frustum != null)
      {
        objectMatrix.lookAt(
            0f,
            0f,
            0f,
            frustum.forwardX,
            frustum.forwardY,
            frustum.forwardZ,
            frustum.upX,
            frustum.upY,
            frustum.upZ);
      }
      GLES20.glDisable(GLES20.GL_CULL_FACE);
      objectMatrix.translate(xPos, yPos, zPos);
      objectMatrix.rotateY(yAngle);
    }
    else
    {
      // setTranslation starts the matrix from the object's position before rotation; if neither
      // order flag is set, no rotation is applied.
      objectMatrix.setTranslation(xPos, yPos, zPos);

      if (object.orderXYZ)
      {
        objectMatrix.rotateXYZ(xAngle, yAngle, zAngle);
      }
      else if (object.orderYXZ)
      {
        objectMatrix.rotateZYX(xAngle, yAngle, zAngle);
      }

      // Scaling is skipped at exactly 1.0, which leaves the matrix unchanged anyway.
      if (opacity != 1.0f)
      {
        objectMatrix.scale(opacity, opacity, opacity);
      }
    }
    
    if (models != null)
    {
      float square;
      Model currentModel;
      MeshPart currentMeshPart;
      // previousSprite and currentShaders persist across parts, so a part sharing the previous
      // sprite reuses the already loaded program and uniforms.
      SpriteState previousSprite = null;
      ShaderProgram currentShaders = null;
      for (int i = 0; i < models.length; i++)
      {
        square = 0;
        currentModel = models[i];
        currentMeshPart = meshParts[i];
        if (!currentMeshPart.drawn || !currentModel.visible)
        {
          continue;
        }
        // Same culling rule as render: frustum must be non-null whenever useFrustumCulling is set
        // on a non-upright object.
        if (!forceUpright && object.useFrustumCulling)
        {
          square = frustum.testBox(xPos, yPos, zPos, currentMeshPart, object.cullingBounds);
          if (square == 0)
          {
            continue;
          }
        }
        
        // modelMatrix is reset from the object matrix for every part so one part's pivot transform
        // never adds onto the next.
        modelMatrix.set(objectMatrix);
        
        // if the part has special animation transform, set it up here
        if (currentMeshPart.enabled)
        {
          // Part angles come from speedX/Y/Z, but the rotation order follows the object's
          // orderXYZ/orderYXZ flags rather than the part's own.
          float partXAngle = currentMeshPart.speedX;
          float partYAngle = currentMeshPart.speedY;
          float partZAngle = currentMeshPart.speedZ;
          
          if (currentMeshPart.enabled)
          {
            modelMatrix.translate(currentMeshPart.translateX, currentMeshPart.translateY, currentMeshPart.translateZ);
          }
          
          if (object.orderXYZ)
          {
            modelMatrix.rotateXYZ(partXAngle, partYAngle, partZAngle);
          }
          else if (object.orderYXZ)
          {
            modelMatrix.rotateZYX(partXAngle, partYAngle, partZAngle);
          }

          if (currentMeshPart.enabled == false)
          {
            modelMatrix.translate(currentMeshPart.translateX, currentMeshPart.translateY, currentMeshPart.translateZ);
          }
          // Part scaling is skipped at 1.0; the closing translate by the negated pivot always
          // runs, so the pivot stays put as in render.
          if (currentMeshPart.scale != 1.0f)
          {
            modelMatrix.scale(currentMeshPart.scale, currentMeshPart.scale, currentMeshPart.scale);
          }
          modelMatrix.translate(-currentMeshPart.translateX, -currentMeshPart.translateY, -currentMeshPart.translateZ);
        }
        
        // set up the mesh part's material and textures
        final SpriteState currentSprite = currentMeshPart.owner;
        // Program selection and all uniform and texture setup below run only when the sprite
        // changes to a new non-null one.
        if (previousSprite != currentSprite && currentSprite != null)
        {
          // choose correct shader program
          TextureSprite diffuseMap = currentSprite.texture;
          
          // A sprite's own program takes priority. Otherwise upright objects use the skybox
          // program. glVersion 2 or higher uses the detailed program for parts with no diffuse
          // map or an opaque one. Everything else uses the basic program.
          if (currentSprite.model == null)
          {
            if (forceUpright)
            {
              currentShaders = ShaderManager.skyboxProgram;
            }
            else if (GameSettings.glVersion >= 2 && (currentSprite.texture == null || currentSprite.texture.hasAlpha == false))
            {
              currentShaders = ShaderManager.specularProgram;
            }
            else
            {
              currentShaders = ShaderManager.defaultProgram;
            }
          }
          else
          {
            currentShaders = currentSprite.model;
          }

          if (context.tagContainer != null)
          {
            a tagManager = context.tagContainer;
          }
          // The program is switched on each sprite change, so every uniform below applies to the
          // newly chosen program.
          GLES20.glUseProgram(currentShaders.programId);
          
          // bind textures and set render states
          if (diffuseMap != null)
          {
            // Same culling rule as render. The blend function is also set here per object, because
            // this path sets no function up front.
            if (diffuseMap.hasAlpha || currentMeshPart.doubleSided || forceUpright)
            {
              GLES20.glDisable(GLES20.GL_CULL_FACE);
            }
            else
            {
              if (object.cullFaces)
              {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
              }
              else
              {
                GLES20.glDisable(GLES20.GL_CULL_FACE);
              }
            }
            
            if (currentSprite.blendMode == 1
              || currentSprite.blendMode == -1)
            {
              GLES20.glEnable(GLES20.GL_BLEND);
              
              if (object.additiveBlend)
              {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
              }
              else
              {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
              }
            }
            else
            {
              GLES20.glDisable(GLES20.GL_BLEND);
            }
            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, diffuseMap.textureId);
          }
          
          // The diffuse sampler always reads unit 0, even when the sprite has no diffuse map and
          // unit 0 keeps whatever was bound before.
          GLES20.glUniform1i(currentShaders.textureLocation, 0);

          // The environment, bump, additive and multiplicative layers all use unit 1 in that
          // order, so a later bind replaces an earlier one. Without an atlas,
          // context.shaderProgram is bound as the environment texture.
          if (currentShaders.hasEnvironment)
          {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            if (currentSprite.atlas != null)
            {
              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentSprite.atlas.textureId);
            }
            else
            {
              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.shaderProgram);
            }
            GLES20.glUniform1i(currentShaders.environmentLocation, 1);
          }
          
          // Programs that use these layers need the matching sprite texture to be non-null, or the
          // textureId access throws NullPointerException.
          if (currentShaders.usesBumpMap)
          {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentSprite.layerTexture.textureId);
            GLES20.glUniform1i(currentShaders.textureBumpLocation, 1);
          }
          
          if (currentShaders.hasTextureAdd)
          {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentSprite.highlightTexture.textureId);
            GLES20.glUniform1i(currentShaders.textureAddLocation, 1);
          }
          
          if (currentShaders.hasTextureMult)
          {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentSprite.overlayTexture.textureId);
            GLES20.glUniform1i(currentShaders.textureMultLocation, 1);
          }

          // set up various arrays for common parameter types
          final int floats = currentShaders.floatUniformLocations.length;
          // Custom uniforms are sent only when the sprite's array length matches the program's
          // location count exactly. Example: 3 float locations and 3 frameDurations give three
          // glUniform1f calls, while 2 durations give none.
          final int points = currentShaders.vec3UniformLocations.length;
          
          if (floats > 0 && currentSprite != null && floats == currentSprite.frameDurations.length)
          {
            for (int j = 0; j < floats; j++)
            {
              GLES20.glUniform1f(currentShaders.floatUniformLocations[j], currentSprite.frameDurations[j]);
            }
          }
          if (points > 0 && currentSprite != null && points == currentSprite.frameRects.length)
          {
            for (int j = 0; j < points; j++)
            {
              // Each frameRects entry must hold at least three floats; only the first three are
              // sent.
              final float[] point = currentSprite.frameRects[j];
              GLES20.glUniform3f(currentShaders.vec3UniformLocations[j], point[0], point[1], point[2]);
            }
          }

          // send view direction and part color to shader program
          if (currentShaders.usesEyeDir)
          {
            // Eye direction and eye position come from the frustum, so programs using them require
            // a non-null frustum.
            GLES20.glUniform3f(currentShaders.eyeDirLocation, frustum.forwardX, frustum.forwardY, frustum.forwardZ);
          }
          if (currentShaders.hasColor && currentMeshPart.color != null)
          {
            GLES20.glUniform3f(currentShaders.colorLocation, currentMeshPart.color.r, currentMeshPart.color.g,
                currentMeshPart.color.b);
          }

          // send camera and object positions and light parameters
          if (currentShaders.usesEyePosition)
          {
            GLES20.glUniform3f(currentShaders.eyePosLocation, frustum.x, frustum.y, frustum.z);
          }
          if (currentShaders.hasAbsPos)
          {
            GLES20.glUniform3f(currentShaders.absPosLocation, xPos, yPos, zPos);
          }
          if (currentShaders.usesAddCoords)
          {
            GLES20.glUniform1i(currentShaders.addCoordsLocation, currentSprite.overlayMode);
          }
          // Light colour and direction come from static SceneObject arrays, so every object shares
          // the same light.
          if (currentShaders.usesLight)
          {
            GLES20.glUniform3f(currentShaders.lightLocation, SceneObject.lightColor[0], SceneObject.lightColor[1], SceneObject.lightColor[2]);
          }
          if (currentShaders.useLightPosition)
          {
            GLES20.glUniform3f(currentShaders.lightPosLocation, SceneObject.lightDirection[0], SceneObject.lightDirection[1], SceneObject.lightDirection[2]);
          }

          // previousSprite changes only on this path, after a full setup.
          previousSprite = currentSprite;
        }
        else if (currentSprite == null)
        {
          // Untextured parts always use the specular program with its own stored float values and
          // blending on; previousSprite is left unchanged.
          currentShaders = ShaderManager.specularProgram;
          
          GLES20.glUseProgram(currentShaders.programId);
          
          GLES20.glUniform1i(currentShaders.textureLocation, 0);
          final int floatParams = currentShaders.floatUniformLocations.length;
          if (floatParams > 0)
          {
            for (int j = 0; j < floatParams; j++)
            {
              GLES20.glUniform1f(currentShaders.floatUniformLocations[j], currentShaders.floatUniformValues[j]);
            }
          }
          GLES20.glEnable(GLES20.GL_BLEND);
        }
        
        // send the shadow map texture and its bounds to the shader program
        if (currentShaders.usesShadowMap
          && GameSettings.glVersion > 2)
        {
          // Shadow data is sent only when glVersion is strictly above 2. The part's texture goes
          // to unit 2, with nearestPart's minX, minZ, translateX and translateY as the info
          // vector.
          if (currentMeshPart.texture != null)
          {
            final MeshPart shadowPart = currentMeshPart.nearestPart;

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentMeshPart.texture.textureId);
            GLES20.glUniform1i(currentShaders.textureShadowLocation, 2);

            GLES20.glUniform4f(currentShaders.shadowInfoLocation, shadowPart.minX, shadowPart.minZ, shadowPart.translateX,
                shadowPart.translateY);
          }
          else
          {
            // Parts without a shadow texture send the fixed vector (0, 0, -1, -1) instead.
            GLES20.glUniform4f(currentShaders.shadowInfoLocation, 0, 0, -1, -1);
          }
        }

        // render vertices
        if (currentModel.triangleCount > 0)
        {
          // With a buffer bound to GL_ARRAY_BUFFER, the last argument of glVertexAttribPointer is
          // a byte offset, so 0 means the start of each buffer.
          if (GameSettings.useVbo)
          {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, currentModel.vertexBuffer.id);
            GLES20.glVertexAttribPointer(currentShaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, currentModel.uvBuffer.id);
            GLES20.glVertexAttribPointer(currentShaders.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

            if (currentShaders.usesNormals)
            {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, currentModel.normalBuffer.id);
              GLES20.glVertexAttribPointer(currentShaders.normalAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(currentShaders.normalAttribute);
            }

            if (currentShaders.usesBinormals && object.hasBoneIndices
              && currentShaders.binormalAttribute >= 0)
            {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, currentModel.indexBuffer.id);
              GLES20.glVertexAttribPointer(currentShaders.binormalAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(currentShaders.binormalAttribute);
            }

            if (currentShaders.usesTangents && object.hasWeights
              && currentShaders.tangentAttribute >= 0)
            {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, currentModel.colorBuffer.id);
              GLES20.glVertexAttribPointer(currentShaders.tangentAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(currentShaders.tangentAttribute);
            }
            
            // Unbinding is needed because while a buffer stays bound, client-array pointers set
            // later would be read as offsets into it.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
          }
          else
          {
            // Without VBOs, the attributes point straight at the model's buffers: positions from
            // vertices, texture coordinates from colors and normals from texCoords.
            GLES20.glVertexAttribPointer(currentShaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0, currentModel.vertices);
            GLES20.glVertexAttribPointer(currentShaders.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, currentModel.colors);
            if (currentShaders.usesNormals)
            {
              GLES20.glVertexAttribPointer(currentShaders.normalAttribute, 3, GLES20.GL_FLOAT, false, 0, currentModel.texCoords);
              GLES20.glEnableVertexAttribArray(currentShaders.normalAttribute);
            }
            if (currentShaders.usesTangents && object.hasWeights
              && currentShaders.tangentAttribute >= 0)
            {
              GLES20.glVertexAttribPointer(currentShaders.tangentAttribute, 3, GLES20.GL_FLOAT, false, 0, currentModel.weights);
              GLES20.glEnableVertexAttribArray(currentShaders.tangentAttribute);
            }
            if (currentShaders.usesBinormals && object.hasBoneIndices
              && currentShaders.binormalAttribute >= 0)
            {
              GLES20.glVertexAttribPointer(currentShaders.binormalAttribute, 3, GLES20.GL_FLOAT, false, 0, currentModel.boneIndices);
              GLES20.glEnableVertexAttribArray(currentShaders.binormalAttribute);
            }
          }
          
          // Position and texture-coordinate attributes are enabled for every draw; the optional
          // ones are enabled only when bound above.
          GLES20.glEnableVertexAttribArray(currentShaders.positionLocation);
          GLES20.glEnableVertexAttribArray(currentShaders.texCoordLocation);
          
          // advance the shader's time parameter
          if (currentShaders.hasTimer1)
          {
            // time grows by 1 per drawn part, not per frame, and is shared by everything using
            // this program. Three parts drawn with it in one frame advance it by 3.
            currentShaders.time += 1.0f;
            GLES20.glUniform1f(currentShaders.timer1Location, currentShaders.time);
          }
          
          // if the shader program requires an inverted model matrix, send it
          if (currentShaders.usesNormalMatrix)
          {
            // Inverts the model-only matrix, before any camera is applied, and sends it with
            // transpose set to false.
            mvpMatrix.invert(modelMatrix.elements);
            GLES20.glUniformMatrix4fv(currentShaders.itvTransformLocation, 1, false,
                mvpMatrix.getBuffer());
          }
          
          // if the shader program requires the modelview matrix, send it
          if (currentShaders.hasModelView)
          {
            // Combines the model matrix with context.secondaryCamera into viewMatrix, leaving
            // modelMatrix itself untouched for the steps below.
            viewMatrix.multiply(modelMatrix.elements, context.secondaryCamera.elements);
            GLES20.glUniformMatrix4fv(currentShaders.modelViewLocation, 1, false,
                viewMatrix.getBuffer());
          }
          
          // Upright objects combine with primaryCamera and the rest with overlayCamera. The
          // model-only matrix is sent first when the program asks for it, because modelMatrix is
          // overwritten in place by the multiply.
          if (object.forceUpright)
          {
            modelMatrix.multiply(modelMatrix.elements, context.primaryCamera.elements);
          }
          else
          {
            if (currentShaders.usesSimpleTransform)
            {
              GLES20.glUniformMatrix4fv(currentShaders.simpleTransformLocation, 1, false, modelMatrix.getBuffer());
            }
            modelMatrix.multiply(modelMatrix.elements, context.overlayCamera.elements);
          }
          
          // send the final transformation matrix
          GLES20.glUniformMatrix4fv(currentShaders.transformLocation, 1, false, modelMatrix.getBuffer());
          
          // Draws vertexCount vertices as independent triangles with the final transform just
          // sent.
          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, currentModel.vertexCount);
        }
      }
    }
  }
}
