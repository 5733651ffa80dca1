package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Defines the rights applied to a template.
 */
public enum TemplateRights {
    /**
     * No rights.
     */
    NONE(0x0),

    /**
     * Rights to read the definition of the template.
     */
    READ_DEFINITION(0x0000001),

    /**
     * Rights to modify the definition of the template.
     */
    MODIFY(0x0000002),

    /**
     * Rights to delete the template.
     */
    DELETE(0x00010000),

    /**
     * Rights to read the access control list for the template.
     */
    READ_PERMISSIONS(0x0020000),

    /**
     * Rights to change the access control list for the template.
     */
    CHANGE_PERMISSIONS(0x0040000),

    /**
     * Rights to take ownership of the template.
     */
    TAKE_OWNERSHIP(0x0080000),

    /**
     * This is a combination of
     * {@link com.quarelia.repositoryaccess.TemplateRights#READ_PERMISSIONS}
     * and {@link com.quarelia.repositoryaccess.TemplateRights#READ_DEFINITION}.
     */
    READ(READ_PERMISSIONS.value | READ_DEFINITION.value),
    /**
     * This is a combination of
     * {@link com.quarelia.repositoryaccess.TemplateRights#MODIFY}.
     */
    WRITE(MODIFY.value),

    /**
     * This is a combination of
     * {@link com.quarelia.repositoryaccess.TemplateRights#READ_PERMISSIONS}
     * ,{@link com.quarelia.repositoryaccess.TemplateRights#CHANGE_PERMISSIONS}
     * , {@link com.quarelia.repositoryaccess.TemplateRights#READ_DEFINITION},
     * {@link com.quarelia.repositoryaccess.TemplateRights#MODIFY},
     * {@link com.quarelia.repositoryaccess.TemplateRights#DELETE}, and
     * {@link com.quarelia.repositoryaccess.TemplateRights#TAKE_OWNERSHIP}.
     */
    FULL_CONTROL(READ_PERMISSIONS.value | CHANGE_PERMISSIONS.value | READ_DEFINITION.value | MODIFY.value | DELETE.value | TAKE_OWNERSHIP.value);

    /**
     * Bit flags. Composites are ORs of single rights: READ = 0x20001, and FULL_CONTROL =
     * 0x1|0x2|0x10000|0x20000|0x40000|0x80000 = 0xF0003.
     */
    private int value;

    private TemplateRights(int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }

    /**
     * This overloads Object.equals rather than overriding it, and compares values only. WRITE and
     * MODIFY are both 0x2, so WRITE.equals(MODIFY) is true.
     */
    public boolean equals(TemplateRights other) {
        if (other == null)
            return false;
        return other.value == this.value;
    }

    /**
     * An exact FULL_CONTROL value or 0 maps to that single constant. Otherwise every constant
     * sharing at least one bit is added, composites included: 0x1 gives READ_DEFINITION and READ.
     * NONE is never added by the loop because its value is 0.
     */
    public static EnumSet<TemplateRights> fromInt(int v) {
        EnumSet<TemplateRights> enumSet = EnumSet.noneOf(TemplateRights.class);
        if (v == TemplateRights.FULL_CONTROL.value) {
            enumSet.add(FULL_CONTROL);
        } else if (v == TemplateRights.NONE.value) {
            enumSet.add(NONE);
        } else {
            for (TemplateRights tr : TemplateRights.values()) {
                if (tr.value != FULL_CONTROL.value) {
                    if ((tr.value & v) != 0) {
                        enumSet.add(tr);
                    }
                }
            }
        }
        return enumSet;
    }

    /**
     * ORs the values of the members; an empty set gives 0. {READ_DEFINITION, MODIFY} gives 0x3.
     */
    public static int toInt(EnumSet<TemplateRights> enumSet) {
        int value = 0;
        Iterator<TemplateRights> it = enumSet.iterator();
        while (it.hasNext()) {
            value = value | it.next().value;
        }
        return value;
    }
}
