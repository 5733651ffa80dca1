package com.quarelia.repositoryaccess;

import java.util.UUID;

/**
 * Represents a lock token and converts it into the header formats used in lock requests.
 */
public class EntryLockToken
{
  private UUID uuid;

  /**
   * The UUID is the text after the last colon, up to the closing '>'. This accepts the
   * "<urn:uuid:...>" form that getLockTokenHeader produces, so a token survives the round trip.
   * Invalid UUID text throws IllegalArgumentException.
   */
  EntryLockToken(String formattedLockToken) {
    // Expects a value of the form <...:uuid>
    int colon = formattedLockToken.lastIndexOf(":");

    if (colon == -1 || !formattedLockToken.startsWith("<") || !formattedLockToken.endsWith(">")) {
        throw new IllegalArgumentException("invalid lock token");
    }

    this.uuid = UUID.fromString(formattedLockToken.substring(colon + 1, formattedLockToken.length() - 1));
  }

  /**
   * Retrieves the UUID of the lock token.
   * @return uuid
   */
  public UUID getUUID() {
    return uuid;
  }

  /**
   * Returns the lock token header value wrapped in parentheses, for use in an If header.
   * @return An untagged If header value.
   */
  public String getUntaggedIfToken() {
    // For example "(<urn:uuid:...>)", the form used in an If header.
    return "(" + this.getLockTokenHeader() + ")";
  }

  public String getLockTokenHeader() {
    return "<urn:uuid:" + this.uuid.toString() + ">";
  }

  @Override
  public int hashCode() {
    if(this.uuid == null)
      return 0;
    else
      return this.uuid.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == null){
      return false;
    }
    if(getClass() != obj.getClass()){
      return false;
    }

    final EntryLockToken other = (EntryLockToken) obj;

    // Tokens are equal exactly when their UUIDs are equal.
    if(!this.uuid.equals(other.uuid)){
      return false;
    }

    return true;
  }
}
