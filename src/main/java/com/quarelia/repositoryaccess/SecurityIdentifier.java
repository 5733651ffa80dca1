/*
 * Converts a security identifier between its binary form and its dash-separated "S-" text, storing
 * both forms. The byte constructor builds the text, and the string constructor rebuilds the bytes.
 * Name, equality and hashing use the text only. The account checks test fixed bytes of the binary
 * form, and getTrusteeType tries them in a set order.
 */
package com.quarelia.repositoryaccess;

/**
* Represents a security identifier.
*/
public class SecurityIdentifier implements java.security.Principal
{
	public SecurityIdentifier(byte[] bytes)
	{
		if (bytes == null) throw new NullPointerException("bytes");
		// Byte 1 is the sub-authority count, and each sub-authority takes 4 bytes after an 8-byte
		// header, so a count of 2 requires exactly 16 bytes.
		int subauths = 0xFF & ((int)bytes[1]);
		if (bytes.length != (8 + (4 * subauths))) throw new IllegalArgumentException("bytes");

		binary = new byte[bytes.length];
		System.arraycopy(bytes, 0, binary, 0, bytes.length);

		StringBuilder builder = new StringBuilder();

		builder.append("S-");
		builder.append(0xFF & ((int)bytes[0]));

		// Bytes 2 to 7 form a 48-bit big-endian authority value.
		long tmp = (0xFF & ((long)bytes[2])) << 40;
		tmp |= (0xFF & ((long)bytes[3])) << 32;
		tmp |= (0xFF & ((long)bytes[4])) << 24;
		tmp |= (0xFF & ((long)bytes[5])) << 16;
		tmp |= (0xFF & ((long)bytes[6])) << 8;
		tmp |= (0xFF & ((long)bytes[7]));

		builder.append("-");
		builder.append(tmp);

		int offset;
		for (int i = 0; i < subauths; i++)
		{
			offset = 8 + (i * 4);

			// Each sub-authority is an unsigned 32-bit little-endian value; the masks stop sign
			// extension, so bytes FF 00 00 00 give 255 rather than -1.
			tmp = ((long)bytes[offset]) & 0xFF;
			tmp |= (((long)bytes[offset + 1]) << 8) & 0xFF00;
			tmp |= (((long)bytes[offset + 2]) << 16) & 0xFF0000;
			tmp |= (((long)bytes[offset + 3]) << 24) & 0xFF000000L;

			builder.append("-");
			builder.append(tmp);
		}

		sid = builder.toString();
	}

	public SecurityIdentifier(String sid)
	{
		if (sid == null) throw new NullPointerException("sid");

		String[] parts = sid.split("-");
		// The parts are "S", the revision, the authority and then the sub-authorities, so
		// "S-1-5-21" has one sub-authority and needs 12 bytes.
		if (parts.length < 4 || !parts[0].equals("S")) throw new IllegalArgumentException("sid");

		binary = new byte[8 + ((parts.length - 3) * 4)];

		binary[0] = Byte.parseByte(parts[1]);
		binary[1] = (byte)(parts.length - 3);

		long tmp = Long.parseLong(parts[2]);
		binary[2] = (byte)((tmp >> 40) & 0xFF);
		binary[3] = (byte)((tmp >> 32) & 0xFF);
		binary[4] = (byte)((tmp >> 24) & 0xFF);
		binary[5] = (byte)((tmp >> 16) & 0xFF);
		binary[6] = (byte)((tmp >> 8) & 0xFF);
		binary[7] = (byte)(tmp & 0xFF);

		int offset;
		int subauthorities = parts.length - 3;
		for (int i = 0; i < subauthorities; i++)
		{
			offset = 8 + (i * 4);

			tmp = Long.parseLong(parts[i + 3]);

			binary[offset] = (byte)(tmp & 0xFF);
			binary[offset + 1] = (byte)((tmp >> 8) & 0xFF);
			binary[offset + 2] = (byte)((tmp >> 16) & 0xFF);
			binary[offset + 3] = (byte)((tmp >> 24) & 0xFF);
		}

		// The caller's text is kept as given, so equals compares that text rather than a form
		// regenerated from the bytes.
		this.sid = sid;
	}

	public String getName()
	{
		return sid;
	}

	public Trustee.TrusteeType getTrusteeType()
	{
		Trustee.TrusteeType trusteeType = Trustee.TrusteeType.UNKNOWN;

		// The first matching check wins.
		if (isQuareliaAccount())
			trusteeType = Trustee.TrusteeType.QUARELIA_ACCOUNT;
		else if (isLDAPAccount())
			trusteeType = Trustee.TrusteeType.LDAP_ACCOUNT;
		else if (isWindowsAccount())
			trusteeType = Trustee.TrusteeType.WINDOWS_ACCOUNT;

		return trusteeType;
	}

	public boolean isLDAPAccount()
	{
		// 32 bytes is the 8-byte header plus six sub-authorities; this test differs from
		// isQuareliaAccount only at byte 8.
		if (
			binary.length != 32 ||
			binary[0] != 0x01 || binary[1] != 0x06 || binary[7] != 0x09 || binary[8] != (byte)0xAB ||
			binary[9] != (byte)0xDC || binary[10] != (byte)0xBA
		)
			return false;
		return true;
	}

	public boolean isWindowsAccount()
	{
		if (
			binary.length <= 5 ||
			binary[0] != 0x01 || binary[1] > 0x05
		)
			return false;
		return true;
	}

  public boolean isQuareliaAccount()
	{
		if (
			binary.length != 32 ||
			binary[0] != 0x01 || binary[1] != 0x06 || binary[7] != 0x09 || binary[8] != (byte)0xAD ||
			binary[9] != (byte)0xDC || binary[10] != (byte)0xBA
		)
			return false;
		return true;
	}


	public byte[] toBytes()
	{
		// The stored array itself is returned, not a copy.
		return binary;
	}

	public int hashCode()
	{
		int hash = 7;
		hash = 43 * hash + (this.sid != null ? this.sid.hashCode() : 0);
		return hash;
	}

	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final SecurityIdentifier other = (SecurityIdentifier)obj;
		return this.sid == null ? other.sid == null : this.sid.equals(other.sid);
	}

	public String toString()
	{
		return sid;
	}

	private String sid;
	private byte[] binary;
}
