/*
 * Sends LOCK and UNLOCK requests for one repository entry through the session and tracks whether
 * the lock is held. lockNew creates and locks a new entry by path, reading back the lock token and
 * the new entry ID; lock, lockWithCheck, unlock and refresh address the entry by ID through
 * getObjectUrl, so they depend on id being set first, either by lockNew or by package code writing
 * the field. A successful lock sets islocked and registers this object with the session; unlock,
 * or a refresh that finds the lock gone, clears the flag and deregisters it. Equality and hash
 * depend only on the lock token.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.EnumSet;
import java.util.Objects;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 * Represents a lock on a repository entry.
 */
class EntryLock
{
  /**
   * Creates a lock object for the entry at the given path.
   * @param path Path of the entry.
   * @param session Session used to send lock requests.
   */
  public EntryLock(EntryPath path, Session session)
  {
    this.path = path;
    this.session = session;
  }
  
  private Session session;
  public Session getSession() { return this.session; }
  
  /**
   * Package-private, so code in the package can set the entry ID without lockNew; it starts at 0,
   * and every ID-based URL is built from it.
   */
  int id;
  public int getEntryId() { return this.id; }
  
  /**
   * Null until a lock request succeeds; unlock and refresh read it, so they need a prior
   * successful lock.
   */
  private EntryLockToken lockToken;
  public EntryLockToken getLockToken()
  {
    return this.lockToken;
  }

  private EntryPath path;

  /**
   * True only after a successful lock request; false after unlock, disable, or a refresh that
   * finds the lock gone.
   */
  private boolean islocked;
  /**
   * Determines whether or not this Entry is locked. Only set after the Entry has been locked or unlocked.
   * @return true if the entry is locked.
   */
  public boolean isLocked()
  {
    return this.islocked;
  }
  /**
   * Marks this lock as no longer held.
   */
  public void disable()
  {
    this.islocked = false;
  }

  /** Lock timeout in seconds. */
  public static final int LOCK_DURATION = 86400;

    /**
     * Creates a new entry at this lock's path and locks it.
     * @param entryType Type of entry to lock.
     * @param volumeName Name of volume the entry is in.
     * @param nameAlgorithm Specifies how the entry name will be resolved with entries that
     * already exist in the folder.
     * @return ID of locked entry.
     */
    public int lockNew(final EntryType entryType, final String volumeName,
                final EnumSet<EntryNameOption> nameAlgorithm)
    {
      HttpResponse response = null;
      try
      {
    HttpRequest request = this.getSession().createRequest("LOCK", new HttpUrl(this.path.toEscapedPath()));

        request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
        request.addHeader("Depth", "0");
        request.addHeader("X-LF-HeaderOnly", "T");
        request.addHeader("Timeout", "Second-" + Integer.toString(EntryLock.LOCK_DURATION));

        boolean option;
        // Each header is "T" when its flag's bit is in the combined value. For example,
        // {AUTORENAME, OVERWRITE} gives 1|2 = 3, so Autorename and Overwrite are T and
        // Substitute-Tokens (bit 4) is F.
        int algorithm = EntryNameOption.toInt(nameAlgorithm);
        option = (algorithm & EntryNameOption.AUTORENAME.getValue()) == EntryNameOption.AUTORENAME.getValue();
        request.addHeader("X-LF-Autorename", option ? "T" : "F");
        option = (algorithm & EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue()) == EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue();
        request.addHeader("X-LF-Substitute-Tokens", option ? "T" : "F");
        option = (algorithm & EntryNameOption.OVERWRITE.getValue()) == EntryNameOption.OVERWRITE.getValue();
        request.addHeader("Overwrite", option ? "T" : "F");
        if (volumeName != null && volumeName.length() > 0)
          request.addHeader("X-LF-Volume", ProtocolUtil.escapeString(volumeName));
        // Any entry type other than FOLDER asks the server to create a document.
        if (entryType.equals(EntryType.FOLDER))
          request.addHeader("X-LF-CreateEntry", "folder");
        else
          request.addHeader("X-LF-CreateEntry", "document");

        request.setXmlDocument(WriteLockBody(LockType.EXCLUSIVE, "", this.getSession()));

        response = this.getSession().sendRequest(request);
        int code = response.getStatusCode().getCode();
        // Creation counts as successful only with 201; any other status throws the exception from
        // ProtocolUtil.decodeError, and islocked and the session registration are left unchanged.
        if(code != 201)
            throw ProtocolUtil.decodeError(this.getSession(), response.getStatusCode().getCode(), response.getErrorCode());

        this.lockToken = new EntryLockToken(response.getHeader("Lock-Token"));
        // The new entry's ID comes from the X-LF-ID header. Integer.parseInt throws
        // NumberFormatException if the header is absent or not a number.
        this.id = Integer.parseInt(response.getHeader("X-LF-ID"));
      }
      finally
      {
        // The response is closed on both the success and the exception path.
        if (response != null)
            response.close();
      }

      // This code runs after the finally block, so it is reached only when no exception was
      // thrown.
      this.islocked = true;
      this.getSession().addEntryLock(this);
      return this.id;
    }
    public void lock(LockType entryType)
    {
    InternalLock(entryType, null);
    }

    public void lockWithCheck(LockType type, String eTag)
    {
      InternalLock(type, eTag);
    }

    /**
     * lock and lockWithCheck both end up here. A non-empty eTag is sent as an If-Unmodified-Since
     * condition; a null or empty one sends no condition.
     */
    void InternalLock(LockType entryType, String eTag)
    {
        HttpResponse response = null;
        try
        {
          HttpRequest request = this.getSession().createRequest("LOCK", this.getObjectUrl());

            request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
            request.addHeader("Depth", "0");

            if (eTag != null && eTag.length() > 0)
            {
                request.addHeader("If-Unmodified-Since", eTag);
            }

            request.addHeader("Timeout", "Second-" + Integer.toString(EntryLock.LOCK_DURATION));

            request.setXmlDocument(EntryLock.WriteLockBody(entryType, "", this.getSession()));

            response = this.getSession().sendRequest(request);
            int code = response.getStatusCode().getCode();
            // Both 200 and 201 count as success here, whereas lockNew accepts only 201.
            if (code != 200 && code != 201)
                throw ProtocolUtil.decodeError(this.getSession(), response.getStatusCode().getCode(), response.getErrorCode());

            this.lockToken = new EntryLockToken(response.getHeader("Lock-Token"));
        }
        finally
        {
            if (response != null)
                response.close();
        }

        // Each successful call registers this object with the session again.
        this.islocked = true;
        this.getSession().addEntryLock(this);
    }
    /**
     * Releases the lock on the entry.
     */
    public void unlock()
    {

      HttpResponse response = null;
        try
        {
          HttpRequest request = this.getSession().createRequest("UNLOCK", this.getObjectUrl());
            // lockToken must already be set by a successful lock before unlocking.
            request.addHeader("Lock-Token", this.lockToken.getLockTokenHeader());

            response = this.getSession().sendRequest(request);
            // An exception is thrown only when the status is not 204 and the error code is not
            // 9240; either condition alone is treated as success.
            int code = response.getStatusCode().getCode();
            // Error code 9240 is not treated as a failure.
            if (code != 204 && response.getErrorCode().getCode() != 9240)
                throw ProtocolUtil.decodeError(this.getSession(), response.getStatusCode().getCode(), response.getErrorCode());
        }
        finally
        {
            if (response != null)
                response.close();
        }

        // Reached only when no exception was thrown. The flag is cleared before the session drops
        // this lock.
        this.islocked = false;

    this.getSession().removeEntryLock(this);
    }
    /**
     * Refreshes the lock using the existing lock token, if the lock is still held.
     * A lock the server no longer knows is released.
     */
    public void refresh()
    {
        // No request is sent for a lock that is not held.
        if (!this.islocked)
            return;

      HttpResponse response = null;
        try
        {
          HttpRequest request = this.getSession().createRequest("LOCK", this.getObjectUrl());
            // The refresh carries only the If header with the existing token. Unlike a lock
            // request, it has no XML body and no Timeout header.
            request.addHeader("If", this.lockToken.getUntaggedIfToken());
            response = this.getSession().sendRequest(request);
            // 403, 404 or 409 mean the lock is gone: the flag is cleared and the session
            // deregisters this lock without an exception. 200 is a successful refresh, and any
            // other status throws.
            int code = response.getStatusCode().getCode();
            // The lock is gone
            if (code == 403 || code == 404 || code == 409)
            {
                this.islocked = false;
              this.getSession().removeEntryLock(this);
            }
            else if (code != 200)
            {
                throw ProtocolUtil.decodeError(this.getSession(), response.getStatusCode().getCode(), response.getErrorCode());
            }
        }
        finally
        {
            if (response != null)
                response.close();
        }
    }
   
    @Override
    public int hashCode()
    {
      // Returns 0 with no token. This matches equals, where Objects.equals treats two null tokens
      // as equal.
      if(this.lockToken == null)
      {
        return 0;
      }
      return this.lockToken.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
        {
          return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final EntryLock other = (EntryLock) obj;
        if (!Objects.equals(this.lockToken, other.lockToken))
        {
            return false;
        }
        return true;
    }
    
    private HttpUrl getObjectUrl()
    {
      // Builds the ID-based entry URL; for example, id 42 gives "/+LF/entry/42".
      return new HttpUrl("/+LF/entry/" + Integer.toString(this.id));
    }

    /**
     * Builds the lockinfo body: a lock scope, a write lock type, an owner href made from the
     * repository href (chosen by whether the session is secure) plus the session user's trustee
     * path, and a comment element. Every caller passes an empty comment.
     */
    private static org.dom4j.Document WriteLockBody(LockType type, String comment, Session session)
    {
        org.dom4j.Document document = DocumentHelper.createDocument();

        Element elem = document.addElement("D:lockinfo", "DAV:");
        elem.add(new Namespace("LF", "http://quarelia.com/namespaces/cr/"));

        Element scope = elem.addElement("D:lockscope", "DAV:");
        // Any type other than EXCLUSIVE, null included, produces a shared scope.
        if (type == LockType.EXCLUSIVE)
            scope.addElement("D:exclusive", "DAV:");
        else //shared
            scope.addElement("D:shared", "DAV:");

        elem.addElement("D:locktype", "DAV:").addElement("D:write", "DAV:");
        String href = session.getRepositoryRegistration().getRepositoryHref(session.isSecure()) + "/+LF/trustee/" + session.getUserSID().toString();
        elem.addElement("D:owner", "DAV:").addElement("D:href", "DAV:").addText(href);

        elem.addElement("LF:comment", "http://quarelia.com/namespaces/cr/").addText(comment);

        return document;
    }
}
