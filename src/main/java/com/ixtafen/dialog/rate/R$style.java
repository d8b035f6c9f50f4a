/*
 * Holds two style resource identifiers, one for the dialog and one for its rating bar.
 */
package com.ixtafen.dialog.rate;

public final class R$style {
  public static final int IxtafenRateDialog = 2131886334;
  
  public static final int IxtafenRateRatingBar = 2131886335;
  
  private R$style() {}
}
