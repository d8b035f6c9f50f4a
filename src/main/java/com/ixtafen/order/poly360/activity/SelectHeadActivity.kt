/*
 * Lets the user pick an avatar and edit a display name. onLoadData lists image files from the head
 * folder on a background thread and appends one full-width tile (type 1) that opens a photo
 * picker. Clicking a bundled image (type 0) stores its path in PK_ONLINE_ME_HEAD_PATH and moves
 * the highlight, tracked by choosePosition. A picked photo goes through UCrop into a fixed file,
 * which onActivityResult stores as the avatar. The name field drops emoji, replaces names
 * containing a listed substring with a default, cuts names to 8 characters, and is appended to a
 * JSON name history when the screen closes.
 */
package com.ixtafen.order.poly360.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.ui.BaseRecyclerView
import android.widget.ImageView
import android.widget.EditText
import com.ixtafen.order.poly360.adapter.SelectHeadAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.model.list.SelectHeadInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.FileLineChecker
import com.ixtafen.order.poly360.utils.PathUtil
import com.ixtafen.order.poly360.utils.PhotoPicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.utils.ConstantUtil
import com.cyvanix.framework.utils.ImageDownloader
import com.cyvanix.framework.utils.RxJavaUtil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.util.ArrayList

class SelectHeadActivity : AppActivity() {
    /**
     * These lazy views resolve only after onInitView has called setContentView, so they must not
     * be read before then.
     */
    private val recyclerView by lazy { findViewById<BaseRecyclerView>(R.id.recyclerView) }
    private val llHead by lazy { findViewById<View>(R.id.llHead) }
    private val ivClose by lazy { findViewById<View>(R.id.ivClose) }
    private val etName by lazy { findViewById<EditText>(R.id.etName) }
    private val ivHead by lazy { findViewById<ImageView>(R.id.ivHead) }
    /**
     * The adapter holds this same list, which is only changed in place, so clear, addAll and
     * notify are enough to refresh it.
     */
    private val infos = mutableListOf<SelectHeadInfo>()
    private val adapter = SelectHeadAdapter(infos)
    private val textWatcher = MyTextWatcher()
    private val imageDownloader: ImageDownloader = ImageDownloader.getInstance()
    private val resultHelper by lazy { PhotoPicker(this) }
    /**
     * This is the adapter position of the highlighted bundled image, or -1 when none is
     * highlighted, as after a cropped photo is chosen.
     */
    private var choosePosition = -1

    /**
     * Slides a window of substringLength over the string and returns false at the first window the
     * lambda rejects. When a window would run past the end, the lambda gets the shorter tail
     * instead, its answer is ignored and the result is true. For "abcd" with length 3 the windows
     * are "abc" and "bcd", then the tail "cd". An empty string gives true with no calls.
     */
    private fun checkAllSubstrings(string: String, substringLength: Int, l : (substring: String) -> Boolean) : Boolean {
        val length = string.length
        for (i in 0 until length) {
            val endIndex = i + substringLength
            if (endIndex > string.length) {
                val result = string.substring(i, string.length)
                l(result)
                break
            }
            val substring = string.substring(i, endIndex)
            if(!l(substring)) return false
        }
        return true
    }

    /**
     * Moves the current name to the end of the stored list, keeping each name once, so the last
     * element is always the latest. It does nothing when no history JSON is stored yet.
     */
    private fun saveNameHistory() {
        val pk = AppConfigUtil.PK_ONLINE_ME_NAME_JSON
        val json = pk.value
        if (json != null) {
            var names: MutableList<String>? = Gson().fromJson(json, object : TypeToken<MutableList<String?>?>() {}.type)
            // Gson returns null for blank JSON, so an empty list is used instead.
            if (names == null) names = ArrayList()
            if (!names.contains(etName.text.toString())) {
                names.add(etName.text.toString())
            } else {
                names.remove(etName.text.toString())
                names.add(etName.text.toString())
            }
            pk.value = Gson().toJson(names)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker sees every result first, so its own requests are handled before the crop
        // check below.
        resultHelper.onActivityResult(requestCode, resultCode, data)

        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null){
            // This must match the crop destination in onSuccess, because UCrop writes its output
            // there.
            val path = ConstantUtil.getImageFilesPath() + "user_head.jpg"
            // Every crop overwrites the same file name, so the old entry for this path is dropped
            // before loading again.
            imageDownloader.remove(path)
            imageDownloader.load(path, ivHead)

            // A custom photo replaces any bundled choice, so all type 0 items lose their
            // highlight.
            for (info in infos) {
                if (info.type == 0){
                    info.isChoose = false
                }
            }

            choosePosition = -1
            AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.value = path
            adapter.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This still runs after super.onBackPressed finishes the activity, so the name is saved on
        // back as well.
        saveNameHistory()
    }

    override fun onInitView() {
        setContentView(R.layout.select_head_activity_layout)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        recyclerView.toGridView(4)
        recyclerView.adapter = adapter
        // Span sizes come from each item's spanSize: 1 for bundled images and 4 for the picker
        // tile, so the tile fills a whole row of the 4-column grid.
        recyclerView.setSpanSizeConfig(infos)
        recyclerView.addItemDecoration(GridSpacingDecoration())
        llHead.isFocusable = true
        llHead.isFocusableInTouchMode = true
        val itemAnimator = recyclerView.itemAnimator as DefaultItemAnimator
        // With change animations off, the notifyItemChanged call made on deselect does not
        // cross-fade the item.
        itemAnimator.supportsChangeAnimations = false

        adapter.setOnItemClickListener(HeadItemClickListener())

        ivClose.setOnClickListener {
            finish()
            saveNameHistory()
        }

        // The filter rejects a whole inserted chunk if any character in it is an emoji.
        etName.filters = arrayOf(EmojiInputFilter())
        etName.addTextChangedListener(textWatcher)

        imageDownloader.load(AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.value, ivHead)
        val json = AppConfigUtil.PK_ONLINE_ME_NAME_JSON.value
        if (json != null) {
            val list: MutableList<String>? = Gson().fromJson(json, object : TypeToken<MutableList<String?>?>() {}.type)
            if(!list.isNullOrEmpty()) {
                // The last entry is the most recent name, because saveNameHistory appends to the
                // end.
                etName.setText(list[list.size - 1])
            }
        }

        resultHelper.setListener(object : PhotoPicker.ResultListener {
            override fun onSuccess(requestCode: Int, uri: Uri?, data: Intent?) {
                if (uri != null) {
                    val destinationUri = Uri.fromFile(File(ConstantUtil.getImageFilesPath() + "user_head.jpg"))
                    // The crop is limited to 256×256 and square, so every custom avatar is a small
                    // square.
                    val uCrop = UCrop.of(uri, destinationUri)
                            .withMaxResultSize(256, 256)
                            .withAspectRatio(1f, 1f)

                    val options = UCrop.Options()
                    options.setAllowedGestures(
                            UCropActivity.SCALE,
                            UCropActivity.ROTATE,
                            UCropActivity.ALL)
                    options.setToolbarColor(Color.parseColor("#000820"))
                    options.setStatusBarColor(Color.parseColor("#000820"))
                    options.setToolbarWidgetColor(Color.WHITE)
                    options.setHideBottomControls(true)
                    options.setFreeStyleCropEnabled(false)
                    options.withAspectRatio(1f, 1f)
                    uCrop.withOptions(options)

                    uCrop.withAspectRatio(1f, 1f)
                    // The crop result comes back in onActivityResult with UCrop.REQUEST_CROP.
                    uCrop.start(getActivity())
                }
            }

            // Path results and failures are ignored; only the Uri callback starts cropping.
            override fun onSuccess(requestCode: Int, imagePath: String?, data: Intent?) {
            }

            override fun onFail(code: Int, type: Int) {

            }

        })
    }

    override fun onLoadData() {
        RxJavaUtil.runOnIOToUI(object :RxJavaUtil.RxTask<List<SelectHeadInfo>>() {
            // Index i equals the later adapter position, because the order is kept and the picker
            // tile is appended after these items.
            override fun onIOThreadBack(): MutableList<SelectHeadInfo> {
                val list = mutableListOf<SelectHeadInfo>()
                val path = PathUtil.getHeadPath()
                val files = File(path).listFiles()
                if(files != null) {
                    for ((i, file) in files.withIndex()) {
                        val info = SelectHeadInfo()
                        info.path = path + file.name
                        info.type = 0
                        info.spanSize = 1
                        // The bundled image whose path matches the saved avatar starts
                        // highlighted.
                        info.isChoose = AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.value == info.path
                        if (info.isChoose) {
                            choosePosition = i
                        }
                        list.add(info)
                    }
                }
                return list
            }

            override fun onUIThread(t: List<SelectHeadInfo>) {
                val info = SelectHeadInfo()
                info.type = 1
                info.spanSize = 4
                (t as MutableList<SelectHeadInfo>).add(info)
                infos.clear()
                infos.addAll(t)
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Checks the trimmed name as it is edited. For names of at most 8 characters, every substring
     * of length 2 up to min(length, 4) is looked up as a line of the listed file. On a match, the
     * text becomes the default name. A name of 0 or 1 characters gives an empty range, so it is
     * never checked.
     */
    inner class MyTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val content = etName.text.toString().trim()
            if (content.length <= 8) {
                val path = ConstantUtil.getFilesPath() + "china.bytes"

                // For "abcde" the lengths checked are 2, 3 and 4; for "abc" they are 2 and 3.
                val minSubstringLength = Math.min(content.length, 4)
                for (substringLength in 2..minSubstringLength) {
                    checkAllSubstrings(
                        content,
                        substringLength
                    ) {
                        val contains = FileLineChecker.containsLine(it, path)
                        if (contains) {
                            // The watcher is detached around setText so the replacement does not
                            // call afterTextChanged again.
                            etName.removeTextChangedListener(textWatcher)
                            etName.setText(getString(R.string.pk_online_player_def_name))
                            etName.addTextChangedListener(textWatcher)
                        }
                        // Returning false stops the scan for this length, but the outer loop still
                        // tries the longer lengths on the same content.
                        return@checkAllSubstrings !contains
                    }
                }
            } else {
                // Only the first 8 characters are checked; "abcdefghij" is checked as "abcdefgh".
                val limitContent = content.substring(0, 8)

                val path = ConstantUtil.getFilesPath() + "china.bytes"

                var all = true
                val minSubstringLength = Math.min(limitContent.length, 4)
                for (substringLength in 2..minSubstringLength) {
                    if (
                        !checkAllSubstrings(limitContent, substringLength) {
                            val contains = FileLineChecker.containsLine(it, path)
                            if (contains) {
                                etName.removeTextChangedListener(textWatcher)
                                etName.setText(getString(R.string.pk_online_player_def_name))
                                etName.addTextChangedListener(textWatcher)
                            }
                            return@checkAllSubstrings !contains
                        }
                    ) {
                        all = false
                    }
                }

                // The text is cut to 8 characters only when no window matched, since a match has
                // already replaced it with the default name.
                if (all) {
                    etName.removeTextChangedListener(textWatcher)
                    etName.setText(limitContent)
                    etName.addTextChangedListener(textWatcher)
                }
            }

        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    }

    /**
     * Every item but the last gets a half small margin on each side and a full margin on top. The
     * last item, the picker tile, gets only the top margin.
     */
    private inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val halfMargin = this@SelectHeadActivity.resources.getDimension(R.dimen.app_margin_s).toInt() / 2
        private val margin = resources.getDimension(R.dimen.app_margin).toInt()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = recyclerView.getChildAdapterPosition(view)
            if (position < infos.size -1) {
                when (position % 4) {
                    // These branches cover every remainder, so all non-last positions get the same
                    // spacing.
                    0, 1, 2, 3 -> {
                        outRect.right = halfMargin
                        outRect.left = halfMargin
                        outRect.top = margin
                    }
                }
            } else {
                outRect.top = margin
            }
        }
    }

    /**
     * A type 0 click moves the highlight and saves the avatar path; any other type opens the photo
     * picker.
     */
    private inner class HeadItemClickListener : BaseRecyclerAdapter.OnItemClickListener<SelectHeadAdapter.Holder, SelectHeadInfo> {
        override fun onItemClick(holder: SelectHeadAdapter.Holder, info: SelectHeadInfo, position: Int) {
            when (info.type) {
                0 -> {
                    // Clicking the image that is already chosen changes nothing.
                    if (position == choosePosition){
                        return
                    }

                    if (choosePosition != -1) {
                        // A visible old row is updated in place. An off-screen one only has its
                        // flag cleared and is marked changed, so it rebinds without the line.
                        val oldHolder = recyclerView.findViewHolderForAdapterPosition(choosePosition)
                        if (oldHolder !=null) {
                            infos[choosePosition].isChoose = false
                            (oldHolder as SelectHeadAdapter.Holder).imageView.setShowLine(false)
                        } else {
                            infos[choosePosition].isChoose = false
                            adapter.notifyItemChanged(choosePosition)
                        }

                    }

                    info.isChoose = true

                    // The choice is stored at once, so onLoadData highlights this path the next
                    // time it runs.
                    AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.value = info.path
                    imageDownloader.load(info.path, ivHead)
                    holder.imageView.setShowLine(true)

                    choosePosition = position
                }
                else -> {
                    resultHelper.pickImage()
                }
            }
        }


    }

    /**
     * Rejects the whole inserted text if any character is a surrogate, which covers emoji outside
     * the Basic Multilingual Plane, or an OTHER_SYMBOL character. Otherwise it returns the input
     * unchanged.
     */
    private inner class EmojiInputFilter: InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, spanned: Spanned?, dstart: Int, dend: Int): CharSequence {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }

            return source
        }
    }
}
