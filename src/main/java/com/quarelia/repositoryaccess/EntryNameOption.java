package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * The EntryNameOption class controls how conflicting file names are handled
 * while you are saving an entry.
 */
public enum EntryNameOption
{
  /**
   * Do not autorename.
   */
  NONE(0),
  /**
   * Autorename if necessary.
   */
  AUTORENAME(1),
  /**
   * Overwrite the existing entry.
   */
  OVERWRITE(2),
  /**
   * Enable token substitution in the name.
   */
  ENABLE_TOKEN_SUBSTITUTION(4);

  /**
   * Values are single bits that are combined with OR; NONE is 0.
   */
  private int value;

  EntryNameOption(int v)
  {
    this.value = v;
  }

  public int getValue()
  {
    return value;
  }

  /**
   * This overloads equals rather than overriding it, so a call through an Object reference uses
   * Object.equals.
   */
  public boolean equals(EntryNameOption other) {
    if(other == null)
      return false;
    
    return other.value == this.value;
  }

  public static EnumSet<EntryNameOption> fromInt(int v)
  {
    EnumSet<EntryNameOption> enumSet = EnumSet.noneOf(EntryNameOption.class);
    // 0 maps to {NONE}. Otherwise NONE is never added, because its bit is 0. For example, 5 gives
    // {AUTORENAME, ENABLE_TOKEN_SUBSTITUTION}, and bits above 4 are dropped.
    if (v == 0)
    {
      enumSet.add(NONE);
    }
    else
    {
      for (EntryNameOption eo : EntryNameOption.values())
      {
        if ((eo.value & v) != 0)
          enumSet.add(eo);
      }
    }
    return enumSet;
  }

  public static int toInt(EnumSet<EntryNameOption> enumSet)
  {
    // An empty set gives 0, the same as {NONE}; {AUTORENAME, OVERWRITE} gives 3.
    int value = 0;
    Iterator<EntryNameOption> it = enumSet.iterator();
    while (it.hasNext())
    {
      value |= it.next().value;
    }
    return value;
  }

}
