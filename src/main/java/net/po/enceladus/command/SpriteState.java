/*
 * Holds the drawing state of one sprite: textures for several layers, position and rotation,
 * animation frame settings and per-frame arrays. setModel points the frame arrays at arrays held
 * by a ShaderProgram. copy produces a shallow duplicate that shares those arrays, buffers and
 * textures with the original.
 */
package net.po.enceladus.command;

import java.nio.FloatBuffer;

import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.TextureSprite;

public final class SpriteState {

   public String label;
   public TextureSprite atlas;
   private String name;
   public TextureSprite texture;
   public TextureSprite maskTexture;
   public TextureSprite highlightTexture;
   public TextureSprite shadowTexture;
   public TextureSprite overlayTexture;
   public float rotation;
   public float positionX;
   public float positionY;
   public float positionZ;
   public float speed;
   public int currentFrame;
   public int startFrame;
   public float pivot;
   public boolean visible;
   public int blendMode;
   public TextureSprite layerTexture;
   public int overlayMode;
   public float alphaThreshold;
   private int[] frameOrder;
   public float[] frameDurations;
   private float[][] cornerUvs;
   public float[][] frameRects;
   private float[][] frameVertices;
   private float[][] frameColors;
   private int[][] frameIndexList;
   public FloatBuffer vertices;
   public FloatBuffer texCoords;
   public FloatBuffer colors;
   public ShaderProgram model;


   /**
    * Delegates to copy, so the result is the same shallow duplicate.
    */
   @Override
   public final Object clone() {
      return copy();
   }

   public SpriteState(String name) {
      label = "";
      atlas = null;
      model = null;
      speed = 0.2f;
      currentFrame = -1;
      startFrame = 0;
      pivot = 0.5f;
      visible = true;
      blendMode = 0;
      // Every frame array starts empty, so its length reads as 0 rather than failing on null
      // before setModel is called.
      frameOrder = new int[0];
      frameDurations = new float[0];
      cornerUvs = new float[0][2];
      frameRects = new float[0][3];
      frameVertices = new float[0][4];
      frameColors = new float[0][];
      frameIndexList = new int[0][];
      this.name = name;
   }


   public final void setTexture(TextureSprite texture) {
      this.texture = texture;
   }


   public final String getName(){
      return name;
   }

   public final void setName(String value){
      name = value;
   }

   public final ShaderProgram getModel() {
      return model;
   }
   public final void setModel(ShaderProgram model) {
      this.model = model;
      // A null model only clears the reference; the frame arrays keep whatever the previous model
      // supplied.
      if(model != null) {
         // These are the same array objects the ShaderProgram holds, so a change made through
         // either side is visible to the other.
         frameOrder = model.extraLocations;
         frameIndexList = model.indexLists;
         frameDurations = model.floatUniformValues;
         cornerUvs = model.vec2Values;
         frameRects = model.vec3UniformValues;
         frameVertices = model.matrixUniformValues;
         frameColors = model.matrixValues;
      }
   }

   public final SpriteState copy() {
      // The name constructor sets label to an empty string, atlas to null and blendMode to 0, and
      // the assignments below leave those three alone, so the copy keeps those defaults.
      SpriteState ans = new SpriteState(name);
      ans.texture = texture;
      ans.maskTexture = maskTexture;
      ans.overlayTexture = overlayTexture;
      ans.shadowTexture = shadowTexture;
      ans.highlightTexture = highlightTexture;
      ans.layerTexture = layerTexture;
      ans.overlayMode = overlayMode;
      ans.alphaThreshold = alphaThreshold;
      ans.rotation = rotation;
      ans.vertices = vertices;
      ans.texCoords = texCoords;
      ans.colors = colors;
      ans.positionX = positionX;
      ans.positionY = positionY;
      ans.positionZ = positionZ;
      ans.speed = speed;
      ans.currentFrame = currentFrame;
      ans.startFrame = startFrame;
      ans.pivot = pivot;
      ans.visible = visible;
      // Arrays, buffers, textures and the model are shared with the original, not duplicated.
      ans.frameOrder = frameOrder;
      ans.frameDurations = frameDurations;
      ans.cornerUvs = cornerUvs;
      ans.frameRects = frameRects;
      ans.frameVertices = frameVertices;
      ans.frameColors = frameColors;
      ans.frameIndexList = frameIndexList;
      ans.model = model;
      return ans;
   }


}
