/*
 * Shows a two-column grid of finished or bought items grouped by theme, with a header row at the
 * top. onInitView binds the grid to the shared imageList through a StarAdapter. onLoadData
 * rebuilds that list from ResDao.getList(4) as a header row followed, for each theme, by a title
 * row and a row that carries its own StarItemAdapter. Tapping an item marks it bought and opens
 * GameActivity with request code 101, and a RESULT_OK return with data reloads the list.
 */
package com.ixtafen.order.poly360.activity

import android.content.Intent
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.ui.BaseRecyclerView
import android.view.View
import com.ixtafen.order.poly360.adapter.StarAdapter
import com.ixtafen.order.poly360.adapter.StarItemAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.model.list.ThemeInfo
import com.ixtafen.order.poly360.utils.LocaleUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.utils.Tools
import dao.ResDao

class StarListActivity : AppActivity() {
    private val recyclerView by lazy { findViewById<BaseRecyclerView>(R.id.recyclerView) }
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }
    companion object Launcher{
        fun start(activity: AppActivity){
            activity.startActivity(StarListActivity::class.java)
        }
    }
    private val imageList=ArrayList<ImageInfo>()
    /**
     * The adapter keeps this same list instance, so onLoadData refills it in place instead of
     * replacing it.
     */
    private val adapter=StarAdapter(imageList)


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 matches the request code passed to GameActivity in buyAndStartGame.
        if (requestCode==101&&resultCode == RESULT_OK&&data!=null){
            onLoadData()
        }
    }

    override fun onInitView() {
        setContentView(R.layout.star_list_activity_layout)

        // Two columns: rows with span size 2 fill the width, and rows with span size 1 take half
        // of it.
        recyclerView.toGridView(2)
        recyclerView.adapter=adapter
        recyclerView.setSpanSizeConfig(imageList)

        ivBack.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            finish()
        }
    }
    override fun onLoadData() {
        // This local list shadows the field. It is built in full first and copied into the field
        // at the end.
        val imageList=ArrayList<ImageInfo>()
        val imagesInfo=ImageInfo().apply {
            setType(3)
            setSpanSize(2)
        }
        imageList.add(imagesInfo)

        val dataList=ResDao.getList(4)
        // Set when any record is neither finished nor bought. It decides the header's no-card
        // state below.
        var hasUnFinish=false
        // LinkedHashMap keeps themes in the order they first appear in dataList, and that order
        // sets the order of the sections.
        val typeMap=LinkedHashMap<String,MutableList<ImageInfo>>()
        val typeNameMap=LinkedHashMap<String,String>()
        var index=0
        dataList.forEach{
            val imageInfo=ImageInfo()
            // index counts every record in dataList, skipped ones included, so it matches the
            // record's position in that list.
            imageInfo.toImageInfo(it,0,index)
            if (imageInfo.isFinish||imageInfo.isBuy){
                imageInfo.setSpanSize(1)
                val list=if (typeMap.containsKey(it.theme)){
                    typeMap[it.theme]
                }else{
                    val list=ArrayList<ImageInfo>()
                    typeMap[it.theme]=list
                    list
                }
                if (!typeNameMap.containsKey(it.theme)){
                    val context=BaseApplication.getContext()
                    var lang=context.resources.configuration.locale.language
                    // Language index 1 maps to "zh" and 0 maps to "zh_TW". Any other index uses
                    // the device locale's language code.
                    if (1==LocaleUtil.getLanguageIndex(context)){
                        lang="zh"
                    }else if (LocaleUtil.getLanguageIndex(context)==0){
                        lang="zh_TW"
                    }
                    // Theme names are stored as JSON keyed by language, with "en" as fallback
                    val typeName=Gson().fromJson<Map<String,String>>(it.themeName,object : TypeToken<Map<String,String>>(){}.type)
                    if (typeName.containsKey(lang)){
                        typeNameMap[it.theme]=typeName[lang]!!
                    }else{
                        typeNameMap[it.theme]=typeName["en"]!!
                    }
                }


                list?.add(imageInfo)
            }else{
                hasUnFinish=true
            }
            index++
        }
        // Sums the item counts of all themes for the header. For example, themes with 3 and 5
        // items give 8.
        var num=0
        typeMap.keys.forEach { s ->
            val classifyInfo= ImageInfo()
            classifyInfo.setType(4)
            classifyInfo.setSpanSize(2)
            val themeInfo = ThemeInfo()
            themeInfo.title = typeNameMap[s]
            themeInfo.numTarget=60
            val list=typeMap[s]
            if (list!=null&&list.isNotEmpty()){
                themeInfo.num=list.size
                num+=list.size
                classifyInfo.setInfo(themeInfo)
                imageList.add(classifyInfo)
            }else{
                // Works like continue and skips the theme without adding any rows for it.
                return@forEach
            }


            val listInfo=ImageInfo()
            listInfo.setType(5)
            listInfo.setSpanSize(2)
            listInfo.setInfo(list)
            // Each theme row gets its own StarItemAdapter, and each uses a new ItemClickHandler.
            val adapter=StarItemAdapter(list)
            adapter.setOnItemClickListener(ItemClickHandler())
            listInfo.setAdapter(adapter)
            imageList.add(listInfo)


        }
        imagesInfo.setInfo(num)


        // Only when every record is finished or bought is header row 0 switched to its no-card
        // state. The switch runs in a later posted message.
        if (!hasUnFinish){
            handler.post {
                adapter.setIsNoCard(true)
                adapter.notifyItemChanged(0)
            }
        }


        this.imageList.clear()
        this.imageList.addAll(imageList)
        adapter.notifyDataSetChanged()
    }
    private inner class ItemClickHandler : BaseRecyclerAdapter.OnItemClickListener<StarItemAdapter.Holder,ImageInfo>{
        override fun onItemClick(holder: StarItemAdapter.Holder, info: ImageInfo, position: Int) {
            // Items that are neither bought nor finished ignore taps.
            if (info.isBuy||info.isFinish){
                buyAndStartGame(info)
            }
        }
    }
    private fun buyAndStartGame(info: ImageInfo) {
        ResDao.markBought(info.code)
        info.isBuy=true
        // Row 0 is the header and is redrawn after the purchase.
        adapter.notifyItemChanged(0)

        // The level number is position+1, so the first record in dataList opens level 1.
        GameActivity.startLevel(this, 101, info.position+1, info.resPath,info.code,info.isFinish,info.isTip,false,0,true,info.playNum,info.completeNum)
        overridePendingTransition(R.anim.app_no_activity_transfer_anim_in,R.anim.app_no_activity_transfer_anim_out)
    }
}
