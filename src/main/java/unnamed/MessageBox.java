/*
 * Centred modal text box: setText word-wraps the text to the box's inner width, then sizes the box
 * and centres it on the current screen. drawDialog dims the whole screen and draws the rounded box
 * with each line centred. The width is set to two-thirds of the screen width the first time
 * setText runs and kept afterwards, while the height follows the line count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;

public final class MessageBox extends Object
{
    /**
     * Fields
     */
    private Vector lines;
    private int width;
    private int height;
    private int x;
    private int y;
    /**
     * Inner margin in px between the border and the text, on every side.
     */
    private int padding;
    
    /**
     * Constructor
     */
    public MessageBox()
    {
        this(0, "");
    }
    
    /**
     * Constructor
     */
    private MessageBox(int initialWidth, String text)
    {
        width = 0;
        x = 0;
        y = 0;
        height = 0;
        padding = 5;
        setText(text);
    }

    /**
     * Set text of the dialog
     */
    public final void setText(String text)
    {
        Vector dialogContent = null;
        
        if (width == 0)
        {
            // if the with was not configured previous to this
            // then set it to 2/3 of the screen width
            width = 2 * (AppContext.screenWidth / 3);
        }
        
        if (text != null)
        {
            // Wraps to the width minus both paddings.
            WordWrapper wordWrapper = new WordWrapper(AppContext.normalFont, text, width - 2 * padding);

            String line;
            Object element;
            
            while (wordWrapper.hasMoreElements())
            {
                element = wordWrapper.nextElement();
                line = element.toString().trim();
                            
                // Created lazily, so lines stays null when text is null or nothing is wrapped;
                // drawDialog then draws only the dimming.
                if (dialogContent == null)
                {
                    dialogContent = new Vector();
                }

                dialogContent.addElement(line);
            }
        }

        lines = dialogContent;

        // calculate the height of the dialog
        if (lines != null)
        {
            // E.g. 3 lines with a 15 px font give 45 + 10 = 55; with null lines the previous
            // height is kept.
            height = ((lines.size()) * AppContext.normalFont.getHeight() + 2 * padding);
        }
        
        // place the dialog 
        x = ((AppContext.screenWidth / 2) - (width / 2));
        y = ((AppContext.screenHeight / 2) - (height / 2));
    }
    
    /**
     * Function to draw message box
     */
    public final void drawDialog(Graphics g)
    {
        // Only the colour is restored at the end; the font stays set to normalFont.
        int saveColor = g.getColor();

        // Set the color for the backbround
        g.setColor(0x3b5998);
        
        // Set font for the dialog
        g.setFont(AppContext.normalFont);

        // Draw the background

        for (int i = 0; i < AppContext.screenWidth; i=i+2)
        {
            // Blue lines every 2 px in both directions form a grid that dims whatever is behind
            // the dialog.
            g.drawLine(i, 0, i, AppContext.screenHeight);
        }
        for (int i = 0; i < AppContext.screenHeight; i=i+2)
        {
            g.drawLine(0, i, AppContext.screenWidth, i);
        }

        // draw the dialogs boundry
        if (lines != null)
        {
            g.setColor(0xFFFFFF);
            // Corner arcs are a fifth of the box's width and height.
            g.fillRoundRect(x, y, width, height, (width / 5), (height / 5));
            
            g.setColor(0x000000);                      
            g.drawRoundRect(x, y, width, height, (width / 5), (height / 5));
            // A second outline 1 px inside the first gives a 2 px border.
            g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, (width / 5), (height / 5));
            
            // draw the text
            for (int i = 0; i < lines.size(); i++)
            {
                String text = (String)(lines.elementAt(i));

                // Each line is centred on the screen, with rows starting padding px below the
                // box's top.
                g.drawString(text, (AppContext.screenWidth / 2) - (AppContext.normalFont.stringWidth(text) / 2), y + padding  + (i * AppContext.normalFont.getHeight()), Graphics.LEFT | Graphics.TOP);
            }
        }

        // restore the color
        g.setColor(saveColor);
    }
}
