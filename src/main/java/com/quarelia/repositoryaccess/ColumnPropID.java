/*
 * Numeric property ids that ColumnTypeRelation.relations pairs with a ColumnID and a SystemColumn,
 * falling into two ranges, 100365 to 100407 and 210180 to 210320. The shown lookups only return
 * these values and never search by them. Several names differ from their ColumnID partner, so rows
 * must be matched by meaning rather than by name.
 */
package com.quarelia.repositoryaccess;

final class ColumnPropID {
	/**
	 * Paired with ColumnID.Property and SystemColumn.None in the first row of relations. So
	 * systemColumntoPropId(SystemColumn.None) returns 100407 rather than the fallback 0.
	 */
	public static final int CustomProp = 100407; 
	public static final int Id = 100365; 
	public static final int Name = 100366; 
	public static final int LinkTo = 100367;
	public static final int TemplateName = 100368; 
	public static final int TemplateId = 100369; 
	public static final int VolumeName = 100370; 
	public static final int VolumeId = 100371; 
	public static final int Flags = 100372; 
	public static final int CreatedDate = 100373; 
	/**
	 * Paired with ColumnID.LastModifiedDate and SystemColumn.LastModified.
	 */
	public static final int LastModified = 100374;
	public static final int PageCount = 100375; 
	public static final int MimeType = 100376; 
	public static final int EntryType = 100377; 
	public static final int Uuid = 100378; 
	public static final int ElecFileSize = 100379; 
	public static final int Extension = 100380; 
	public static final int HasChildFolders = 100381;
	public static final int AccessRights = 100382; 
	/**
	 * Paired with ColumnID.ParentId and SystemColumn.ParentId.
	 */
	public static final int ParentID = 100383; 
	public static final int DisplayName = 100384; 
	public static final int Path = 100385; 
	public static final int LinkType = 100386; 
	public static final int HighestPage = 100387; 
	public static final int IsIndexed = 100388; 
	public static final int CreatorSid = 100389;
	public static final int HitCount = 100393; 
	public static final int Tags = 100394; 
	public static final int Color = 100395; 
	/**
	 * Paired with ColumnID.OcrPageCount and SystemColumn.OcrPageCount, so
	 * systemColumntoPropId(SystemColumn.OcrPageCount) returns 100397.
	 */
	public static final int OcredPageCount = 100397; 
	public static final int Version = 100398; 
	public static final int EntryLink = 100399; 
	public static final int IsLatestVer = 100400;
	public static final int LockOwnerSid = 100401; 
	public static final int IsNotIndexable = 100403; 
	public static final int Comment = 100404; 
	/**
	 * Start of the second range; LockType, like the ids after it, is numbered from 210180 rather
	 * than continuing from 100404.
	 */
	public static final int LockType = 210180;
	public static final int PLockOwnerSid = 210181; 
	public static final int PLockComment = 210182; 
	public static final int RecordFolderId = 210248; 
	public static final int SeriesCode = 210263; 
	public static final int CutoffCycle = 210264; 
	public static final int ReviewCycle = 210265; 
	public static final int LocationName = 210266; 
	public static final int RetentionSchedule = 210267; 
	public static final int CutoffCriterion = 210268; 
	public static final int EventDate = 210269; 
	public static final int CutoffDate = 210270; 
	public static final int CutoffEligDate = 210271; 
	public static final int LastReviewDate = 210272; 
	public static final int NextReviewDate = 210273; 
	public static final int IsFrozen = 210274; 
	public static final int IsClosed = 210275; 
	public static final int IsCutoff = 210276; 
	public static final int IsVital = 210277; 
	public static final int DispositionType = 210278; 
	public static final int Location = 210279; 
	public static final int DispositionAction = 210280; 
	public static final int FilingDate = 210287; 
	public static final int FinalDispositionDate = 210288;
	public static final int OwnerSid = 210295; 
	public static final int OwnerName = 210296; 
	public static final int CreatorName = 210297; 
	public static final int PLockOwnerName = 210298; 
	public static final int LockOwnerName = 210299; 
	public static final int FilterExpression = 210318;
	/**
	 * Paired with ColumnID.InheritFilter (69) and SystemColumn.DoesInheritFilter.
	 */
	public static final int DoesInheritFilter = 210319;
	public static final int Language = 210320;
}
