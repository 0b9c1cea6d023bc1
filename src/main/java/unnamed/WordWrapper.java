package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * WordWrapper
 */
public final class WordWrapper implements Enumeration {
	
	/** The font. */
	private Font font;
	
	/** The text. */
	private String text;
	
	/** The max width. */
	private int maxWidth;
	
	/** The start. */
	private int start;
	
	/** The length. */
	private int length;
	
	/** The end. */
	private int end = 0;
	
	/**
	 * Instantiates a new word wrapper.
	 * 
	 * @param font
	 *            the font
	 * @param text
	 *            the text
	 * @param maxWidth
	 *            the max width
	 */
	public WordWrapper(final Font font, final String text, final int maxWidth) {
		reset(font, text, maxWidth);
	}

	/**
	 * Reset.
	 * 
	 * @param aFont
	 *            the a font
	 * @param aString
	 *            the a string
	 * @param aMaxWidth
	 *            the a max width
	 */
	public final void reset(final Font aFont, final String aString,
			final int aMaxWidth) {
		font = aFont;
		text = aString;
		maxWidth = aMaxWidth;
		length = aString.length();
		end = 0;
		start = 0;
	}

	/* (non-Javadoc)
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	public final boolean hasMoreElements() {
		return start <= length - 1;
	}

	/* (non-Javadoc)
	 * @see java.util.Enumeration#nextElement()
	 */
	public final Object nextElement() {
		try {
			int oldEnd = this.end;
			
			int lastSpace = -1;
			for (int i = this.start; i < this.length; i++) {
				if (this.font.stringWidth(this.text.substring(this.start, i)) <= this.maxWidth) {
					if (this.text.charAt(i) == ' ')
						lastSpace = i;
					else if (this.text.charAt(i) == '\n') {
						// a line break ends the line, and the next line starts after it
						this.start = i + 1;
						return text.substring(oldEnd, this.end = this.start);
					}
				} else {
					if (lastSpace <= this.start)
						this.start = i - 1 > this.start ? i - 1 : i;
					else
						this.start = lastSpace;
					
					return text.substring(oldEnd, this.end = this.start);
				}
			}

			this.start = length;
			
			return text.substring(oldEnd, this.end = this.start);
		} catch (IndexOutOfBoundsException e) {
			throw new NoSuchElementException(e.getMessage());
		} catch (Exception e) {
			throw new NoSuchElementException(e.getMessage());
		}
	}
}
