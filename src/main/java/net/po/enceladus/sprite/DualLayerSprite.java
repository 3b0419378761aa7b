/*
 * Draws a choice dialog: an optional backing quad, the prompt (label6), then each button marked
 * dirty, with an expanded dialog considering only its first button. render issues fixed-function
 * GL10 calls and renderShader issues GLES20 calls with the shared programT shader. The quad is
 * drawn only while the dialog is dirty, but the prompt and buttons are drawn on every call. A
 * single shared instance reuses one transform matrix for the shader path.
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

public final class DualLayerSprite extends BaseRenderer {
	
	public static DualLayerSprite instance = new DualLayerSprite();
	
	private Matrix quadShader;
	
	private DualLayerSprite() {
		new TextLabel2("", 0.0f, 0.0f);
		quadShader = new Matrix();

		usesShaders = true;
	}
	
	@Override
	public final void render(SceneObject2 clip, RenderContext context) {
		ChoiceDialog choiceDialog = (ChoiceDialog) clip;
		TextShape[] items = choiceDialog.buttons;
		TextLabel2 prompt = choiceDialog.label6;
		
		// An expanded dialog limits the loop to the first button; with four buttons, collapsed
		// gives 4 and expanded gives 1.
		int length = choiceDialog.expanded ? 1 : choiceDialog.buttons.length;
		
		float scale = choiceDialog.scale;
		double rotation = 0;
		
		if (choiceDialog != null) {
			// Draw a colored square
			float xShape = clip.x;
			float yShape = clip.y;
			float zShape = clip.z;
			
			FontData fontData = ObjectLoader.getCurrentObject();
			Color color = clip.color;
			
			// The backing quad needs both a context and a dirty dialog; the prompt and buttons
			// after this block are drawn either way.
			if (context != null && choiceDialog.dirty) {
				GL10 gl = context.gl10;
				
				if (fontData == null) {
					ObjectLoader.getCurrentObject();
				}
				// Flips y against the screen height because GL's y axis points up; a height of 480
				// and a clip y of 100 give 380.
				int y = (int) (GameSettings.screenHeight - yShape);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				if (rotation != 0) {
					gl.glRotatef((float) (360.0 - rotation), 0.0f, 0.0f, 1.0f);
				}

				// draw on the lower left which will be translated to top left
				gl.glTranslatef(xShape + (choiceDialog.right * 0.5f), y - (choiceDialog.top * 0.5f), 0.0f);
				gl.glScalef(choiceDialog.right, choiceDialog.top, 1.0f);

				// needsUpload selects additive blending; otherwise standard alpha-over blending is
				// used.
				if (clip.needsUpload) {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				} else {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}

				gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

				// Alpha is the dialog's scale in both branches; only the RGB falls back to white
				// when no colour is set.
				if (color != null) {
					gl.glColor4f(color.getR(), color.getG(), color.getB(), scale);
				} else {
					gl.glColor4f(1.0f, 1.0f
							, 1.0f, choiceDialog.scale);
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
			
			// Buttons whose dirty flag is clear are skipped.
			for (int index = 0; index < length; index++) {
				if (items[index].dirty) {
					items[index].clipRegion.render(items[index], context);
				}
			}
		}
		
	}

	@Override
	public final void renderShader(SceneObject2 clip, RenderContext context) {
		ChoiceDialog choiceDialog = (ChoiceDialog) clip;
		
		TextShape[] items = choiceDialog.buttons;
		TextLabel2 prompt = choiceDialog.label6;
		
		int length = choiceDialog.expanded ? 1 : choiceDialog.buttons.length;
		
		float scale = choiceDialog.scale;
		
		if (choiceDialog != null) {
			// Draw a colored square
			float xShape = clip.x - GameSettings.screenWidth * 0.5f;
			xShape += choiceDialog.right * 0.5f;
			float yShape = clip.y + GameSettings.screenHeight * 0.5f;
			float zShape = clip.z;
			
			FontData fontData = ObjectLoader.getCurrentObject();
			Color color = clip.color;
			
			if (context != null && choiceDialog.dirty) {
			
				if (fontData == null) {
					ObjectLoader.getCurrentObject();
				}
				int y = (int) (GameSettings.screenHeight - yShape);
	
				// draw on the lower left which will be translated to top left
				quadShader.setScaleTranslate(xShape
						, y - (choiceDialog.top * 0.5f)
						, choiceDialog.right
						, choiceDialog.top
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
	
				// Unlike the keyboard and quad renderers, this path uses the dialog's scale as
				// alpha even when no colour is set.
				if (color != null) {
					GLES20.glUniform4f(program.colorLocations[0], color.r, color.g, color.b, scale);
				} else {
					GLES20.glUniform4f(program.colorLocations[0], 1.0f, 1.0f, 1.0f, scale);
				}
	
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
			}
			
			prompt.clipRegion.renderShader(prompt, context);
			for (int index = 0; index < length; index++) {
				if (items[index].dirty) {
					items[index].clipRegion.renderShader(items[index], context);
				}
			}
			
		}
		
	}

	
	
}
