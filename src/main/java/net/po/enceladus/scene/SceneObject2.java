package net.po.enceladus.scene;

import android.opengl.GLES20;
import android.widget.AbsoluteLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.render.BaseRenderer;

/**
 * Base scene node holding position, size in right/top, bounding box, renderer and an optional
 * vertex buffer.
 */
public class SceneObject2
{
	/** Linke x-Koordinate des Knotens. */
	public float x;
	public float y;
	public float z;

	// Buffers, etc.
	public FloatBuffer vertexData;
	public AttributeData bufferId;

	// Sprite
	public float right;
	public float top;

	/** X-Offset. */
	public float offsetX;

	/** Y-Offset. */
	public float offsetY;

	/** Z-Offset. */
	public float offsetZ;

	/** Name des Objekts. */
	private String label = null;

	/** Gibt an, ob das Objekt gerade gedrückt wurde. */
	protected boolean pressed;

	/** Gibt an, ob das Objekt sichtbar ist. */
	public boolean visible = true;

	/** Gibt an, ob das Objekt angeklickt werden kann. */
	public boolean touchable = true;

	/** Position in der Z-Ordnung. */
	public int zOrder = 0;

	/** Gibt an, ob das Objekt "schmutzig" ist. */
	public boolean dirty = false;

	/** Skalierung. */
	public float scaleX;
	public float scaleY;
	public float scaleZ;

	/** Skalierung. */
	public float scale = 1.0f;

	/** Drehwinkel. */
	public float rotation = 0.0f;

	/** Deckkraft (Alpha-Blending). */
	public float opacity = 1.0f;

	/** Tiefe. */
	private float depth = 0.0f;

	/** Bounding box */
	public float minX = Float.MAX_VALUE;
	public float minY = Float.MAX_VALUE;
	public float minZ = Float.MAX_VALUE;
	public float maxX = -Float.MAX_VALUE;
	public float maxY = -Float.MAX_VALUE;
	public float maxZ = -Float.MAX_VALUE;

	// Scene Object
	/** Drehung um die X-Achse. */
	public float rotationX;

	/** Drehung um die Y-Achse. */
	public float rotationY;

	/** Drehung um die Z-Achse. */
	public float rotationZ;

	/** Geschwindigkeit in X-Richtung. */
	public float speedX;

	/** Geschwindigkeit in Y-Richtung. */
	public float speedY;

	/** Geschwindigkeit in Z-Richtung. */
	public float speedZ;

	public float halfWidth;
	public float halfHeight;
	public float halfDepth;

	/** Verschiebung des Mittelpunkts. */
	public float translateX = 0.0f;
	public float translateY = 0.0f;
	public float translateZ = 0.0f;

	/** Radius bzw. halbe Ausdehnung des Objekts. */
	public float radius;

	public BaseRenderer clipRegion = null;

	private boolean updated = false;

	/** Flag for selection */
	public boolean selected = false;

	/** Farbe des Objekts. */
	public Color color = null;

	public boolean uploaded = false;
	public boolean needsUpload = false;

	/**
	 * Erzeugt ein Objekt mit den angegebenen Parametern. Ist ein Renderer angegeben, wird dessen Größe übernommen,
	 * sonst ist die Größe 1.
	 * 
	 * @param clipRegion
	 *            Renderer.
	 * @param x
	 *            X-Koordinate.
	 * @param y
	 *            Y-Koordinate.
	 * @param z
	 *            Z-Koordinate.
	 */
	public SceneObject2(BaseRenderer clipRegion, float x, float y, float z)
	{
		super();

		this.x = x;
		this.y = y;
		this.z = z;

		// Empty box: min starts at +MAX and max at -MAX, so the first point added sets both. A box
		// still in this state has min greater than max.
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		minZ = Float.MAX_VALUE;

		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;
		maxZ = -Float.MAX_VALUE;

		right = 1.0f;

		top = 1.0f;

		this.clipRegion = clipRegion;

		// Without a renderer right and top stay 1. With one, right takes getWidth2 and top takes
		// getHeight2.
		if (clipRegion != null)
		{
			// Größe des Renderers übernehmen
			right = clipRegion.getWidth2();
			top = clipRegion.getHeight2();
		}

	}

	/**
	 * Erzeugt ein Objekt ohne Renderer im Ursprung.
	 */
	public SceneObject2()
	{
		this(null, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Erzeugt ein Objekt an der x- und y-Koordinate.
	 * 
	 * @param group
	 *            Renderer.
	 * @param posX
	 *            X-Position.
	 * @param posY
	 *            Y-Position.
	 */
	public SceneObject2(BaseRenderer group, float posX, float posY)
	{
		this(group, posX, posY, 0);
	}

	/**
	 * Sets the Vertex Data
	 * 
	 * @param vertices
	 *            vertex array
	 */
	public final void uploadVertices(float[] vertices)
	{

		// release only frees buffers when this flag is set.
		uploaded = true;

		// Leeren Puffer mit der korrekten Größe erzeugen
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length << 2);
		buffer.order(ByteOrder.nativeOrder());

		// Puffer erzeugen, konvertieren und Daten dort einspeichern
		vertexData = buffer.asFloatBuffer();
		vertexData.put(vertices);
		((Buffer) vertexData).position(0);

		// With VBOs the data moves into the GL buffer and the client copy is dropped, so
		// vertexData is null afterwards and only bufferId is valid.
		if (GameSettings.useVbo)
		{
			if (bufferId != null)
			{
				ObjectLoader.removeVbo(bufferId);
			}
			bufferId = ObjectLoader.createVbo("customCT_t", vertexData, GLES20.GL_STATIC_DRAW);
			vertexData = null;
		}
	}

	/**
	 * Gibt alle Ressourcen dieses Objekts frei.
	 */
	public void release()
	{
		// GameSettings.useVbo must hold the same value as at upload time, or removeVbo gets a
		// bufferId that was never set. uploaded isn't cleared, so a second call passes the same id
		// again.
		if (uploaded)
		{
			if (GameSettings.useVbo)
			{
				ObjectLoader.removeVbo(bufferId);
			}
			if (vertexData != null)
			{
				vertexData = null;
			}
		}

	}

	/**
	 * Empty hooks for subclasses.
	 */
	public void addTo(AbsoluteLayout layout)
	{
	}

	public void removeFrom(AbsoluteLayout layout)
	{
	}

	public SceneObject2[] getChildren()
	{
		// Null means no children, not an empty array, so callers must check for it.
		return null;
	}

	public void update()
	{
	}

	public final void setRenderer(BaseRenderer clipRegion)
	{
		this.clipRegion = clipRegion;
		if (clipRegion != null)
		{
			// Mindestgröße ist die der BaseRenderer-Größe
			right = Math.max(clipRegion.getWidth2(), right);
			top = Math.max(clipRegion.getHeight2(), top);
		}
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Setzt die Maße des Objekts.
	 * 
	 * @param minX2
	 *            Linke Grenze.
	 * @param minY2
	 *            Untere Grenze.
	 * @param maxX2
	 *            Breite.
	 * @param maxY2
	 *            Höhe.
	 */
	public final void setBounds(float minX2, float minY2, float maxX2, float maxY2)
	{
		// right and top hold the width and height, as the callers pass them and containsPoint
		// reads them.
		this.x = minX2;
		this.y = minY2;
		this.right = maxX2;
		this.top = maxY2;
	}

	public void setSize(float width, float height)
	{
		this.right = width;
		this.top = height;
	}

	public boolean isClickable()
	{
		return false;
	}

	/**
	 * Gibt an, ob das Objekt gedrückt wurde.
	 */
	public final boolean getPressed()
	{
		return pressed;
	}

	/**
	 * Die Beschriftung des Elements.
	 */
	public final String getLabel()
	{
		return label;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Prüft, ob der gegebene Punkt innerhalb dieses Elements liegt. Gibt true zurück, wenn der Punkt innerhalb liegt.
	 * 
	 * @param x
	 *            x-Koordinate.
	 * @param y
	 *            y-Koordinate.
	 */
	public boolean containsPoint(float x, float y)
	{
		// right and top are the width and height. Comparisons are strict, so border points count as
		// outside. Example with x = 0 and right = 10: 0 and 10 are outside, 5 is inside.
		return (x > this.x && this.x + this.right > x && y > this.y && this.y + top > y);
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public final void setColor(Color color)
	{
		this.color = color;
	}

}
