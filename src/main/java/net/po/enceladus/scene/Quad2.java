/*
 * Quad scene object: the first instance fills static direct buffers with the shared vertex and
 * index data, then each instance takes QuadRenderer.INSTANCE and its size.
 */
package net.po.enceladus.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.render.QuadRenderer;

/**
 * Ein Quad.
 */
public final class Quad2 extends SceneObject2
{
	/** Eckpunkte des Quads. */
	private float[] vertices = { -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };

	/**
	 * Two triangles, 0-1-3 and 0-3-2, split the square along the diagonal from vertex 0 to vertex
	 * 3.
	 */
	private byte[] indices = { 0, 1, 3, 0, 3, 2 };

	public static FloatBuffer quadVertices;

	public static ByteBuffer quadIndices;

	/**
	 * Erzeugt ein neues Quad; die Größe wird aus dem dritten und vierten Parameter übernommen.
	 */
	public Quad2(int textureFilter, int anisotropicFilter, int textureUnit, int mtexFilter)
	{
		super(null, 0.0f, 0.0f);

		Color specularColor = Color.BLACK;
		Color ambientColor = Color.WHITE;

		// Puffer erzeugen und Daten dort einspeichern
		if (quadVertices == null) {
			ByteBuffer buffer;
			// Four bytes per float, so 12 floats need 48 bytes.
			buffer = ByteBuffer.allocateDirect(vertices.length << 2);
			buffer.order(ByteOrder.nativeOrder());
			quadVertices = buffer.asFloatBuffer();
			quadVertices.put(vertices);
			((Buffer) quadVertices).position(0);

			// Indices füllen
			quadIndices = ByteBuffer.allocateDirect(indices.length);
			buffer.order(ByteOrder.nativeOrder());
			quadIndices.put(indices);
			((Buffer) quadIndices).position(0);
		}

		// Set directly rather than through setRenderer, so right and top are not raised to the
		// renderer's size before setSize.
		clipRegion = QuadRenderer.INSTANCE;
		setSize(textureUnit, mtexFilter);
	}

	@Override
	public final String toString()
	{
		// Example output for size 2 by 3 at the origin: 0.0,0.0,2.0,3.0.
		return new StringBuilder(String.valueOf(x)).append(",").append(y).append(",").append(right).append(",")
				.append(top).toString();
	}

}
