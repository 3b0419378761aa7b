package net.po.enceladus.graphics.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import android.opengl.GLES20;
import android.view.KeyEvent;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.sprite.AnimatedSprite;
import net.po.enceladus.scene.AttributeData;
import net.po.enceladus.scene.TextLabel2;

/**
 * UI label that is controlled by touch or key input.
 * 
 */
public final class TextShape extends InputControl {

	public FloatBuffer normalBuffer;
	public AttributeData normalAttribute;
	public FloatBuffer texCoordBuffer;
	public AttributeData texCoordAttribute;
	public FloatBuffer positionBuffer;
	public AttributeData positionAttribute;
	public FloatBuffer tangentBuffer;
	public AttributeData tangentAttribute;

	/**
	 * Cleared by setPressedTexture and replaceEffect; it gates setPressedState on touch up and reset on
	 * touch down.
	 */
	public boolean idle;

	public boolean selected2;

	/** Set once the overlay effect has been applied. */
	public boolean touched;

	private TextLabel2 label5;

	/**
	 * Creates a new Button. The button is not sized or placed.
	 * 
	 * @param text
	 *            The text of the label.
	 */
	public TextShape(String text) {
		super(null, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);

		idle = true;
		selected2 = false;
		touched = false;

		markInitialized(true);
		// The effect methods cast clipRegion to AnimatedSprite, so it must hold one.
		setRenderer(new AnimatedSprite());
		label5 = new TextLabel2(text, 0.0f, 0.0f);
		// "ARIAL-20" selects the current font and sets scale3 to 20.
		label5.setFont("ARIAL-20");
	}

	/**
	 * Creates a new Button. The button is not sized or placed.
	 * 
	 * @param text
	 *            The text of the label.
	 * @param fontName
	 *            Not used.
	 */
	public TextShape(String text, String fontName) {
		this(text);
	}

	public TextShape(String text, float x, float y, float w, float h) {
		super(null, x, y, 0.0f, w, h);

		idle = true;
		selected2 = false;
		touched = false;

		markInitialized(true);
		setRenderer(new AnimatedSprite());
		label5 = new TextLabel2(text, 0.0f, 0.0f);
		label5.setFont("ARIAL-20");
	}

	public final void setText(String text) {
		label5.setText(text);
	}

	public final void setBounds(float x, float y, float w, float h,
			float fontSize, int align) {
		super.setBounds(x, y, w, h);
		// fontSize goes through setScale, so a negative size is flipped and zero is ignored. The
		// label is always centered.
		this.setTextScale(fontSize);
		// centered
		label5.alignment = 2;
	}

	/** Returns the text of the label. */
	public final String getText() {
		return label5.getText();
	}

	/**
	 * Returns false to pass the event to the next Shape.
	 */
	@Override
	public final boolean onTouchUp(MotionEventData point) {
		// The pressed state is set only after an effect has made the control non-idle.
		if (!idle) {
			setPressedState();
		}

		// Returning false lets later shapes see the same up event.
		return false;
	}

	@Override
	public final boolean onTouchMoved(MotionEventData point) {
		return false;
	}

	/** Returns false to pass the event to the next Shape. */
	@Override
	public final boolean onTouchDragged(MotionEventData point) {
		return false;
	}

	/**
	 * Checks if the point is pressed; otherwise it is passed to the next shape.
	 */
	@Override
	public final boolean onTouchDown(MotionEventData point) {
		boolean consumed;

		consumed = false;
		if (!enabled) {
			consumed = false;
		} else {

			// A pressed control is reset only when it is no longer idle.
			if (this.isPressedState()) {
				// reset a pressed control that is no longer idle
				if (!idle) {
					reset();
				}
			}

			// Dispatches before consuming, so listeners run even though later shapes are skipped.
			this.notifySelected(this, point);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public final boolean onTouchCancel(MotionEventData point) {
		return false;
	}

	@Override
	public final boolean onKeyDown(KeyEventData point) {
		boolean consumed;

		consumed = false;
		int key = point.getKeyCode();
		// Only these confirm keys are taken; any other key passes on.
		if (enabled
				&& (key == KeyEvent.KEYCODE_ENTER
						|| key == KeyEvent.KEYCODE_DPAD_CENTER
						|| key == KeyEvent.KEYCODE_BUTTON_A
						|| key == KeyEvent.KEYCODE_BUTTON_1
						|| key == KeyEvent.KEYCODE_BUTTON_X || key == KeyEvent.KEYCODE_BUTTON_5)) {
			this.notifySelected(this, point);
			consumed = true;
		}

		return consumed;
	}

	@Override
	public final boolean onKeyUp(KeyEventData point) {
		return false;
	}

	/**
	 * Indicates whether the point is on the shape.
	 */
	@Override
	public final boolean containsPoint(float xCoord, float yCoord) {
		boolean contains;
		// right and top act as width and height from x and y, with inclusive edges: x 10 and right
		// 50 accept 10 to 60.
		contains = (x <= xCoord) && ((x + right) >= xCoord);
		contains = contains && (y <= yCoord) && ((y + top) >= yCoord);

		return contains;
	}

	public final TextLabel2 getLabel2() {
		return this.label5;
	}

	public final void addListener(TextureSprite effect) {
		AnimatedSprite animated = (AnimatedSprite) clipRegion;
		animated.setBodyEffect(effect);
	}

	public final void setTexture(TextureSprite effect) {
		AnimatedSprite animated = (AnimatedSprite) clipRegion;
		animated.setHeadEffect(effect);
	}

	public final void setOverlayTexture(TextureSprite effect) {
		touched = true;
		AnimatedSprite animated = (AnimatedSprite) clipRegion;
		animated.setOverlayEffect(effect);
	}

	public final void setPressedTexture(TextureSprite effect) {
		idle = false;
		AnimatedSprite animated = (AnimatedSprite) clipRegion;
		animated.setTailEffect(effect);
	}

	public final void replaceEffect(TextureSprite effect) {
		idle = false;
		// Order matters: head, feet, body and then tail, and setPressedTexture also clears idle.
		this.setTexture(effect);
		AnimatedSprite animated = (AnimatedSprite) clipRegion;
		animated.setFeetEffect(effect);
		this.addListener(effect);
		this.setPressedTexture(effect);
	}

	public final void setTextScale(float scale) {
		label5.setScale(scale);
	}

	/**
	 * Copies the four attribute arrays into direct buffers and, when VBOs are
	 * used, uploads them and drops the client-side buffers.
	 */
	public final void setGeometry(float[] normals, float[] texCoords,
			float[] tangents, float[] buffer) {
		// Set first so release frees whatever this call creates. Each float takes 4 bytes, so 12
		// normals need 48 bytes.
		uploaded = true;

		// We need to use the 'direct' Java byte buffer because no 'normal' byte
		// buffer will work with the OpenGL native buffer manipulation code.
		ByteBuffer vbb = ByteBuffer.allocateDirect(normals.length * 4);
		// Use native byte order, so the OpenGL C code can read it.
		vbb.order(ByteOrder.nativeOrder());
		// Create a Java floating point buffer so we can put numbers in it.
		this.normalBuffer = vbb.asFloatBuffer();
		// Get a floating point number buffer from the byte buffer.
		this.normalBuffer.put(normals);
		// Set up the buffer to read the first number.
		((Buffer) this.normalBuffer).position(0);

		// With VBOs the data lives only in the attribute; the client buffer is dropped.
		if (GameSettings.useVbo) {
			this.normalAttribute = ObjectLoader.createVbo(
					"customCT_tn", this.normalBuffer,
					GLES20.GL_STATIC_DRAW);
			// After upload, code must use normalAttribute, because this buffer is null.
			this.normalBuffer = null;
		}

		// We need to use the 'direct' Java byte buffer because no 'normal' byte
		// buffer will work with the OpenGL native buffer manipulation code.
		vbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		// Use native byte order, so the OpenGL C code can read it.
		vbb.order(ByteOrder.nativeOrder());
		// Create a Java floating point buffer so we can put numbers in it.
		this.texCoordBuffer = vbb.asFloatBuffer();
		// Get a floating point number buffer from the byte buffer.
		this.texCoordBuffer.put(texCoords);
		// Set up the buffer to read the first number.
		((Buffer) this.texCoordBuffer).position(0);

		if (GameSettings.useVbo) {
			this.texCoordAttribute = ObjectLoader.createVbo(
					"customCT_tf",
					this.texCoordBuffer, GLES20.GL_STATIC_DRAW);
			this.texCoordBuffer = null;
		}

		// We need to use the 'direct' Java byte buffer because no 'normal' byte
		// buffer will work with the OpenGL native buffer manipulation code.
		vbb = ByteBuffer.allocateDirect(buffer.length * 4);
		// Use native byte order, so the OpenGL C code can read it.
		vbb.order(ByteOrder.nativeOrder());
		// Create a Java floating point buffer so we can put numbers in it.
		this.positionBuffer = vbb.asFloatBuffer();
		// Get a floating point number buffer from the byte buffer.
		this.positionBuffer.put(buffer);
		// Set up the buffer to read the first number.
		((Buffer) this.positionBuffer).position(0);

		if (GameSettings.useVbo) {
			this.positionAttribute = ObjectLoader.createVbo(
					"customCT_tp",
					this.positionBuffer, GLES20.GL_STATIC_DRAW);
			this.positionBuffer = null;
		}

		// We need to use the 'direct' Java byte buffer because no 'normal' byte
		// buffer will work with the OpenGL native buffer manipulation code.
		vbb = ByteBuffer.allocateDirect(tangents.length * 4);
		// Use native byte order, so the OpenGL C code can read it.
		vbb.order(ByteOrder.nativeOrder());
		// Create a Java floating point buffer so we can put numbers in it.
		this.tangentBuffer = vbb.asFloatBuffer();
		// Get a floating point number buffer from the byte buffer.
		this.tangentBuffer.put(tangents);
		// Set up the buffer to read the first number.
		((Buffer) this.tangentBuffer).position(0);

		if (GameSettings.useVbo) {
			this.tangentAttribute = ObjectLoader.createVbo(
					"customCT_td", this.tangentBuffer,
					GLES20.GL_STATIC_DRAW);
			this.tangentBuffer = null;
		}
	}

	@Override
	public final void release() {

		// Nothing is freed unless setGeometry has run.
		if (uploaded) {
			if (GameSettings.useVbo) {
				if (bufferId != null) {
					ObjectLoader.removeVbo(bufferId);
				}
				if (normalAttribute != null) {
					ObjectLoader.removeVbo(normalAttribute);
				}
				if (positionAttribute != null) {
					ObjectLoader.removeVbo(positionAttribute);
				}
				if (texCoordAttribute != null) {
					ObjectLoader.removeVbo(texCoordAttribute);
				}
				if (tangentAttribute != null) {
					ObjectLoader.removeVbo(tangentAttribute);
				}
			}
			// With VBOs normalBuffer is already null, so clearing here depends on vertexData.
			if (vertexData != null || normalBuffer != null) {
				vertexData = null;
				texCoordBuffer = null;
				positionBuffer = null;
				normalBuffer = null;
				tangentBuffer = null;
			}
		}
	}
}
