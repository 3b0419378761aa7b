/*
 * Holds a list of InputControls and keeps one of them selected through selectedIndex and
 * STATE_ACTIVE for key, gamepad and touch navigation. Touch events go to the topmost visible child
 * under the point, which is selected first. Key and axis events go to active children from last to
 * first. Only if none consumes them does the group move the selection, either by list order with
 * wrap-around or, for vertical moves in wrapMode, to the geometrically nearest child. A loop-count
 * delay between selection changes throttles held keys and sticks, and an optional device id filter
 * limits key and axis input.
 */
package net.po.enceladus.graphics.scene;

import java.util.ArrayList;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.render.BaseRenderer;

public abstract class ControlGroup extends InputControl {

	/**
	 * Later entries count as on top for hit tests and receive key and axis events first.
	 */
	public ArrayList children = new ArrayList();
	public int selectedIndex = 0;
	/**
	 * Loop count of the last selection change, read by the navigation delay.
	 */
	private long lastSwitchTime = 0;
	/**
	 * When true, vertical key and stick moves pick the nearest child above or below instead of the
	 * next index.
	 */
	protected boolean wrapMode = false;
	/**
	 * -10 means no filter; a larger id makes key and axis input from other devices go unhandled.
	 */
	private long activePointer = -10;

	public ControlGroup(BaseRenderer renderer, float x, float y, float z, float width, float height ) {
		super(renderer, 0, 0, 0, width, height);
		setSize(width, height);
	}
	
	public final void setActivePointer(long id){
		this.activePointer = id;
	}
	
	public final void clearActivePointer(){
		this.activePointer = -10;
	}
	
	public final void addChild(InputControl control) {
		synchronized (children) {
			// The first child becomes active at once; later additions only reactivate the current
			// selection through moveSelection(0).
			if(children.isEmpty()){
				control.setState(STATE_ACTIVE);
				selectedIndex = 0;
			}
			children.add(control);
            moveSelection(0);
		}
	}
	
	/**
	 * Out-of-range indexes fall back to the first child.
	 */
	protected final InputControl getChild(int index){		
		int indexNumber = index;
		if(indexNumber >= children.size() || indexNumber < 0 ){
			indexNumber = 0;
		}	
		return (InputControl) children.get(indexNumber);
	}
	
	public final void removeChild(InputControl control) {
		synchronized (children) {
			int index = children.indexOf(control);
			children.remove(control);
			// Removing an entry before the selection shifts selectedIndex down so the same child
			// stays selected; e.g. removing index 1 with selectedIndex 3 leaves 2.
			if(index >= 0 && index < selectedIndex){
				selectedIndex--;
			}
	        moveSelection(0);			
		}
	}

	/**
	 * Drags go to the child under the point after selecting it; a drag over empty space resets
	 * every pressed child.
	 */
	public boolean onTouchDragged(MotionEventData motion) {
		boolean processed = false;
		InputControl control = findChildAt(motion);
		if(control != null) {
			selectChild(control);
			processed = control.onTouchDragged(motion);
		} else {
			deactivateAll();
		}
		return processed;
	}
	
	/**
	 * Pressed children are reset even when a child handled the cancel.
	 */
	@Override public boolean onTouchCancel(MotionEventData motion) {
		boolean processed = false;
		InputControl control = findChildAt(motion);
		if(control != null) {
			selectChild(control);
			processed = control.onTouchCancel(motion);
		}
		deactivateAll();
		return processed;
	}
	
	@Override public boolean onTouchDown(MotionEventData motion) {
		boolean processed = false;
		InputControl control = findChildAt(motion);	
		if(control != null) {
			selectChild(control);
			processed = control.onTouchDown(motion);
		} else {
			deactivateAll();
		}
		return processed;
	}
	
	@Override public boolean onTouchUp(MotionEventData motion) {
		boolean processed = false;
		InputControl control = findChildAt(motion);
		if(control != null) {
			selectChild(control);
			processed = control.onTouchUp(motion);
		} else {
			deactivateAll();
		}
		return processed;
	}
	
	@Override public boolean onTouchMoved(MotionEventData motion) {
		int i = children.size();
		long id = motion.getDeviceId();
		// With a device filter set, motion from other devices is left unhandled.
		if(activePointer > -10 && id != activePointer){
			return false;
		}
		
		i--;
		int selectableCount = 0;		
		// The first active child that consumes the motion ends the search; selectable children are
		// counted along the way.
		while(i >= 0) {
			InputControl control = (InputControl) children.get(i);
			if(control.isActive() && control.onTouchMoved(motion) )
				return true;
			if(control.isSelectable()){
				selectableCount++;
			}
			i--;
		}
		//use gamepad/joystick to move current selection
		if((selectableCount > 1 && motion.getSource() == InputDevice.SOURCE_GAMEPAD)
				|| motion.getSource() == InputDevice.SOURCE_JOYSTICK) {	
			// Joystick input navigates even with one selectable child, while gamepad input needs
			// at least two.
			float deltaY = motion.getAxisValue(MotionEvent.AXIS_Y);
			float deltaX = motion.getAxisValue(MotionEvent.AXIS_X);

			//add delay between changing controls
			if(GameEngine.loopCount - lastSwitchTime > GameSettings.frameRateLimit * 0.28) {
				// The delay is counted in loops: at a frameRateLimit of 60, more than 16.8, so 17
				// loops must pass. Vertical steps need X inside the dead zone, so a diagonal stick follows X.
				boolean shift = false;

				// In wrapMode vertical moves search geometrically; otherwise down steps forward
				// and up back in the list. The X checks run after Y and overwrite shift.
				if(deltaY > 0.25f && Math.abs(deltaX) <= 0.25f){
					if(wrapMode){
						shift = moveSelectionByKey(KeyEvent.KEYCODE_DPAD_DOWN);
					} else{
						shift = moveSelection(1);
					}
				}						
				if(deltaY < -0.25f && Math.abs(deltaX) <= 0.25f){
					if(wrapMode){
						shift = moveSelectionByKey(KeyEvent.KEYCODE_DPAD_UP);
					}else{
						shift = moveSelection(-1);
					}
				}
				if(deltaX > 0.25f){
					shift = moveSelection(1);
				}
				if(deltaX < -0.25f){
					shift = moveSelection(-1);
				}
				
				if(shift){
					lastSwitchTime = GameEngine.loopCount;
				}
				// Returns false when nothing moved, such as with the stick inside the dead zone.
				return shift;
				
			} else {
				// Inside the delay the motion is swallowed so a held stick does not reach other
				// handlers.
				return true;
			}
		}		
		return false;
		
	}
	
	/**
	 * Selects the selectable child nearest to a reference point in the pressed direction and
	 * returns false if none lies that way, so there is no wrap-around. Other keys do nothing.
	 */
	protected boolean moveSelectionByKey(int keyCode){		
		boolean moved = false;
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			InputControl selectedNode = getSelectedChild();			
			//search below the selected child
			float y = selectedNode.y + selectedNode.top * 0.5f + selectedNode.top * 0.1f;
			// The reference is the selected child's horizontal centre at 60% of its height; e.g. y
			// 100 and top 50 give 130, so only children whose top edge lies below 130 qualify,
			// measured centre to centre.
			float x = selectedNode.x + selectedNode.right * 0.5f;
			
			int closestChild = -1;
			float minimumDistance = Float.MAX_VALUE; 
			
			for(int i = 0; i < children.size(); i++) {
				InputControl child = (InputControl) children.get(i);
				if(child.isSelectable() && child.y > y ) {
					float deltaY = child.y + child.top * 0.5f - y;
					float deltaX = (child.x + child.right * 0.5f) - x;
					
					float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY); 
					if(distance < minimumDistance){
						minimumDistance = distance;
						closestChild = i;
					}
				}
				
			}
			
			if(closestChild >= 0) {
				selectChild(getChild(closestChild));
				moved = true;
			}					
			
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			InputControl selectedNode = getSelectedChild();
			//search above the selected child
			float y = selectedNode.y - selectedNode.top * 0.1f;
			// The upward search uses top-left corners: the reference is the selected child's
			// corner raised by a tenth of its height (y 100 and top 50 give 95), and a candidate's
			// top edge must lie above it.
			float x = selectedNode.x;
			
			int closestChild = -1;
			float minimumDistance = Float.MAX_VALUE; 
			for(int i = 0; i < children.size(); i++) {
				InputControl child = (InputControl) children.get(i);
				if(child.isSelectable() && child.y < y ) {
					float deltaY = child.y - y;
					float deltaX = child.x - x;
					
					float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY); 
					if(distance < minimumDistance){
						minimumDistance = distance;
						closestChild = i;
					}
				}				
			}
			if(closestChild >= 0) {
				selectChild(getChild(closestChild));
				moved = true;
			}	
		} 
		
		return moved;
	}

	/**
	 * Releases reach active children from last to first with no delay and never move the
	 * selection.
	 */
	public boolean onKeyUp(KeyEventData key) {
		int i = children.size();
		long id = key.getDeviceId();
		if(activePointer > -10 && id != activePointer){
			return false;
		}
		
		i--;
		while(i >= 0) {
			InputControl control = (InputControl) children.get(i);
			if(control.isActive() && control.onKeyUp(key)){
				return true;
			}
			i--;
		}
		return false;
	}

	public boolean onKeyDown(KeyEventData key) {
		boolean processed = false;
		
		int i = children.size();
		long id = key.getDeviceId();
		if(activePointer > -10 && id != activePointer){
			return false;
		}
		
		i--;
		int selectableCount = 0;
		while(i >= 0) {
			InputControl control = (InputControl) children.get(i);
			if(control.isActive() && control.onKeyDown(key)){
				return true;
			}
			if(control.isSelectable()) {
				selectableCount++; 
			}
			i--;
		}

		// Navigation applies only when more than one child is selectable.
		if(selectableCount > 1) {

			// At a frameRateLimit of 60, more than 15 loops must pass between selection changes.
			if(GameEngine.loopCount - lastSwitchTime > GameSettings.frameRateLimit * 0.25f) {
				//confirm and directional keys move selection
				int keyCode = key.getKeyCode();				
				if((keyCode == KeyEvent.KEYCODE_ENTER		//confirm
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
					|| keyCode == KeyEvent.KEYCODE_BUTTON_A
					|| keyCode == KeyEvent.KEYCODE_BUTTON_1
					|| keyCode == KeyEvent.KEYCODE_BUTTON_X
					|| keyCode == KeyEvent.KEYCODE_BUTTON_5
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP 
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT 
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT)){

					// The time is stamped before moving, so even a key that moves nothing restarts
					// the delay.
					lastSwitchTime = GameEngine.loopCount;
					
					boolean shift = false;
					//move selection
					if(wrapMode && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)){	
						shift = moveSelectionByKey(keyCode);
					} else {
						// Up and left step back; down, right and every confirm key step forward.
						shift = moveSelection(keyCode == KeyEvent.KEYCODE_DPAD_UP
												|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
					}
					
					processed = shift;
				}				
			} else {
				// Keys inside the delay are swallowed.
				processed = true;
			}
		}		
		
		return processed;
	}
	
	/**
	 * Searching from the last child lets later-added controls win overlaps; hidden or non-dirty
	 * children are skipped, and null is returned when nothing is hit.
	 */
	protected final InputControl findChildAt(MotionEventData motion) {
		InputControl control = null;
		
		for( int i = children.size() - 1; i >= 0 ; i-- ) {
			control = (InputControl) children.get(i);
			if(control.dirty && control.visible && control.containsPoint(motion.getX(), motion.getY())) {
				return control;				
			}
			
			control = null;
		}
		return control;
	}
	
	/**
	 * After every child is reset, the first child is made active by moveSelection(0), which does
	 * not check whether it is selectable.
	 */
	public final void resetChildren() {		
		for( int i = children.size() - 1; i >= 0 ; i-- ) {
			InputControl control = (InputControl) children.get(i);
			control.reset();
		}
		selectedIndex = 0;
		moveSelection(0);
	}
	
	/**
	 * Only a selectable child in the list takes over; the old child goes to normal and the new one
	 * to active, firing their hooks. Otherwise the selection stays unchanged.
	 */
	public final void selectChild(InputControl child) {
		int d = children.size();
		if(selectedIndex >= d || selectedIndex < 0 ) {
			selectedIndex = 0;
		}
		
		InputControl oldChild = (InputControl) children.get(selectedIndex);
				
		//change selection if not already selected
		if(oldChild != child) {
			//find selected child
			for(int i = 0; i < children.size(); i++) {
				InputControl control = (InputControl) children.get(i);				
				if(control == child && child.isSelectable()){
					selectedIndex = i;
					oldChild.setState(STATE_NORMAL);
					child.setState(STATE_ACTIVE);
				}
			}
		} 
	}
	
	public final InputControl getSelectedChild() {
		InputControl control = null;
		if(children.isEmpty()){
			return null;
		} else if(selectedIndex >= children.size() || selectedIndex < 0 ) {
			selectedIndex = 0;
		}		
		control = (InputControl) children.get(selectedIndex);
		
		return control;
	}
	
	/**
	 * Only children in the pressed state are reset; active and normal children keep their state.
	 */
	private void deactivateAll() {
		for(int i = 0; i < children.size(); i++) {
			InputControl control = (InputControl) children.get(i);
			if(control.isPressedState()){
				control.reset();
			}
		}
	}
	
	/**
	 * Steps by direction with wrap-around until a selectable child is found, trying as many steps
	 * as there are children; e.g. with 4 children at index 3, +1 lands on 0. If none is
	 * selectable, the old child stays normal and false is returned.
	 */
	private boolean moveSelection(int direction){
		boolean shift = false;
		
		int d = children.size();
		if(d == 0){
			return shift;
		}
		
		//get index of selected child
		if(selectedIndex >= d || selectedIndex < 0 ) {
			selectedIndex = 0;
		}
		InputControl oldChild = (InputControl) children.get(selectedIndex);
		
		if(direction != 0){
			// The old child is deactivated before the search, even if the search lands on it
			// again.
			oldChild.setState(STATE_NORMAL);
			
			//move down list until a child is found that is selectable
			for(int i = 0; i < children.size(); i++) {
				selectedIndex += direction;
				if(selectedIndex < 0) {
					selectedIndex = d - 1;
				}
				if(selectedIndex >= d) {
					selectedIndex = 0;
				}			
												
				InputControl child = (InputControl) children.get(selectedIndex);
				if(child.isSelectable()) {
					// A nested group also steps its own selection in the same direction, so
					// navigation enters it at its next selectable child.
					child.setState(STATE_ACTIVE);
					//move selection within a child group as well
					if(child instanceof ControlGroup){
						((ControlGroup)child).moveSelection(direction);
					}
					shift = true;
					break;
				}
			}
			
			
		} else {
			//reactivate current selection by direction of 0
			oldChild.setState(STATE_ACTIVE);
		}
		
		return shift;
	}

	@Override
	public final void update2(){
		
		// Every child is updated on each call, selected or not.
		for(int i = 0; i < children.size(); i++){
			InputControl control = (InputControl) children.get(i);
			control.update2();
		}		
	}	

}
