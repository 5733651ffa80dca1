package com.quarelia.repositoryaccess;

/**
 * Internal helper class for storing version number and latest version information.
 * 
 */
class VersionObject
{
    private boolean isLatest;
    private Object version;

    public VersionObject(boolean isLatest, Object version)
    {
        this.isLatest = isLatest;
        this.version = version;
    }

    public int getVersion()
    {
        // A null version reads as 0; any value that is not an Integer throws ClassCastException.
        return version == null ? 0 : ((Integer)version).intValue();
    }

    public boolean isLatest()
    {
        return isLatest;
    }
}
