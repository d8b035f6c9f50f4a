/*
 * Holds six view resource identifiers for the rate dialog, among them btRate, ratingBar and tvTip,
 * as constants.
 */
package com.ixtafen.dialog.rate;

public final class R$id {
  public static final int btRate = 2131296609;
  
  public static final int conLayout = 2131296651;
  
  public static final int ivClose = 2131296900;
  
  public static final int ivHand = 2131296902;
  
  public static final int ratingBar = 2131297964;
  
  public static final int tvTip = 2131298317;
  
  private R$id() {}
}
