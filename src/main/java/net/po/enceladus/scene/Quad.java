/*
 * Textured square of two triangles centered on the origin, with its six vertex positions and
 * matching texture coordinates held in direct, native-order float buffers for drawing. Each quad
 * builds its own buffers in the constructor; getVertexBuffer refills the vertex buffer from the
 * vertices array through a transform shared by all quads on each call.
 */
package net.po.enceladus.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.shaders.NativeTransform;
import net.po.enceladus.render.BillboardRenderer;
import net.po.enceladus.render.TextureSprite;

/** A textured quad */
public final class Quad extends SceneObject implements Comparable {
	private static NativeTransform transform = new NativeTransform();
	/**
	 * One u,v pair per vertex, in the same order as vertices; shared by all quads.
	 */
	private static float[] uvs = { 
		0f, 1f, 1f, 1f, 1f, 0f,
		0f, 1f, 1f, 0f, 0f, 0f, };
	
	/** Vertices that form the sprite */
	public float[] vertices = { 
		-0.5f, -0.5f, 0f, 
		0.5f, -0.5f, 0f, 
		0.5f, 0.5f, 0f,
		-0.5f, -0.5f, 0f, 
		0.5f, 0.5f, 0f, 
		-0.5f, 0.5f, 0f 
	};
	public TextureSprite texture;
	private FloatBuffer vertexBuffer;
	public FloatBuffer uvBuffer;
	
	private Quad(TextureSprite texture, float x, float y, float z) {
		super(x, y, z);
		this.texture = texture;
		clipRegion = BillboardRenderer.INSTANCE;
		// Build the vertex and texture coordinate buffers
		if (vertexBuffer == null) {
			// Four bytes per float: 18 floats take 72 bytes.
			ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length << 2);
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer = bb.asFloatBuffer();
			vertexBuffer.put(vertices);
			((Buffer) vertexBuffer).position(0);
			// texture coordinate buffer
			bb = ByteBuffer.allocateDirect(uvs.length << 2);
			bb.order(ByteOrder.nativeOrder());
			uvBuffer = bb.asFloatBuffer();
			uvBuffer.put(uvs);
			((Buffer) uvBuffer).position(0);
		}
	}
	

	public Quad(TextureSprite tile, float x, float y, float z, byte StringOfBits) {
		this(tile, x, y, z);
	}
	
	/** Makes a new quad with this one's texture and position. */
	public final SceneObject copy(){
		return new Quad(texture, x, y, z);
	}

	public final int compareTo(Object o){
		// All quads compare equal, so a stable sort keeps their order.
		return 0;
	}

	public final Buffer getVertexBuffer() {
		transform.putVertices(vertexBuffer, vertices);
		return vertexBuffer;
	}
}
