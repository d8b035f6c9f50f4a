/*
 * Wraps an existing Application so that getPackageManager returns a ChannelPackageManager, whose
 * getApplicationInfo adds the SDK channel as APP_STORE meta-data. The delegate becomes the base
 * context, so ordinary context calls reach it. Lifecycle, memory and callback-registration methods
 * are forwarded to the delegate instead of running this object's own Application logic.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.PackageManager
import android.content.res.Configuration

/**
 * The lint check is suppressed because the overridden lifecycle methods forward to the delegate
 * instead of calling super.
 */
@SuppressLint("MissingSuperCall")
internal class MetaInjectApplication(private val delegate: Application) : Application() {
  init {
    // This must happen at construction: without a base context, super.getPackageManager() and
    // other context calls would have nothing to forward to.
    attachBaseContext(delegate)
  }

  /**
   * Each call builds a new wrapper around the delegate's package manager.
   */
  override fun getPackageManager(): PackageManager = ChannelPackageManager(super.getPackageManager())
  override fun onConfigurationChanged(newConfig: Configuration) {
    delegate.onConfigurationChanged(newConfig)
  }

  override fun onCreate() {
    delegate.onCreate()
  }

  override fun onLowMemory() {
    delegate.onLowMemory()
  }

  override fun onTerminate() {
    delegate.onTerminate()
  }

  override fun onTrimMemory(level: Int) {
    delegate.onTrimMemory(level)
  }

  /**
   * Registrations go to the delegate, so the callbacks fire for the real application's activities
   * and events.
   */
  override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
    delegate.registerActivityLifecycleCallbacks(callback)
  }

  override fun registerComponentCallbacks(callback: ComponentCallbacks?) {
    delegate.registerComponentCallbacks(callback)
  }

  override fun registerOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) {
    delegate.registerOnProvideAssistDataListener(callback)
  }

  override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
    delegate.unregisterActivityLifecycleCallbacks(callback)
  }

  override fun unregisterComponentCallbacks(callback: ComponentCallbacks?) {
    delegate.unregisterComponentCallbacks(callback)
  }

  override fun unregisterOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) {
    delegate.unregisterOnProvideAssistDataListener(callback)
  }
}
