package com.quarelia.repositoryaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The <code>WordsReader</code> class reads the text stream or input stream of
 * text, and breaks text into words.
 */
public class WordsReader {

	private Reader reader;
	private boolean eof;
	/**
	 * Counts chars taken from the reader, including the one held in reservedChar.
	 */
	private int position;

	/**
	 * Indicates whether the reader has reached the end of stream
	 * 
	 * @return True if reached the end of stream. False if still has characters
	 *         to read
	 */
	public boolean getIsEndOfStream() {
		return this.eof;
	}

	/**
	 * The current position in text stream
	 * 
	 * @return The 0-based position for the next character that would be read.
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * -1 means no char is held back; any other value is a char already taken from the reader.
	 */
	private int reservedChar = -1;

	/**
	 * * Initializes a new instance of the <code>WordsReader</code> class by
	 * using a specified <code>Reader</code> object.
	 * 
	 * @param text
	 *            A <code>Reader</code>object that contains the input text to
	 *            process
	 */
	public WordsReader(Reader text) {
		this.reader = text;
	}

	/**
	 * Initializes a new instance of the <code>WordsReader</code> class by using
	 * the input text stream in the specified <code>InputStream</code> object.
	 * The default encoding is UTF-16-LE.
	 * 
	 * @param stream
	 *            A <code>InputStream</code> object that contains the input text
	 *            stream to process
	 */
	public WordsReader(InputStream stream) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// With no charset given, the bytes are decoded as UTF-16 little-endian.
		this.reader = new InputStreamReader(stream, Charset.forName("UTF-16LE") );
	}

	/**
	 * Initializes a new instance of the <code>WordsReader</code> class by using
	 * the input text stream in the specified <code>InputStream</code> object
	 * and a specified character encoding.
	 * 
	 * @param stream
	 *            A <code>InputStream</code> object that contains the input text
	 *            stream to process
	 * @param charset
	 *            A Charset value that specifies the character encoding to be
	 *            used
	 */
	public WordsReader(InputStream stream, Charset charset) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		reader = new InputStreamReader(stream, charset);
	}

	/**
	 * Extracts the next word from the current text, without returning its start
	 * and end offsets.
	 * 
	 * @return The next word; <code>null</code> if no more words exist in the
	 *         text stream.
	 */
	public String readWordString() {
		SingleWord sw = readSingleWord();
		if (sw != null) {
			return sw.getText();
		}
		return null;
	}

	/**
	 * Extracts the next word from the current text stream.
	 * 
	 * @return A <code>SingleWord</code> object that represents the next word in
	 *         the text stream; <code>null</code> if no more words exist in the
	 *         text stream.
	 */
	public SingleWord readSingleWord() {

		// the word start offset
		int wordStartOffset;

		// the word end offset
		int wordEndOffset;

		// the 16 bit unicode char.
		// note that the java interface `Reader` reads 16 bit unicode char
		int ch;

		boolean isCJK = false;

		// indicates if the previous char is a high surrogate
		char highSurrogate = 0;

		String codePoint = null;

		try {
			do {
				// if there is a reserved char (reserved char is from calling read()), read that char
				if (this.reservedChar != -1) {
					// A reserved char was already counted in position when first read, so position
					// is not advanced again.
					ch = this.reservedChar;
					this.reservedChar = -1;
				} 
				// else, move to the next character in stream
				else	 {
					ch = this.reader.read();
					this.position++;
				}

				// if no more character, end the loop
				if (ch == -1) {  // End of stream
					this.eof = true;
					return null;
				} else if (highSurrogate == 0 && Character.isHighSurrogate((char) ch)) {
					// if current ch is a high surrogate and the previous high surrogate is none
					// save the high surrogate and continue
					highSurrogate = (char) ch;
				} else if (highSurrogate != 0) {
					// if previous high surrogate is not none, if the current char is low surrogate
					// and the codepoint of the surrogate pair is in the CJK ranges or is a letter
					// or digit, then save the codepoint as the word. Otherwise, ignore the surrogate pair
					if (!Character.isLowSurrogate((char) ch)) {
						// continue in a do-while jumps to the loop condition, so this char is
						// still tested and may start a word; only the unpaired high surrogate is
						// dropped.
						highSurrogate = 0;
						continue;
					}

					ch = Character.toCodePoint(highSurrogate, (char) ch);
					codePoint = new String(Character.toChars(ch));
					highSurrogate = 0;

					if (	(0x20000 <= ch && ch <= 0x2A6DF)
						 || (0x2A700 <= ch && ch <= 0x2B81F)
						 || (0x2F800 <= ch && ch <= 0x2FA1F)) {
						isCJK = true;
						break;
					} else if (Character.isLetterOrDigit(ch)) {
						break;
					} else {
						codePoint = null;
					}
				}

				// stop at a cjk character or a word element like '_';
				// otherwise keep skipping characters
			} while (!(isCJK = SingleWord.isCJKCharacter((char) ch)) && !SingleWord.isWordElement((char) ch));

			// use string builder to store the word, s
			StringBuilder sb = new StringBuilder();
			// position already counts the last char read, so that char sits at position - 1; for a
			// surrogate pair it sits one earlier. For example, a pair read as chars 5 and 6 leaves
			// position at 7, giving 7 - 1 - 1 = 5.
			wordStartOffset = this.position - 1;
			if (codePoint != null) {
				wordStartOffset -= codePoint.length() - 1;
			}

			// append all the 16 bit unicode char to the string builder
			if (codePoint != null) {
				sb.append(codePoint);
			} else {
				sb.append((char) ch);
			}

			// only goes in the loop if the current character is not a cjk character (i.e., it is a word char)
			if (!isCJK) {

				// the loop continues until the a non-word element is encountered
				while ((ch = this.reader.read()) != -1) {

					this.position++;
					if (highSurrogate == 0 && Character.isHighSurrogate((char) ch)) {
						highSurrogate = (char) ch;
						continue;
					}

					if (highSurrogate != 0) {

						// if current ch is a low surrogate whose codepoint is outside the CJK ranges
						// and is a letter or digit, append the pair and continue;
						// otherwise the word ends here
						if (Character.isLowSurrogate((char) ch)) {

							ch = Character.toCodePoint(highSurrogate, (char) ch);

							if (	(0x20000 > ch || ch > 0x2A6DF)
								 && (0x2A700 > ch || ch > 0x2B81F)
								 && (0x2F800 > ch || ch > 0x2FA1F)) {

								codePoint = new String(Character.toChars(ch));
								if (Character.isLetterOrDigit(ch)) {
									sb.append(codePoint);
									highSurrogate = 0;
									continue;
								}
							}
						}
						break;
					}

					// if the current ch is not a part of the word, push it back to the stream and break.
					if (SingleWord.isCJKCharacter((char) ch) || !SingleWord.isWordElement((char) ch)) {
						// reservedChar is to store the last character that isn't part of the word
						this.reservedChar = ch;
						break;
					}

					// if current ch is part of the word, append current ch to the new word
					sb.append((char) ch);				
				}
				// Unless the stream ended, the loop has read one char past the word and counted it in
				// position, so the last word char is at position - 2; at the end it is at position - 1.
				wordEndOffset = this.position - (ch == -1 ? 1 : 2);
			} else {				
				// A CJK word is the single char or pair just read, so it ends where it starts.
				wordEndOffset = this.position - 1;
			}
			
			// wrap the string builder to a a string
			String word = sb.toString();

			// return the word object
			return new SingleWord(word, wordStartOffset, wordEndOffset);
		} catch (IOException e) {
			// A read failure is reported, so callers can tell it from the end of the stream.
			throw new QuareliaRepositoryException("error reading words.", e);
		}
	}

	/**
	 * Fills an array of words from the current text stream.
	 * 
	 * @param words
	 *            An array of <code>SingleWord</code> objects to fill with data
	 *            from the <code>WordsReader</code> object.
	 * @param index
	 *            The index of <code>words</code> at which to start writing.
	 * @param count
	 *            The number of words to fill in.
	 * @return The actual number of words the <code>WordsReader</code> object
	 *         fills into <code>words</code>.
	 */
	public int readWords(SingleWord[] words, int index, int count) {

		if (words == null) {
			throw new NullPointerException("words");
		} else if (index < 0 || index >= words.length) {
			// index must address an existing slot even when count is 0, so a zero-length array is
			// always rejected.
			throw new IllegalArgumentException("index");
		} else if (count < 0 || (index + count) > words.length) {
			throw new IllegalArgumentException("count");
		} else if (count == 0) {
			return 0;
		}

		int i = 0;
		int counter = 0;
		while (counter < count) {
			SingleWord sw = readSingleWord();
			if (sw == null) {
				// Stopping at end of stream leaves the remaining slots of words unchanged.
				break;
			}
			counter++;
			words[index + i] = sw;
			i++;
		}

		return counter;
	}

	/**
	 * Close the stream, release any system resources associated with it.
	 */
	public void close() {
		try {
			reader.close();
			// eof is set only when close succeeds; a failing close is ignored and leaves eof
			// unchanged.
			eof = true;
		} catch (IOException ex) {
		}
	}

}
