package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/** 
 * Represents a set of field rights on a field definition or field. 
 */
public enum FieldRights {
    /**No Access.*/
	NONE(0x00000000),
	
	/**Ability to display the value of a Field, which may vary depending upon whether redaction is applied to the metadata container.*/
	READ_VALUE(0x00000001),
	
	/**Ability to set the value of a Field.*/
	SET_VALUE(0x00000002),
	
	/**Ability to set the value of a Field once, after which SET_VALUE must be granted for the value to be set again.*/
	SET_VALUE_ONCE(0x00000004),
	
	/**Ability to modify a Field definition.*/
	MODIFY_DEFINITION(0x00000008),

	/**Ability to delete a Field.*/
	DELETE(0x00010000),

	/**Ability to read Field permissions.*/
	READ_PERMISSIONS(0x00020000),

	/**Ability to change Field permissions.*/
	CHANGE_PERMISSIONS(0x00040000),

	/**Ability to take ownership of a Field.*/
	TAKE_OWNERSHIP(0x00080000),

    /**Ability to read value and permissions.**/
    READ(READ_PERMISSIONS.value | READ_VALUE.value),
    
    /**Ability to read and modify data.**/
    WRITE(SET_VALUE.value | SET_VALUE_ONCE.value),
    
    /**All rights.**/
    FULL_CONTROL(READ.value | WRITE.value | TAKE_OWNERSHIP.value | CHANGE_PERMISSIONS.value | DELETE.value | MODIFY_DEFINITION.value);
    
    /**
     * Composite rights are ORs of single bits: READ is 0x20001, WRITE is 0x6, and FULL_CONTROL is
     * 0xF000F.
     */
    private int value;
    
    FieldRights(int code){value=code;}
    
    /**
     * Get the int value of the enum FieldRights
     *
     * @return the int value of the enum FieldRights instance
     */
    public int getValue(){return value;}

    /**
     * Return whether two FieldRights instances have the same value.
     *
     * @param other an instance of FieldRights that will be compared for value equality with the current instance
     * @return true if the two FieldRights instances have the same value
     */    
    public boolean equals(FieldRights other)
    {
        if(other == null) return false;
    	return (other.value == this.value);
    }
    
    /**
     * Converts an integer value to an instance of EnumSet of FieldRights.
     *
     * @param fieldRights	int value of a FieldRights
     * @return EnumSet of FieldRights
     */
    public static EnumSet<FieldRights> fromInt(int fieldRights)
    {
    	EnumSet<FieldRights> enumSet = EnumSet.noneOf(FieldRights.class);
    	
    	// Only the exact value 0xF000F maps to {FULL_CONTROL} and only 0 maps to {NONE}.
    	if (fieldRights == FULL_CONTROL.value)
    		enumSet.add(FULL_CONTROL);
    	else if(fieldRights == NONE.value)
    		enumSet.add(NONE);
    	else 
    	{
    		for (FieldRights fr : FieldRights.values()) {
    			// Composites match any shared bit, e.g. 0x1 gives {READ_VALUE, READ} and 0x2 gives
    			// {SET_VALUE, WRITE}.
    			if(fr.value != FULL_CONTROL.value)
    				if ((fr.value & fieldRights) != 0)
    					enumSet.add(fr);
            }	
    	}    	
    	return enumSet;
    }
    
    /**
     * Converts an instance of EnumSet of FieldRights to an integer value.
     *
     * @param enumSet	an instance of EnumSet of FieldRights
     * @return int value	an integer value further inferred from FieldRights
     */
    public static int toInt(EnumSet<FieldRights> enumSet)
    {
        // Composites add their bits again, which OR leaves unchanged, so {READ, READ_VALUE} gives
        // 0x20001.
        int nFieldRights = 0;

        Iterator<FieldRights> it = enumSet.iterator();

        while(it.hasNext())
        {
            nFieldRights |= it.next().value;
        }

        return nFieldRights;
    }
}
