/*
 * A DialogFragment that hosts a DialogContent so the dialog can be rebuilt after recreation. The
 * two-argument constructor stores the content and entry and registers the entry in a static map
 * keyed by tag. When the fragment is rebuilt through the no-argument constructor, onCreate finds
 * the entry by the fragment's tag, makes fresh content with entry.createBuilder and hands it the
 * saved bundle. onCreateDialog attaches the fragment to the entry's holder and lets the content
 * build the dialog. onSaveInstanceState merges the content's state into the saved bundle.
 * onDismiss detaches the entry unless the state is already saved.
 */
package com.ixtafen.policy.dialog.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class StateDialogFragment(): DialogFragment() {

    interface DialogContent{
        fun onStarted(directShow: Boolean, dialog: Dialog)
        fun onDismissed(stateSaved: Boolean, dialog: DialogInterface)
        fun saveState(): Bundle?
        fun restoreState(savedInstanceState: Bundle?):Boolean
        fun createDialog():Dialog?
    }
    /**
     * In a rebuilt fragment, these stay null until onCreate restores them from the registry.
     */
    private var entry: DialogEntry?= null
    private var content: DialogContent?= null
    /**
     * Set to false only by the two-argument constructor, so the content sees false on a first show
     * and true after recreation.
     */
    private var directShow = true

    /**
     * 未处理UI线程调用的情况
     */
    fun showSafely(manager: FragmentManager){
        if (manager.isDestroyed){
            return
        }
        // The entry's tag is also the fragment tag, which onCreate later uses for the registry
        // lookup. When the state is saved, a commit that allows state loss is used instead of
        // show, which would throw.
        if (manager.isStateSaved){
            manager.beginTransaction()
                    .apply {
                        add(this@StateDialogFragment, entry?.tag)
                    }
                    .commitAllowingStateLoss()
        }else{
            super.show(manager, entry?.tag)
        }
    }

    fun dismissSafely(){
        if (isDetached || dialog == null){
            return
        }
        // A plain dismiss after the state is saved would throw, so the variant that allows state
        // loss is used.
        if (isStateSaved) {
            this.dismissAllowingStateLoss()
        }else{
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // content is null only when the no-argument constructor ran.
        if (content == null){
            val entry = tag?.let { dialogRegistry[it] }
            if (entry != null){
                val content: DialogContent = entry.createBuilder
                        .invoke(activity ?: requireContext()).apply {
                            // A false result turns off dialog display and leaves content and entry
                            // unset.
                            if (!restoreState(savedInstanceState)){
                                this@StateDialogFragment.showsDialog = false
                                dismissSafely()
                                return
                            }
                        }
                this.content = content
                this.entry = entry
            }else{
                this.showsDialog = false
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        entry?.let{
            // Stores this fragment in the entry's holder, where the shared args live.
            it.attach(this)
        }
        return content?.createDialog()
                ?: super.onCreateDialog(savedInstanceState)
    }

    @SuppressLint("SyntheticAccessor")
    override fun onDismiss(dialog: DialogInterface) {
        // The content is told whether the state was saved when the dismiss happened.
        content?.onDismissed(isStateSaved, dialog)
        // When the state is already saved, the entry stays attached and its args are not touched.
        // If entry is unset, the registry entry for the tag is used.
        if (!isStateSaved) {
            (entry ?: tag?.let { dialogRegistry[it] })?.let {
                it.detach()
            }
        }

        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Content with no state to save returns null, and nothing is merged.
        content?.saveState()?.let {
            outState.putAll(it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            content?.onStarted(directShow, it)
        }
    }

    /**
     * count sets the length of the args array, which is kept in the holder and shared through the
     * entry. detach empties it only while clearArgsOnDismiss is true.
     */
    class DialogEntry(
            val tag: String,
            count: Int,
            val createBuilder: (Context) -> DialogContent){
        var showing: Boolean = false
        var holder : ContentHolder = ContentHolder(count)
        var clearArgsOnDismiss = true

        val args: Array<Any?>
            get() = holder.args

        fun attach(stateDialogFragment: StateDialogFragment) {
            holder.fragment = stateDialogFragment
        }

        fun detach() {
            holder.fragment = null
            if (clearArgsOnDismiss) {
                args.fill(null)
            }
        }
    }

    constructor(content: DialogContent, entry: DialogEntry):this(){
        this.content = content
        this.entry = entry
        directShow = false
        // If another entry already holds this tag, that earlier entry stays in the registry and
        // this one is not stored.
        register(entry)
    }

    class ContentHolder(count: Int){
        var fragment: StateDialogFragment? = null
        val args: Array<Any?> = arrayOfNulls(count)
    }


    companion object{
        /**
         * A static map, so entries outlive single fragment instances and are shared by every
         * StateDialogFragment.
         */
        private val dialogRegistry = HashMap<String, DialogEntry>()

        val registry: HashMap<String, DialogEntry>
            get() = dialogRegistry

        // the first entry registered for a tag is kept
        fun register(instance: DialogEntry) {
            if (registry.containsKey(instance.tag)) {
                return
            }
            registry[instance.tag] = instance
        }
    }
}
