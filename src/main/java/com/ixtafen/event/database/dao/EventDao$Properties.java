/*
 * greenDAO column descriptors for an event row, one static Property per column, each giving its
 * ordinal, Java type, field name, primary-key flag and database column name.
 */
package com.ixtafen.event.database.dao;

import org.greenrobot.greendao.Property;

public class EventDao$Properties {
  /**
   * Only Id is flagged as primary key; its boxed Long type can hold null, unlike the primitive
   * types below.
   */
  public final static Property Id = new Property(0, Long.class, "id", true, "_id");

  public final static Property Name = new Property(1, String.class, "name", false, "NAME");

  public final static Property Timestamp = new Property(2, Long.TYPE, "timestamp", false, "TIMESTAMP");

  public final static Property State = new Property(3, Integer.TYPE, "state", false, "STATE");

  public final static Property Platform = new Property(4, Integer.TYPE, "platform", false, "PLATFORM");
}
