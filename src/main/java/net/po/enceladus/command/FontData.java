/*
 * Reads a binary font resource into per-glyph metrics and a texture, then builds one quad of two
 * triangles per glyph for drawing text. The constructor calls loadResource, which checks a
 * four-byte signature, reads a header, a table of glyph records and an embedded texture, and then
 * fills direct float buffers of positions and texture coordinates in glyph order. Glyph i occupies
 * vertices 6i to 6i+5, and glyphIndex maps a character code to that i. When GameSettings.useVbo is
 * set, the buffers are uploaded to GL buffer objects and the float buffers are dropped, so readers
 * use vertexBuffer and texCoordBuffer instead.
 */
package net.po.enceladus.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import android.opengl.GLES30;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.AttributeData;

public final class FontData {

   /**
    * Three floats per vertex and six vertices per glyph; set to null after loading when VBOs are
    * used.
    */
   public FloatBuffer vertices;
   public FloatBuffer texCoords;
   private int[] offset;
   private int glyphCount;
   private int[] charCodes;
   private int[] widths;
   private int[] heights;
   private float[] texLeft;
   private float[] texBottom;
   private float[] texRight;
   private float[] texTop;
   public int[] atlasX;
   public int[] atlasY;
   public int[] atlasPage;
   /**
    * Maps a character code, used directly as the array index, to its glyph number; codes the font
    * does not contain stay at 0.
    */
   public int[] glyphIndex;
   private int[] size = new int[2];
   private int version;
   public TextureSprite texture;
   /**
    * Scratch arrays refilled for each triangle and then copied into the buffers, so their initial
    * values are always overwritten before use.
    */
   private float[] vertexTemp = new float[]{0,0,0, 1,0,0, 1,1,0, 0,0,0, 1,1,0, 0,1,0};
   private float[] texCoordTemp = new float[]{0,0, 1,0, 1,1, 0,0, 1,1, 0,1};
   public AttributeData vertexBuffer;
   public AttributeData texCoordBuffer;



   /**
    * Loads font data from a raw resource.
    *
    * @param res raw resource id
    */
   public FontData(int res) {
      // Allocated before loading because loadResource writes the header x and y into it.
      offset = new int[2];
      try {
         loadResource(res);
      } catch (IOException ex) {
         // Wraps the IOException in EngineRuntimeException so callers need not declare it.
         throw new EngineRuntimeException(ex);
      }
   }


   private void loadResource(int res) throws IOException {
      InputStream in = GameSettings.activity.getResources().openRawResource(res);
      ObjectInputStream inputFile = new ObjectInputStream(in);
      //Check if the file is of the correct format
      byte type[] = new byte[4];
      byte compare[] = new byte[]{80, 79, 70, 65}; //POFA
      inputFile.read(type, 0, 4);

      // A mismatch in any of the four signature bytes rejects the resource before the header is
      // parsed.
      if (type[0] != compare[0] || type[1] != compare[1] || type[2] != compare[2] || type[3] != compare[3]) {
         throw new IOException("Invalid file format! " + type[0] + type[1] + type[2] + type[3]);
      }
      glyphCount = inputFile.readInt();
      // Header fields read only to advance the stream; the order and type of every read must match
      // the file layout exactly, or all later values are misread.
      inputFile.readBoolean();
      inputFile.readBoolean();
      version = inputFile.readInt();
      inputFile.readInt();
      int x = inputFile.readInt();
      int y = inputFile.readInt();
      offset[0] = x;
      offset[1] = y;
      int width = inputFile.readInt();
      int height = inputFile.readInt();
      size[0] = width;
      size[1] = height;
      inputFile.readInt();
      inputFile.readInt();
      inputFile.readInt();
      // Consumes a length-prefixed string so that the glyph records start at the right position.
      readString(inputFile);
      // Sized for character codes 0 to 65534, so each code read below must fall in that range.
      glyphIndex = new int[65535];
      charCodes = new int[glyphCount];
      texLeft = new float[glyphCount];
      texBottom = new float[glyphCount];
      texRight = new float[glyphCount];
      texTop = new float[glyphCount];
      widths = new int[glyphCount];
      heights = new int[glyphCount];
      atlasX = new int[glyphCount];
      atlasY = new int[glyphCount];
      atlasPage = new int[glyphCount];
      // Each record is six ints (code, width, height, atlas x, atlas y, atlas page) followed by
      // four floats for the texture rectangle, 40 bytes in all.
      for (int i = 0; i < glyphCount; i++) {
         charCodes[i] = inputFile.readInt();
         // A repeated code overwrites the earlier entry, so the last glyph read with that code
         // wins.
         glyphIndex[charCodes[i]] = i;
         widths[i] = inputFile.readInt();
         heights[i] = inputFile.readInt();
         atlasX[i] = inputFile.readInt();
         atlasY[i] = inputFile.readInt();
         atlasPage[i] = inputFile.readInt();
         texLeft[i] = inputFile.readFloat();
         texBottom[i] = inputFile.readFloat();
         texRight[i] = inputFile.readFloat();
         texTop[i] = inputFile.readFloat();
      }

      // Skips eight bytes between the glyph table and the texture data.
      inputFile.readLong();
      texture = ObjectLoader.loadTexture("loc-" + res, inputFile, 1);
      texture.markDirty(true);
      texture.setReady(true);
      // Each glyph writes 18 floats twice, giving 36 floats or 144 bytes; for example 100 glyphs
      // need 14400 bytes.
      ByteBuffer bufferX = ByteBuffer.allocateDirect(glyphCount * vertexTemp.length * 2 * 4); //Float is 4 bytes
      bufferX.order(ByteOrder.nativeOrder());
      vertices = bufferX.asFloatBuffer();
      // Each glyph writes 12 floats twice, giving 24 floats or 96 bytes.
      ByteBuffer bufferY = ByteBuffer.allocateDirect(glyphCount * texCoordTemp.length * 2 * 4);
      bufferY.order(ByteOrder.nativeOrder());
      texCoords = bufferY.asFloatBuffer();
      // Two triangles per glyph
      for (int i = 0; i < glyphCount; i++) {
         // First triangle is top-left, top-right, bottom-right. The quad's origin is its top-left
         // corner and downward is negative y, so a 10 by 12 glyph spans x 0 to 10 and y 0 to -12.
         texCoordTemp[0] = texLeft[i]; texCoordTemp[1] = texTop[i];
         vertexTemp[0] = 0; vertexTemp[1] = 0; vertexTemp[2] = 0;
         texCoordTemp[2] = texRight[i]; texCoordTemp[3] = texTop[i];
         vertexTemp[3] = widths[i]; vertexTemp[4] = 0; vertexTemp[5] = 0;
         texCoordTemp[4] = texRight[i]; texCoordTemp[5] = texBottom[i];
         vertexTemp[6] = widths[i]; vertexTemp[7] = -heights[i]; vertexTemp[8] = 0;
         vertices.put(vertexTemp);
         texCoords.put(texCoordTemp);
         // Second triangle is top-left, bottom-right, bottom-left, sharing the diagonal with the
         // first.
         texCoordTemp[0] = texLeft[i]; texCoordTemp[1] = texTop[i];
         vertexTemp[0] = 0; vertexTemp[1] = 0; vertexTemp[2] = 0;
         texCoordTemp[2] = texRight[i]; texCoordTemp[3] = texBottom[i];
         vertexTemp[3] = widths[i]; vertexTemp[4] = -heights[i]; vertexTemp[5] = 0;
         texCoordTemp[4] = texLeft[i]; texCoordTemp[5] = texBottom[i];
         vertexTemp[6] = 0; vertexTemp[7] = -heights[i]; vertexTemp[8] = 0;
         vertices.put(vertexTemp);
         texCoords.put(texCoordTemp);
      }
      ((Buffer) vertices).flip();
      ((Buffer) texCoords).flip();
      // The flips above set each buffer's limit to the number of floats written and rewind it, so
      // the upload sees exactly the glyph data.
      if(GameSettings.useVbo) {
         vertexBuffer = ObjectLoader.createVbo("font_t", vertices, GLES30.GL_STATIC_DRAW);
         texCoordBuffer = ObjectLoader.createVbo("fontT_t", texCoords, GLES30.GL_STATIC_DRAW);
         // Dropped after upload, so code reading vertices or texCoords must first check that VBOs
         // are off.
         vertices = null;
         texCoords = null;
      }
      inputFile.close();
   }


   /**
    * Gets font file version
    *
    */
   public final int getVersion() {
      return version;
   }


   /**
    * Reads a string from a .PO file
    *
    * @param inputFile
    * @return
    *
    */
   private static String readString(ObjectInputStream inputFile) throws IOException {
      //Read the length, then that many chars
      short sz = inputFile.readShort();
      String ans = "";

      // The length is a signed short, so a negative value skips the loop and yields an empty
      // string, while anything above 4096 is rejected.
      if (sz > 4096) {
         throw new IOException("File is probably corrupt or unsuported.");
      }

      for (int i = 0; i < sz; i++) {
         ans += inputFile.readChar();
      }

      return ans;
   }
}
