/*
 * Static entry points for admin code, forwarding plan overrides and the conversion of plan numbers
 * to labels to IxtafenABTest's package-level methods.
 */
package com.ixtafen.lib.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ABTestHelper {

  /**
   * 修改ABTest的结果，管理员模式调用
   */
  public static void setAdminParameter(@NonNull String name, @NonNull String parameter, @Nullable String value) {
    IxtafenABTest.overrideParameter(name, parameter, value);
  }

  /**
   * 将int类型的结果转成具体的方案名
   */
  public static String planLabel(int position) {
    return IxtafenABTest.toPlanLabel(position);
  }

}
