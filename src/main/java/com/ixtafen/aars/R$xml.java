/*
 * Holds integer identifiers for XML resources as static constants, for use with Android resource
 * lookups; the class has no state or behavior beyond these fixed values.
 */
package com.ixtafen.aars;

public final class R$xml {
  /**
   * Each value is a compile-time constant, so code that reads it may copy the number itself rather
   * than reading this field.
   */
  public static final int anythink_bk_gdt_file_path=0x7f140000;

  public static final int anythink_bk_klevin_file_path=0x7f140001;

  public static final int anythink_bk_sigmob_file_path=0x7f140002;

  public static final int anythink_bk_tt_file_path=0x7f140003;

  public static final int anythink_file_paths=0x7f140004;

  public static final int bd_file_paths=0x7f140005;

  public static final int gdt_file_path=0x7f14000c;

  public static final int ksad_file_paths=0x7f14000d;

  public static final int mb_provider_paths=0x7f14000e;

  public static final int network_security_config=0x7f14000f;

  public static final int sigmob_provider_paths=0x7f140010;

  public static final int standalone_badge=0x7f140011;

  public static final int standalone_badge_gravity_bottom_end=0x7f140012;

  public static final int standalone_badge_gravity_bottom_start=0x7f140013;

  public static final int standalone_badge_gravity_top_start=0x7f140014;

  public static final int standalone_badge_offset=0x7f140015;

  /**
   * The private constructor blocks instantiation, so the constants are reached only through the
   * class name.
   */
  private R$xml() {}
}
