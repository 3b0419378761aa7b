/*
 * A single menu entry holding a title, id, colors, a selection flag and a ServerConnection kept as
 * icon; toString returns the title, so anything listing items by toString shows it.
 */
package net.po.pequenosvelozestwo.achievements;

import net.po.enceladus.core.network.ServerConnection;

public final class MenuItem {
   public int textColor;
   public String title;
   public boolean selected;

   public int backColor;
   public int selectedColor;
   public int id;
   public ServerConnection icon;

   public int borderColor;
   
   public MenuItem(String title, int id, ServerConnection icon) {
      this.textColor = 0;
      this.backColor = 0;
      this.selectedColor = 0;
      // Border starts white while text, background and selected colors start at 0.
      this.borderColor = 0xFFFFFF;

      this.title = title;
      this.id = id;
      this.icon = icon;
   }

   @Override
   public final String toString() {
      return title;
   }
}
