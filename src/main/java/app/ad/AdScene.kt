/*
 * Holds an ad scene's info, listener and container, with a companion registry mapping string keys
 * to scenes. remove also detaches the container's views and clears the listener.
 */
package app.ad

import android.view.ViewGroup
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import app.ad.ActivityManager.toHashKey
import listener.AdListener2

internal class AdScene private constructor(val sceneInfo: SceneInfo, adListener:AdListener2<AdInfo>?) {
  var adListener = adListener
    private set
  var container: ViewGroup? = null

  fun destroy(){
    container?.removeAllViews()
    container = null
    adListener = null
  }
  internal companion object AdSceneRegistry{
    private val registry = mutableMapOf<String,AdScene>()

    fun create(key:String, mSceneInfo: SceneInfo, listener: AdListener2<AdInfo>?):AdScene{
      return AdScene(mSceneInfo,listener).also {
        registry[key] = it
      }
    }

    fun remove(key:String){
      val value = registry[key]
      registry.remove(key)
      value?.destroy()
    }

    fun find(key:String):AdScene?{
      if (key == "banner" || key == "splash") {
        // Banner and splash scenes are keyed per activity, for example "banner_12345" for an
        // activity hashing to 12345. With no current activity the plain key is used, but a missing
        // composite key yields null.
        ActivityManager.nowActivity?.toHashKey()?.let { return registry[key + "_" + it] }
      }
      return registry[key]
    }
  }
}
