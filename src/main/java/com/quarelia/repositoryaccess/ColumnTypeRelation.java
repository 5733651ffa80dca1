/*
 * A fixed table linking each SystemColumn to a column id from ColumnID and a property id from
 * ColumnPropID. Four static lookups scan it in order and return a value from the first matching
 * row. Lookups by SystemColumn fall back to 0, and lookups by column id fall back to
 * SystemColumn.None or 0. Each SystemColumn and each column id appears in only one row, so the
 * first match is the only match. A row added for a value already present would never be reached.
 */
package com.quarelia.repositoryaccess;

class ColumnTypeRelation {
	/**
	 * 69 rows, searched linearly on every lookup. The first row gives SystemColumn.None the column
	 * id 100 and property id 100407 instead of leaving it unmatched. The last row gives ETag
	 * property id 0, the same value the lookups return when nothing matches, so a caller cannot
	 * tell the two apart.
	 */
	static ColumnTypeRelation[] relations = { 
		new ColumnTypeRelation(SystemColumn.None, ColumnID.Property, ColumnPropID.CustomProp), 
		new ColumnTypeRelation(SystemColumn.Id, ColumnID.Id, ColumnPropID.Id), 
		new ColumnTypeRelation(SystemColumn.ParentId, ColumnID.ParentId, ColumnPropID.ParentID), 
		new ColumnTypeRelation(SystemColumn.LinkTo, ColumnID.LinkTo, ColumnPropID.LinkTo), 
		new ColumnTypeRelation(SystemColumn.LinkType, ColumnID.LinkType, ColumnPropID.LinkType), 
		new ColumnTypeRelation(SystemColumn.Name, ColumnID.Name, ColumnPropID.Name), 
		new ColumnTypeRelation(SystemColumn.DisplayName, ColumnID.DisplayName, ColumnPropID.DisplayName), 
		new ColumnTypeRelation(SystemColumn.Path, ColumnID.Path, ColumnPropID.Path), 
		new ColumnTypeRelation(SystemColumn.TemplateName, ColumnID.TemplateName, ColumnPropID.TemplateName), 
		new ColumnTypeRelation(SystemColumn.TemplateId, ColumnID.TemplateId, ColumnPropID.TemplateId), 
		new ColumnTypeRelation(SystemColumn.VolumeName, ColumnID.VolumeName, ColumnPropID.VolumeName), 
		new ColumnTypeRelation(SystemColumn.VolumeId, ColumnID.VolumeId, ColumnPropID.VolumeId), 
		new ColumnTypeRelation(SystemColumn.OcrPageCount, ColumnID.OcrPageCount,ColumnPropID.OcredPageCount), 
		new ColumnTypeRelation(SystemColumn.Flags, ColumnID.Flags, ColumnPropID.Flags), 
		new ColumnTypeRelation(SystemColumn.CreationDate, ColumnID.CreatedDate, ColumnPropID.CreatedDate), 
		new ColumnTypeRelation(SystemColumn.LastModified, ColumnID.LastModifiedDate, ColumnPropID.LastModified), 
		new ColumnTypeRelation(SystemColumn.PageCount, ColumnID.PageCount, ColumnPropID.PageCount), 
		new ColumnTypeRelation(SystemColumn.HighestPage, ColumnID.HighestPage, ColumnPropID.HighestPage), 
		new ColumnTypeRelation(SystemColumn.MimeType, ColumnID.MimeType, ColumnPropID.MimeType), 
		new ColumnTypeRelation(SystemColumn.Extension, ColumnID.Extension, ColumnPropID.Extension), 
		new ColumnTypeRelation(SystemColumn.AccessRights, ColumnID.AccessRights, ColumnPropID.AccessRights), 
		new ColumnTypeRelation(SystemColumn.HasChildFolders, ColumnID.HasChildFolders,ColumnPropID.HasChildFolders), 
		new ColumnTypeRelation(SystemColumn.EntryType, ColumnID.EntryType, ColumnPropID.EntryType), 
		new ColumnTypeRelation(SystemColumn.Uuid, ColumnID.Uuid, ColumnPropID.Uuid), 
		new ColumnTypeRelation(SystemColumn.ElecFileSize, ColumnID.ElecFileSize, ColumnPropID.ElecFileSize), 
		new ColumnTypeRelation(SystemColumn.IsIndexed, ColumnID.IsIndexed, ColumnPropID.IsIndexed), 
		new ColumnTypeRelation(SystemColumn.Tags, ColumnID.Tags, ColumnPropID.Tags), 
		new ColumnTypeRelation(SystemColumn.HitCount, ColumnID.HitCount, ColumnPropID.HitCount), 
		new ColumnTypeRelation(SystemColumn.Color, ColumnID.Color, ColumnPropID.Color), 
		new ColumnTypeRelation(SystemColumn.Language, ColumnID.Language, ColumnPropID.Language), 
		new ColumnTypeRelation(SystemColumn.Version, ColumnID.Version, ColumnPropID.Version), 
		new ColumnTypeRelation(SystemColumn.IsLatestVersion, ColumnID.IsLatestVer, ColumnPropID.IsLatestVer), 
		new ColumnTypeRelation(SystemColumn.EntryLinks, ColumnID.EntryLink, ColumnPropID.EntryLink), 
		new ColumnTypeRelation(SystemColumn.CreatorSid, ColumnID.CreatorSid,ColumnPropID.CreatorSid), 
		new ColumnTypeRelation(SystemColumn.CreatorName, ColumnID.CreatorName, ColumnPropID.CreatorName), 
		new ColumnTypeRelation(SystemColumn.OwnerSid, ColumnID.OwnerSid, ColumnPropID.OwnerSid), 
		new ColumnTypeRelation(SystemColumn.OwnerName, ColumnID.OwnerName, ColumnPropID.OwnerName), 
		new ColumnTypeRelation(SystemColumn.PLockOwnerSid, ColumnID.PLockOwnerSid, ColumnPropID.PLockOwnerSid), 
		new ColumnTypeRelation(SystemColumn.PLockOwnerName, ColumnID.PLockOwnerName, ColumnPropID.PLockOwnerName), 
		new ColumnTypeRelation(SystemColumn.PLockComment, ColumnID.PLockComment, ColumnPropID.PLockComment), 
		new ColumnTypeRelation(SystemColumn.LockOwnerSid, ColumnID.LockOwnerSid, ColumnPropID.LockOwnerSid), 
		new ColumnTypeRelation(SystemColumn.LockOwnerName, ColumnID.LockOwnerName, ColumnPropID.LockOwnerName), 
		new ColumnTypeRelation(SystemColumn.LockType, ColumnID.LockType, ColumnPropID.LockType), 
		new ColumnTypeRelation(SystemColumn.IsNotIndexable, ColumnID.IsNotIndexable, ColumnPropID.IsNotIndexable), 
		new ColumnTypeRelation(SystemColumn.Comment, ColumnID.Comment, ColumnPropID.Comment), 
		new ColumnTypeRelation(SystemColumn.RecordFolderId, ColumnID.RecordFolderId, ColumnPropID.RecordFolderId), 
		new ColumnTypeRelation(SystemColumn.SeriesCode, ColumnID.SeriesCode, ColumnPropID.SeriesCode), 
		new ColumnTypeRelation(SystemColumn.CutoffCycle, ColumnID.CutoffCycle, ColumnPropID.CutoffCycle), 
		new ColumnTypeRelation(SystemColumn.ReviewCycle, ColumnID.ReviewCycle, ColumnPropID.ReviewCycle), 
		new ColumnTypeRelation(SystemColumn.LocationName, ColumnID.LocationName, ColumnPropID.LocationName), 
		new ColumnTypeRelation(SystemColumn.RetentionSchedule, ColumnID.RetentionSchedule, ColumnPropID.RetentionSchedule), 
		new ColumnTypeRelation(SystemColumn.CutoffCriterion, ColumnID.CutoffCriterion, ColumnPropID.CutoffCriterion), 
		new ColumnTypeRelation(SystemColumn.EventDate, ColumnID.EventDate, ColumnPropID.EventDate), 
		new ColumnTypeRelation(SystemColumn.CutoffDate, ColumnID.CutoffDate, ColumnPropID.CutoffDate), 
		new ColumnTypeRelation(SystemColumn.CutoffEligDate, ColumnID.CutoffEligDate, ColumnPropID.CutoffEligDate), 
		new ColumnTypeRelation(SystemColumn.LastReviewDate, ColumnID.LastReviewDate, ColumnPropID.LastReviewDate), 
		new ColumnTypeRelation(SystemColumn.NextReviewDate, ColumnID.NextReviewDate, ColumnPropID.NextReviewDate), 
		new ColumnTypeRelation(SystemColumn.IsFrozen, ColumnID.IsFrozen, ColumnPropID.IsFrozen), 
		new ColumnTypeRelation(SystemColumn.IsClosed, ColumnID.IsClosed, ColumnPropID.IsClosed), 
		new ColumnTypeRelation(SystemColumn.IsCutoff, ColumnID.IsCutoff, ColumnPropID.IsCutoff), 
		new ColumnTypeRelation(SystemColumn.IsVital, ColumnID.IsVital, ColumnPropID.IsVital), 
		new ColumnTypeRelation(SystemColumn.DispositionType, ColumnID.DispositionType, ColumnPropID.DispositionType), 
		new ColumnTypeRelation(SystemColumn.Location, ColumnID.Location, ColumnPropID.Location), 
		new ColumnTypeRelation(SystemColumn.DispositionAction, ColumnID.DispositionAction, ColumnPropID.DispositionAction), 
		new ColumnTypeRelation(SystemColumn.FilingDate, ColumnID.FilingDate, ColumnPropID.FilingDate), 
		new ColumnTypeRelation(SystemColumn.FinalDispositionDate, ColumnID.FinalDispostionDate, ColumnPropID.FinalDispositionDate), 
		new ColumnTypeRelation(SystemColumn.FilterExpression, ColumnID.FilterExpression, ColumnPropID.FilterExpression), 
		new ColumnTypeRelation(SystemColumn.DoesInheritFilter, ColumnID.InheritFilter, ColumnPropID.DoesInheritFilter),
		new ColumnTypeRelation(SystemColumn.ETag, ColumnID.ETag, 0),
		};	


	private SystemColumn systemColumn;
	private int columnId; 
	private int propId;
	
	/**
	 * Each row's three values are set only here; the class has no setters, so a row never changes
	 * after the table is built.
	 */
	ColumnTypeRelation(SystemColumn systemColumn, int columnId, int propId) {
		this.systemColumn = systemColumn;
		this.columnId = columnId; 
		this.propId = propId;
	}
	
	/**
	 * Example: SystemColumn.CreationDate matches the row holding ColumnID.CreatedDate and returns
	 * 12. A SystemColumn with no row returns 0, the value of ColumnID.None.
	 */
	public static int systemColumntoColumnId(SystemColumn systemColumn) {
		for(int i = 0, n = relations.length; i < n; i++) {
			if(relations[i].systemColumn.equals(systemColumn)) {
				return relations[i].columnId;
			}
		}
		return 0;
	}
	
	/**
	 * Example: 69 (ColumnID.InheritFilter) returns SystemColumn.DoesInheritFilter. An id without a
	 * row, such as 45 or 0, returns SystemColumn.None, as does 100, through the first row.
	 */
	public static SystemColumn columnIdtoSystemColumn(int columnId) {
		for(int i = 0, n = relations.length; i < n; i++) {
			if(relations[i].columnId == columnId) { 
				return relations[i].systemColumn;
			}
		}
		return SystemColumn.None;
	}
	
	/**
	 * Example: SystemColumn.OcrPageCount returns 100397. Both SystemColumn.ETag and any
	 * SystemColumn without a row return 0.
	 */
	public static int systemColumntoPropId(SystemColumn systemColumn) {
		for(int i = 0, n = relations.length; i < n; i++) {
			if(relations[i].systemColumn.equals(systemColumn)) {
				return relations[i].propId;
			}
		}
		return 0;
	}
	
	/**
	 * Example: 100 (ColumnID.Property) returns 100407. 71 (ETag) returns 0 from its row, and 72
	 * returns 0 because no row holds it.
	 */
	public static int columnIdtoPropId(int columnId) {
		for(int i = 0, n = relations.length; i < n; i++) {
			if(relations[i].columnId == columnId) { 
				return relations[i].propId;
			}
		}
		return 0;
	}
	
}
