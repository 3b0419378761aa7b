/*
 * Base for navigable scene controls: a state byte, an enabled flag, an initialized flag and a
 * listener list. setState turns changes into and out of STATE_ACTIVE into the onActivate and
 * onDeactivate hooks, which ControlGroup drives through selection. A control counts as selectable
 * only once it is initialized, dirty, visible and enabled.
 */
package net.po.enceladus.graphics.scene;

import java.util.ArrayList;

import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.render.BaseRenderer;

public abstract class InputControl extends SceneObject2 implements InputHandler {

	/**
	 * setPressedState and reset write this field directly, so they fire no hook.
	 */
	protected byte state = STATE_NORMAL;
	protected boolean enabled = true;
	private boolean initialized = false;
	
	private ArrayList<ControlListener> listeners = new ArrayList<ControlListener>();

	public static final byte STATE_NORMAL = 0;
	public static final byte STATE_ACTIVE = 1;
	public static final byte STATE_PRESSED = 2;
	public static final byte STATE_TOUCHED = 4;
	
	protected InputControl(BaseRenderer renderer, float x, float y, float z, float width, float height) {
		super(renderer, x, y, z);
		setSize(width, height);
	}
	
	public void addListener(ControlListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	/**
	 * Dirty controls that are active or touched receive forwarded key and axis events in
	 * ControlGroup.
	 */
	public boolean isActive() {
		return (dirty && (state == STATE_ACTIVE || state == STATE_TOUCHED));
	}

	public final byte getState(){
		return state;
	}
	
	public final void setState(byte newState){
		byte oldState = this.state;
		this.state = newState;
		
		// Hooks fire only on a change into or out of STATE_ACTIVE; setting the same state twice
		// fires nothing.
		if(oldState == STATE_ACTIVE && newState != STATE_ACTIVE){
			onDeactivate();
		}
		if(newState == STATE_ACTIVE && oldState != STATE_ACTIVE){
			onActivate();
		}
	}
	
	protected void onActivate(){}
	protected void onDeactivate(){}
	
	protected final void setPressedState(){
		state = STATE_PRESSED;
	}
	
	protected final boolean isPressedState(){
		return (state == STATE_PRESSED);
	}
	
	public void reset() {
		state = STATE_NORMAL;
	}
	
	/**
	 * The event argument is not used; both overloads notify every listener the same way.
	 */
	protected final void notifySelected(InputControl control, KeyEventData key){
		for( ControlListener listener : listeners ) {
			listener.onSelected(control);
		}
	}

	protected final void notifySelected(InputControl control, MotionEventData motion){
		for( ControlListener listener : listeners ) {
			listener.onSelected(control);
		}
	}
	
	protected final void notifyDeselected(InputControl control){		
		for( ControlListener listener : listeners ) {
			listener.onDeselected(control);
		}
	}
		
	/**
	 * A control stays unselectable until markInitialized(true) is called.
	 */
	public final boolean isSelectable() {
		return (initialized && dirty && visible && enabled);
	}
	
	public final void markInitialized(boolean flag){
		this.initialized = flag;
	}
		
	/**
	 * The left and top edges count as inside; the right and bottom edges do not.
	 */
	public boolean containsPoint(float x, float y) {
		return (this.x <= x && this.x + this.right > x 
				&& this.y <= y && this.y + this.top > y);
	}
	
	public final void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public final boolean isEnabled(){
		return this.enabled;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	public void update2(){}
	
}
