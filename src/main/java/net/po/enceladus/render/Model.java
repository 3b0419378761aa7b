/*
 * Groups the buffers and counts of one mesh with a name, a handle and an optional SpriteState.
 * copy duplicates the state through SpriteState.copy but shares every buffer and attribute object
 * with the original.
 */
package net.po.enceladus.render;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.po.enceladus.command.SpriteState;
import net.po.enceladus.scene.AttributeData;

/**This class is used to name, temporally store and communicate mesh and vertex assets*/
public final class Model{

   public String name;
   public int handle;
   public String description;
   public int frame;
   public SpriteState state;
   public ShortBuffer indices;
   public FloatBuffer vertices;
   public FloatBuffer texCoords;
   public FloatBuffer colors;
   public FloatBuffer tangents;
   public FloatBuffer bitangents;
   public FloatBuffer weights;
   public FloatBuffer boneIndices;
   public FloatBuffer auxData;
   public AttributeData vertexBuffer;
   public AttributeData indexBuffer;
   public AttributeData normalBuffer;
   public AttributeData colorBuffer;
   public AttributeData uvBuffer;
   public int vertexCount;
   public int indexCount;
   public int triangleCount;
   public int primitiveType;
   public boolean visible;
   public boolean culled;
   public boolean lit;


   public Model() {
      handle = -1;
      description = null;
      frame = 0;
      vertexBuffer = null;
      indexBuffer = null;
      normalBuffer = null;
      colorBuffer = null;
      uvBuffer = null;
      state = null;
      visible = true;
      culled = false;
      lit = false;
   }


   @Override
   public final Object clone() {
      return copy();
   }

   public final SpriteState getState() {
      return state;
   }

   /**
    * Returns name, which stays null until a caller sets it.
    */
   public final String toString() {
      return name;
   }


   public final Model copy() {
      Model ans = new Model();
      ans.name = name;
      ans.handle = handle;
      ans.description = description;
      ans.frame = frame;
      // state must be non-null here; the constructor leaves it null, so copying a Model before a
      // state is assigned throws NullPointerException.
      ans.state = state.copy();
      // Buffers and attribute objects are shared references, so writing into one model's buffer
      // also changes what the copy sees.
      ans.indices = indices;
      ans.vertices = vertices;
      ans.texCoords = texCoords;
      ans.colors = colors;
      ans.tangents = tangents;
      ans.bitangents = bitangents;
      ans.weights = weights;
      ans.boneIndices = boneIndices;
      ans.auxData = auxData;
      ans.vertexBuffer = vertexBuffer;
      ans.indexBuffer = indexBuffer;
      ans.normalBuffer = normalBuffer;
      ans.colorBuffer = colorBuffer;
      ans.uvBuffer = uvBuffer;
      ans.vertexCount = vertexCount;
      ans.indexCount = indexCount;
      ans.triangleCount = triangleCount;
      ans.primitiveType = primitiveType;
      ans.visible = visible;
      ans.culled = culled;
      ans.lit = lit;
      return ans;
   }

}
