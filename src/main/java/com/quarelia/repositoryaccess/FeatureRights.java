package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Represents a set of feature rights that determine what tasks are available in the repository.
 */
public enum FeatureRights {
    /**No Access.*/
    NONE(0x00000000),
    /**Ability to import documents into the repository.*/
    SCAN(0x00000001),
    /**Ability to export documents from the repository to the file system, Electronic Document Management Systems (EDMS), or web.*/
    EXPORT(0x00000002),
    /**Ability to print documents in the repository.*/
    PRINT(0x00000004),
    /**Ability to perform advanced searches in the repository.*/
    SEARCH(0x00000008),
    /**Ability to delete a document from a page in the repository.*/
    DELETE(0x00000010),
    /**Ability to import documents from the file system into the repository.*/
    IMPORT(0x00000020),
    /**Ability to create templates in the repository, using Repository Access Kit or applications built using it.*/
    ADDTEMPLATE(0x00000040),
    /**Ability to create volumes in the repository.*/
    ADDVOLUME(0x00000080),
    /**Ability to move entries in the repository.*/
    MOVE(0x00000100),
    /**Ability to process entries in the repository.*/
    PROCESS(0x00000200),
    /**Ability to modify documents and other repository data.*/
    EDIT(0x00000400),
    /**Ability to assign templates to entries in the repository.*/
    ASSIGNTEMPLATE(0x00000800),
    /**Ability to migrate documents to other electronic document management systems.*/
    MIGRATE(0x00001000),
    /**Ability to display information about entries in the repository, such as properties, in Quarelia Client.*/
    GETINFORMATION(0x00002000),
    /**Ability to apply watermarks to the document after it has been scanned.*/
    APPLYWATERMARKS(0x20000000),
    /**
     * Entry management tasks that require all feature rights
     * granted to an user on all tags.
     */
    ALLTAGFEATURERIGHTS(0x00000006),
    /**All rights.*/
    ALL(0x7FFFFFFF);

    /**
     * Mostly single bits. ALLTAGFEATURERIGHTS (0x6) combines EXPORT and PRINT, and ALL
     * (0x7FFFFFFF) covers every bit but the sign bit.
     */
    private int value;

    FeatureRights(int code) { value = code; }

    /**
     * Get the int value of the enum FeatureRights
     *
     * @return the int value of the enum FeatureRights instance
     */
    public int getValue() { return value; }

    /**
     * Return whether two FeatureRights instances have the same value.
     *
     * @param other an instance of FeatureRights that will be compared for value equality with the current instance
     * @return true if the two FeatureRights instances have the same value
     */
    public boolean equals(FeatureRights other) {
        if (other == null) return false;
        return other.value == this.value;
    }

    /**
     * Converts an integer value to an instance of EnumSet of FeatureRights.
     *
     * @param featureRights	int value of a FeatureRights
     * @return EnumSet of FeatureRights
     */
    public static EnumSet<FeatureRights> fromInt(int featureRights) {
        EnumSet<FeatureRights> enumSet = EnumSet.noneOf(FeatureRights.class);
        // Only the exact value 0x7FFFFFFF maps to {ALL} and only 0 maps to {NONE}.
        if(featureRights == FeatureRights.ALL.value)
            enumSet.add(FeatureRights.ALL);
        else if(featureRights == FeatureRights.NONE.value)
            enumSet.add(FeatureRights.NONE);
        else {
            for (FeatureRights fr : FeatureRights.values()) {
                // ALLTAGFEATURERIGHTS shares bits with EXPORT and PRINT, so e.g. 0x2 gives
                // {EXPORT, ALLTAGFEATURERIGHTS}. Bits with no constant are ignored.
                if(fr.value != FeatureRights.ALL.value)
                    if ((fr.value & featureRights) != 0)
                        enumSet.add(fr);
            }
        }
        return enumSet;
    }

    /**
     * Converts an instance of EnumSet of FeatureRights to an integer value.
     *
     * @param enumSet	an instance of EnumSet of FeatureRights
     * @return int value	an integer value further inferred from FeatureRights
     */
    public static int toInt(EnumSet<FeatureRights> enumSet) {
        // ORing {EXPORT, PRINT} or {ALLTAGFEATURERIGHTS} both gives 0x6. A null set throws
        // NullPointerException.
        int nFeatureRights = 0;
        Iterator<FeatureRights> it = enumSet.iterator();

        while(it.hasNext())
        {
            nFeatureRights |= it.next().value;
        }


        return nFeatureRights;
    }
}
