/*
 * Holds the single layout resource identifier for the rate dialog.
 */
package com.ixtafen.dialog.rate;

public final class R$layout {
  public static final int ixtafen_lib_rate_layout = 2131493073;
  
  private R$layout() {}
}
