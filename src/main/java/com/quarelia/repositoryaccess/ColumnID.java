/*
 * Integer ids for listing columns. ColumnTypeRelation.relations uses them as the column-id side of
 * its rows, linking each one to a SystemColumn and a property id. Lookups by id there return the
 * first matching row, and an id with no row resolves to SystemColumn.None and property id 0.
 */
package com.quarelia.repositoryaccess;

final class ColumnID {
	/**
	 * No row in ColumnTypeRelation.relations uses 0. So columnIdtoSystemColumn(0) reaches its
	 * SystemColumn.None fallback, and systemColumntoColumnId returns 0 for any SystemColumn it
	 * cannot find.
	 */
	public static final int None = 0; 
	public static final int Id = 1; 
	public static final int Name = 2; 
	public static final int Path = 3; 
	public static final int Uuid = 4; 
	/**
	 * No constant has the value 5, so the numbering jumps from Uuid at 4 to TemplateName at 6.
	 */
	public static final int TemplateName = 6; 
	public static final int TemplateId = 7; 
	public static final int VolumeName = 8; 
	public static final int VolumeId = 9; 
	public static final int LinkTo = 10;
	public static final int Flags = 11; 
	public static final int CreatedDate = 12; 
	public static final int LastModifiedDate = 13;
	public static final int PageCount = 14; 
	public static final int MimeType = 15; 
	public static final int Extension = 16; 
	public static final int AccessRights = 17; 
	public static final int HasChildFolders = 18;
	public static final int ParentId = 19; 
	public static final int EntryType = 20;
	public static final int IsIndexed = 21;
	public static final int ElecFileSize = 22; 
	public static final int CutoffCycle = 23;
	public static final int ReviewCycle = 24;
	public static final int SeriesCode = 25;
	public static final int DispositionType = 26;
	public static final int Location = 27;
	public static final int LocationName = 28;
	public static final int IsFrozen = 29;
	public static final int IsClosed = 30;
	public static final int EventDate = 31;
	public static final int CutoffDate = 32;
	public static final int CutoffEligDate = 33;
	public static final int OcrPageCount = 34;
	public static final int LastReviewDate = 35;
	public static final int IsVital = 36;
	public static final int Version = 37;
	public static final int IsLatestVer = 38;
	public static final int IsCutoff = 39;
	public static final int HitCount = 40;
	public static final int DisplayName = 41;
	/**
	 * No constant has the value 42, so the numbering jumps from DisplayName at 41 to
	 * DispositionAction at 43.
	 */
	public static final int DispositionAction = 43;
	public static final int NextReviewDate = 44;
	/**
	 * ContainsVitalRecords has no row in ColumnTypeRelation.relations, so looking it up gives
	 * SystemColumn.None and property id 0.
	 */
	public static final int ContainsVitalRecords = 45;
	public static final int PLockComment = 46;
	public static final int RetentionSchedule = 47;
	public static final int CutoffCriterion = 48;
	public static final int EntryLink = 49;
	public static final int Tags = 50;
	public static final int PLockOwnerSid = 51;
	public static final int LinkType = 52;
	public static final int CreatorSid = 53;
	public static final int HighestPage = 54;
	public static final int Color = 55;
	public static final int IsNotIndexable = 56;
	public static final int Comment = 57;
	public static final int LockOwnerSid = 58;
	public static final int LockType = 59;
	public static final int RecordFolderId = 60;
	public static final int OwnerSid = 61;
	public static final int OwnerName = 62;
	public static final int CreatorName = 63;
	public static final int PLockOwnerName = 64;
	public static final int LockOwnerName = 65;
	public static final int FilingDate = 66;
	/**
	 * Paired in ColumnTypeRelation.relations with SystemColumn.FinalDispositionDate and
	 * ColumnPropID.FinalDispositionDate.
	 */
	public static final int FinalDispostionDate = 67;
	public static final int FilterExpression = 68;
	public static final int InheritFilter = 69;
	public static final int Language = 70;
	/**
	 * ETag has a row in ColumnTypeRelation.relations with property id 0, so listings never ask
	 * for it. The ids after it up to DocSignatureCount have no row; looking them up yields
	 * SystemColumn.None and property id 0.
	 */
	public static final int ETag = 71;
	public static final int ModifierSid = 72;
	public static final int ModifierName = 73;
	public static final int FeatureRights = 74;
	public static final int TotalDocSize = 75;
	public static final int RelevanceRanking = 76;
	public static final int IsVersioned = 77;
	public static final int IsCheckedOut = 78;
	public static final int CheckedOutByName = 79;
	public static final int CheckedOutBySid = 80;
	public static final int LatestRevision = 81;
	public static final int ClassificationLevel = 82;
	public static final int ClassificationLevelName = 83;
	public static final int ForcedChildrenVersion = 84;
	public static final int EdocLastModified = 85;
	public static final int DocSignatureCount = 86;
	/**
	 * Property is the column id of the first row in relations, paired with SystemColumn.None and
	 * ColumnPropID.CustomProp. So columnIdtoSystemColumn(100) returns None, and
	 * columnIdtoPropId(100) returns 100407. It also means
	 * systemColumntoColumnId(SystemColumn.None) returns 100 rather than the fallback 0.
	 */
	public static final int Property = 100;
}
