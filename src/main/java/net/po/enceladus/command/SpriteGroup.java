/*
 * Shows, hides and moves a fixed array of scene objects together, and tracks how far move has
 * shifted them along x so that resetOffset can undo that shift.
 */
package net.po.enceladus.command;

import net.po.enceladus.scene.SceneObject2;

public final class SpriteGroup {

   public SceneObject2[] sprites;
   public float offsetX = 0;
   public boolean visible = true;


   /**
    * Every method here assumes sprites has been assigned.
    */
   public final void hide(){
      visible = false;
      int max = sprites.length;
      for(int i=0;i<max;i++)
         sprites[i].setDirty(false);
   }


   public final void show(){
      visible = true;
      int max = sprites.length;
      for(int i=0;i<max;i++)
         sprites[i].setDirty(true);
   }


   /**
    * Only x is accumulated: move(3,1) then move(2,0) leaves offsetX at 5, and a later resetOffset
    * subtracts 5 from each x while y keeps its change.
    */
   public final void move(float x, float y){
      offsetX += x;
      int max = sprites.length;
      for (int i = 0; i < max; i++) {
         sprites[i].x += x;
         sprites[i].y += y;
      }
   }

   /**
    * Sets an absolute y rather than shifting it, and leaves offsetX untouched.
    */
   public final void setY(float y){
      int max = sprites.length;
      for (int i = 0; i < max; i++) {
         sprites[i].y = y;
      }
   }


   /**
    * Subtracts the accumulated x shift, undoing the x part of all move calls since the last reset.
    */
   public final void resetOffset(){
      int count = sprites.length;
      for(int i=0;i<count;i++){
         sprites[i].x -= offsetX;
      }
      offsetX = 0;
   }
}
