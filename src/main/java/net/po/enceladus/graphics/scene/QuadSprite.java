/*
 * An input control drawn by ColoredQuadSprite that consumes every key and touch event except
 * touch-move, so controls behind it receive none of them. Each instance builds its own vertex,
 * normal and index arrays. The static direct buffers are filled from them only on the first
 * construction and then shared by all later instances.
 */
package net.po.enceladus.graphics.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.sprite.ColoredQuadSprite;

public final class QuadSprite extends InputControl {

   private static ByteBuffer indexBuffer;
   private static FloatBuffer vertexBuffer;
   private static FloatBuffer normalBuffer;
   private byte[] indices;
   private float[] vertices;
   private float[] normals;

   public QuadSprite(int width, int height, int x, int y) {
      // Placed at the origin with a 1 by 1 size.
      super(ColoredQuadSprite.instance, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
      Color black = Color.BLACK;
      Color white = Color.WHITE;
      this.vertices = new float[]{-0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0.5F, -0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F};
      // Indices 0,1,3 and 0,3,2 form two triangles over the four vertices.
      byte[] indexData = new byte[6];
      indexData[1] = 1;
      indexData[2] = 3;
      indexData[4] = 3;
      indexData[5] = 2;
      this.indices = indexData;
      this.normals = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F};
      // Only the first instance fills the shared buffers, with 4 bytes per float and one byte per
      // index. Each position is reset to 0 so readers start at the first element.
      if(vertexBuffer == null) {
         ByteBuffer vertexBytes = ByteBuffer.allocateDirect(this.vertices.length << 2);
         vertexBytes.order(ByteOrder.nativeOrder());
         vertexBuffer = vertexBytes.asFloatBuffer();
         vertexBuffer.put(this.vertices);
         ((Buffer) vertexBuffer).position(0);
         ByteBuffer normalBytes = ByteBuffer.allocateDirect(this.normals.length << 2);
         normalBytes.order(ByteOrder.nativeOrder());
         normalBuffer = normalBytes.asFloatBuffer();
         normalBuffer.put(this.normals);
         ((Buffer) normalBuffer).position(0);
         indexBuffer = ByteBuffer.allocateDirect(this.indices.length);
         normalBytes.order(ByteOrder.nativeOrder());
         indexBuffer.put(this.indices);
         ((Buffer) indexBuffer).position(0);
      }

   }

   @Override
   public final String toString() {
      // Formats as "x,y,right,top", the four values joined by commas.
      return (new StringBuilder()).append(this.x).append(",").append(this.y).append(",").append(this.right).append(",").append(this.top).toString();
   }

   /**
    * Every handler that returns true marks its event as handled.
    */
   @Override
   public final boolean onKeyDown(KeyEventData event) {
      return true;
   }

   @Override
   public final boolean onKeyUp(KeyEventData event) {
      return true;
   }

   @Override
   public final boolean onTouchDown(MotionEventData event) {
      return true;
   }

   @Override
   public final boolean onTouchDragged(MotionEventData event) {
      return true;
   }

   @Override
   public final boolean onTouchUp(MotionEventData event) {
      return true;
   }

   @Override
   public final boolean onTouchCancel(MotionEventData event) {
      return true;
   }

   /**
    * Touch-move is the one event left unhandled, so it can reach other controls.
    */
   @Override
   public final boolean onTouchMoved(MotionEventData event) {
      return false;
   }
}
