/*
 * Holds the bit values packed into a volume's flags integer; Volume.fromXML tests each one with a
 * bitwise AND, so flags 0x0081 give a read-only logical volume.
 */
package com.quarelia.repositoryaccess;

/**
 * Enumeration of flags used with volume attributes.
 *
 */
final class VolumeFlags {

    private VolumeFlags() {
    }

    public static int ReadOnly = 0x0001;
    public static int ImageFixed = 0x0002;
    public static int TextFixed = 0x0004;
    public static int EDocFixed = 0x0020;
    public static int WriteOnce = 0x0040;
    public static int Logical = 0x0080;
    public static int Checksums = 0x0100;
    public static int Offline = 0x0200;
    public static int Encrypt = 0x0400;
    public static int Compress = 0x0800;
    /**
     * Union of all ten flag bits, which works out to 0x0FE7.
     */
    public static int Mask = (ReadOnly
            | ImageFixed
            | TextFixed
            | EDocFixed
            | WriteOnce
            | Logical
            | Checksums
            | Offline
            | Encrypt
            | Compress);
}
