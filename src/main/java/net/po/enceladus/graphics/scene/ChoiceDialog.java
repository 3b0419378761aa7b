/*
 * A full-screen Yes/No dialog with a message label. While shown, it takes every key and touch for
 * itself. Confirm keys press button 0 (Yes) and Back presses button 1 (No). Touches go to the
 * child under the pointer. The dirty flag acts as the visibility switch: show sets it, hide clears
 * it, and every input handler plus isActive reads it. A static block builds direct, native-order
 * buffers for a quad, shared by all instances.
 */
package net.po.enceladus.graphics.scene;

import android.view.KeyEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.sprite.DualLayerSprite;

public final class ChoiceDialog extends ButtonMenu {

   /**
    * Geometry for a quad: four 3-component vertices, matching normals, four texture coordinate
    * pairs and six byte indices.
    */
   private static float[] quadVertices;
   private static float[] normalVertices;
   private static float[] texCoords;
   private static byte[] indexData;
   public static FloatBuffer vertexBuffer;
   private static FloatBuffer texCoordBuffer;
   private static FloatBuffer normalBuffer;
   public static ByteBuffer indexBuffer;
   /**
    * Set by expand, which re-lays out the dialog with a single button.
    */
   public boolean expanded;
   public TextLabel2 label6;
   /**
    * The texts shown on the two buttons, assigned in the static block and read by the private
    * constructor.
    */
   public static String yesLabel, noLabel;


   /**
    * The button texts come from yesLabel and noLabel. buttonLabels[0] and buttonLabels[1] become
    * the labels stored in the labels array.
    */
   private ChoiceDialog(String label, String[] buttonLabels) {
      super(2, GameSettings.screenWidth, GameSettings.screenHeight);
      this.expanded = false;
      this.pressed = true;
      this.setButton(0, yesLabel, buttonLabels[0]);
      this.setButton(1, noLabel, buttonLabels[1]);
      TextShape[] menuButtons = this.buttons;
      int count = menuButtons.length;

      for(int index = 0; index < count; ++index) {
         TextShape button = menuButtons[index];
         if(button != null) {
            button.selected2 = true;
         }
      }

      // label6 must exist before layoutDialog runs, because layoutDialog positions and scales it.
      this.label6 = new TextLabel2(label, 15.0F, 15.0F);
      this.clipRegion = DualLayerSprite.instance;
      // The dialog starts hidden, and input is ignored until show is called.
      this.dirty = false;
      this.layoutDialog();
      this.color = Color.BLACK;
      this.scale = 0.6F;
   }

   /**
    * sceneHandler is not read. The stored labels become "y" and "n", so getSelectedLabel returns
    * one of those.
    */
   public ChoiceDialog(String message, Scene sceneHandler) {
      this(message, new String[]{"y", "n"});
   }

   @Override
   public final boolean onKeyDown(KeyEventData event) {
      // Returns false when hidden, so keys pass on to other controls.
      if(!this.dirty) {
         return false;
      }

      // The superclass handles the key first, so D-pad moves reach moveSelectionByKey before the
      // confirm and back checks below.
      super.onKeyDown(event);
      int keyCode = event.getKeyCode();
      // Confirm keys press Yes and Back presses No. While shown, every key is reported as handled,
      // so none reaches other controls.
      if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
         TextShape button = this.buttons[0];
         button.notifySelected(button, event);
      }

      if(keyCode == KeyEvent.KEYCODE_BACK) {
         TextShape button = this.buttons[1];
         button.notifySelected(button, event);
      }

      return true;
   }

   /**
    * Registers the listener on each child present at call time rather than on the dialog. Both
    * buttons are added in the constructor, so both receive it.
    */
   @Override
   public final void addListener(ControlListener listener) {
      for(int i = 0; i < this.children.size(); ++i) {
         ((InputControl)this.children.get(i)).addListener(listener);
      }

   }

   /**
    * Centres the message horizontally and places it a quarter of the way down. Its scale is 8% of
    * the smaller dimension. For example, with right = 480 and top = 800, labelScale = 480 × 0.08 =
    * 38.4. Both buttons are then laid out.
    */
   public final void layoutDialog() {
      this.label6.alignment = this.buttonStyle;
      this.label6.x = this.right * 0.5F;
      this.label6.y = this.top * 0.25F;
      float labelScale;
      if(this.right > this.top) {
         labelScale = this.top * 0.08F;
      } else {
         labelScale = this.right * 0.08F;
      }

      this.label6.setScale(labelScale);
      super.layoutButtons(2);
   }

   /**
    * Key releases are consumed only while the dialog is shown.
    */
   @Override
   public final boolean onKeyUp(KeyEventData event) {
      return this.dirty;
   }

   /**
    * Hit-tests the children, selects the one hit and forwards the event to it. It returns true
    * even when no child is hit, so a shown dialog blocks touches to controls beneath it.
    */
   @Override
   public final boolean onTouchDown(MotionEventData event) {
      boolean handled;
      if(!this.dirty) {
         handled = false;
      } else {
         InputControl child = this.findChildAt(event);
         if(child != null) {
            this.selectChild(child);
            child.onTouchDown(event);
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Same hit-test, select and forward pattern as onTouchDown.
    */
   @Override
   public final boolean onTouchDragged(MotionEventData event) {
      boolean handled;
      if(!this.dirty) {
         handled = false;
      } else {
         InputControl child = this.findChildAt(event);
         if(child != null) {
            this.selectChild(child);
            child.onTouchDragged(event);
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Same pattern as onTouchDown. The button under the lifted pointer is selected before it
    * receives the release.
    */
   @Override
   public final boolean onTouchUp(MotionEventData event) {
      boolean handled;
      if(!this.dirty) {
         handled = false;
      } else {
         InputControl child = this.findChildAt(event);
         if(child != null) {
            this.selectChild(child);
            child.onTouchUp(event);
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Same pattern as onTouchDown, applied to cancelled touches.
    */
   @Override
   public final boolean onTouchCancel(MotionEventData event) {
      boolean handled;
      if(!this.dirty) {
         handled = false;
      } else {
         InputControl child = this.findChildAt(event);
         if(child != null) {
            this.selectChild(child);
            child.onTouchCancel(event);
         }

         handled = true;
      }

      return handled;
   }

   @Override
   public final boolean isActive() {
      return this.dirty;
   }

   /**
    * Index 0 is the button that confirm keys press.
    */
   public final TextShape getYesButton() {
      return this.buttons[0];
   }

   /**
    * Index 1 is the button that the Back key presses.
    */
   public final TextShape getNoButton() {
      return this.buttons[1];
   }

   /**
    * Children are reset before the dialog becomes visible, so no earlier selection state is shown.
    */
   public final void show() {
      super.resetChildren();
      this.dirty = true;
   }

   public final void hide() {
      this.dirty = false;
   }

   /**
    * Lays out only buttons[0], centred, at 90% of half the width. For example, with right = 480,
    * spacing is 240, the centre is 240 and the width is 216. buttons[1] keeps its earlier layout.
    */
   public final void expand() {
      this.expanded = true;
      super.layoutButtons(1);
   }

   /**
    * Releases each non-null button but leaves them in the array and in children.
    */
   @Override
   public final void release() {
      if(this.buttons != null) {
         TextShape[] menuButtons = this.buttons;
         int count = menuButtons.length;

         for(int index = 0; index < count; ++index) {
            TextShape button = menuButtons[index];
            if(button != null) {
               button.release();
            }
         }

      }
   }

   static {
      // The six indices 0,1,3 and 0,3,2 describe two triangles over the four vertices.
      float[] vertices = new float[12];
      vertices[0] = -0.5F;
      vertices[1] = -0.5F;
      vertices[2] = 0.5F;
      vertices[3] = 0.5F;
      vertices[4] = -0.5F;
      vertices[5] = 0.5F;
      vertices[6] = -0.5F;
      vertices[7] = 0.5F;
      vertices[8] = 0.5F;
      vertices[9] = 0.5F;
      vertices[10] = 0.5F;
      vertices[11] = 0.5F;
      quadVertices = vertices;
      float[] normals = new float[12];
      normals[2] = 1.0F;
      normals[5] = -1.0F;
      normals[7] = 1.0F;
      normals[10] = -1.0F;
      normalVertices = normals;
      float[] coords = new float[8];
      coords[0] = 0.0F;
      coords[1] = 1.0F;
      coords[2] = 1.0F;
      coords[3] = 1.0F;
      coords[6] = 1.0F;
      coords[7] = 0.0F;
      texCoords = coords;
      byte[] indices = new byte[6];
      indices[1] = 1;
      indices[2] = 3;
      indices[4] = 3;
      indices[5] = 2;
      indexData = indices;
      yesLabel = "Yes";
      noLabel = "No";
      // Each float takes 4 bytes, hence length << 2. Position is reset to 0 after each put so
      // readers start at the first element.
      if(vertexBuffer == null) {
         ByteBuffer vertexBytes = ByteBuffer.allocateDirect(quadVertices.length << 2);
         vertexBytes.order(ByteOrder.nativeOrder());
         vertexBuffer = vertexBytes.asFloatBuffer();
         vertexBuffer.put(quadVertices);
         ((Buffer) vertexBuffer).position(0);
         ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length << 2);
         texCoordBytes.order(ByteOrder.nativeOrder());
         texCoordBuffer = texCoordBytes.asFloatBuffer();
         texCoordBuffer.put(texCoords);
         ((Buffer) texCoordBuffer).position(0);
         ByteBuffer normalBytes = ByteBuffer.allocateDirect(normalVertices.length << 2);
         normalBytes.order(ByteOrder.nativeOrder());
         normalBuffer = normalBytes.asFloatBuffer();
         normalBuffer.put(normalVertices);
         ((Buffer) normalBuffer).position(0);
         // The index buffer takes one byte per index.
         indexBuffer = ByteBuffer.allocateDirect(indexData.length);
         normalBytes.order(ByteOrder.nativeOrder());
         indexBuffer.put(indexData);
         ((Buffer) indexBuffer).position(0);
      }

   }
}
