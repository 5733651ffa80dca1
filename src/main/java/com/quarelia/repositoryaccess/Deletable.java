package com.quarelia.repositoryaccess;

/// <summary>
/// The class implements the ability to mark an object as deleted.
/// </summary>
public interface Deletable
{
	/// <summary>
	/// Returns whether the object has been marked for deletion.
	/// </summary>
	boolean willDelete();


	/// <summary>
	/// Marks an object for future deletion.
	/// </summary>
	void delete();

	/// <summary>
	/// Cancels the marking of the object for a future deletion.
	/// </summary>
	void cancelDelete();

	/// <summary>
	/// Gets the deletion status of the object.
	/// </summary>
	boolean isDeleted();
}
