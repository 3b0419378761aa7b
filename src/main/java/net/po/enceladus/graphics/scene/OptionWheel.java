package net.po.enceladus.graphics.scene;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.command.FontData;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.sprite.BubbleLayout;

/**
 * Horizontally scrolling menu that shows one selected item at a time.
 * 
 * Left/right keys, the horizontal controller axis, horizontal drags and taps on the left or right half
 * are used to cycle the wheel and select a different item.
 * 
 */
public final class OptionWheel extends ButtonMenu
{
    private long lastStepTime;

    // Direction of the last move, repeated by advance.
    private int lastDir = 1;

    public TextShape previousTrigger = null;
    public TextShape nextTrigger = null;
    private float lastPointerY   = -1;

    public FontData font = null;

    public float snapDistance = 40;

    private int minStepInterval = 10;

    // Loop count of the last key or axis action, used to limit the step rate.
    private long lastActionTime  = 0;

    /**
     * Create an OptionWheel control. The position and size arguments are not used.
     * @param id is the communication ID to use for the control. 
     */
    public OptionWheel(int id, int x, int y, float w, float h) {
    	// The position and size arguments are ignored. The wheel always starts at 0,0 with a right
    	// edge of 200.
    	super(id, 200, 30);
    	this.markInitialized(true);
    	
    	
    	this.x = 0;
    	this.y = 0;
    	
    	this.clipRegion = BubbleLayout.instance;
    	this.right = 200;
    	
    	font = ObjectLoader.getCurrentObject();
        this.buttonStyle = 0;
    }

    /**
     * Pass the specified listener to the PREVIOUS trigger, creating the trigger if needed.
     * @param listener is the listener.
     */
    public void bindPrevious(final TextureSprite listener) {
        if(previousTrigger==null) {
            previousTrigger = new TextShape("");
        }

        this.previousTrigger.setTexture(listener);
    }

    /**
     * Pass the specified listener to the NEXT trigger, creating the trigger if needed.
     * @param listener is the listener.
     */
    public void bindNext(final TextureSprite listener) {
        if(this.nextTrigger==null) {
            this.nextTrigger = new TextShape("");
        }
        
        this.nextTrigger.setTexture(listener);
    }

    /**
     * Pass the specified listener to the PREVIOUS trigger, creating the trigger if needed.
     * @param listener is the listener.
     */
    public void unbindPrevious(final TextureSprite listener) {
        if(this.previousTrigger==null) {
            this.previousTrigger = new TextShape("");
        }
        
        this.previousTrigger.addListener(listener);
    }

    /**
     * Pass the specified listener to the NEXT trigger, creating the trigger if needed.
     * @param listener is the listener.
     */
    public void unbindNext(final TextureSprite listener) {
        if(this.nextTrigger==null) {
            this.nextTrigger = new TextShape("");
        }
        
        this.nextTrigger.addListener(listener);
    }

    /**
     * Overridden to process key events and transition selection based on key.
     */
    @Override
    public boolean onKeyDown(final KeyEventData event) {
        // A single-item wheel returns false so the key can go elsewhere. While the throttle window
        // is open, every key returns true and is consumed.
        int dir = 0;
        boolean handled = true;
        
        if(buttons.length == 1) {
            return false;
        }
        
        // With frameRateLimit at 60 the window is 19.8 loops, so a step can happen at most every
        // 20 loops.
        if(  (GameEngine.loopCount-lastActionTime) > net.po.enceladus.core.GameSettings.frameRateLimit*0.33) {
            // Limit how often the wheel can step.
            lastActionTime = GameEngine.loopCount;
    
            // lastActionTime has already been reset at this point, so any key restarts the window,
            // not only left or right.
            boolean process         = false;
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                process = true;
                dir = -1;
            } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                process = true;
                dir = 1;
            } else {
                return false;
            }
            
            if(process) {
                step(dir, true);
            }
        }
        
        return handled;
    }
    
    /**
     * Moves the selection by dir with wraparound, skips items whose buttonIds entry is 1, then
     * fires an event. Calls with fire false bypass the minStepInterval check.
     */
    private void step(final int dir, final boolean fire) {
        // Steps that fire are throttled by minStepInterval.
        if(this.buttons.length == 1) {
            return;
        }
        long stepTime = (long) net.po.enceladus.core.GameEngine.frameTime;

        // A firing step is dropped unless frameTime has advanced by at least minStepInterval since
        // the last step, which is 10 by default.
        if(fire == true && lastStepTime > stepTime - minStepInterval) {
            return;
        }

        lastStepTime = stepTime;

        // Wraparound example: with three items, index 0 and dir -1 gives 2, and index 2 and dir 1
        // gives 0.
        previousIndex2      = selectedIndex2;
        lastDir             = dir;
        selectedIndex2      += dir;
        if(selectedIndex2 < 0) {
            selectedIndex2 = buttons.length-1;
        }

        if(selectedIndex2 >= buttons.length) {
            selectedIndex2 = 0;
        }
        
        // Skip past items flagged with 1.
        int remaining = buttons.length;
        while(buttonIds[selectedIndex2]==1 && remaining-- > 0) {
            selectedIndex2 += dir;
            if(selectedIndex2 < 0) {
                selectedIndex2 = buttons.length-1;
            }
    
            if(selectedIndex2 >= buttons.length) {
                selectedIndex2 = 0;
            }
        }

        notifyDeselected(this);
    }
    
    /**
     * Key releases are not handled.
     */
    @Override
    public boolean onKeyUp(final KeyEventData event) {
        return false;
    }

	/**
	 * Only gamepad or joystick sources are read. An X value beyond 0.25 either way steps the
	 * wheel, and smaller values are a dead zone.
	 */
	@Override
	public boolean onTouchMoved(final MotionEventData motionEvent) {
	    int dir         = 0;
	    boolean handled = false;
	    
	    if(buttons.length == 1) {
	        return false;
	    }
	    
        float value = 0;
	    if(motionEvent.getSource() == InputDevice.SOURCE_GAMEPAD || motionEvent.getSource() == InputDevice.SOURCE_JOYSTICK) {
	        value = motionEvent.getAxisValue(MotionEvent.AXIS_X);
        } else {
            return false;
        }
        
        // lastActionTime moves only when the stick is outside the dead zone, so a centered stick
        // never restarts the window. Events inside the window are consumed.
        if((GameEngine.loopCount-lastActionTime) > net.po.enceladus.core.GameSettings.frameRateLimit*0.33) {
            // Limit how often the wheel can step.
            if(value > 0.25 || value < -0.25) {
                lastActionTime = GameEngine.loopCount;
            }
        } else {
            return true;
        }
        
        if(value > 0.25) {
            dir = 1;
        }
        
        if(value < -0.25) {
            dir = -1;
        }
        
        if(dir != 0) {
            this.step(dir, true);
            handled = true;
        }
        
		return handled;
	}
	
    /**
     * Overridden to remember where a screen touch started.
     */
    @Override
    public boolean onTouchDown(final MotionEventData motion) {
    	// lastPointerY holds the X coordinate, which drags compare against to detect horizontal
    	// movement.
    	lastPointerY = motion.getX();
    	motion.getY();
        return true;
    }

    /**
     * Pointer releases are not handled.
     */
    @Override
    public boolean onTouchCancel(final MotionEventData motion) {
        return false;
    }

    /**
     * Fire on pointer drag - causes the buttons in the menu to be cycled.
     */
    @Override
    public boolean onTouchDragged(final MotionEventData motionEvent) {
        // Steps only when state is 1 and a previous X is known. The threshold is 10% of screen
        // width, for example 108 pixels on a screen 1080 wide.
        if(state==1) {
    		if(lastPointerY >= 0) {
    			if(motionEvent.getX() > lastPointerY + net.po.enceladus.core.GameSettings.screenWidth*0.1f) {
    			    step(1, true);
    			} else if(motionEvent.getX() < lastPointerY - (net.po.enceladus.core.GameSettings.screenWidth*0.1f)) {
    			    step(-1, true);
    			}
    		}
    	}
    	
    	// The reference X is updated on every drag event, so the threshold applies between
    	// consecutive events rather than from the press point.
    	lastPointerY = motionEvent.getX();
    	motionEvent.getY();

        // This event is handled by this button.
        return true;
    }
    
    /**
     * Fire on pointer tap - causes the buttons in the menu to be cycled.
     */
    @Override
    public boolean onTouchUp(final MotionEventData motion) {
	    // Clearing the stored X means the first drag after a tap cannot step.
	    lastPointerY = -1;
	    // The hit height is the larger of itemSpacing and top. The left half of the width steps
	    // back and the right half steps forward.
	    final float h = this.itemSpacing > this.top ? this.itemSpacing : this.top;
	    if(motion.getX() >= x && motion.getX() <= x + (this.right * 0.5f) && 
	       motion.getY() >= y && motion.getY() <= y + h) {
	        step(-1, true);
	    }
	    
        // At exactly the midpoint both halves match. The second step is then dropped by the
        // minStepInterval check unless frameTime has moved on.
        if(motion.getX() >= x + (this.right * 0.5f) && motion.getX() <= x + this.right && 
           motion.getY() >= y && motion.getY() <= h + y) {
            step(1, true);
        }

        return true;
    }

    /**
     * Return the text of the currently selected button.
     */
    public final String getSelectedName() {
    	// setSelectedIndex does no range check, so an out-of-range index or a null slot yields an
    	// empty string.
    	if(selectedIndex2 >= 0 && selectedIndex2 < buttons.length && buttons[selectedIndex2]!=null) {
	    	return buttons[selectedIndex2].getText();
    	} else {
    		return "";
    	}
    }

    /**
     * Locate a menu item with a text that matches the specified string and select it.
     * @param name is the name of the menu item to select.
     */
    public final void selectByName(final String name) {
        // Matching ignores case and the first match wins. With no match the selection stays as it
        // was.
        int len = buttons.length;
        int index;
        for(index=0;index<len;index++) {
            if(name.toLowerCase().equals(buttons[index].getText().toLowerCase())) {
                selectedIndex2 = index;
                // Setting previousIndex2 equal to the selection records that no move took place.
                previousIndex2 = selectedIndex2;
                break;
            }
        }
    }

    /**
     * Locate a menu item with a label that matches the specified string and select it.
     * @param id is the label of the menu item to select.
     */
    public final void selectById(final String id) {
        int len = buttons.length;
        int index;

        for(index = 0; index<len; index++) {
            if(id.toLowerCase().equals(labels[index].toLowerCase())) {
                selectedIndex2 = index;
                previousIndex2 = selectedIndex2;
                break;
            }
        }
    }

    /**
     * Specify the index of the menu item to focus on and select.
     * @param index is the menu item index to select.
     */
    public final void setSelectedIndex(final int index) {
    	selectedIndex2 = index;
    	previousIndex2 = selectedIndex2;
    }

    /**
     * Set gradient.
     */
    public final void setGradient(final Color gradient) {
        // Has an effect only when clipRegion is a BubbleLayout, and all four styles get the same
        // color.
        if(this.clipRegion instanceof BubbleLayout) {
            BubbleLayout b = (BubbleLayout) this.clipRegion;
            b.styleHeader = gradient;
            b.styleNormal = gradient;
            b.styleHighlight = gradient;
            b.styleDisabled = gradient;
        }
    }

    /**
     * Repeats the direction of the last move without the step throttle. Before any move the
     * direction is forward.
     */
    public final void advance() {
        int dir = lastDir;
        
        step(dir, false);
    }
}
