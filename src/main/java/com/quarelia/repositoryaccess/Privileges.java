package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Represents privileges to perform operations in Quarelia.
 */
public enum Privileges
{
    /**
     * No right or privilege granted. 
     */
    NONE(0x00000000),

    /**
     * Right to add and delete trustees. 
     */
    TRUSTEE(0x00000001),

    /**
     * Right to modify Volume settings.  
     */
    VOLUME(0x00000002),

    /**
     * Right to create and delete properties.	 
     */
    PROPERTY(0x00000004),

    /**
     * Entry access privilege.
     */
    ENTRY_ACCESS(0x00000008),

    /**
     * Right to read restricted property values.
     */
    READ_ACCESS(0x00000010),

    /**
     * Right to use the Records Manager functions.
     */
    RECORD_MANAGER(0x00000020),

    /**
     * Right to create a new connection.  
     */
    CONNECTION(0x00000040),

    /**
     * Right to view audit information.  
     */
    VIEW_AUDIT(0x00000080),

    /**
     * Right to bypass property passwords.
     */
    BYPASS_PROPERTY_PASSWORDS(0x00000100),

    /**
     * Right to configure audit policies.	 
     */
    CONFIGURE_AUDIT(0x00000200),

    /**
     * Right to configure settings.  
     */
    CONFIGURE_SETTINGS(0x00000400),

    /**
     * Right to configure search.
     */
    CONFIGURE_SEARCH(0x00000800),

    /**
     * Right to set security privileges.  
     */
    SET_PRIVILEGES(0x00001000),

    /**
     * Right to view activity log.  
     */
    VIEW_ACTIVITYLOG(0x00002000),

    /**
     * Right to purge deleted entries.
     */
    PURGE_ENTRIES(0x00004000),

    /**
     * Right to bypass filters.
     */
    BYPASS_FILTERS(0x00008000),

    /**
     * Rights concerning external tables.
     */
    EXTERNAL_TABLE(0x00010000),

    /**
     * Right to bypass browse restrictions.
     */
    BYPASS_BROWSE(0x00020000),

    /**
     * Right to see all User Areas.
     */
    SEE_ALL_USERAREAS(0x00040000),

    /**
     * Right to modify all User Areas.
     */
    MODIFY_ALL_USERAREAS(0x00080000),

    /**
     * Right to manage stamps.
     */
    STAMP(0x00100000),

    /**
     * Right to run filter expressions.	 
     */
    FILTER_EXPRESSIONS(0x00200000),

    /**
     * Right to create tags.
     */
    TAG(0x00400000),

    /**
     * Right to create new fields.  
     */
    CREATE_FIELD(0x00800000),

    /**
     * Right to create and use entrylinks.	 
     */
    ENTRYLINK(0x01000000),

    /**
     * Right to modify repository properties.
     */
    REPOSITORY_PROPERTY(0x02000000),

    /**
     * Right to edit and use certificates.	 
     */
    CERTIFICATES(0x04000000),

    /**
     * Right to set an entry comment property.	 
     */
    SET_ENTRY_COMMENT(0x08000000),

    /**
     * Right to delete revisions.	 
     */
    DELETE_REVISION(0x10000000),

    /**
     * Right to use the discussions feature.	 
     */
    DISCUSSIONS(0x20000000),

    /**
     * Right to use all functions.	 
     */
    ALL(0x3FFFFFFF);

    Privileges(int v)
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
    public boolean equals(Privileges other)
    {
        // Overloads rather than overrides Object.equals.
        if(other == null)
        {
            return false;
        }
        return other.value == this.value;
    }

    public static EnumSet<Privileges> fromInt(int v)
    {
        // Exact matches come first: 0x3FFFFFFF gives only {ALL}, and 0 gives only {NONE}. Any
        // other value is split into single flags; 0x11 gives {TRUSTEE, READ_ACCESS}. Bits above
        // 0x3FFFFFFF are ignored, so 0x7FFFFFFF yields all thirty flags separately rather than
        // ALL.
        EnumSet<Privileges> enumSet = EnumSet.noneOf(Privileges.class);
        if(v == Privileges.ALL.value)
        {
            enumSet.add(Privileges.ALL);
        }
        else if(v == Privileges.NONE.value)
        {
            enumSet.add(Privileges.NONE);
        }
        else
        {
            for(Privileges pri : Privileges.values())
            {
                // ALL's mask overlaps every flag, so it is skipped here. NONE is 0, so it never
                // passes the mask test.
                if(pri.value != Privileges.ALL.value && ((pri.value & v) != 0))
                {
                    enumSet.add(pri);
                }
            }
        }
        return enumSet;
    }

    public static int toInt(EnumSet<Privileges> enumSet)
    {
        // ORs the values together: an empty set and {NONE} both give 0. All thirty single flags
        // give 0x3FFFFFFF, which fromInt maps back to {ALL} alone. A null set throws
        // NullPointerException.
        int value = 0;
        for(Iterator<Privileges> it = enumSet.iterator(); it.hasNext(); )
        {
            value |= (it.next().value);
        }
        return value;
    }

    private int value;
}
