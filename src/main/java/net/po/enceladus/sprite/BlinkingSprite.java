/*
 * Draws an on-screen keyboard in one pass. It draws a flat backing quad sized to the keyboard,
 * then the prompt, message, frame and label7 labels, then the blinking input text, then only the
 * keys marked dirty, each through its own clipRegion renderer. render issues fixed-function GL10
 * calls and renderShader issues GLES20 calls with the shared programT shader, each placing the
 * quad in its own coordinate space. One shared instance holds a frame counter, and every call from
 * either path moves the blink forward by one step.
 */
package net.po.enceladus.sprite;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.FontData;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.graphics.scene.VirtualKeyboard;

public final class BlinkingSprite extends BaseRenderer {
	
	/**
	 * Shared singleton, so every keyboard drawn through it advances the same blink counter.
	 */
	public static BlinkingSprite instance = new BlinkingSprite();

	private int frameCounter = 0;
	/**
	 * With 23 frames on and 7 off, the cycle is 30 calls: a counter whose remainder mod 30 is 0 to
	 * 22 shows the text, and 23 to 29 hides it.
	 */
	private int onFrames = 23;
	private int offFrames = 7;
	
	/**
	 * Transform reused by renderShader and rebuilt on each call, so no matrix is allocated per
	 * frame.
	 */
	private Matrix quadShader = new Matrix();

	private BlinkingSprite() {
		usesShaders = true;
	}

	@Override
	public final void render(SceneObject2 clip, RenderContext context) {
		VirtualKeyboard keyboard = (VirtualKeyboard) clip;
		TextShape[] keys = keyboard.buttons;
		TextLabel2 prompt = keyboard.prompt;
		TextLabel2 inputText = keyboard.inputText;
		
		int length = keyboard.buttons.length;
		
		float scale = keyboard.scale;
		double rotation = 0;
		
		if (keyboard != null) {
			// Draw a colored square
			float xShape = clip.x;
			float yShape = clip.y;
			float zShape = clip.z;
			
			FontData fontData = ObjectLoader.getCurrentObject();
			Color color = clip.color;
			
			// As in the shader path, the backing quad is drawn whenever a context is present.
			if (context != null) {
				GL10 gl = context.gl10;
				
				if (fontData == null) {
					ObjectLoader.getCurrentObject();
				}
				// GL's y axis points up, so the screen y is flipped against the screen height; a
				// height of 480 and a clip y of 100 give 380.
				int y = (int) (GameSettings.screenHeight - yShape);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				if (rotation != 0) {
					gl.glRotatef((float) (360.0 - rotation), 0.0f, 0.0f, 1.0f);
				}

				// draw on the lower left which will be translated to top left
				gl.glTranslatef(xShape + (keyboard.right * 0.5f), y - (keyboard.top * 0.5f), 0.0f);
				// The translate puts the quad's centre half a width right and half a height down
				// from the clip's corner, and scaling by right and top then gives the quad the
				// keyboard's width and height.
				gl.glScalef(keyboard.right, keyboard.top, 1.0f);

				// needsUpload selects additive blending (source alpha plus destination); otherwise
				// standard alpha-over blending is used.
				if (clip.needsUpload) {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				} else {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}

				gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

				if (color != null) {
					// Alpha is taken from the keyboard's scale, so scale also sets how opaque the
					// backing quad is.
					gl.glColor4f(color.getR(), color.getG(), color.getB(), scale);
				} else {
					gl.glColor4f(1.0f, 1.0f, 1.0f, keyboard.scale);
				}

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				/* Counter-clockwise winding. */
				gl.glFrontFace(GL10.GL_CCW);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ChoiceDialog.vertexBuffer);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
						ChoiceDialog.indexBuffer);

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			prompt.clipRegion.render(prompt, context);
			keyboard.messageText.clipRegion.render(keyboard.messageText, context);
			keyboard.frame.clipRegion.render(keyboard.frame, context);
			keyboard.label7.clipRegion.render(keyboard.label7, context);
			
			// blink the input text: shown for onFrames, hidden for offFrames
			frameCounter++;
			// The counter is incremented before the test, so the first call (1 % 30 = 1) shows the
			// text, 23 hides it, and 30 (0 % 30) shows it again.
			inputText.visible = frameCounter % (offFrames + onFrames) < onFrames;
			inputText.clipRegion.render(inputText, context);
			
			for (int index = 0; index < length; index++) {
				// Keys whose dirty flag is clear are not drawn on this call.
				if (keys[index].dirty) {
					keys[index].clipRegion.render(keys[index], context);
				}
			}
		}
		
	}

	@Override
	public final void renderShader(SceneObject2 clip, RenderContext context) {
		VirtualKeyboard keyboard = (VirtualKeyboard) clip;
		
		TextShape[] keys = keyboard.buttons;
		TextLabel2 prompt = keyboard.prompt;
		TextLabel2 inputText = keyboard.inputText;
		
		int length = keyboard.buttons.length;
		
		float scale = keyboard.scale;
		
		if (keyboard != null) {
			ObjectLoader.getCurrentObject();
			
			// Draw a colored square
			float xShape = clip.x - GameSettings.screenWidth * 0.5f;
			xShape += keyboard.right * 0.5f;
			// y is shifted by half the screen height before the same flip as in render; a height
			// of 480 and a clip y of 100 give 340, and the flip gives 140 before half the height
			// is subtracted.
			float yShape = clip.y + GameSettings.screenHeight * 0.5f;
			float zShape = clip.z;
			
			Color color = clip.color;
			
			if (context != null) {
			
				int y = (int) (GameSettings.screenHeight - yShape);
	
				// draw on the lower left which will be translated to top left
				quadShader.setScaleTranslate(xShape
						, y - (keyboard.top * 0.5f)
						, keyboard.right
						, keyboard.top
						, context.primaryCamera.elements);
	
				if (clip.needsUpload) {
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				} else {
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
	
				// Activate shader program
				ShaderProgram program = ShaderManager.programT;
				int programId = program.programId;
				GLES20.glUseProgram(programId);
	
				// set the vbo for vertex data
				if (GameSettings.useVbo) {
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.vertexVbo.id);
					GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				} else {
					GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.vertexBuffer);
				}
	
				GLES20.glEnableVertexAttribArray(program.positionLocation);
	
				GLES20.glUniformMatrix4fv(program.transformLocation
						, 1
						, false
						, quadShader.getBuffer());
	
				if (clip.color != null) {
					// The colour uniform carries the clip's RGB with the keyboard's scale as
					// alpha, or white with the clip's scale as alpha when no colour is set.
					GLES20.glUniform4f(program.colorLocations[0], color.r, color.g, color.b, scale);
				} else {
					GLES20.glUniform4f(program.colorLocations[0], 1.0f, 1.0f, 1.0f, clip.scale);
				}
	
				// Six vertices, non-indexed, form the quad's two triangles, while render draws the
				// same shape through an index buffer.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
			}
			
			prompt.clipRegion.renderShader(prompt, context);
			keyboard.messageText.clipRegion.renderShader(keyboard.messageText, context);
			keyboard.frame.clipRegion.renderShader(keyboard.frame, context);
			keyboard.label7.clipRegion.renderShader(keyboard.label7, context);
			
			// blink the input text: shown for onFrames, hidden for offFrames
			frameCounter++;
			inputText.visible = frameCounter % (offFrames + onFrames) < onFrames;
			
			inputText.clipRegion.renderShader(inputText, context);
			
			for (int index = 0; index < length; index++) {
				if (keys[index].dirty) {
					keys[index].clipRegion.renderShader(keys[index], context);
				}
			}
		}
		
	}

	
	
}
