/*
 * greenDAO column descriptors for a user property row: a name/value string pair with timestamp,
 * state and platform integers, keyed by a nullable boxed Long id.
 */
package com.ixtafen.event.database.dao;

import org.greenrobot.greendao.Property;

public class UserPropertyDao$Properties {
  /**
   * Ordinals run 0 to 5 in column order; Id is the only primary key.
   */
  public final static Property Id = new Property(0, Long.class, "id", true, "_id");

  public final static Property Name = new Property(1, String.class, "name", false, "NAME");

  public final static Property Value = new Property(2, String.class, "value", false, "VALUE");

  public final static Property Timestamp = new Property(3, Long.TYPE, "timestamp", false, "TIMESTAMP");

  public final static Property State = new Property(4, Integer.TYPE, "state", false, "STATE");

  public final static Property Platform = new Property(5, Integer.TYPE, "platform", false, "PLATFORM");
}
