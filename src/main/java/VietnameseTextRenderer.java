/*
 * Converts strings to one-byte codes and back, and draws the decoded text in one of two colours.
 * It can draw on one line or wrapped inside a box. encode and decode share the CHARACTERS table,
 * so drawn bytes must use its indices.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text kept as one byte a character: the byte is the character's index in CHARACTERS.
 */
public final class VietnameseTextRenderer
{
	/**
	 * The table holds 230 characters: '\n', the 95 printable ASCII characters, then 67 lowercase
	 * and 67 uppercase Vietnamese letters. ASCII c sits at index c - 31, so 'A' is 34 and '?' is
	 * 32.
	 */
	private static final String CHARACTERS = "\n !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
			+ "àáảãạăằắẳẵặâầấẩẫậđèéẻẽẹêềếểễệìíỉĩịòóỏõọôồốổỗộơờớởỡợùúủũụưừứửữựỳýỷỹỵ"
			+ "ÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬĐÈÉẺẼẸÊỀẾỂỄỆÌÍỈĨỊÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢÙÚỦŨỤƯỪỨỬỮỰỲÝỶỸỴ";
	/** Style 10 marks the selected menu item; every other style is plain text. */
	private static final int SELECTED_STYLE = 10;

	private VietnameseTextRenderer()
	{
	}

	/** Characters outside the table are written as '?'. */
	public static void encode(final String text, final byte[] codes)
	{
		for (int i = 0; i < text.length(); i++)
		{
			int code = CHARACTERS.indexOf(text.charAt(i));
			// codes must be at least text.length() long, and indices above 127 are stored as
			// negative bytes.
			codes[i] = (byte) (code < 0 ? CHARACTERS.indexOf('?') : code);
		}
	}

	public static void drawText(final Graphics g, final byte[] text, final int offset, final int length,
			final byte font, final int style, final int x, final int y)
	{
		setStyle(g, style);
		g.drawString(decode(text, offset, length), x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static void drawTextCentered(final Graphics g, final byte[] text, final int offset, final int length,
			final byte font, final int style, final int x, final int y)
	{
		setStyle(g, style);
		g.drawString(decode(text, offset, length), x, y, Graphics.HCENTER | Graphics.TOP);
	}

	/** Wraps at spaces and '\n' within width; align 1 centres each line, 0 starts it at x. */
	public static void drawTextBox(final Graphics g, final byte[] text, final int offset, final int length,
			final byte font, final byte align, final boolean unused, final int style, final int x, final int y,
			final int width, final int height)
	{
		setStyle(g, style);
		final Font f = g.getFont();
		final String s = decode(text, offset, length);
		int lineY = y;
		int start = 0;
		while (start < s.length())
		{
			int end = start;
			int next = s.length();
			// Break points are spaces, '\n' and the end of the text. A line grows to the last
			// break point whose text still fits. A first word wider than the box is still taken
			// whole. Example: if "ab cd" fits but "ab cd ef" does not, the line is "ab cd" and the
			// next one starts at "ef".
			for (int i = start; i <= s.length(); i++)
			{
				if (i == s.length() || s.charAt(i) == ' ' || s.charAt(i) == '\n')
				{
					if (f.substringWidth(s, start, i - start) > width && end > start)
					{
						break;
					}
					end = i;
					// next skips the separator. At the end of the text it becomes s.length() + 1,
					// which ends the outer loop.
					next = i + 1;
					if (i == s.length() || s.charAt(i) == '\n')
					{
						break;
					}
				}
			}
			final String line = s.substring(start, end);
			if (align == 1)
			{
				g.drawString(line, x + width / 2, lineY, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				g.drawString(line, x, lineY, Graphics.LEFT | Graphics.TOP);
			}
			lineY += f.getHeight();
			start = next;
		}
	}

	private static String decode(final byte[] text, final int offset, final int length)
	{
		final StringBuffer s = new StringBuffer(length);
		for (int i = offset; i < offset + length; i++)
		{
			// & 0xFF restores the unsigned index: 200 is held as -56 and read back as 200.
			s.append(CHARACTERS.charAt(text[i] & 0xFF));
		}
		return s.toString();
	}

	private static void setStyle(final Graphics g, final int style)
	{
		g.setColor(style == SELECTED_STYLE ? 0x0000FF : 0xFF0000);
	}
}
