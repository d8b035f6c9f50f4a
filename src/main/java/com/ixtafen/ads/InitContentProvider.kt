/*
 * Uses the content provider's creation, which Android runs before Application.onCreate, to inject
 * the Ads and SdkX components and initialise SdkX with the application. Every data operation is a
 * no-op that returns null or 0.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

@InternalApi
class InitContentProvider : ContentProvider() {
  override fun query(
      uri: Uri,
      projection: Array<out String>?,
      selection: String?,
      selectionArgs: Array<out String>?,
      sortOrder: String?): Cursor? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = null

  override fun update(uri: Uri, values: ContentValues?, selection: String?,
      selectionArgs: Array<out String>?): Int = 0

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

  override fun getType(uri: Uri): String? = null

  override fun onCreate(): Boolean {
    injectAdsComponent(Ads)
    injectSdkXComponent(SdkX)
    val context = context
    // Injection has to come first, ahead of SdkX.init; returning true reports the provider as
    // successfully loaded.
    SdkX.init(context!!.applicationContext as Application)
    return true
  }
}
