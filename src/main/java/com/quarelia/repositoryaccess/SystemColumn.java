package com.quarelia.repositoryaccess;

/**
 * Specifies a column name for an entry in a repository. The enumeration
 * contains a list of fixed constants for common columns used in the API.
 * An arbitrary integer value can be converted to a column with fromInt.
 */
public enum SystemColumn {
    /**
     * Unknown column.
     */
        None(0),

 
    /**
     * Identifies the entry's ID (primary key).
     */
        Id(1),

 
    /**
     * Identifies the file name.
     */
        Name(2),

 
    /**
     * Identifies the template name.
     */
        TemplateName(4),

 
    /**
     * Identifies the volume name.
     */
        VolumeName(5),

 
    /**
     * Identifies the alias target.
     */
        LinkTo(6),

 
    /**
     * Identifies an entry's flags for Windows NT file properties 
     */
        Flags(7),

 
    /**
     * Identifies an entry's creation date
     */
        CreationDate(8),

 
    /**
     * Identifies an entry's last modified date
     */
        LastModified(9),

 
    /**
     * Identifies the number of pages in an entry.
     */
        PageCount(10),

 
    /**
     * Identifies the highest page (obsolete).
     */
        HighestPage(11),

 
    /**
     * Identifies an entry's MIME type.
     */
        MimeType(12),

 
    /**
     * Identifies an entry's file extension.
     */
        Extension(13),

 
    /**
     * Identifies an entry's access rights.
     */
        AccessRights(14),

 
    /**
     * Identifies an entry's link type (obsolete--internal use).
     */
        LinkType(15),

 
    /**
     * Identifies an entry's volume
     */
        VolumeId(26),

 
    /**
     * Identifies an entry's template ID
     */
        TemplateId(27),

 
    /**
     * Identifies the number of pages OCRed for an entry.
     */
        OcrPageCount(28),

 
    /**
     * Identifies an entry's version number.
     */
        Version(31),

 
    /**
     * Identifies whether an edoc is the latest version of itself.
     */
        IsLatestVersion(32),

 
    /**
     * Identifies whether a folder has child folders.
     */
        HasChildFolders(34),

 
    /**
     * Identifies an entry's parent ID
     */
        ParentId(35),

 
    /**
     * Identifies an entry's full name.
     */
        Path(36),

 
    /**
     * Identifies a search result's hit count, or how many searchable fields in
     *  the entry matched the search.
     */
        HitCount(37),

 
    /**
     * Identifies the name of an entry used for display only.
     */
        DisplayName(38),

 
    /**
     * Identifies the type of an entry.
     */
        EntryType(39),

 
    /**
     * Identifies whether an entry is indexed.
     */
        IsIndexed(40),

 
    /**
     * Identifies the SID of an entry's creator
     */
        CreatorSid(42),

 
    /**
     * Identifies the color chosen for an entry.
     */
        Color(43),

 
    /**
     * Identifies the language of an entry.
     */
        Language(44),

 
    /**
     * Identifies a folder entry's doclinks
     */
        EntryLinks(48),

 
    /**
     * Identifies the list of tags in an entry
     */
        Tags(49),

 
    /**
     * Identifies the UUID of an entry
     */
        Uuid(51),

 
    /**
     * Identifies the size of an electronic document (in bytes)
     */
        ElecFileSize(52),

 
    /**
     * Identifies the name of an entry's creator
     */
        CreatorName(53),

 
    /**
     * Identifies the name of the user that locked an entry.
     */
        PLockOwnerName(54),

 
    /**
     * Identifies the SID of the user that locked an entry.
     */
        PLockOwnerSid(55),

 
    /**
     * Identifies the lock comment of an entry used for physical locking.
     */
        PLockComment(56),

 
    /**
     * Identifies if an entry is not indexable.
     */
        IsNotIndexable(57),

 
    /**
     * Identifies the entry's comment
     */
        Comment(58),

 
    /**
     * Identifies the owner name for an entry in an optimistic lock.
     */
        LockOwnerName(59),

 
    /**
     * Identifies the SID of the owner for an optimistic lock.
     */
        LockOwnerSid(60),

 
    /**
     * Identifies the lock type of an entry.
     */
        LockType(61),

 
    /**
     * Identifies the record folder for a physical document.
     */
        RecordFolderId(62),

 
    /**
     * Identifies the series code for a record or folder.
     */
        SeriesCode(63),

 
    /**
     * Identifies the cutoff cycle.
     */
        CutoffCycle(64),

 
    /**
     * Identifies the review cycle.
     */
        ReviewCycle(65),

 
    /**
     * Identifies the retention schedule's location.
     */
        LocationName(66),

 
    /**
     * Identifies the retention schedule grouping in the records classification tree.
     */
        RetentionSchedule(67),

 
    /**
     * Identifies  the cutoff criterion.
     */
        CutoffCriterion(68),

 
    /**
     * Identifies the record's or folder's event date.
     */
        EventDate(69),

 
    /**
     * Identifies the record's or folder's cutoff date, i.e. the date that it can be cut off.
     */
        CutoffDate(70),

 
    /**
     * Identifies the record's or folder's cutoff eligible date, i.e. the date that it will be eligible for cutoff.
     */
        CutoffEligDate(71),

 
    /**
     * Identifies the last review date.
     */
        LastReviewDate(72),

 
    /**
     * Identifies the record's or folder's next review date.
     */
        NextReviewDate(73),

 
    /**
     * Identifies if an entry is frozen.
     */
        IsFrozen(74),

 
    /**
     * Identifies if an entry is closed.
     */
        IsClosed(75),

 
    /**
     * Identifies if a record or folder is cut off.
     */
        IsCutoff(76),

 
    /**
     * Identifies if a record or folder is vital.
     */
        IsVital(77),

 
    /**
     * Identifies the disposition type.
     */
        DispositionType(78),

 
    /**
     * Identifies the disposition location for a disposition action.
     */
        Location(79),

 
    /**
     * Identifies the disposition action.
     */
        DispositionAction(80),

 
    /**
     * Identifies the owner SID.
     */
        OwnerSid(81),

 
    /**
     * Identifies the owner name.
     */
        OwnerName(82),

 
    /**
     * Identifies the filing date of a record.
     */
        FilingDate(83),

 
    /**
     * Identifies the date the record was dispositioned.
     */
        FinalDispositionDate(84),

 
    /**
     * Identifies the filter expression for a tag or autotag.
     */
        FilterExpression(85),

 
    /**
     * Identifies whether the filter is inherited.
     */
        DoesInheritFilter(86),

 
    /**
     * Identifies the ETag for an entry.
     */
        ETag(87),

 
    /**
     * Identifies the entry's modifier.
     */
        ModifierName(88),

 
    /**
     * Identifies the entry's modifier SID.
     */
        ModifierSid(89);

 
    /**
     * The value is the fixed integer tied to each column and is independent of declaration order.
     * For example, TemplateName has ordinal 3 but value 4, and VolumeId has ordinal 15 but value
     * 26. Reordering constants is harmless, but changing a number changes what fromInt and equals
     * match.
     */
    private int value; SystemColumn(int v) {
        value = v;
    } /**
     * Returns the integer value of a column.
     * @return integer value
     */
    public int getValue() {
        // This returns the numeric code from the constructor, not ordinal(). Use it whenever a
        // column is stored or exchanged as a number, so that it matches what fromInt expects.
        return value;
    } /**
     * Checks whether another column has the same integer value.
     * @param other the column to compare with.
     * @return true if both columns have the same value, false if other is null.
     */
    public boolean equals(SystemColumn other) {
        // This overload takes a SystemColumn rather than an Object, so it does not override
        // Object.equals. Code that holds the column as an Object, including collections, still
        // uses the enum's identity equality instead of this method.
        if (other == null) {
            return false;
        } else {
            // Every constant declared here has a distinct value, so this comparison gives the same
            // result as comparing identity with ==.
            return other.value == this.value;
        }
    } /**
     * Maps an arbitrary number to a column, if any.
     * @param v an integer.
     * @return A value of SystemColumn if found, otherwise null.
     */
    public static SystemColumn fromInt(int v) {
        // The search is linear and values() returns a new array on each call. If two constants
        // ever shared a value, the one declared first would always be returned and the other would
        // never be found by number.
        for (SystemColumn sc: SystemColumn.values()) {
            if (sc.value == v) {
                return sc;
            }
        }
        // Numbers in the gaps of the table give null, not None. For example, fromInt(3),
        // fromInt(16) through fromInt(25) and fromInt(50) all return null, while fromInt(0)
        // returns None. Callers must check for null before using the result.
        return null;
    } /**
     * Converts a column to the string column name used in Quarelia Repository APIs.
     * @param systemColumn
     * @return String containing reserved column name, or an empty string if there is none.
     */
    public static String toString(SystemColumn systemColumn) {
        // This is a static overload and does not replace Object.toString(), so toString() on a
        // constant still returns its Java name, such as "TemplateName". Switching on a null
        // argument throws NullPointerException before any case is tried, so callers must pass a
        // non-null column.
        switch (systemColumn) {
            case Id:
                return "column_id";
            case Name:
                return "column_name";
            case TemplateName:
                return "column_propset";
            case VolumeName:
                return "column_volume";
            case LinkTo:
                return "column_linkto";
            case Flags:
                return "column_flags";
            case CreationDate:
                return "column_created";
            case LastModified:
                return "column_modified";
            case PageCount:
                return "column_numpages";
            case HighestPage:
                return "column_highestpage";
            case MimeType:
                return "column_mimetype";
            case Extension:
                return "column_extension";
            case LinkType:
                return "column_linktype";
            case VolumeId:
                return "column_volumeid";
            case TemplateId:
                return "column_propsetid";
            case OcrPageCount:
                return "column_ocred";
            case Version:
                return "column_version";
            case IsLatestVersion:
                return "column_islatest";
            case HasChildFolders:
                return "column_haschildfolders";
            case ParentId:
                return "column_parentid";
            case Path:
                return "column_path";
            case HitCount:
                return "column_hitcount";
            case DisplayName:
                return "column_displayname";
            case EntryType:
                return "column_entrytype";
            case IsIndexed:
                return "column_isindexed";
            case AccessRights:
                return "column_permissions";
            case CreatorSid:
                return "column_creator_sid";
            case Color:
                return "column_color";
            case Language:
                return "column_language";
            case EntryLinks:
                return "column_doclink";
            case Tags:
                return "column_tags";
            case Uuid:
                return "column_uuid";
            case ElecFileSize:
                return "column_elecsize";
            case CreatorName:
                return "column_creator_name";
            case PLockOwnerName:
                return "column_plock_owner_name";
            case PLockOwnerSid:
                return "column_plock_owner_sid";
            case PLockComment:
                return "column_plock_comment";
            case IsNotIndexable:
                return "column_notindexable";
            case Comment:
                return "column_comment";
            case LockOwnerName:
                return "column_lock_owner_name";
            case LockOwnerSid:
                return "column_lock_owner_sid";
            case LockType:
                return "column_lock_type";
            case RecordFolderId:
                return "column_record_folder_id";
            case SeriesCode:
                return "column_series_code";
            case CutoffCycle:
                return "column_cutoff_cycle";
            case ReviewCycle:
                return "column_review_cycle";
            case LocationName:
                return "column_location_name";
            case RetentionSchedule:
                return "column_retention_schedule";
            case CutoffCriterion:
                return "column_cutoff_criterion";
            case EventDate:
                return "column_event_date";
            case CutoffDate:
                return "column_cutoff_date";
            case CutoffEligDate:
                return "column_cutoff_elig";
            case LastReviewDate:
                return "column_last_review_date";
            case NextReviewDate:
                return "column_next_review_date";
            case IsFrozen:
                return "column_is_frozen";
            case IsClosed:
                return "column_is_closed";
            case IsCutoff:
                return "column_is_cutoff";
            case IsVital:
                return "column_is_vital";
            case DispositionType:
                return "column_disp_type";
            case Location:
                return "column_location";
            case DispositionAction:
                return "column_disp_action";
            case OwnerSid:
                return "column_owner_sid";
            case OwnerName:
                return "column_owner_name";
            case FilingDate:
                return "column_filing_date";
            case FinalDispositionDate:
                return "column_final_date";
            case FilterExpression:
                return "column_filterexpr";
            case DoesInheritFilter:
                return "column_inheritfilter";
        }
        // None, ETag, ModifierName and ModifierSid have no case above and reach this line, as does
        // any constant added later without its own case. Callers must treat the empty string as
        // "no reserved column name" rather than as a usable name.
        return "";
    }
}
