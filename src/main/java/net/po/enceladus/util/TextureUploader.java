/*
 * Uploads every sprite in a shared map to OpenGL textures. It deletes the old ids, generates one
 * new id per map entry, and then handles each TextureSprite in turn: it binds the sprite, sets
 * wrap and filter parameters, and uploads either a bitmap (scaled into power-of-two mip levels) or
 * prebuilt ETC1 levels. Each sprite is then tagged with its id. The map stays locked for the whole
 * pass, and the caller's id array is filled and returned.
 */
package net.po.enceladus.util;

import android.opengl.GLES20;

import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.render.TextureSprite;

public final class TextureUploader
{ 
	private static android.graphics.Paint paint = new android.graphics.Paint();

	static
	{
		new android.graphics.Rect(0, 0, 1, 1);
		new android.graphics.Canvas();
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565);
		
		paint.setFilterBitmap(true);
	}
	
	public static int[] uploadTextures(final GL10 gl, final HashMap textures, final int[] textureIds, final int[] deletedTextureIds)
	{
		// Locking the map keeps other threads from changing it while its values are counted and
		// iterated. textureIds must hold at least textures.size() entries.
		synchronized (textures)
		{
			if (deletedTextureIds != null && deletedTextureIds.length > 0)
			{
				// delete old textures
				gl.glDeleteTextures(deletedTextureIds.length, deletedTextureIds, 0);
			}
			
			final int textureCount = textures.size();
			
			if (textureCount > 0)
			{
				// generate texture IDs
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glGenTextures(textureCount, textureIds, 0);

				int i = 0;
				
				for (final Object r: textures.values())
				{
					final int textureId = textureIds[i];
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
					
					// Every value must be a TextureSprite; anything else fails here with a
					// ClassCastException.
					final TextureSprite tr = (TextureSprite)r;
					if (tr.fileName==null)
					{
						throw new RuntimeException("ERRO");
					}
					
					// load texture data if missing
					if (tr.hasTexture()==false)
					{
						try
						{
							// If loading throws IOException, the sprite gets no id and i is not
							// advanced, so the next sprite is bound to the same generated id.
							ObjectLoader.uploadTextureData(tr, tr.sampleSize);
						}
						catch (IOException e)
						{
							// skip textures whose data could not be loaded
							continue;
						}
					}
					
					// Clamp wrapping is set only for sprites reporting ready; others keep GL's
					// default wrap mode.
					if (tr.getReady())
					{
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
					}
					// configure filtering
					if (tr.getActive())
					{
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
					}
					else
					{
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
								GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					}
					
					try
					{
						// Any Throwable from the upload is caught and only the sprite's label is
						// printed; the sprite still receives its id below.
						if (tr.bitmap != null)
						{
							uploadMipmaps(tr.getActive(), tr.bitmap, net.po.enceladus.core.GameSettings.maxTextureSize);
						}
						else
						{
							uploadEtc1Textures(tr.getActive(), tr.etc1Textures);
						}
					} catch (Throwable e)
					{
						System.out.println(tr.getLabel());
					}
					
					// Without vertex shader support, a sprite not marked dirty has release()
					// called after its upload, and a collection is requested.
					if (net.po.enceladus.core.GameEngine.hasVertexShaders == false && tr.dirty == false)
					{
						tr.release();
						System.gc();
					}
					
					tr.setTextureId(textureId);
					i++;
				}
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			// The array passed in is returned; when the map is empty, no ids are generated and it
			// comes back unchanged.
			return (textureIds);
		}
	}
	
	/**
	 * Returns the smallest power of two that is at least x, but never less than 2: 100 gives 128,
	 * 128 gives 128, and 1 or 0 give 2.
	 */
	public static int nextPowerOfTwo(int x)
	{
		int i;
		for (i=2; i<x; i = i << 1) { }
		return i;
	}
	
	private static void uploadMipmaps(boolean generateMipmaps, 
			android.graphics.Bitmap image, int maxSize)
	{
		int w = 0, h = 0;
		h = nextPowerOfTwo(image.getHeight());
		w = nextPowerOfTwo(image.getWidth());
		
		android.graphics.Bitmap last = null;
		android.graphics.Bitmap bi = image;
		int level = 0;
		while (w >0 || h >0)
		{
			// Sizes above maxSize upload nothing and keep halving without advancing level, so the
			// first size that fits becomes level 0. For example, a 300x200 image with maxSize 256
			// rounds to 512x256, is scaled to 256x128 and uploaded as level 0.
			if (h > maxSize || w > maxSize)
			{
				// level too large - only scale it down
			}
			else
			{
				android.opengl.GLUtils.getInternalFormat(bi);
				// When the rounded-up size already fits, level 0 is the original bitmap at its own
				// size; only later levels are scaled copies.
				android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bi, 0);
				if (generateMipmaps == false)
				{
					// only one level needed - done
					break;
				}
				// Mipmapping stops once either side reaches 1.
				if (h == 1 || w == 1)
				{
					break;
				}
				level++;
			}
			
			// The int compound assignment truncates, so 256 becomes 128 and 1 becomes 0.
			h *= 0.5f;
			w *= 0.5f;
			
			last = android.graphics.Bitmap.createScaledBitmap(bi, w, h, true);
			// Each intermediate scaled bitmap is recycled as soon as the next one replaces it; the
			// caller's bitmap is never recycled.
			if (bi != image)
			{
				bi.recycle();
			}
			bi = last;
		}
		// Frees the final scaled copy, whether or not it was uploaded. last stays null when the
		// original fit and no scaling happened.
		if (last != null)
		{
			last.recycle();
		}
	}
	
	private static void uploadEtc1Textures(
			final boolean generateMipmaps, android.opengl.ETC1Util.ETC1Texture[] etc1Textures)
	{
		// Each array element is one mip level, in order. Without mipmaps only element 0 is loaded,
		// and an empty array loads nothing.
		for (int level=0; level<etc1Textures.length; level++)
		{
			android.opengl.ETC1Util.loadTexture(
					GLES20.GL_TEXTURE_2D, level, 0,  GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, etc1Textures[level]);
			if (generateMipmaps == false)
			{
				// only one texture - break here
				break;
			}
		}
	}	
	
}
