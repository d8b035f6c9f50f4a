/*
 * Wraps an app-built Dialog so it can be shown through StateDialogFragment and rebuilt after
 * recreation. The fragment calls createDialog, onStarted and onDismissed, and uses saveState and
 * restoreState to carry the arguments Bundle and both listeners across recreation. Listeners go
 * into the shared DialogEntry's args slots, while the settings go in the Bundle. The showing flag
 * on that entry is what lets show() skip a second copy.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BaseStateDialog(
  protected val context: Context,
  protected val dialogInstance: StateDialogFragment.DialogEntry
) : StateDialogFragment.DialogContent {
  private var onDismissListener: DialogInterface.OnDismissListener? = null
  private var onShowListener: DialogInterface.OnShowListener? = null
  protected var fragment: StateDialogFragment? = null
    private set
  protected val arguments: Bundle = Bundle()

  /**
   * Window flags come from the arguments Bundle, where a missing key reads as 0 and changes
   * nothing. clearFlags runs after addFlags, so a bit set in both values ends up cleared.
   */
  override fun createDialog(): Dialog {
    val dialog = onCreateDialog(arguments)
    arguments.getInt("addWindowFlagsTag")
      .takeIf { it != 0 }
      ?.let { dialog.window?.addFlags(it) }
    arguments.getInt("clearWindowFlagsTag")
      .takeIf { it != 0 }
      ?.let { dialog.window?.clearFlags(it) }
    return dialog
  }

  /**
   * Slot 0 holds the dismiss listener and slot 1 the show listener; restoreState reads the same
   * indexes back, so the two must stay in step.
   */
  override fun saveState(): Bundle {
    dialogInstance.args[0] = onDismissListener
    dialogInstance.args[1] = onShowListener
    return arguments
  }

  /**
   * A dismissal caused by rotation keeps showing true and does not fire the listener, so the
   * recreated dialog is not treated as closed.
   */
  override fun onDismissed(byRotation: Boolean, dialog: DialogInterface) {
    if (!byRotation) {
      onDismissListener?.onDismiss(dialog)
      dialogInstance.showing = false
    }
  }

  override fun onStarted(onRestore: Boolean, dialog: Dialog) {
    onShowListener?.onShow(dialog)
    dialogInstance.showing = true
  }

  /**
   * Returns false for a null state or one without supportInstanceStateTag set to true; only then
   * are listeners reapplied (wrong types are skipped by as?) and the state merged into arguments.
   */
  override fun restoreState(state: Bundle?): Boolean {
    val enableRestore = state?.getBoolean("supportInstanceStateTag", false) == true
    if (enableRestore) {
      (dialogInstance.args[0] as? DialogInterface.OnDismissListener)?.let { setOnDismissListener(it) }
      (dialogInstance.args[1] as? DialogInterface.OnShowListener)?.let { setOnShowListener(it) }
      arguments.putAll(state)
      return true
    }
    return false
  }

  abstract fun onCreateDialog(arguments: Bundle): Dialog

  /**
   * Skips the window-flag step that createDialog applies.
   */
  fun createDialogWithoutFlags(): Dialog = onCreateDialog(arguments)

  fun addArguments(bundle: Bundle): BaseStateDialog {
    arguments.putAll(bundle)
    return this
  }

  protected open fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): BaseStateDialog {
    this.onDismissListener = onDismissListener
    return this
  }

  protected open fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): BaseStateDialog {
    this.onShowListener = onShowListener
    return this
  }

  /**
   * Without a FragmentActivity the dialog is shown directly, with no fragment and no saved state.
   * With one, a new fragment is made each call unless restore is enabled and the entry is already
   * showing.
   */
  fun show() {
    val activity = context as? FragmentActivity
    if (activity == null) {
      createDialog().show()
    } else {
      if (!arguments.getBoolean("supportInstanceStateTag", false) || !dialogInstance.showing) {
        fragment = StateDialogFragment(this, dialogInstance).also { fragment ->
          fragment.showSafely(activity.supportFragmentManager)
        }
      }
    }
  }

  companion object
}
