package net.po.enceladus.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Support pluggable command handling.
 */
public final class CommandRegistry {
    
    // True if the registry is currently active.
    private boolean enabled = false;

    public boolean pressed = false;
    public boolean hovered = false;
    public boolean locked = false;
    public boolean dirty = false;
    
    /**
     * Maps each command string to an ArrayList of TriangleMesh handlers.
     */
    private HashMap handlers = new HashMap();
    
    private String[] prefixes;
    
      /**
       * Instantiate a new CommandRegistry that is enabled or disabled and will set a prefix.
       */
    public CommandRegistry(final String name, final String prefix, final boolean enabled) {
        this.prefixes = new String[1];
        this.prefixes[0] = prefix;
        this.enabled = enabled;
    }
    
    /**
     * Instantiate a new CommandRegistry that is enabled or disabled and will set multiple prefixes.
     */
    public CommandRegistry(final String name, final String[] prefixes, final boolean enabled) {
        // The caller's array is kept rather than copied, so later changes to it change the
        // prefixes.
        this.prefixes = prefixes;
        this.enabled = enabled;
    }

    /**
     * Check if the CommandRegistry is enabled to support filtering.
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /** Turns filtering on or off; ObjectLoader shows a layer's faces only while it is enabled. */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Add a new handler for a command.
     */
    public final void addHandler(final String command, final TriangleMesh handler) {
        // The list for a command is created on first use. Adding the same handler twice keeps both
        // entries.
        ArrayList handlerRegistry = (ArrayList) handlers.get(command);
        
        if(handlerRegistry==null) {
            handlerRegistry = new ArrayList();
            handlers.put(command, handlerRegistry);
        }
        
        handlerRegistry.add(handler);
    }
    
    /**
     * Return the handler registry
     */
    public final HashMap getHandlers() {
        // This is the live map, so changes made through it affect the registry.
        return handlers;
    }

    /**
     * Returns whether the command registry is locked; always false.
     */
    public final boolean isLocked() {
        return false;
    }
    
    /**
     * Returns whether the command registry is currently handling an action; always false.
     */
    public final boolean isBusy() {
        return false;
    }
    
    /**
     * Clear all handlers.
     */
    public final void clearHandlers() {
        // Every handler gets clearBuffers before the map is emptied. A handler registered under
        // two commands, or twice, is cleared once per entry.
        for(String handler : (Set<String>)handlers.keySet()) {
            
            for(TriangleMesh list : (ArrayList<TriangleMesh>)handlers.get(handler)) {
                list.clearBuffers();
            }
        }
            
        handlers.clear();
    }

    /**
     * Check whether the specified command starts with one of the prefixes and return the prefix if it does.
     */
    public final String findPrefix(final String command) {
        int index;
        int len = prefixes.length;
        // Prefixes are checked in array order and the first match wins: with "a" before "ab",
        // "abc" yields "a". Returns null when none match.
        for(index = 0; index < len; index++) {
          if(command.startsWith(prefixes[index])) {
              return prefixes[index];
          }
        }
        
        return null;
    }

    
    /**
     * Check if a command has a specific prefix and return the index in the prefixes array if found.
     */
    public final int indexOfPrefix(final String command) {
        // Follows the same order rule as findPrefix, and -1 means no prefix matched.
        int len = this.prefixes.length;
        int index;
        for(index = 0; index < len; index++) {
          if(command.startsWith(this.prefixes[index])) {
              return index;
          }
        }

        return -1;
    }

    
    /**
     * Mark command registry as dirty.
     */
    public final void markDirty(final boolean dropBuffers) {
        dirty = true;
    }
}
