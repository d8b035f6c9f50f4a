package com.ixtafen.ads

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

// Exposes the SDK channel to callers as the APP_STORE meta-data entry
class ChannelPackageManager(delegate: PackageManager) : PackageManagerWrapper(delegate) {
  @Suppress("DEPRECATION")
  override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo =
      super.getApplicationInfo(packageName, flags).apply {
        // metaData can be null, so a Bundle is created before the put.
        if (metaData == null) {
          metaData = Bundle()
        }
        // Overwrites any manifest APP_STORE entry on every call.
        metaData.putString("APP_STORE", SdkX.channel)
      }
}
