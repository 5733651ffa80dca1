package com.quarelia.repositoryaccess;

/**
 * Define the available retention types for an object.
 */
public enum RetentionType {
  // ****** Enum definitions

  /**
   * Upon an event.
   */
  EVENT(1),
  /**
   * After a time period.
   */
  TIME(2),
  /**
   * After a specific time and an event occurs.
   */
  TIME_EVENT(3),
  /**
   * Until superseded with a new published version.
   */
  SUPERSEDED(4),

  /**
   * As specified by another object.
   */
  LINKED_DISPOSITION(5),

  /**
   * When the specified interval amount occurs.
   */
  INTERVAL(6),
  /**
   * When the specified interval amount occurs and an event occurs.
   */
  INTERVAL_AND_EVENT(7);

  /**
   * Numeric code exchanged with the server. Codes start at 1, and 0 maps to no constant.
   */
  private int value;

  /**
   * Constructor that takes in an integer value. The enum value carries the same integer value as
   * its underlying value.
   *
   * @param value The integer value.
   */
  RetentionType(int value) {
    this.value = value;
  }

  /**
   * The integer value representing the enum value.
   *
   * @return The integer value.
   */
  public int getValue() {
    return value;
  }

  /**
   * This function returns an enum value that corresponds to an integer value.
   *
   * @param v The integer value.
   * @return The enum value, or null if the integer value does not map to any enum value.
   */
  public static RetentionType fromInt(int v) {
    // Linear scan over the constants. An unknown code, including 0, yields null, so callers must
    // check the result.
    for (RetentionType rt : values()) {
      if (v == rt.value)
        return rt;
    }
    return null;
  }

  /**
   * This overloads rather than overrides Object.equals. A call with an Object-typed argument goes
   * to Object.equals instead.
   */
  public boolean equals(RetentionType other) {
    if (other == null) {
      return false;
    }

    return (other.value == value);
  }
}
