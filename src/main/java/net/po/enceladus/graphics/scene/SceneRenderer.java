/*
 * Renders a full-screen scene and routes its input. Clickable objects are attached to the engine's
 * overlay view and kept in overlays. Other objects go into objects and are drawn each frame.
 * render does nothing unless dirty. Each frame it applies pending fog, sets the viewport and the
 * projection and view, using either GLES2 matrices or the GL10 fixed-function stack, updates the
 * overlays and draws each eligible object through its renderer. Access to objects is synchronized
 * on the list itself in add, remove and render. updateLookAt and project use the last projection
 * to map world points to screen pixels.
 */
package net.po.enceladus.graphics.scene;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.google.android.gms.tagmanager.a;

import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.Matrix;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Fog;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.render.BaseRenderer;
import net.po.enceladus.render.TextureSprite;

public class SceneRenderer extends ControlGroup {

	public static int MODE_FIRST, MODE_SECOND;
	private boolean orthographic;
	private boolean lightingEnabled;
	private Frustum camera;
	private Frustum camera2;
	private boolean projectionDirty;
	private boolean useDefaultViewport;
	private Fog fog;
	private int viewportLeft;
	private int viewportBottom;
	private int viewportRight;
	private int viewportTop;
	private Frustum cameraCopy;
	private Matrix projectionMatrix;
	private Matrix viewMatrix;
	private Matrix viewProjectionMatrix;
	private ArrayList objects;
	private ArrayList overlays;
	private a[] pendingBindings;
	private int bufferCount;
	private int sceneDepth;
	private boolean cullFace;
	private boolean depthTest;
	private boolean wireframe;
	public float scale2;
	public TextureSprite cameraTarget;
	public float orthoLeft, orthoRight, orthoBottom, orthoTop;

	static {
		float[] bias = new float[16];
		bias[0] = 0.5F;
		bias[5] = 0.5F;
		bias[10] = 0.5F;
		bias[12] = 0.5F;
		bias[13] = 0.5F;
		bias[14] = 0.5F;
		bias[15] = 1.0F;
		float[] emptyMatrix = new float[16];
		float[] emptyMatrix2 = new float[16];
		// Constants for the two modes, 0 and 1.
		MODE_FIRST = 0;
		MODE_SECOND = 1;
	}

	public SceneRenderer(int renderMode, int depth) {
		super(null, 0, 0, 0, GameSettings.screenWidth, GameSettings.screenHeight);
		projectionDirty = true;
		useDefaultViewport = true;
		cameraCopy = new Frustum(0, 0, 0, true);
		projectionMatrix = new Matrix();
		viewMatrix = new Matrix();
		viewProjectionMatrix = new Matrix();
		objects = new ArrayList(71);
		overlays = new ArrayList(71);
		new ArrayList(71);
		new HashSet();
		new HashSet();
		Color.WHITE.toArgb();
		Color.BLACK.toArgb();
		orthographic = true;
		lightingEnabled = false;
		// These bounds are used only by the non-perspective branch of the 3D path.
		orthoLeft = -4.8F;
		orthoRight = 4.8F;
		orthoBottom = -8.5F;
		orthoTop = 8.5F;
		camera = new Frustum(0.0F, 0.0F, 10.0F);
		camera2 = new Frustum(0.0F, 0.0F, 10.0F);
		fog = new Fog(false);
		sceneDepth = 3;
		(new int[1])[0] = 36064;
		cullFace = false;
		depthTest = false;
		wireframe = false;
		bufferCount = 1;
		pendingBindings = new a[1];
		viewportLeft = 0;
		viewportBottom = 0;
		viewportRight = (int) GameSettings.screenWidth;
		viewportTop = (int) GameSettings.screenHeight;
		// A depth of 0 selects orthographic mode and any other value selects the camera-based 3D
		// path, overriding the default set above.
		orthographic = depth == 0;
	}

	public final void addObject(SceneObject2 object) {
		// A clickable object goes only to the overlay view and overlays. The draw loop in render
		// skips clickable objects, so it is never drawn there.
		if (object.isClickable()) {
			object.addTo(GameEngine.getOverlayView());
			overlays.add(object);
		} else {
			// A non-clickable object still has its clickable children attached to the overlay. The
			// object itself is drawn and, if it is an InputControl, also joins this group's
			// children so it receives input.
			SceneObject2[] children = object.getChildren();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					SceneObject2 child = children[i];
					if (child.isClickable()) {
						child.addTo(GameEngine.getOverlayView());
						overlays.add(child);
					}
				}
			}
			synchronized (objects) {
				objects.add(object);
				if (object instanceof InputControl) {
					addChild((InputControl) object);
				}
			}
		}
	}

	public final void removeObject(SceneObject2 object) {
		// Only a touchable TextLabel2 is taken off the overlay. Anything else is removed from
		// objects and children. Clickable children attached by addObject stay in overlays.
		if (object instanceof TextLabel2 && object.touchable) {
			((TextLabel2) object).removeFrom(GameEngine.getOverlayView());
			overlays.remove(object);
		} else {
			synchronized (objects) {
				objects.remove(object);
				if (object instanceof InputControl) {
					removeChild((InputControl) object);
				}
			}
		}
	}

	/**
	 * Detaches overlays from the view but keeps them in the list, so attachOverlays can attach
	 * them again.
	 */
	public final void deactivateAll() {
		int size = overlays.size();
		for (int i = 0; i < size; i++) {
			SceneObject2 overlay = (SceneObject2) overlays.get(i);
			overlay.removeFrom(GameEngine.getOverlayView());
		}
	}

	public final void attachOverlays() {
		int size = overlays.size();
		for (int i = 0; i < size; i++) {
			SceneObject2 overlay = (SceneObject2) overlays.get(i);
			overlay.addTo(GameEngine.getOverlayView());
		}
	}

	@Override
	public final void setSize(float width, float height) {
		super.setSize(width, height);
	}

	public final void render(RenderContext renderContext) {
		if (dirty) {
			int renderLevel = GameSettings.glVersion;
			synchronized (objects) {
				renderContext.frustum = camera;
				Frustum frustum = camera2;
				// Fog state is pushed to GL only when fog.active is set, and the flag is cleared
				// afterwards. GL fog calls therefore happen once per change, not every frame.
				renderContext.initialized = fog.enabled;
				if (renderContext != null) {
					GL10 gl = renderContext.gl10;
					if (fog.active) {
						if (fog.enabled) {
							gl.glFogfv(GL10.GL_FOG_COLOR, fog.color, 0);
							gl.glFogf(GL10.GL_FOG_MODE, fog.mode);
							gl.glFogf(GL10.GL_FOG_DENSITY, fog.density);
							gl.glFogf(GL10.GL_FOG_START, fog.start);
							gl.glFogf(GL10.GL_FOG_END, fog.end);
							gl.glHint(GL10.GL_FOG_HINT, fog.hint);
							gl.glEnable(GL10.GL_FOG);
						} else {
							gl.glDisable(GL10.GL_FOG);
						}
						fog.active = false;
					}
				}
				// Overlays are updated every frame, before any scene object is drawn.
				int size = overlays.size();
				for (int i = 0; i < size; i++) {
					SceneObject2 overlay = (SceneObject2) overlays.get(i);
					overlay.update();
					overlay.setDirty(overlay.dirty);
				}
				if (renderContext != null) {
					renderContext.primaryCamera = projectionMatrix;
					if (renderContext.gl20 != null) {
						// Keep the viewport inside the scaled screen area
						float scaledWidth = GameSettings.screenWidth * GameSettings.uiScale;
						float scaledHeight = GameSettings.uiScale * GameSettings.screenHeight;
						float marginX = 0.5F * (GameSettings.screenWidth - scaledWidth);
						float marginY = (GameSettings.screenHeight - scaledHeight) * 0.5F;
						float maxX = GameSettings.screenWidth - marginX;
						float maxY = GameSettings.screenHeight - marginY;
						// Moves the viewport's lower-left corner inward to the margin, then
						// shortens its size so it ends at the far margin. For example, with a
						// 1080-wide screen and uiScale 0.9, scaledWidth is 972 and marginX is 54,
						// so maxX is 1026. A viewport from 0 to 1080 gets left = 54 and a width of
						// 1026, which is cut to 1026 − 54 = 972.
						int left = (int) (!(viewportLeft < marginX) ? viewportLeft : marginX);
						int bottom = (int) (!(viewportBottom < marginY) ? viewportBottom : marginY);
						float width = viewportRight - left;
						float height = viewportTop - bottom;
						GLES20.glViewport(left, bottom, (int) (left + width > maxX ? maxX - left : width),
								(int) (bottom + height > maxY ? maxY - bottom : height));
						GLES20.glFrontFace(GLES20.GL_CCW);
						if (orthographic) {
							GLES20.glDisable(GLES20.GL_CULL_FACE);
							GLES20.glDisable(GLES20.GL_DEPTH_TEST);
							GLES20.glDisable(GLES20.GL_STENCIL_TEST);
							// The orthographic projection is rebuilt only when projectionDirty is
							// set. setViewport and enableOrthographic do not set it, so new bounds
							// take effect only after markProjectionDirty or resetViewport.
							if (projectionDirty) {
								renderContext.primaryCamera.setIdentity();
								renderContext.primaryCamera.ortho(viewportLeft, viewportRight, viewportBottom, viewportTop);
								projectionMatrix.set(renderContext.primaryCamera);
								projectionDirty = false;
							}
						} else {
							// Perspective uses the camera's field of view with near 0.1 and far
							// 1000, rebuilt every frame. The non-perspective branch passes the
							// bottom and top bounds first.
							if (camera.perspective) {
								renderContext.primaryCamera.setIdentity();
								renderContext.primaryCamera.perspective(camera.fieldOfView, GameSettings.aspectRatio, 0.1F, 1000.0F);
								projectionDirty = false;
							} else {
								renderContext.primaryCamera.setIdentity();
								renderContext.primaryCamera.frustum(orthoBottom, orthoTop, orthoLeft, orthoRight, 1.0F, 1000.0F);
								projectionDirty = false;
							}
							projectionMatrix.set(renderContext.primaryCamera);
							// secondaryCamera receives the view matrix and overlayCamera the
							// product of view and projection. shadowCamera is set to the transpose
							// of the view's affine inverse.
							renderContext.secondaryCamera.setIdentity();
							if (camera != null) {
								camera.updateFrustum();
								renderContext.secondaryCamera.lookAt(camera.x, camera.y, camera.z, camera.getTargetX(), camera.getTargetY(), camera.getTargetZ(), camera.upX, camera.upY, camera.upZ);
								camera.normalizeAxis();
								renderContext.overlayCamera.multiply(renderContext.secondaryCamera.elements, renderContext.primaryCamera.elements);
								renderContext.shadowCamera.invertAffine(renderContext.secondaryCamera.elements);
								renderContext.shadowCamera.transpose();
								renderContext.clearColor[0] = camera.getTargetX();
								renderContext.clearColor[1] = camera.getTargetY();
								renderContext.clearColor[2] = camera.getTargetZ();
								if (cameraTarget != null) {
									renderContext.shaderProgram = cameraTarget.textureId;
								}
							}
							GLES20.glEnable(GLES20.GL_CULL_FACE);
							GLES20.glEnable(GLES20.GL_DEPTH_TEST);
						}
					} else {
						// The GL10 path uses the viewport without the uiScale clamp. It rebuilds
						// the fixed-function projection every frame, regardless of
						// projectionDirty.
						GL10 gl = renderContext.gl10;
						gl.glViewport(viewportLeft, viewportBottom, viewportRight - viewportLeft, viewportTop - viewportBottom);
						if (orthographic) {
							gl.glMatrixMode(GL10.GL_PROJECTION);
							gl.glLoadIdentity();
							GLU.gluOrtho2D(gl, viewportLeft, viewportRight, viewportBottom, viewportTop);
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							gl.glDisable(GL10.GL_CULL_FACE);
							gl.glDisable(GL10.GL_DEPTH_TEST);
							gl.glDisable(GL10.GL_STENCIL_TEST);
						} else {
							gl.glMatrixMode(GL10.GL_PROJECTION);
							gl.glLoadIdentity();
							if (camera.perspective) {
								GLU.gluPerspective(gl, camera.fieldOfView, GameSettings.aspectRatio, 0.1F, 1000.0F);
							} else {
								// Non-perspective 3D here uses glOrthof with near 0.00001 and far
								// 200, unlike the GLES2 branch's frustum from 1 to 1000.
								gl.glOrthof(orthoBottom, orthoTop, orthoLeft, orthoRight, 0.00001F, 200.0F);
							}
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							if (camera != null) {
								camera.updateFrustum();
								GLU.gluLookAt(gl, camera.x, camera.y, camera.z, camera.getTargetX(), camera.getTargetY(), camera.getTargetZ(), camera.upX, camera.upY, camera.upZ);
							}
							gl.glEnable(GL10.GL_CULL_FACE);
							gl.glEnable(GL10.GL_DEPTH_TEST);
						}
						// Lighting is switched only on the GL10 path.
						if (lightingEnabled) {
							gl.glEnable(GL10.GL_LIGHTING);
						} else {
							gl.glDisable(GL10.GL_LIGHTING);
						}
					}
				}
				renderContext.frustum = camera;
				// Runs exactly one pass, with renderPass equal to 0.
				for (int renderPass = 0; renderPass <= 0; renderPass++) {
					renderContext.tagContainer = null;
					int count = objects.size();
					for (int i = 0; i < count; i++) {
						SceneObject2 sceneObject = (SceneObject2) objects.get(i);
						// An object is drawn only if it is non-null, dirty, visible, not scaled to
						// zero and not clickable. Clickable objects live on the overlay view
						// instead.
						if (sceneObject != null && sceneObject.dirty && sceneObject.visible && sceneObject.scale != 0.0F && renderLevel >= 0 && !sceneObject.isClickable()) {
							BaseRenderer renderer = sceneObject.clipRegion;
							if (renderer != null) {
								if (renderContext.gl20 != null) {
									// On GLES2, renderers whose usesShaders flag is false are
									// skipped. On GL10 every renderer draws.
									if (renderer.usesShaders) {
										renderer.renderShader(sceneObject, renderContext);
									}
								} else {
									renderer.render(sceneObject, renderContext);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Marks each non-pressed object dirty so it is drawn next frame. Pressed objects keep their
	 * current flag.
	 */
	public final void updateObjects() {
		for (int i = 0; i < objects.size(); i++) {
			SceneObject2 object = (SceneObject2) objects.get(i);
			if (object != null && !object.getPressed()) {
				object.setDirty(true);
			}
		}
	}

	public final void enableOrthographic(boolean enable) {
		orthographic = enable;
	}

	public final void enableLighting(boolean enable) {
		lightingEnabled = enable;
	}

	public final void markProjectionDirty() {
		projectionDirty = true;
	}

	/**
	 * Clears useDefaultViewport so resetViewport no longer overwrites these bounds.
	 */
	public final void setViewport(int left, int bottom, int right, int top) {
		viewportLeft = left;
		viewportRight = right;
		viewportBottom = bottom;
		viewportTop = top;
		useDefaultViewport = false;
	}

	public final Frustum getCamera() {
		return camera;
	}

	public final void setWireframe(boolean enabled) {
		wireframe = enabled;
	}

	/**
	 * Restores the full-screen viewport and forces a projection rebuild, but only while no custom
	 * viewport was set.
	 */
	public final void resetViewport() {
		if (useDefaultViewport) {
			projectionDirty = true;
			viewportLeft = 0;
			viewportBottom = 0;
			viewportRight = (int) GameSettings.screenWidth;
			viewportTop = (int) GameSettings.screenHeight;
		}
	}

	/**
	 * Copies the camera's position, axes and clip planes into cameraCopy, then builds a view
	 * matrix from it. This is multiplied by projectionMatrix as it stood after the last render, so
	 * call it after a render for a current result.
	 */
	public final void updateLookAt() {
		if (camera != null) {
			cameraCopy.perspective = camera.perspective;
			float lx = camera.x, ly = camera.y, lz = camera.z;
			cameraCopy.x = lx;
			cameraCopy.y = ly;
			cameraCopy.z = lz;
			lx = camera.upX;
			ly = camera.upY;
			lz = camera.upZ;
			cameraCopy.upX = lx;
			cameraCopy.upY = ly;
			cameraCopy.upZ = lz;
			float p = camera.forwardX, yw = camera.forwardY, r = camera.forwardZ;
			cameraCopy.forwardX = p;
			cameraCopy.forwardY = yw;
			cameraCopy.forwardZ = r;
			float originX = camera.sideX, originY = camera.sideY, originZ = camera.sideZ;
			cameraCopy.sideX = originX;
			cameraCopy.sideY = originY;
			cameraCopy.sideZ = originZ;
			float nearPlane = camera.nearPlane, farPlane = camera.farPlane;
			cameraCopy.nearPlane = nearPlane;
			cameraCopy.farPlane = farPlane;
			cameraCopy.updateFrustum();
			viewMatrix.setIdentity();
			viewMatrix.lookAt(cameraCopy.x, cameraCopy.y, cameraCopy.z, cameraCopy.getTargetX(), cameraCopy.getTargetY(), cameraCopy.getTargetZ(), cameraCopy.upX, cameraCopy.upY, cameraCopy.upZ);
			viewProjectionMatrix.multiply(viewMatrix.elements, projectionMatrix.elements);
		}
	}

	// Transforms the point by the view-projection matrix and maps it to screen coordinates
	public final void project(float[] point) {
		viewProjectionMatrix.transformVector(viewProjectionMatrix.elements, point);
		// The point must have four elements and is overwritten in place. x and y are divided by w
		// and mapped from −1..1 to pixels, with y flipped. For example, on a 1080 by 1920 screen,
		// a transformed point (0.5, 0.5, z, 1) gives halfInverseW = 0.5, so x = 0.5 × 1080 × 0.5 +
		// 540 = 810 and y = 960 − 0.5 × 0.5 × 1920 = 480.
		float halfInverseW = 1.0F / (point[3] * 2.0F);
		point[0] = point[0] * GameSettings.screenWidth * halfInverseW + GameSettings.screenWidth * 0.5F;
		point[1] = GameSettings.screenHeight * 0.5F - halfInverseW * (point[1] * GameSettings.screenHeight);
	}
}
