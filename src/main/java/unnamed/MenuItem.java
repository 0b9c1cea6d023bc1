/*
 * Draws one pop-up menu entry as a rounded box with centred text, using one fill when focused and
 * another otherwise. The owner sets the label, position and focus each frame and then calls paint
 * with its Graphics; the item switches to the normal font to draw and restores the caller's font
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;

public final class MenuItem implements Component {
   private boolean selected = false;
   private int posX = 0;
   private int posY = 0;
   private int textX = 0;
   private int width = 0;
   private int height = 0;
   /**
    * paddingX widens the box in the constructor and half of it is added to the width given to
    * place; paddingY adds to the font height and half of it offsets the text down.
    */
   private int paddingX = 10;
   private int paddingY = 6;
   private String text;

   public MenuItem(int style, String label) {
      int stringWidth = AppContext.normalFont.stringWidth(label);
      this.height = AppContext.normalFont.getHeight() + this.paddingY;
      this.width = stringWidth + this.paddingX;
      this.text = label;
      // Centred once at y 0 with a width of 100, which replaces the label-based width set just
      // above.
      this.placeCentered(0, 100);
   }

   public final void setText(String label) {
      this.text = label;
   }

   public final void paint(Graphics gc) {
      Font f = gc.getFont();
      gc.setFont(AppContext.normalFont);
      if (this.selected) {
         gc.setColor(3889560);
         gc.fillRoundRect(this.posX, this.posY, this.width, this.height, 5, 5);
         gc.setColor(16777215);
         gc.drawRoundRect(this.posX + 1, this.posY + 1, this.width - 3, this.height - 3, 5, 5);
         gc.setColor(16777215);
         gc.drawString(this.text, this.textX, this.posY + this.paddingY / 2, 0);
      } else {
         gc.setColor(7378144);
         gc.fillRoundRect(this.posX, this.posY, this.width, this.height, 5, 5);
         gc.setColor(16777215);
         gc.drawRoundRect(this.posX + 1, this.posY + 1, this.width - 3, this.height - 3, 5, 5);
         gc.setColor(16777215);
         gc.drawString(this.text, this.textX, this.posY + this.paddingY / 2, 0);
      }

      gc.setFont(f);
   }

   public final void setSelected(int v) {
   }

   public final void setFocused(boolean b) {
      this.selected = b;
   }

   public final void placeCentered(int y, int w) {
      this.place(AppContext.screenWidth / 2 - this.width / 2, y, w);
   }

   public final void place(int x, int y, int wz) {
      this.posY = y;
      this.posX = x;
      int itemWidth = wz + this.paddingX / 2;
      // Example: wz 100 gives a 105-pixel item, and a 40-pixel label at x 0 starts at 52 - 20 =
      // 32.
      this.textX = this.posX + itemWidth / 2 - AppContext.normalFont.stringWidth(this.text) / 2;
      this.width = itemWidth;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }
}
