/*
 * Full-screen canvas for one conversation: the contact's wrapped lines in a scrollable area, a
 * text input at the bottom and a four-button overlay menu. Every read of the conversation goes
 * through AppContext.findContact(conversationId), so this screen shares the contact's lines vector
 * with the rest of the app. Keys are routed by mode: normal mode scrolls, sends, opens the menu or
 * returns to the contact list, while menu mode moves focus and runs a menu item. Sending appends a
 * line tagged "::me::" and starts a MessageThread. Incoming results reach handle, because
 * showNotify registers this screen as ServerApi.listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;
import org.fb.Application.ResultListener;
import org.fb.Application.ServerApi;

public final class ChatScreen extends Canvas implements  ResultListener
{

    /**
     * Rebuilt by layout whenever the screen is laid out again; the typed text is carried over to
     * the new instance.
     */
    private TextInput inputField;

    private String conversationId;

    /**
     * Raw text of the most recent send, without the "::me::" tag or timestamp added to the stored
     * line.
     */
    public String lastMessage;

    /**
     * How many message rows fit between the name bar and the input field; computed in layout.
     */
    private int visibleRows;

    /**
     * Index in lines of the first painted row; updateScrollRange and the down key keep it at most
     * lines.size() - visibleRows, so the newest line sits on the bottom row.
     */
    private int scrollOffset = 0;

    private int lastSeen = 0;

    /**
     * Focused menu button: 0 send, 1 menu, 2 clear history, 3 close; the up and down keys wrap it
     * within 0..3.
     */
    private int menuIndex;

    /**
     * Set when a result arrives for a different conversation; paint then draws the envelope icon
     * in the banner.
     */
    private boolean showEnvelope = false;

    private MenuItem sendButton;

    private MenuItem menuButton;

    private MenuItem clearHistoryButton;

    private MenuItem closeButton;

    /**
     * Width of the widest of the four buttons, so all of them are centred at one common width.
     */
    private int menuWidth;

    private int menuMode = 1;

    /**
     * 0 is normal input mode; menuMode (1) shows the overlay menu and routes keys to it.
     */
    private int mode = 0;

    public ChatScreen(String conversationId)
    {
        menuWidth = 0;
        menuIndex = 0;
        visibleRows = 0;
        this.conversationId = conversationId;
        setFullScreenMode(true);

        inputField = new TextInput();
        sendButton = new MenuItem(0,AppContext.sendLabel);
        menuButton = new MenuItem(0,AppContext.menuKeyLabel);
        clearHistoryButton = new MenuItem(0,AppContext.clearHistoryLabel);
        closeButton = new MenuItem(0,AppContext.closeLabel);
        
        // Messages are wrapped to the screen width minus 10, e.g. 230 px on a 240 px screen, and
        // are rewrapped only when that shared width has changed.
        if (AppContext.wrapWidth != (AppContext.screenWidth - 10))
        {
            AppContext.wrapWidth = (AppContext.screenWidth - 10);
            AppContext.findContact(conversationId).rewrapMessages(AppContext.wrapWidth);
        }

        layout();
    }

    /**
     * Function to layout canvas
     */
    private void layout()
    {
        menuWidth = sendButton.getWidth();

        // the menu buttons share the width of the widest one
        if (menuWidth < menuButton.getWidth())
        {
            menuWidth = menuButton.getWidth();
        }
        if (menuWidth < clearHistoryButton.getWidth())
        {
            menuWidth = clearHistoryButton.getWidth();
        }
        if (menuWidth < closeButton.getWidth())
        {
            menuWidth = closeButton.getWidth();
        }
        
        // Puts the input field 3 px above the bottom edge.
        int textY = (AppContext.screenHeight - inputField.getHeight()) - 3;

        // so that the text box knows its own rectangle; typed text is kept
        String typed = inputField.getText();
        inputField = new TextInput(0, textY, AppContext.screenWidth, true);
        inputField.setText(typed);
        inputField.setBounds(4, textY, AppContext.screenWidth);

        // Integer division rounds down, e.g. field at y 280, icon 30, font 15: (280 - 30 - 10 -
        // 15) / 15 = 15 rows.
        visibleRows = (inputField.y - AppContext.iconImage.getHeight() - 10 - AppContext.normalFont.getHeight()) / (AppContext.normalFont.getHeight());
        // Scrolls to the newest lines for the new row count.
        updateScrollRange();
    }

    private void updateScrollRange()
    {
        // With no lines vector, scrollOffset is left as it is.
        if (AppContext.findContact(conversationId).lines != null)
        {
            // Fewer lines than rows shows everything from the top; otherwise the last rows are
            // shown, e.g. 20 lines and 15 rows give offset 5.
            if (this.visibleRows > AppContext.findContact(conversationId).lines.size())
            {
                this.scrollOffset = 0;
                return;
            }
            else
            {
                this.scrollOffset = AppContext.findContact(conversationId).lines.size() - this.visibleRows;
            }
        }
    }

    protected final void paint(Graphics g)
    {
        // On a size change this updates the shared size, lays out again and rewraps the messages
        // to the new width minus 10 before drawing.
        if (getWidth() != AppContext.screenWidth || getHeight() != AppContext.screenHeight)
        {
            AppContext.setScreenSize(getWidth(), getHeight());
            layout();
            AppContext.findContact(conversationId).rewrapMessages(AppContext.screenWidth - 10);
        }

        g.setColor(0xd2d8e8);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        g.setColor(0x3b5998);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.iconImage.getHeight());
        g.drawImage(AppContext.iconImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        g.setFont(AppContext.boldFont);
        // Still in banner blue here, so the name bar below the banner is blue, with the contact's
        // name drawn on it in bold white.
        g.fillRect(0, AppContext.iconImage.getHeight() + 2, AppContext.screenWidth, g.getFont().getHeight() + 4);
        g.setColor(0xFFFFFF);
        g.drawString(AppContext.findContact(conversationId).getName(), 5, AppContext.iconImage.getHeight() + 4, Graphics.LEFT | Graphics.TOP);

        g.setFont(AppContext.normalFont);
        // Still white from the name, so this paints the message area; its height is the same
        // numerator used to compute visibleRows.
        g.fillRect(2, AppContext.iconImage.getHeight() + g.getFont().getHeight() + 8, AppContext.screenWidth - 4, inputField.y
                        - AppContext.iconImage.getHeight() - 10 - g.getFont().getHeight());

        if (AppContext.findContact(conversationId).lines != null)
        {
            int rowsToPaint = 0;

            // Paints min(visibleRows, lines left after scrollOffset) rows.
            if (AppContext.findContact(conversationId).lines.size() - scrollOffset > visibleRows)
            {
                rowsToPaint = visibleRows;
            }
            else
            {
                rowsToPaint = AppContext.findContact(conversationId).lines.size() - scrollOffset;
            }

            for (int i = 0; i < rowsToPaint; i++)
            {
                // Lines tagged "::me::" are the user's own; the 6-character tag is stripped and
                // the text drawn in blue, others in black.
                if (((String) AppContext.findContact(conversationId).lines.elementAt(i + scrollOffset)).startsWith("::me::"))
                {
                    g.setColor(0x3b5998);
                    // The + 2 falls inside the parentheses but is not multiplied, so rows are one
                    // font height apart with a fixed 2 px offset, e.g. font 15, row 3 is 47 px
                    // below the first row's base.
                    g.drawString(((String) AppContext.findContact(conversationId).lines.elementAt(i + scrollOffset)).substring(6), 5, AppContext.iconImage.getHeight()
                                    + g.getFont().getHeight() + 8 + (i * g.getFont().getHeight() + 2), Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.setColor(0x000000);
                    g.drawString((String) AppContext.findContact(conversationId).lines.elementAt(i + scrollOffset), 5, AppContext.iconImage.getHeight() + g.getFont().getHeight() + 8
                                    + (i * g.getFont().getHeight() + 2), Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        inputField.paint(g);

        if (showEnvelope)
        {
            // Envelope sits at the banner's right edge, 3 px in, centred vertically on the icon's
            // height.
            g.drawImage(AppContext.envelopeImage, AppContext.screenWidth - AppContext.envelopeImage.getWidth() - 3, 
                            (AppContext.iconImage.getHeight() / 2) - (AppContext.envelopeImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        }

        if (mode == menuMode)
        {
            g.setColor(0x000000);
            // Lines drawn every 2 px in both directions form a black grid that dims the screen
            // behind the menu.
            for (int i = 0; i < AppContext.screenHeight; i = i + 2)
            {
                g.drawLine(0, i, AppContext.screenWidth, i);
            }
            for (int i = 0; i < AppContext.screenWidth; i = i + 2)
            {
                g.drawLine(i, 0, i, AppContext.screenHeight);
            }

            // Buttons are stacked around the vertical centre with 4 px gaps, assuming each is as
            // tall as sendButton: tops at centre-(2h+6), centre-(h+2), centre+2 and centre+h+6.
            sendButton.placeCentered(((AppContext.screenHeight / 2) - ((2 * sendButton.getHeight()) + 6)), menuWidth);
            menuButton.placeCentered(((AppContext.screenHeight / 2) - (sendButton.getHeight() + 2)), menuWidth);
            clearHistoryButton.placeCentered(((AppContext.screenHeight / 2) + 2), menuWidth);
            closeButton.placeCentered(((AppContext.screenHeight / 2) + (sendButton.getHeight() + 6)), menuWidth);

            // Only the button at menuIndex gets focus.
            if (menuIndex == 0)
            {
                sendButton.setFocused(true);
                menuButton.setFocused(false);
                clearHistoryButton.setFocused(false);
                closeButton.setFocused(false);
            }
            else if (menuIndex == 1)
            {
                sendButton.setFocused(false);
                menuButton.setFocused(true);
                clearHistoryButton.setFocused(false);
                closeButton.setFocused(false);
            }
            else if (menuIndex == 2)
            {
                sendButton.setFocused(false);
                menuButton.setFocused(false);
                clearHistoryButton.setFocused(true);
                closeButton.setFocused(false);
            }
            else if (menuIndex == 3)
            {
                sendButton.setFocused(false);
                menuButton.setFocused(false);
                clearHistoryButton.setFocused(false);
                closeButton.setFocused(true);
            }

            sendButton.paint(g);
            menuButton.paint(g);
            clearHistoryButton.paint(g);
            closeButton.paint(g);
        }
    }

    /**
     * key is compared with this conversation's id: a result for another conversation raises the
     * envelope, while one for this conversation is marked read because it is already on screen.
     */
    public final void handle(String key)
    {
        if (!key.equals(conversationId))
        {
            showEnvelope = true;
        }
        else
        {
            AppContext.findContact(conversationId).unreadMsg = false;
            AppContext.findContact(conversationId).unreadCount = 0;
        }
        // Jumps to the newest lines so an arriving message is visible.
        this.updateScrollRange();
        repaint();
    }

    protected final void showNotify()
    {
        // Runs each time the screen becomes visible, so results are routed here again after other
        // screens have taken the listener.
        ServerApi.listener = this;
    }

    protected final void keyPressed(int keyCode)
    {
        // Mapped actions used here: 0 scrolls up, 1 scrolls down, 4 sends, 5 opens the menu,
        // KEY_STAR returns to the contact list.
        int action = AppContext.mapKeyCode(keyCode);

        if (mode == 0)
        {
            if (action == 0)
            {
                this.scrollOffset--;
                if (this.scrollOffset < 0)
                    this.scrollOffset = 0;
            }
            else if (action == 1)
            {
                // Down scrolling is possible only when there are more lines than rows; the offset
                // is clamped so the newest line stays on the bottom row.
                if (visibleRows < AppContext.findContact(conversationId).lines.size())
                {
                    this.scrollOffset++;
                    if (this.scrollOffset + this.visibleRows > AppContext.findContact(conversationId).lines.size())
                        this.scrollOffset = AppContext.findContact(conversationId).lines.size() - this.visibleRows;
                }
            }
            else if (action == 4)
            {
                // Whitespace-only input is not sent, but lastMessage keeps the untrimmed text.
                if (inputField.getText().trim().length() > 0)
                {
                    String thisMessage;
                    lastMessage = inputField.getText();

                    // A timestamp is prepended when more than 60000 ms (60 s) have passed since
                    // the contact's lastMessageTime; after clear history that time is 0, so the
                    // next message always gets one.
                    if (System.currentTimeMillis() - AppContext.findContact(conversationId).lastMessageTime > 60000)
                    {
                        thisMessage = "::me::" + AppContext.formatTime() + lastMessage;
                    }
                    else
                    {
                        thisMessage = "::me::" + lastMessage;
                    }

                    // Stored locally before the send thread starts, so the line appears at once.
                    AppContext.findContact(conversationId).addMessage(thisMessage, 0);
                    new MessageThread(this).start();
                    inputField.clear();
                    updateScrollRange();
                }
            }
            else if (action == 5)
            {
                mode = menuMode;
            }
            else if (action == KEY_STAR)
            {
                AppContext.display.setCurrent(AppContext.contactList);
            }
            // Every action in normal mode is also passed to the input field, including those
            // handled above.
            inputField.setSelected(action);
        }
        else if (mode == menuMode)
        {
            switch (action)
            {
                case 0:
                {
                    menuIndex--;
                    if (menuIndex < 0)
                    {
                        menuIndex = 3;
                    }
                    break;
                }

                case 1:
                {
                    menuIndex++;
                    if (menuIndex > 3)
                    {
                        menuIndex = 0;
                    }
                    break;
                }
                // Actions 4, 5 and 6 all run the focused menu item.
                case 4:
                case 5:
                case 6:
                {
                    if (menuIndex == 0)
                    {
                        mode = 0;
                        // Leaves the menu and re-enters keyPressed with 4; that value goes through
                        // AppContext.mapKeyCode again before the normal-mode checks.
                        keyPressed(4);
                    }
                    else if (menuIndex == 1)
                    {
                        mode = 0;
                        keyPressed(KEY_STAR);
                    }
                    else if (menuIndex == 2)
                    {
                        mode = 0;
                        // Empties the contact's messages and lines and resets lastMessageTime,
                        // then rescrolls to offset 0 and refocuses the first button.
                        AppContext.findContact(conversationId).messages.removeAllElements();
                        AppContext.findContact(conversationId).lines.removeAllElements();
                        AppContext.findContact(conversationId).lastMessageTime = 0;
                        this.updateScrollRange();
                        menuIndex = 0;
                    }
                    else
                    {
                        mode = 0;
                        menuIndex = 0;
                    }
                    break;
                }
            }
        }

        repaint();
    }

    /**
     * Package-level access to the conversation id of a given screen.
     */
    static String getConversationId(ChatScreen screen)
    {
        return screen.conversationId;
    }
}
