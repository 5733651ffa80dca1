package com.quarelia.repositoryaccess;

/**
 * Represents a single word in text
 *
 */
public class SingleWord
{
	private int textStart;
	private int textEnd;
	private String word;

	/**
	 * Initializes a new instance of the SingleWord class
	 * @param word The word
	 * @param textStart The starting text position of the word
	 * @param textEnd the ending text position of the word
	 */
	public SingleWord(String word, int textStart, int textEnd)
	{
		if (word == null)
		{
			throw new NullPointerException("word");
		}
		if (textStart < 0)
		{
			throw new IllegalArgumentException("textStart");
		}
		if (textEnd < textStart)
		{
			throw new IllegalArgumentException("textEnd");
		}
		this.word = word;
		this.textStart = textStart;
		this.textEnd = textEnd;
	}

	/**
	 * Gets the starting text position of the word
	 * @return The word start position
	 */
	public int getWordStart()
	{
		return textStart;
	}

	/**
	 * Gets the ending text position of the word
	 * @return The word end position
	 */
	public int getWordEnd()
	{
		return textEnd;
	}

	/**
	 * Gets the text of the word
	 * @return The text of the word
	 */
	public String getText()
	{
		return word;
	}

	public static boolean isCJKCharacter(char c)
	{
		// The first test rejects every character below 0x2e80 before the range checks run.
		return (c >= 0x2e80) && ((0x2e80 <= c && c <= 0x2fff) || (0x3004 <= c && c <= 0x3007) || (0x3012 == c)
				|| (0x3040 <= c && c <= 0x31bf) || (0x31f0 <= c && c <= 0xa4cf) || (0xac00 <= c && c <= 0xd7af)
				|| (0xf900 <= c && c <= 0xfaff) || (0xff66 <= c && c <= 0xff9d) || (0xffa1 <= c && c <= 0xffdc));
	}

	public static boolean isWordElement(char c)
	{
		// Below 178, letters, digits and '@' count as word characters. From 178 up,
		// letters and digits count except the four listed code points.
		if (c < 178)
		{
			return Character.isLetterOrDigit(c) || c == '@';
		}
		else
		{
			return Character.isLetterOrDigit(c) && (c != 178) && (c != 179) && (c != 185) && (c != 402);
		}
	}
}
