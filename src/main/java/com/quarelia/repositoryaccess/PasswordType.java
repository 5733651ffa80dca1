package com.quarelia.repositoryaccess;

/**
 * PasswordType
 */
public enum PasswordType
{
    /** 
     * No password.
     */
    NO_PASSWORD(0),

    /** 
     * A password is required to modify the entry.
     */
    WRITE_PASSWORD(1),

    /** 
     * A password is required to read and modify the entry.
     */
    READ_WRITE_PASSWORD(2);

    PasswordType(int v)
    {
        value = v;
    }

    public int getValue()
    {
        return value;
    }

    /*
     * compare by value
     */
    public boolean equals(PasswordType other)
    {
        // Overloads rather than overrides Object.equals.
        if(other == null)
        {
            return false;
        }
        return other.value == this.value;
    }

    public static PasswordType fromInt(int v)
    {
        // Returns null for any value other than 0, 1 or 2.
        for(PasswordType pt : PasswordType.values())
        {
            if(pt.value == v)
            {
                return pt;
            }
        }
        return null;
    }

    private int value;
}
