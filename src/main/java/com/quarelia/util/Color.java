package com.quarelia.util;

/**
 * Represents an ARGB color, where alpha, red, green, and blue components each
 * have a single byte value.
 */
public final class Color implements Cloneable {
    private int a;
    private int r;
    private int g;
    private int b;

    /**
     * Represents a full black color with alpha.
     */
    public static final Color BLACK = new Color(255, 0, 0, 0);

    /**
     * Represents a full white color with alpha.
     */
    public static final Color WHITE = new Color(255, 255, 255, 255);

    /**
     * Represents a full yellow color with alpha.
     */
    public static final Color YELLOW = new Color(255, 255, 255, 0);

    /**
     * Represents a full red color with alpha.
     */
    public static final Color RED = new Color(255, 255, 0, 0);

    /**
     * Represents a full blue color with alpha.
     */
    public static final Color BLUE = new Color(255, 0, 0, 255);

    /**
     * Represents a full green color with alpha.
     */
    public static final Color GREEN = new Color(255, 0, 255, 0);

    /**
     * Represents a full cyan color with alpha.
     */
    public static final Color CYAN = new Color(255, 0, 255, 255);

    /**
     * Represents a full magenta color with alpha.
     */
    public static final Color MAGENTA = new Color(255, 255, 0, 255);

    /**
     * Represents a full transparent color with alpha.
     */
    public static final Color TRANSPARENT = new Color(0, 255, 255, 255);

    /**
     * Constructs a Color by specifying the alpha, red, green, and blue
     * component byte values. The byte values of alpha, red, green, and blue must
     * be an integer that is greater than or equal to 0 and less than or equal
     * to 255.
     *
     * @param a
     *            alpha component; must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @param r
     *            red component; must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @param g
     *            green component; must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @param b
     *            blue component; must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     *
     * @exception IllegalArgumentException
     *                If a component is out of range.
     */
    private Color(int a, int r, int g, int b) {
        // Every factory goes through this constructor, so a Color can never hold a component
        // outside 0–255. The packing methods rely on this to keep each component within its own
        // byte.
        if (a < 0 || a > 255) {
            throw new IllegalArgumentException("Alpha component out of range.");
        }
        if (r < 0 || r > 255) {
            throw new IllegalArgumentException("Red component out of range.");
        }
        if (g < 0 || g > 255) {
            throw new IllegalArgumentException("Green component out of range.");
        }
        if (b < 0 || b > 255) {
            throw new IllegalArgumentException("Blue component out of range.");
        }

        // Fields are set only here and no method changes them, so the shared constants above can
        // be handed out without copying.
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Gets the blue byte component of this color.
     * 
     * @return the blue byte component of this color.
     */
    public int getB() {
        return b;
    }

    /**
     * Gets the green byte component of this color.
     * 
     * @return the green byte component of this color.
     */
    public int getG() {
        return g;
    }

    /**
     * Gets the red byte component of this color.
     * 
     * @return the red byte component of this color.
     */
    public int getR() {
        return r;
    }

    /** 
    Gets the alpha component of this Color, as a value between 0 and 255. An alpha value of 0 means the color is fully transparent. An
    alpha of 255 means it is fully opaque.
     
    @return The alpha component of this Color. (Between 0 and 255)
     */
    public int getA() {
        return a;
    }
    
    /**
     * Gets the luma of this color, normalized to the interval [0,1].   

     @return The luma of this color normalized to the interval [0,1].
    */
    public float getLuma() {
        // Luma ignores the alpha component.
        return (0.2990f * getR() + 0.5870f * getG() + 0.1140f * getB()) / 255f;
    }

    /**
     * Gets the saturation of this color. Saturation is calculated according to the HSL color space, and the returned value is normalized to the interval [0,1]. 

     @return The saturation of this color normalized to the interval [0,1].
    */
    public float getSaturation() {
        // HSL saturation is derived from the largest and smallest components. For pure red, high
        // is 255 and low is 0, so lightness is 0.5 and saturation is 255 / (510 × 0.5) = 1.
        int high = Math.max(getR(), Math.max(getG(), getB()));
        int low = Math.min(getR(), Math.min(getG(), getB()));

        if (high == low) {
            // Shade of gray, including black and white.
            return 0;
        } else {
            // In this branch high != low, so high > 0 and lightness > 0, which keeps the first
            // divisor nonzero. Likewise low < 255, so lightness < 1 and 2 − 2 × lightness stays
            // positive.
            float lightness = (high + low) / 510f;
            float saturation;
            if (lightness <= 0.5f) {
                // 0 < lightness <= 0.5f
                saturation = (high - low) / (510f * lightness);
            } else {
                // 0.5f < lightness <= 1
                saturation = (high - low) / (255f * (2f - (2f * lightness)));
            }

            return saturation;
        }
    }

    /**
     * Gets the hue angle of this color in a hue-saturation-brightness (HSB) color space.	

     @return The hue angle.
     */
    public float getHue() {
        int r = getR();
        int g = getG();
        int b = getB();
        int high = Math.max(r, Math.max(g, b));
        int low = Math.min(r, Math.min(g, b));

        if (high == low) {
            // We have shade of gray.
            return 0f;
        } else if (high == r) {
            return (60f * (g - b) / (high - low) + 360f) % 360f;
        } else if (high == g) {
            return 60f * (b - r) / (high - low) + 120f;
        } else {
            return 60f * (r - g) / (high - low) + 240f;
        }
    }

    /**
     * Gets the brightness of this color in a hue-saturation-brightness (HSB) color model. Brightness is calculated as the HSL lightness, and the returned value is normalized to the interval [0,1].		

     @return The brightness of this color normalized to the interval [0,1].	
    */
    public float getBrightness() {
        // This is the average of the largest and smallest components over 255. For example, (255,
        // 128, 0) gives (255 + 0) / 510 = 0.5. Alpha is ignored.
        return (Math.max(getR(), Math.max(getG(), getB()))
                + Math.min(getR(), Math.min(getG(), getB()))) / 510f;
    }

    /**
     * Gets the ARGB (alpha, red, green, and blue) value of this Color.
     * 
     * @return the ARGB value of this Color.
     */
    public int toArgb() {
        // Alpha lands in the sign bit, so any alpha above 127 gives a negative result. WHITE gives
        // 0xFFFFFFFF, which is −1. fromArgb(int) reverses this exactly.
        return (getA() << 24) | (getR() << 16) | (getG() << 8) | getB();
    }

    /**
     * Gets the ABGR (alpha, blue, green, and red) value of this Color.
     * 
     * @return the ABGR value of this Color.
     */
    public int toAbgr() {
        // This is the same layout as toArgb with red and blue swapped, and fromAbgr reverses it.
        return (getA() << 24) | (getB() << 16) | (getG() << 8) | getR();
    }

    /**
     * Gets the RGB (red, green, and blue) value of this Color.
     * 
     * @return the RGB value of this Color as 32-bit signed int.
     */
    public int toRgb() {
        // Alpha is dropped, so the result lies in 0 to 0xFFFFFF and is never negative.
        return (getR() << 16) | (getG() << 8) | getB();
    }

    /**
     * Gets a representation of an Rgb color in hexadecimal form.
     * 
     * @return a string representing a color in "0xRRGGBB" format.
     */
    public String toRgbString() {
        // The result is always eight characters, so RED gives "0xFF0000" and BLUE gives
        // "0x0000FF".
        return "0x" + String.format("%06X", this.toRgb());
    }

    /**
     * Gets the BGR value of this Color.
     * 
     * @return the BGR value of this Color as 32-bit signed int.
     */
    public int toBgr() {
        return (getB() << 16) | (getG() << 8) | getR();
    }

    /**
     * Gets a representation of an Bgr color in hexadecimal form.
     * 
     * @return a string representing a color in "0xBBGGRR" format.
     */
    public String toBgrString() {
        // The digits are in BGR order, so RED gives "0x0000FF".
        return "0x" + String.format("%06X", this.toBgr());
    }

    /**
     * Converts to string representation.
     * 
     * @return This Color represented as a hexadecimal string.
     */
    @Override
    public String toString() {
        // %X prints the int's two's-complement bits, so a negative ARGB still shows as eight hex
        // digits. WHITE gives "#FFFFFFFF".
        return String.format("#%08X", this.toArgb());

    }

    /**
     * Determines whether two Color structures have equivalent values. Indicates
     * whether this two Color instances are equal.
     * 
     * @param o
     *            An object.
     * 
     * @return true if obj and this Color are the same type and represent the
     *         same value; otherwise, false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // The class is final, so this check is equivalent to instanceof.
        if (getClass() != o.getClass()) {
            return false;
        }

        Color other = (Color) o;
        return this.getA() == other.getA() && this.getR() == other.getR() && this.getG() == other.getG()
                && this.getB() == other.getB();
    }

    /**
     * Returns a hash code for this Color.
     * 
     * @return ABGR (alpha, blue, green, and red) value of this Color as 32-bit
     *         signed int
     */

    @Override
    public int hashCode() {
        // The ABGR packing is one-to-one over all four components, so equal colors always share a
        // hash and unequal colors never do.
        return this.toAbgr();
    }

    /**
     * Creates and returns a copy of this Color.
     * 
     * @return a copy of this Color.
     */

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This goes through the constructor rather than super.clone(), so it never actually throws
        // CloneNotSupportedException.
        return new Color(getA(), getR(), getG(), getB());
    }

    /**
     * Creates a Color from the specified alpha, red, green, and blue byte
     * values. The byte values of alpha, red, green, and blue must be an integer
     * that is greater than or equal to 0 and less than or equal to 255.
     * 
     * @param a
     *            The alpha component. Must be an integer that is greater than
     *            or equal to 0 and less than or equal to 255.
     * @param r
     *            The red component. Must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @param g
     *            The green component. Must be an integer that is greater than
     *            or equal to 0 and less than or equal to 255.
     * @param b
     *            The blue component. Must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * 
     * @return The resulting Color.
     * 
     * @exception IllegalArgumentException
     *                If an argument is invalid.
     */
    public static Color fromArgb(int a, int r, int g, int b) {
        return new Color(a, r, g, b);
    }

    /**
     * Creates a Color from the specified red, green, and blue component byte
     * values. The byte values of red, green, and blue must be an integer that
     * is greater than or equal to 0 and less than or equal to 255.
     *
     * @param r
     *            The red component; Must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @param g
     *            The green component; Must be an integer that is greater than
     *            or equal to 0 and less than or equal to 255.
     * @param b
     *            The blue component; Must be an integer that is greater than or
     *            equal to 0 and less than or equal to 255.
     * @return The resulting Color.
     */
    public static Color fromArgb(int r, int g, int b) {
        // Alpha defaults to 255, which is fully opaque.
        return fromArgb(255, r, g, b);
    }

    /**
     * Creates a Color from a specified Color using a new alpha value.
     * 
     * @param a
     *            The new alpha value. Must be an integer that is greater than
     *            or equal to 0 and less than or equal to 255.
     * @param baseColor
     *            The Color from which to create the new Color.
     * 
     * @return The resulting Color.
     */
    public static Color fromArgb(int a, Color baseColor) {
        // baseColor must not be null. Its alpha is replaced, not combined with the new one.
        return fromArgb(a, baseColor.getR(), baseColor.getG(), baseColor.getB());
    }

    /**
     * Creates a Color from a 32-bit signed int value of ARGB values.
     * 
     * @param argb
     *            The value of a 32-bit ARGB value
     * 
     * @return The resulting Color.
     */
    public static Color fromArgb(int argb) {
        // The mask after each shift discards the sign-extended bits from >>, so each component is
        // 0–255 and the constructor check cannot fail. For example, 0x80FF0000 gives a=128, r=255,
        // g=0, b=0.
        return new Color((argb >> 24) & 0xFF, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
    }

    /**
     * Creates a Color from a 32-bit signed int value of ABGR values.
     * 
     * @param abgr
     *            The value of a 32-bit ABGR value
     * 
     * @return The resulting Color.
     */
    public static Color fromAbgr(int abgr) {
        return new Color((abgr >> 24) & 0xFF, abgr & 0xFF, (abgr >> 8) & 0xFF, (abgr >> 16) & 0xFF);
    }

    /**
     * Creates a Color from a 32-bit signed int value of RGB values.
     * 
     * @param rgb
     *            The value of a 32-bit RGB value
     * 
     * @return The resulting Color.
     */
    public static Color fromRgb(int rgb) {
        // Bits above the low 24 are ignored, and alpha is always set to 255.
        return new Color(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /**
     * Creates a Color from a 32-bit signed int value of BGR values.
     * 
     * @param bgr
     *            The value of a 32-bit BGR value
     * 
     * @return The resulting Color.
     */
    public static Color fromBgr(int bgr) {
        // Red comes from the low byte and blue from bits 16–23. The top byte is ignored.
        return new Color(255, bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF);
    }
}
