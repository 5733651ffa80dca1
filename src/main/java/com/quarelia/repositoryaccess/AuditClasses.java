package com.quarelia.repositoryaccess;

import java.util.EnumSet;

/**
 * Represents the classes of events that are audited.
 * Each class has its success flag on an even bit; its failure flag is on the next bit,
 * so a failure mask is read by shifting the value right by one.
 */
public enum AuditClasses
{
    /**
     * No event is audited.
     */
    NONE(0x00000000),

    /**
     * Logging in and out.
     */
    LOGIN(0x00000001),

    /**
     * Reading entries.
     */
    ENTRY_READ(0x00000004),

    /**
     * Creating entries.
     */
    ENTRY_CREATE(0x00000010),

    /**
     * Changing entries.
     */
    ENTRY_MODIFY(0x00000040),

    /**
     * Deleting entries.
     */
    ENTRY_DELETE(0x00000100),

    /**
     * Changing pages and page parts.
     */
    PAGE(0x00000400),

    /**
     * Changing annotations.
     */
    ANNOTATION(0x00001000),

    /**
     * Changing field definitions.
     */
    FIELD(0x00004000),

    /**
     * Changing templates.
     */
    TEMPLATE(0x00010000),

    /**
     * Changing trustees and their rights.
     */
    TRUSTEE(0x00040000),

    /**
     * Changing volumes.
     */
    VOLUME(0x00100000),

    /**
     * Searching.
     */
    SEARCH(0x00400000),

    /**
     * Exporting and printing.
     */
    EXPORT(0x01000000),

    /**
     * Changing repository settings.
     */
    SETTINGS(0x04000000),

    /**
     * Custom audit events.
     */
    CUSTOM(0x10000000),

    /**
     * Using the repository by other means.
     */
    OTHER(0x40000000),

    /**
     * Every class.
     */
    ALL(0x55555555);

    AuditClasses(int v)
    {
        value = v;
    }

    public int getValue()
    {
        return value;
    }

    public static EnumSet<AuditClasses> fromInt(int v)
    {
        EnumSet<AuditClasses> enumSet = EnumSet.noneOf(AuditClasses.class);
        if(v == AuditClasses.ALL.value)
        {
            enumSet.add(AuditClasses.ALL);
        }
        else if(v == AuditClasses.NONE.value)
        {
            enumSet.add(AuditClasses.NONE);
        }
        else
        {
            for(AuditClasses cls : AuditClasses.values())
            {
                if(cls.value != AuditClasses.ALL.value && ((cls.value & v) != 0))
                {
                    enumSet.add(cls);
                }
            }
        }
        return enumSet;
    }

    private int value;
}
