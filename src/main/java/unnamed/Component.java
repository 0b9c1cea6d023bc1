package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UI component interface.
 */
public interface Component {
    
    /**
     * Paints the component.
     * 
     */
    void paint(Graphics g);
    
    /**
     * Handles a key press.
     * 
     */
    void setSelected(int key);
    
    /**
     * Sets whether the component has focus.
     * 
     */
    void setFocused(boolean focused);
}
