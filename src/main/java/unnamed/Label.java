package unnamed;

import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;

/**
 * Label
 */
public final class Label implements Component {

	/** The top. */
	private int y = 0;

	/** The x. */
	private int x = 0;

	/** The text. */
	private String text;

	/**
	 * Instantiates a new label.
	 * 
	 * @param y
	 *            not used, the label starts at the top
	 */
	public Label(final int y, final String text) {
		this.y = 0;
		this.text = text;
		x = AppContext.screenWidth / 2 - AppContext.normalFont.stringWidth(text) / 2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(final Graphics g) {
		g.setColor(0);
		g.drawString(text, x, y, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#setSelected(int)
	 */
	public final void setSelected(final int keyCode) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#setFocused(boolean)
	 */
	public final void setFocused(final boolean focused) {

	}

	/**
	 * Sets the y.
	 * 
	 * @param y
	 *            the new y
	 */
	public final void setY(final int y) {
		this.y = y;
		x = AppContext.screenWidth / 2 - AppContext.normalFont.stringWidth(text) / 2;
	}

}
