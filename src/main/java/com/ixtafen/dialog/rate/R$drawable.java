/*
 * Holds eight drawable resource identifiers for the rate dialog, among them on and off rating
 * icons, backgrounds, a close icon and images; their values run consecutively.
 */
package com.ixtafen.dialog.rate;

public final class R$drawable {
  public static final int ixtafen_lib_rate_bt_bg = 2131165465;
  
  public static final int ixtafen_lib_rate_dialog_bg = 2131165466;
  
  public static final int ixtafen_lib_rate_ic_close = 2131165467;
  
  public static final int ixtafen_lib_rate_ic_rate_off = 2131165468;
  
  public static final int ixtafen_lib_rate_ic_rate_on = 2131165469;
  
  public static final int ixtafen_lib_rate_img_hand = 2131165470;
  
  public static final int ixtafen_lib_rate_img_rate = 2131165471;
  
  public static final int ixtafen_lib_rate_ratingbar_bg = 2131165472;
  
  private R$drawable() {}
}
