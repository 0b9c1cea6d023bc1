package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;

/**
 * Generic multi-tap text input component.
 */
public final class TextInput implements Component
{
	/** The key maps. */
	private static Hashtable keyMaps;
	
	/** The modes. */
	private static String[] modes = { "abc", "ABC", "123" };

	/** The mode index. */
	private int modeIndex = 0;

	/** The current mode. */
	private String currentMode = modes[modeIndex];

	/** The punctuation. */
	private static final char[] punctuation = new char[] { '.', ',', '?', '!',
			'$', '@', '\'', '-', '_', ')', '(', ':', ';', '&', '/', '~', '\\',
			'%', '*', '#', '+', '>', '=', '<', '"' };
	/** The key chars. */
	private static final String[] keyChars = new String[] { " 0",
			".,?!'\"1-()@/:_;&\\" + "|" + "~%*#+><=", "ABC2", "DEF3", "GHI4",
			"JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

	/** The y. */
	public int y = 0;

	/** The x. */
	private int x = 0;

	/** The width. */
	private int width = 0;

	/** The height. */
	private int height = 0;

	/** The show bubble. */
	private boolean showBubble = false;

	/** The cell width. */
	private int cellWidth = 0;

	/** The bubble x. */
	private int bubbleX = 0;

	/** The bubble y. */
	private int bubbleY = 0;

	/** The text x. */
	private int textX = 0;

	/** The text y. */
	private int textY = 0;

	/** The title. */
	private String title;

	/** The bubble height. */
	private int bubbleHeight = 0;

	/** The bubble width. */
	private int bubbleWidth = 0;

	/** The text. */
	private String text = "";

	/** The key length. */
	private int keyLength = 0;

	/** The current key text. */
	private String currentKeyText = null;

	/** The last key time. */
	private long lastKeyTime = 0;

	/** The last key. */
	private int lastKey = 0;

	/** The cycle index. */
	private int cycleIndex = 0;

	/** The buffer. */
	private StringBuffer buffer = new StringBuffer();

	/** The plain text mode. */
	public static int MODE_ABC = 0;

	/** The password mode. */
	public static int MODE_PASSWORD = 1;

	/** The display mode. */
	private int displayMode = MODE_ABC;

	/** The gap between textfield and bubble. */
	private int gap = 6;

	/**
	 * Instantiates a new text input.
	 * 
	 */
	public TextInput()
	{
		this(0, 0, 0, false);
	}

	/**
	 * Instantiates a new text input.
	 * 
	 * @param x
	 *            x pos
	 * @param y
	 *            y pos
	 * @param width
	 *            width
	 * @param showBubble
	 *            show bubble
	 */
	public TextInput(final int x, final int y, final int width, final boolean showBubble)
	{
		this.y = y;
		this.x = x;
		this.width = width;
		this.showBubble = showBubble;

		height = AppContext.normalFont.getHeight();
		cellWidth = AppContext.normalFont.stringWidth(modes[1]) + 3;

		initKeyMaps();
		currentMode = modes[modeIndex];
		refreshText();
		setBounds(this.x, this.y, this.width);
	}

	/**
	 * Inits the key maps.
	 */
	private static void initKeyMaps()
	{
		if (keyMaps == null)
		{
			keyMaps = new Hashtable();

			// for ABC mode
			final Hashtable ABC = new Hashtable();
			for (int i = 0; i < keyChars.length; i++)
				ABC.put(new Integer(i + Canvas.KEY_NUM0), keyChars[i]);
			keyMaps.put("ABC", ABC);

			// for abc mode
			final Hashtable abc = new Hashtable();
			for (int i = 0; i < keyChars.length; i++)
				abc.put(new Integer(i + Canvas.KEY_NUM0), keyChars[i].toLowerCase());
			keyMaps.put("abc", abc);

			// for 123 mode
			final Hashtable num = new Hashtable();
			for (int i = 0; i < 10; i++)
				num.put(new Integer(i + Canvas.KEY_NUM0), "" + i);
			keyMaps.put("123", num);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(final Graphics g)
	{
		Font oldFont = g.getFont();
		g.setFont(AppContext.normalFont);

		// draw textbox
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height + 3);
		g.fillRect(x + width + gap, y, cellWidth, height + 3);

		g.setColor(0);
		g.drawRect(x, y, width, height + 3);
		g.drawRect(x + width + gap, y, cellWidth, height + 3);

		if (showBubble)
		{
			g.drawRect(x - 1, y - 1, width + 2, height + 5);
			g.drawRect(x + width + gap - 1, y - 1, cellWidth + 2, height + 5);
		}

		g.drawString(modes[modeIndex], x + width + gap + 2, y + 1, 0);
		if (text != null)
			g.drawString(text, x + 2, y + 1, 0);

		if (showBubble)
		{
			// draw rounded blue box
			g.setColor(0x3b5998);
			g.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 5, 5);

			g.setColor(0xffffff);
			g.drawRoundRect(bubbleX + 1, bubbleY + 1, bubbleWidth - 3, bubbleHeight - 3, 5, 5);

			// draw title
			g.setColor(0xffffff);
			g.drawString(title, textX, textY, 0);
		}

		g.setFont(oldFont);
	}

	/**
	 * Clear.
	 */
	public final void clear()
	{
		buffer = new StringBuffer();
		text = buffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#setSelected(int)
	 */
	public final void setSelected(final int keyCode)
	{
		int key = AppContext.mapKeyCode(keyCode);

		// mode change on '#'
		if (key == Canvas.KEY_POUND)
		{
			modeIndex++;
			if (modeIndex == modes.length)
				modeIndex = 0;

			currentMode = modes[modeIndex];
			return;
		}

		// backspace
		if (key == 6)
		{
			if (buffer.length() > 0)
				buffer.deleteCharAt(buffer.length() - 1);
		}

		currentKeyText = (String) ((Hashtable) keyMaps.get(currentMode)).get(new Integer(key));

		if (currentKeyText != null)
		{
			keyLength = currentKeyText.length();

			if (lastKey == key)
			{
				if ((System.currentTimeMillis() - lastKeyTime) < 500)
				{
					cycleIndex++;
					
					if (cycleIndex == keyLength)
						cycleIndex = 0;
					
					if (buffer.length() > 0)
						buffer.deleteCharAt(buffer.length() - 1);

					buffer.append(currentKeyText.charAt(cycleIndex));
				}
				else
				{
					cycleIndex = 0;
					buffer.append(currentKeyText.charAt(cycleIndex));
				}
			}
			else
			{	
				cycleIndex = 0;
				buffer.append(currentKeyText.charAt(cycleIndex));
			}
		}

		lastKeyTime = System.currentTimeMillis();
		text = buffer.toString();
		maskLast();
		
		int strLength = text.length();
		int strPWidth = AppContext.normalFont.stringWidth(text);
		// modify text to fit in textbox size
		if (strPWidth > width)
		{
			for(int i=0;i<strLength;i++)
			{
				int subWidth = AppContext.normalFont.stringWidth(text.substring(i));
				
				if(subWidth<width)
				{
					text = text.substring(i);
					break;
				}
			}
		}
		
		lastKey = key;
			
	}

	/**
	 * Refresh text.
	 */
	private void refreshText()
	{
		text = buffer.toString();
		maskAll();
		
		int strLength = text.length();
		int strPWidth = AppContext.normalFont.stringWidth(text);
		// modify text to fit in textbox size
		if (strPWidth > width)
		{
			for(int i=0;i<strLength;i++)
			{
				int subWidth = AppContext.normalFont.stringWidth(text.substring(i));
				
				if(subWidth<width)
				{
					text = text.substring(i);
					break;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.Component#setFocused(boolean)
	 */
	public final void setFocused(final boolean focused)
	{
		if (showBubble)
			maskAll();

		showBubble = focused;
	}

	/**
	 * Mask last.
	 */
	private void maskLast()
	{
		if (displayMode == MODE_PASSWORD)
		{
			int length = text.length();
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < length; i++)
				if (i < length - 1)
					buf.append('*');
				else
					buf.append(text.charAt(i));

			text = buf.toString();
		}
	}

	/**
	 * Mask all.
	 */
	private void maskAll()
	{
		if (displayMode == MODE_PASSWORD)
		{
			int length = text.length();
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < length; i++)
				buf.append('*');

			text = buf.toString();
		}
	}

	/**
	 * Sets the bounds.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param width
	 *            the width
	 */
	public final void setBounds(final int x, final int y, final int width)
	{
		this.width = width;
		this.x = x;

		if (this.x + this.width + gap + cellWidth > AppContext.screenWidth)
			this.width = AppContext.screenWidth - gap - 2 * this.x - cellWidth;

		this.y = y;

		title = AppContext.clearButtonLabel;

		this.bubbleHeight = AppContext.normalFont.getHeight() + 4;
		int titleWidth = AppContext.normalFont.stringWidth(title);
		this.bubbleWidth = titleWidth + 12;

		this.bubbleX = AppContext.screenWidth - bubbleWidth - 2;
		this.bubbleY = AppContext.screenHeight - bubbleHeight - 2;

		this.textX = this.bubbleX + (this.bubbleWidth / 2) - (titleWidth / 2);
		this.textY = this.bubbleY + (this.bubbleHeight / 2) - (AppContext.normalFont.getHeight() / 2);

		if (this.bubbleY < (this.y + height))
			this.width = this.bubbleX - cellWidth - 10 - this.x;

		refreshText();
	}

	/**
	 * Sets the mode.
	 * 
	 * @param displayMode
	 *            the new mode
	 */
	public final void setMode(final int displayMode)
	{
		this.displayMode = displayMode;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public final void setText(final String text)
	{
		this.text = text;
		this.buffer = new StringBuffer(text);

		if (displayMode == MODE_PASSWORD)
			maskAll();
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public final String getText()
	{
		return buffer.toString();
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public final int getHeight()
	{
		return bubbleHeight;
	}
	
	
}
