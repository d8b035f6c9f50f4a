/*
 * greenDAO column descriptors for an event parameter row, ordinals 0 to 9. Each row has string,
 * long and double value columns beside an integer type column, and links to an event by both id
 * and name.
 */
package com.ixtafen.event.database.dao;

import org.greenrobot.greendao.Property;

public class EventParamDao$Properties {
  public final static Property Id = new Property(0, Long.class, "id", true, "_id");

  public final static Property Name = new Property(1, String.class, "name", false, "NAME");

  /**
   * The three value columns and the event link use lower snake_case column names (str_value,
   * event_id), while Name, Type, State and Timestamp use upper-case names.
   */
  public final static Property StrValue = new Property(2, String.class, "strValue", false, "str_value");

  public final static Property LongValue = new Property(3, Long.TYPE, "longValue", false, "long_value");

  public final static Property DoubleValue = new Property(4, Double.TYPE, "doubleValue", false, "double_value");

  public final static Property Type = new Property(5, Integer.TYPE, "type", false, "TYPE");

  public final static Property State = new Property(6, Integer.TYPE, "state", false, "STATE");

  /**
   * Primitive long, so the event id column cannot hold null the way the boxed Id can.
   */
  public final static Property EventId = new Property(7, Long.TYPE, "eventId", false, "event_id");

  public final static Property EventName = new Property(8, String.class, "eventName", false, "event_name");

  public final static Property Timestamp = new Property(9, Long.TYPE, "timestamp", false, "TIMESTAMP");
}
