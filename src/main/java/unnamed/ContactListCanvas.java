/*
 * Renders the shared contact vector in AppContext.contacts as a scrolling list of two-line rows
 * into an offscreen image, which paint then copies to the screen. The visible window is set by
 * scrollOffset, the vector index shown in the first row, and selectedIndex, the row within that
 * window, so the chosen contact is element selectedIndex + scrollOffset. Key presses either move
 * this selection, open a ChatScreen for the chosen contact, or switch to a pop-up menu mode with
 * five entries. When shown, the canvas registers itself as ServerApi.listener so that handle can
 * repaint it on server results.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.fb.Application.AppContext;
import org.fb.Application.Contact;
import org.fb.Application.ResultListener;
import org.fb.Application.ServerApi;

public final class ContactListCanvas extends Canvas implements ResultListener {
    /**
     * Pixel y at which the first contact row starts, equal to the height of the header icon; set
     * in renderBuffer.
     */
    private int listTop = 0;
    /**
     * Number of rows drawn in full: listHeight / itemHeight, capped at the contact count.
     */
    private int visibleCount = 0;
    /**
     * Index into AppContext.contacts of the contact shown in the first visible row.
     */
    private int scrollOffset = 0;
    /**
     * Highlighted row within the visible window, from 0 to visibleCount - 1.
     */
    private int selectedIndex = 0;
    /**
     * Focused pop-up entry, wrapped to 0..4; renderBuffer and keyPressed both read 0 as chat, 1
     * settings, 2 about, 3 close and 4 exit.
     */
    private int menuIndex = 0;
    private int bufferWidth;
    private int bufferHeight;
    private Image buffer;
    private Graphics gfx;
    /**
     * Each menu item takes its label from AppContext once here; renderBuffer sets the text again
     * from AppContext on every menu frame, so later label changes still show.
     */
    private String settingsText = AppContext.settingsLabel;
    private MenuItem settingsItem = new MenuItem(0, this.settingsText);
    private String aboutText = AppContext.aboutLabel;
    private MenuItem aboutItem = new MenuItem(0, this.aboutText);
    private String exitText = AppContext.exitAppLabel;
    private MenuItem exitItem = new MenuItem(0, this.exitText);
    private String closeMenuText = AppContext.closeMenuLabel;
    private MenuItem closeMenuItem = new MenuItem(0, this.closeMenuText);
    private String chatText = AppContext.chatLabel;
    private MenuItem chatItem = new MenuItem(0, this.chatText);
    private int reserved = 0;
    /**
     * Value of mode meaning the pop-up menu is open; mode 0 means the list takes the keys.
     */
    private int menuMode = 1;
    private int mode = 0;
    /**
     * Layout sizes in pixels, filled in by renderBuffer whenever the screen size changes or no
     * buffer exists yet.
     */
    private int itemHeight = 0;
    private int fontHeight = 0;
    private int listHeight = 0;
    private int barHeight;
    /**
     * Cleared by paint before every render and then set by the render's scan of contacts, so it
     * decides whether the envelope icon is drawn in that frame.
     */
    private boolean hasUnread = false;
    /**
     * Entry 0 is the text of the bottom-bar button; all entries are measured to size the pop-up
     * menu to the widest label.
     */
    private String[] menuLabels;
    /**
     * While true, the renderer's dialog is drawn over the frame and the next key press only
     * dismisses it.
     */
    private boolean showingMessage = false;
    private String message = null;

    /**
     * Full-screen mode hides the system soft-key area, so the canvas draws its own bottom bar and
     * menu button.
     */
    public ContactListCanvas() {
        this.setFullScreenMode(true);
        this.menuLabels = new String[]{AppContext.menuLabel, AppContext.closeMenuLabel, AppContext.settingsLabel, AppContext.aboutLabel, AppContext.exitAppLabel, AppContext.chatLabel};
    }
    
    /**
     * Layout is rebuilt only when the canvas size differs from AppContext's stored size or the
     * buffer is missing, and a rebuild also resets the selection and menu focus to the top.
     * Example: with a font height of 14, itemHeight is 2 * 14 + 13 = 41 and barHeight is 24; on a
     * 320-pixel-high screen with a 40-pixel icon, listHeight is 320 - 64 = 256.
     */
    private synchronized void renderBuffer() {
        if (this.getWidth() != AppContext.screenWidth || this.getHeight() != AppContext.screenHeight || this.buffer == null) {
            this.setFullScreenMode(true);
            AppContext.setScreenSize(this.getWidth(), this.getHeight());
            this.bufferWidth = AppContext.screenWidth;
            this.bufferHeight = AppContext.screenHeight;
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.gfx = this.buffer.getGraphics();
            this.fontHeight = AppContext.normalFont.getHeight();
            this.itemHeight = 2 * this.fontHeight + 6 + 4 + 3;
            this.barHeight = this.fontHeight + 6 + 4;
            this.listHeight = AppContext.screenHeight - (AppContext.iconImage.getHeight() + this.barHeight);
            this.listTop = AppContext.iconImage.getHeight();
            this.scrollOffset = 0;
            this.selectedIndex = 0;
            this.menuIndex = 0;
        }

        // Background first, then the header strip across the icon's height, then the icon at the
        // top-left corner.
        this.gfx.setColor(13818088);
        this.gfx.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        this.gfx.setColor(3889560);
        this.gfx.fillRect(0, 0, AppContext.screenWidth, AppContext.iconImage.getHeight());
        this.gfx.drawImage(AppContext.iconImage, 0, 0, 0);
        if (AppContext.contacts != null && AppContext.contacts.size() > 0) {
            // Example: listHeight 256 and itemHeight 41 give 6 full rows; with only 4 contacts the
            // count drops to 4.
            this.visibleCount = this.listHeight / this.itemHeight;
            if (this.visibleCount >= AppContext.contacts.size()) {
                this.visibleCount = AppContext.contacts.size();
            }

            int lastRow = 0;
            try {
                for (int cntr = 0; cntr < this.visibleCount; ++cntr) {
                    // Row y is cntr * itemHeight + listTop; the selected row gets the header fill
                    // and a framed border, and its text uses the frame's colour set just before.
                    if (this.selectedIndex == cntr) {
                    	this.gfx.setColor(3889560);
                    	this.gfx.fillRect(0, cntr * this.itemHeight + this.listTop, AppContext.screenWidth, this.itemHeight);
                    	this.gfx.setColor(16777215);
                    	this.gfx.drawRect(2, cntr * this.itemHeight + this.listTop + 1, AppContext.screenWidth - 4, this.itemHeight - 2);
                    	// The name sits 7 pixels below the row top; the second line sits at 10 +
                    	// fontHeight, leaving 3 pixels between the lines.
                    	this.gfx.drawString(((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).getName(), 15, cntr * this.itemHeight + (7 + this.listTop), 0);
                    	if (((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).unreadMsg) {
                        	// With unread messages, the second line shows the unread label and the
                        	// contact's unread count instead of the uid.
                        	this.gfx.drawString(AppContext.unreadLabel + ((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).unreadCount, 15, cntr * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    	} else {
                        	this.gfx.drawString(((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).getUid(), 15, cntr * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    	}
                	} else {
                    	// Unselected rows get the page background and a lighter frame, and the
                    	// colour is switched again before the text.
                    	this.gfx.setColor(13818088);
                    	this.gfx.fillRect(0, cntr * this.itemHeight + this.listTop, AppContext.screenWidth, this.itemHeight);
                    	this.gfx.setColor(15658734);
                    	this.gfx.drawRect(2, cntr * this.itemHeight + this.listTop + 1, AppContext.screenWidth - 4, this.itemHeight - 2);
                    	this.gfx.setColor(0);
                    	this.gfx.drawString(((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).getName(), 15, cntr * this.itemHeight + (7 + this.listTop), 0);
                    	if (((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).unreadMsg) {
                        	this.gfx.drawString(AppContext.unreadLabel + ((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).unreadCount, 15, cntr * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    	} else {
                        	this.gfx.drawString(((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).getUid(), 15, cntr * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    	}
                	}

                    // status bars: green online, grey idle, red offline
                    if (!((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).isIdle() && ((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).isOnline()) {
                        this.gfx.setColor(583704);
                    } else if (((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).isOnline() && ((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).isIdle()) {
                        this.gfx.setColor(10921638);
                    } else if (!((Contact)AppContext.contacts.elementAt(cntr + this.scrollOffset)).isOnline()) {
                        this.gfx.setColor(16646419);
                    }
                    
                    // The same colour marks both edges: a 6-pixel-wide bar at x = 4 and another at
                    // screenWidth - 10, each starting 5 pixels into the row and 2 * fontHeight + 3
                    // tall. The three branches above cover every online/idle combination, so a
                    // colour is set for every row.
                    this.gfx.fillRect(4, cntr * this.itemHeight + (5 + this.listTop), 6, 2 * this.fontHeight + 3);
                    this.gfx.fillRect(AppContext.screenWidth - 10, cntr * this.itemHeight + (5 + this.listTop), 6, 2 * this.fontHeight + 3);
                    // Remembers the last row drawn so the partial row can be placed just below it
                    // after the loop.
                    lastRow = cntr;
                }
                
                // the row below the last visible one, partly shown
                lastRow++;
                // Drawn only when a contact exists past the window, and always in the unselected
                // style; it reaches below listHeight, so the bottom bar painted afterwards covers
                // whatever overflows.
                if (AppContext.contacts.size() > lastRow + this.scrollOffset) {
                    this.gfx.setColor(13818088);
                    this.gfx.fillRect(0, lastRow * this.itemHeight + this.listTop, AppContext.screenWidth, this.itemHeight);
                    this.gfx.setColor(15658734);
                    this.gfx.drawRect(2, lastRow * this.itemHeight + this.listTop + 1, AppContext.screenWidth - 4, this.itemHeight - 2);
                    this.gfx.setColor(0);
                    this.gfx.drawString(((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).getName(), 15, lastRow * this.itemHeight + (7 + this.listTop), 0);
                    if (((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).unreadMsg) {
                        this.gfx.drawString(AppContext.unreadLabel + ((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).unreadCount, 15, lastRow * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    } else {
                        this.gfx.drawString(((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).getUid(), 15, lastRow * this.itemHeight + (10 + this.fontHeight + this.listTop), 0);
                    }

                    if (!((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).isIdle() && ((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).isOnline()) {
                        this.gfx.setColor(583704);
                    } else if (((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).isOnline() && ((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).isIdle()) {
                        this.gfx.setColor(10921638);
                    } else if (!((Contact)AppContext.contacts.elementAt(lastRow + this.scrollOffset)).isOnline()) {
                        this.gfx.setColor(16646419);
                    }

                    this.gfx.fillRect(4, lastRow * this.itemHeight + (5 + this.listTop), 6, 2 * this.fontHeight + 3);
                    this.gfx.fillRect(AppContext.screenWidth - 10, lastRow * this.itemHeight + (5 + this.listTop), 6, 2 * this.fontHeight + 3);
                }
            } catch (Exception e) {
                ;
            }
        }
        
        // Painted after the rows so it hides the part of the partial row that runs past the list
        // area.
        this.gfx.setColor(3889560);
        this.gfx.fillRect(0, AppContext.screenHeight - this.barHeight, AppContext.screenWidth, this.barHeight);
        Font font = this.gfx.getFont();
        // Example: a 40-pixel label gives a 46-pixel button drawn at x = 2 and text at 23 - 20 + 3
        // = 6, 4 pixels inside the frame's left edge.
        int menuButtonWidth = font.stringWidth(this.menuLabels[0]) + 6;
        int menuTextX = menuButtonWidth / 2 - font.stringWidth(this.menuLabels[0]) / 2 + 3;
        int menuWidth = 0;
        int index;
        for (index = 0; index < this.menuLabels.length; ++index) {
            int labelWidth = font.stringWidth(this.menuLabels[index]);
            if (labelWidth > menuWidth) {
                menuWidth = labelWidth;
            }
        }
        // Widest label plus 8; MenuItem.place adds a further paddingX / 2 to this width.
        menuWidth += 8;
        this.gfx.setColor(16777215);
        this.gfx.drawRect(2, AppContext.screenHeight - this.barHeight + 2, menuButtonWidth, this.barHeight - 4);
        // The text top sits barHeight / 2 - fontHeight / 2 below the bar's top edge, centring it
        // vertically.
        this.gfx.drawString(this.menuLabels[0], menuTextX, AppContext.screenHeight - this.barHeight + (this.barHeight / 2 - this.fontHeight / 2), 0);
        if (AppContext.contacts != null) {
            // One-based position of the selected contact; selectedIndex 2 with scrollOffset 5 in a
            // list of 20 shows "8/20".
            String position = (this.selectedIndex + this.scrollOffset + 1) + "/" + AppContext.contacts.size();
            this.gfx.drawString(position, AppContext.screenWidth / 2 - font.stringWidth(position) / 2, AppContext.screenHeight - this.barHeight + (this.barHeight / 2 - this.fontHeight / 2), 0);
        }

        // Any contact with an unread flag, visible or not, turns on the envelope icon for this
        // frame.
        if (AppContext.contacts != null) {
            for (index = 0; index < AppContext.contacts.size(); ++index) {
                if (((Contact)AppContext.contacts.elementAt(index)).unreadMsg) {
                    this.hasUnread = true;
                }
            }
        }
        
        if (this.hasUnread) {
            // Placed 3 pixels from the right edge and centred vertically in the header strip.
            this.gfx.drawImage(AppContext.envelopeImage, AppContext.screenWidth - AppContext.envelopeImage.getWidth() - 3, AppContext.iconImage.getHeight() / 2 - AppContext.envelopeImage.getHeight() / 2, 0);
        }

        if (this.mode == this.menuMode) {
            // Stacks the five items directly above the bottom bar, one item height apart, in the
            // order chat, settings, about, close, exit, which matches menuIndex 0 to 4. MenuItem
            // derives height from the font alone, so every item has the same height and
            // closeMenuItem's height serves as the step.
            int menuTop = AppContext.screenHeight - (this.aboutItem.getHeight() * 5 + this.barHeight);
            this.chatItem.setText(AppContext.chatLabel);
            this.closeMenuItem.setText(AppContext.closeMenuLabel);
            this.settingsItem.setText(AppContext.settingsLabel);
            this.aboutItem.setText(AppContext.aboutLabel);
            this.exitItem.setText(AppContext.exitAppLabel);
            this.chatItem.place(0, menuTop, menuWidth);
            this.settingsItem.place(0, menuTop + this.closeMenuItem.getHeight(), menuWidth);
            this.aboutItem.place(0, menuTop + 2 * this.closeMenuItem.getHeight(), menuWidth);
            this.closeMenuItem.place(0, menuTop + 3 * this.closeMenuItem.getHeight(), menuWidth);
            this.exitItem.place(0, menuTop + 4 * this.closeMenuItem.getHeight(), menuWidth);
            // Exactly one item is focused for menuIndex 0..4; any other value leaves the previous
            // focus flags as they were.
            if (this.menuIndex == 0) {
                this.chatItem.setFocused(true);
                this.settingsItem.setFocused(false);
                this.aboutItem.setFocused(false);
                this.closeMenuItem.setFocused(false);
                this.exitItem.setFocused(false);
            } else if (this.menuIndex == 1) {
                this.chatItem.setFocused(false);
                this.settingsItem.setFocused(true);
                this.aboutItem.setFocused(false);
                this.closeMenuItem.setFocused(false);
                this.exitItem.setFocused(false);
            } else if (this.menuIndex == 2) {
                this.chatItem.setFocused(false);
                this.settingsItem.setFocused(false);
                this.aboutItem.setFocused(true);
                this.closeMenuItem.setFocused(false);
                this.exitItem.setFocused(false);
            } else if (this.menuIndex == 3) {
                this.chatItem.setFocused(false);
                this.settingsItem.setFocused(false);
                this.aboutItem.setFocused(false);
                this.closeMenuItem.setFocused(true);
                this.exitItem.setFocused(false);
            } else if (this.menuIndex == 4) {
                this.chatItem.setFocused(false);
                this.settingsItem.setFocused(false);
                this.aboutItem.setFocused(false);
                this.closeMenuItem.setFocused(false);
                this.exitItem.setFocused(true);
            }

            // All five are painted over the list and bar inside the buffer.
            this.closeMenuItem.paint(this.gfx);
            this.settingsItem.paint(this.gfx);
            this.aboutItem.paint(this.gfx);
            this.exitItem.paint(this.gfx);
            this.chatItem.paint(this.gfx);
        }
        // Drawn last so the dialog covers the list, bar and menu.
        if (this.showingMessage) {
            AppContext.renderer.drawDialog(this.gfx);
        }
    }

    /**
     * Replaces the shared vector; when the new list ends before the current window does, the
     * selection goes back to the first contact and visibleCount is cut to the new size until the
     * next render recomputes it. Example: a window of 6 at offset 4 ends at 10, so a list of 8
     * triggers the reset. arr must be non-null, since its size is read right after it is stored.
     */
    public final void setContacts(Vector arr) {
        AppContext.contacts = arr;
        if (arr.size() < this.visibleCount + this.scrollOffset) {
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.visibleCount = AppContext.contacts.size();
        }

        this.repaint();
    }

    /**
     * Clearing hasUnread first lets the contact scan in renderBuffer decide the envelope for this
     * frame alone.
     */
    protected final void paint(Graphics g) {
        this.hasUnread = false;
        this.renderBuffer();
        g.drawImage(this.buffer, 0, 0, 0);
    }

    /**
     * The raw key code is mapped by AppContext.mapKeyCode; in list mode 0 and 1 move the
     * selection, 4 opens a chat and 5 opens the menu, and every key outside the dialog case ends
     * in a repaint.
     */
    protected final void keyPressed(int key) {
        key = AppContext.mapKeyCode(key);
        // serviceRepaints flushes any pending paint before the repaint that draws the frame
        // without the dialog.
        if (this.showingMessage) {
            this.showingMessage = false;
            this.serviceRepaints();
            this.repaint();
        } else {
            if (this.mode == 0) {
                switch (key) {
                case 0:
                    // An empty or missing list returns at once, without a repaint.
                    if (AppContext.contacts == null || AppContext.contacts.size() < 1) {
                        return;
                    }

                    // Moving above the first visible row scrolls back one; moving above the first
                    // contact wraps to the end. Example: 10 contacts, 6 visible, row 0 at offset 0
                    // becomes row 5 at offset 4, which is contact 9.
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                        --this.scrollOffset;
                        if (this.scrollOffset < 0) {
                            this.selectedIndex = this.visibleCount - 1;
                            this.scrollOffset = AppContext.contacts.size() - this.visibleCount;
                        }
                    }
                    break;
                case 1:
                    if (AppContext.contacts == null || AppContext.contacts.size() < 1) {
                        return;
                    }

                    // Moving below the last visible row scrolls forward one; passing the last
                    // contact wraps to the top. Example: 10 contacts, 6 visible, row 5 at offset 4
                    // becomes row 5 at offset 5, and 5 + 5 > 9 resets both to 0.
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.visibleCount - 1) {
                        this.selectedIndex = this.visibleCount - 1;
                        ++this.scrollOffset;
                        if (this.scrollOffset + this.selectedIndex > AppContext.contacts.size() - 1) {
                            this.scrollOffset = 0;
                            this.selectedIndex = 0;
                        }
                    }
                    break;
                case 4:
                    // Opening a chat clears the contact's unread flag and count before
                    // switching screens.
                    if (AppContext.contacts != null) {
                        ((Contact)AppContext.contacts.elementAt(this.selectedIndex + this.scrollOffset)).unreadMsg = false;
                        ((Contact)AppContext.contacts.elementAt(this.selectedIndex + this.scrollOffset)).unreadCount = 0;
                        // The chat screen is opened with the contact's uid, not its list position.
                        AppContext.display.setCurrent(new ChatScreen(((Contact)AppContext.contacts.elementAt(this.selectedIndex + this.scrollOffset)).getUid()));
                    }
                    break;
                // Last case of the switch, so it needs no break.
                case 5:
                    this.mode = this.menuMode;
                }
            } else if (this.mode == this.menuMode) {
                switch (key) {
                case 0:
                    // Focus wraps around the five entries: below 0 goes to 4 and above 4 goes to
                    // 0.
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 4;
                    }
                    break;
                case 1:
                    ++this.menuIndex;
                    if (this.menuIndex > 4) {
                        this.menuIndex = 0;
                    }
                    break;
                // Keys 4, 5 and 6 all activate the focused entry.
                case 4:
                case 5:
                case 6:
                    if (this.menuIndex == 0) {
                        this.mode = 0;
                        // Chat returns to list mode and reuses the list's open-chat handling; the
                        // 4 passes through AppContext.mapKeyCode again inside that call.
                        this.keyPressed(4);
                    } else if (this.menuIndex == 1) {
                        this.mode = 0;
                        // Settings and about both close the menu and show their text through the
                        // shared renderer's dialog, which the next key dismisses.
                        this.showingMessage = true;
                        this.message = "Not allow in development version";
                        AppContext.renderer.setText(this.message);
                        this.serviceRepaints();
                        this.repaint();
                    } else if (this.menuIndex == 2) {
                        this.mode = 0;
                        this.showingMessage = true;
                        this.message = "FBChat was designed, developing and produced by Jan Novak and Petr Dvorak. Application is for using facebook chat on mobile.";
                        AppContext.renderer.setText(this.message);
                        this.serviceRepaints();
                        this.repaint();
                    } else if (this.menuIndex == 3) {
                        // Close only returns to list mode.
                        this.mode = 0;
                    } else if (this.menuIndex == 4) {
                        AppContext.app.destroyApp(true);
                    }
                    break;
                }
            }

            // Repaints after every key in list or menu mode, including keys with no matching case.
            this.repaint();
        }
    }

    /**
     * Result callback from ServerApi; the notice text is not used, and passing the current vector
     * back through setContacts re-checks the selection against its size and repaints.
     */
    public final void handle(String notice) {
        this.hasUnread = true;
        this.setContacts(AppContext.contacts);
    }

    /**
     * Registering on every showNotify routes ServerApi results here whenever this canvas becomes
     * visible again.
     */
    protected final void showNotify() {
        ServerApi.listener = this;
    }
}
