/*
 * Lets the user pick a colour by sampling pixels of the background texture's bitmap. One region of
 * the control yields RGB and moves secondaryMarker, another yields an alpha factor and moves
 * cursorMarker. currentColor holds the RGB multiplied by that factor. Touch drags, d-pad keys and
 * joystick axes all end in pickColorAt; keys and axes only set movement flags that update2 turns
 * into steps every second tick. With keys, onActivate starts the RGB stage (pressed2), accept
 * moves on to the alpha stage (dragging), accept again finishes and cancel steps back. Each
 * successful pick notifies colorListener with the same shared Color instance.
 */
package net.po.enceladus.graphics.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.input.controls.picker.ValueListener;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.sprite.ShadedQuadSprite;

/*
 * Control for selecting color by sampling texture pixels
 */
public final class ColorPicker extends InputControl {

	//frame of the last handled key release
	private long lastEventTime;
	/**
	 * Counts update2 calls so that movement steps apply on every second call only.
	 */
	private long tickCount = 0;
	
	/**
	 * background must hold a bitmap before any pick, since pickColorAt reads
	 * background.bitmap.getPixel.
	 */
	public TextureSprite background;
	public TextureSprite overlay;
	public TextureSprite knob;

	/**
	 * Area and cursor bounds are fractions of the control's width and height, compared with the
	 * normalized point in pickColorAt; the area bounds select RGB and the cursor bounds select the
	 * alpha factor.
	 */
	public float areaMinX;
	public float areaMinY;
	public float areaMaxX;
	public float areaMaxY;
	public float cursorMinX;
	public float cursorMinY;
	public float cursorMaxX;
	public float cursorMaxY;

	//color
	private int pickedRgb = 0xFFFFFF;
	/**
	 * pickedRgb keeps the last sampled area pixel and pickedAlpha the low byte of the last cursor
	 * pixel; both are combined again whenever either changes.
	 */
	private int pickedAlpha = 0xFF;

	//selection dragging
	public boolean pressed2;
	/**
	 * pressed2 marks the first key stage (steering secondaryMarker over the RGB area) and dragging
	 * the second (steering cursorMarker); onActivate and the accept and cancel keys move between
	 * them.
	 */
	public boolean dragging;

	/**
	 * Marker positions are top-left corners; pickColorAt centres each marker on the picked point
	 * using its right and top extents, and update2 reads the centre back the same way.
	 */
	public SceneObject2 cursorMarker = new SceneObject2();
	public SceneObject2 secondaryMarker = new SceneObject2();

	/**
	 * Mutated in place on every pick and handed to the listener, so getColor and listeners share
	 * one instance.
	 */
	private Color currentColor = new Color(Color.WHITE);
	
	private ValueListener colorListener = null;

	/**
	 * These latch a pick to one region: while one is set, points outside the control or outside
	 * that region are clamped into it instead of being ignored.
	 */
	private boolean draggingArea = false;
	private boolean draggingCursor = false;
	/**
	 * Set by d-pad presses and joystick axes, cleared by key release, cancel or final accept;
	 * update2 turns them into steps.
	 */
	private boolean movingLeft = false;
	private boolean movingRight = false;
	private boolean movingUp = false;
	private boolean movingDown = false;

	public ColorPicker() {
		// Starts at zero size; markInitialized lets the parent group treat the picker as
		// selectable.
		super(ShadedQuadSprite.getInstance(), 0,0,0,0,0);
		markInitialized(true);	
	}
	
	/**
	 * Touch down and up are left unconsumed; touch picking happens in onTouchDragged.
	 */
	@Override public final boolean onTouchDown(MotionEventData motion) {
		return false;
	}
	
	@Override public final boolean onTouchUp(MotionEventData motion) {
		return false;
	}
	
	@Override
	public final boolean onTouchCancel(MotionEventData motion) {
		// Cancel is always reported as consumed without changing any picker state.
		return true;
	}
		
	@Override public final boolean onKeyDown(KeyEventData key) {
		boolean processed = false;

		int keyCode = key.getKeyCode();
		if(enabled){

			//cancel
			if( keyCode == KeyEvent.KEYCODE_BUTTON_B
					|| keyCode == KeyEvent.KEYCODE_BUTTON_2
                    || keyCode == KeyEvent.KEYCODE_BUTTON_Y
                    || keyCode == KeyEvent.KEYCODE_BUTTON_6) {
				// In the first stage cancel only stops movement and returns false, so the parent
				// group may still handle the key.
				if(pressed2){
					movingLeft = false;
					movingRight = false;
					movingUp = false;
					movingDown = false;					
					return false;
				}else if(dragging){
					// From the second stage, cancel returns to the first stage.
					onActivate();
					return true;
				}

			}

			//accept selection
			if( keyCode == KeyEvent.KEYCODE_ENTER 		//confirm
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
					|| keyCode == KeyEvent.KEYCODE_BUTTON_A
					|| keyCode == KeyEvent.KEYCODE_BUTTON_1
					|| keyCode == KeyEvent.KEYCODE_BUTTON_X
					|| keyCode == KeyEvent.KEYCODE_BUTTON_5 ) {
				// Accepting the RGB stage samples once at the secondaryMarker centre with
				// draggingArea forced on, so the area branch runs even if that centre lies outside
				// the area, then switches to the alpha stage with draggingCursor latched.
				if(pressed2) {
					draggingCursor = false;
					draggingArea = true;
					pickColorAt(secondaryMarker.x + secondaryMarker.right*0.5f, 
							secondaryMarker.y + secondaryMarker.top * 0.5f, 0);
					dragging = true;
					pressed2 = false;
					draggingCursor = true;
					draggingArea = false;
					return true;
				} else if(dragging) {
					// Accepting the alpha stage samples at the cursorMarker centre, ends both
					// stages and stops movement; returning false lets the parent group see the
					// confirm key.
					draggingCursor = true;
					draggingArea = false;
					pickColorAt(cursorMarker.x + cursorMarker.right*0.5f, 
							cursorMarker.y + cursorMarker.top * 0.5f, 0);
					dragging = false;
					pressed2 = false;

					movingLeft = false;
					movingRight = false;
					movingUp = false;
					movingDown = false;					
					return false;
				}
			}

			if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT 
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT 
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP ) {

				// Flags accumulate, so holding two directions moves diagonally until the matching
				// release arrives.
				if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
					movingUp = true;
				}
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
					movingDown = true;
				}
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					movingLeft = true;
				}
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
					movingRight = true;
				}		

				processed = true;
			}
		}

		return processed;
	}

	/**
	 * Unlike the base test, the right and bottom edges count as inside.
	 */
	@Override public final boolean containsPoint(float x, float y) {
		return (this.x <= x && this.x + this.right >= x 
				&& this.y <= y && this.y + this.top >= y);
	}

	@Override public final boolean onKeyUp(KeyEventData key) {
		int keyCode = key.getKeyCode();

		// Releases are honoured only after more than a tenth of frameRateLimit loops since the
		// last one; at 60 that means more than 6 loops. A release inside that window leaves its
		// movement flag set.
		if(GameEngine.loopCount - lastEventTime > GameSettings.frameRateLimit * 0.1){
			lastEventTime = GameEngine.loopCount;

			if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
				movingUp = false;
			}
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				movingDown = false;
			}
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				movingLeft = false;
			}
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				movingRight = false;
			}		
		}		

		// Every release is reported as consumed, even when throttled or not a d-pad key.
		return true;
	}

	@Override public final void update2(){
		tickCount++;
		// Step size is screenWidth × 0.003; a screenWidth of 1000 gives 3 units. While dragging,
		// only vertical movement applies.
		if(tickCount % 2 == 0 
				&& (movingUp
				|| movingDown
				|| movingRight
				|| movingLeft)){
			// In the first stage the secondary marker moves, otherwise the cursor marker; the step
			// starts from the marker's centre.
			SceneObject2 cursor;
			
			if(pressed2){
				cursor = secondaryMarker;							
			} else {
				cursor = cursorMarker;
			}
			
			float x = cursor.x + cursor.right * 0.5f;
			float y = cursor.y + cursor.top * 0.5f;
			
			if(movingUp){
				y -= GameSettings.screenWidth * 0.003f; 
			}
			if(movingDown){
				y += GameSettings.screenWidth * 0.003f;
			}
			if(movingLeft && !dragging){
				x -= GameSettings.screenWidth * 0.003f;
			}
			if(movingRight && !dragging){
				x += GameSettings.screenWidth * 0.003f;
			}
			// Action 0 equals MotionEvent.ACTION_DOWN, so these steps can also start a region
			// latch in pickColorAt.
			pickColorAt(x, y, 0);
		}
	}

	@Override
	public final boolean onTouchDragged(MotionEventData motion) {
		boolean processed = true;

		int action = motion.getAction();
		float x = motion.getX();
		float y = motion.getY();

		//end drag
		if(action == MotionEvent.ACTION_UP){
			// Lifting the finger releases any region latch.
			draggingCursor = false;
			draggingArea = false;
		} else if (dirty && (action == MotionEvent.ACTION_UP || 
				action == MotionEvent.ACTION_MOVE || 
				action == MotionEvent.ACTION_DOWN) ) {			
			// A new touch clears old latches so pickColorAt decides afresh which region the finger
			// started in.
			if(action == MotionEvent.ACTION_DOWN){
				draggingArea = false;
				draggingCursor = false;
			}
			
			// The pressed state lets the group's deactivateAll reset this control when a later
			// touch hits no child.
			setPressedState();			
			pickColorAt(x, y, action);
		} else {
			processed = false;
		}

		return processed;
	}

	@Override public final boolean onTouchMoved(MotionEventData motion) {
		// Axis values beyond ±0.5 set one flag per axis and clear its opposite; inside that dead
		// zone both flags of the axis are cleared. Writing lastEventTime here also restarts the
		// onKeyUp release window.
		long now = GameEngine.loopCount;
		long time = lastEventTime;
		lastEventTime = GameEngine.loopCount;

		float deltaX = motion.getAxisValue(MotionEvent.AXIS_X);
		float deltaY = motion.getAxisValue(MotionEvent.AXIS_Y);

		if(deltaY < -0.5){
			movingUp = true;
			movingDown = false;
		} else if(deltaY > 0.5){
			movingDown = true;
			movingUp = false;
		} else{
			movingDown = false;
			movingUp = false;
		}
		if(deltaX > 0.5){
			movingRight = true;
			movingLeft = false;
		} else if(deltaX < -0.5){
			movingRight = false;
			movingLeft = true;
		} else {
			movingRight = false;
			movingLeft = false;
		}

		return true;
	}

	/**
	 * Returns the live instance that later picks keep changing.
	 */
	public final Color getColor(){
		return currentColor;
	}
	
	public final void setColorListener(ValueListener listener){
		this.colorListener = listener;
	}

	@Override
	public final void onActivate() {
		// Runs when the parent group makes this control active, starting the RGB stage with the
		// area latched.
		pressed2 = true;
		dragging = false;
		draggingCursor = false;
		draggingArea = true;
	}
	
	@Override
	public final void onDeactivate() {
		// Leaving the active state ends both stages and latches; the movement flags are kept.
		pressed2 = false;
		dragging = false;
		draggingCursor = false;
		draggingArea = false;	
	}
	
	@Override
	public final void reset() {
		// Clears only the latches before returning to the normal state; pressed2 and dragging stay
		// as they are.
		draggingCursor = false;
		draggingArea = false;
		super.reset();
	}
	
	/**
	 * Converts a screen point into fractions of the control, decides which region it belongs to,
	 * samples background there and updates the matching marker, picked value and currentColor.
	 * Returns true when a region was updated.
	 */
	private boolean pickColorAt(float px, float py, int action){

		//only handle points inside the control or while dragging
		if(px > this.x && py > this.y 
				&& px < this.x + (this.right) && py < this.y + (this.top)
				|| draggingArea || draggingCursor
				) {

			// Clamping keeps latched drags outside the control sampling; the far edge maps one
			// unit inside, e.g. x 0, right 200 and px 250 become 199 and then 0.995.
			if(px < this.x){
				px = this.x;
			}
			if(py < this.y){
				py = this.y;
			}
			if(px >= this.x + (this.right)){
				px = this.x + (this.right) -1;
			}
			if(py >= this.y + (this.top)){
				py = this.y + (this.top) - 1;
			}
			px = (px - this.x) / (this.right);
			py = (py - this.y) / (this.top);

			//get color from texture
			int colorValue = 0xFFFFFF;
			int alphaValue = 0xFF;		

			//null protection
			if(currentColor == null){
				currentColor = new Color(Color.WHITE);
				pickedRgb = 0xFFFFFF;
				pickedAlpha = 0xFF;
			}

			//mark selected
			if(!draggingArea	
					&& px >= (cursorMinX) && px <= (cursorMaxX) 
					&& py >= cursorMinY && py <= cursorMaxY
					&& action == MotionEvent.ACTION_DOWN ) {
				// Only a down action inside the cursor bounds can latch the cursor region, and
				// only while the area is not latched.
				draggingCursor = true;
			}

			if(!draggingCursor
					&& px >= (areaMinX) && px <= (areaMaxX) 
					&& py >= areaMinY && py <= areaMaxY 
					&& action == MotionEvent.ACTION_DOWN) {
				draggingArea = true;
			}	

			//select and drag working cursor
			if((!draggingArea	
					&& px >= (cursorMinX) && px <= (cursorMaxX) 
					&& py >= cursorMinY && py <= cursorMaxY) || draggingCursor) {

				//new position
				if(px > (cursorMaxX)) {
					px = cursorMaxX;
				}
				if(px < (cursorMinX)) {
					px = cursorMinX;
				}
				if(py > cursorMaxY) {
					py = cursorMaxY;
				}
				if(py < cursorMinY) {
					py = cursorMinY;
				}

				// Fractions scale by getWidth2 and getHeight2 to choose the pixel; e.g. a width of
				// 256 and px 0.5 sample column 128.
				int x = (int) (background.getWidth2() * px);
				int y = (int) (background.getHeight2() * py);

				int tempValue = background.bitmap.getPixel(x, y);
				// Only the low byte of the sampled pixel is kept as the alpha factor.
				alphaValue = (int) (tempValue & 0x00FF);

				//update position of cursor
				cursorMarker.x = this.x + (px * (this.right)) - (cursorMarker.right * 0.5f);
				cursorMarker.y = this.y + (py * (this.top)) - (cursorMarker.top * 0.5f);
				
				pickedAlpha = alphaValue;

				// Channels are scaled by alpha/255; e.g. pickedRgb 0xFF8000 with alpha 128 gives r
				// about 0.502, g about 0.252 and b 0.
				currentColor.r = (((pickedRgb & 0x00FF0000) >> 16) / 255f) * (pickedAlpha / 255.f);
				currentColor.g = (((pickedRgb & 0x0000FF00) >> 8) / 255f) * (pickedAlpha / 255.f);
				currentColor.b = ((pickedRgb & 0x000000FF) / 255f) * (pickedAlpha / 255.f);

				if(this.colorListener != null){
					colorListener.onValueChanged(currentColor);
				}

				return true;
			} else if((!draggingCursor	
					&& px >= (areaMinX) && px <= (areaMaxX) 
					&& py >= areaMinY && py <= areaMaxY) || draggingArea) {

				//drag second cursor
				if(px > (areaMaxX)){
					px = areaMaxX;
				}
				if(px < (areaMinX)){
					px = areaMinX;
				}
				if(py > areaMaxY){
					py = areaMaxY;
				}
				if(py < areaMinY){
					py = areaMinY;
				}

				int x = (int) (background.getWidth2() * px);
				int y = (int) (background.getHeight2() * py);

				int tempValue = background.bitmap.getPixel(x, y);
				// The whole pixel becomes pickedRgb; the channel masks below drop its top byte.
				colorValue = tempValue;

				secondaryMarker.x = this.x + (px * (this.right)) - (secondaryMarker.right * 0.5f);
				secondaryMarker.y = this.y + (py * (this.top)) - (secondaryMarker.top * 0.5f);

				pickedRgb = colorValue;

				currentColor.r = (((pickedRgb & 0x00FF0000) >> 16) / 255f) * (pickedAlpha / 255.f);
				currentColor.g = (((pickedRgb & 0x0000FF00) >> 8) / 255f) * (pickedAlpha / 255.f);
				currentColor.b = ((pickedRgb & 0x000000FF) / 255f) * (pickedAlpha / 255.f);

				if(this.colorListener != null){
					colorListener.onValueChanged(currentColor);
				}

				return true;

			}
		}
		// Reached when the point lies outside the control with no latch, or inside it but outside
		// both regions with no latch.
		return false;
		
	}

}
