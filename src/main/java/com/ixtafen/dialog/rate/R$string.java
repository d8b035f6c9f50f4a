/*
 * Holds three string resource identifiers for the rate dialog's button, tip and title text.
 */
package com.ixtafen.dialog.rate;

public final class R$string {
  public static final int ixtafen_lib_rate_bt = 2131820788;
  
  public static final int ixtafen_lib_rate_tip = 2131820789;
  
  public static final int ixtafen_lib_rate_title = 2131820790;
  
  private R$string() {}
}
