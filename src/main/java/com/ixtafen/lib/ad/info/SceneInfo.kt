/*
 * Holds the settings for one ad scene: a scene ID defaulting to DEF_SCENE, a priority flag, an
 * optional ad ID and extra string parameters. Builder creates a single SceneInfo when it is
 * constructed, and each setter changes that object. Every build call on the same Builder returns
 * that same object, so setters called later still change it.
 */
package com.ixtafen.lib.ad.info

class SceneInfo {
    /**场景ID*/
    var sceneId: String = DEF_SCENE
    /**是否是本场景的优先级广告*/
    var isMustBe: Boolean = false
    var adId: String? = null
    var paramMap: MutableMap<String, String> = mutableMapOf()

    class Builder {
        /**
         * 场景ID
         */
        fun setSceneId(string: String): Builder {
            sceneInfo.sceneId = string
            return this
        }

        /**
         * 设置优先级广告
         */
        fun setMustBe(mustBe: Boolean): Builder {
            sceneInfo.isMustBe = mustBe
            return this
        }

        /**
         * 设置优先级广告ID
         */
        fun setAdId(adId: String?): Builder {
            sceneInfo.adId = adId
            return this
        }

        /**
         * 扩展参数
         */
        fun setParam(key: String, value: String): Builder {
            // Setting a key that is already present replaces its earlier value.
            sceneInfo.paramMap[key] = value
            return this
        }

        private val sceneInfo: SceneInfo = SceneInfo()

        fun build(): SceneInfo {
            return sceneInfo
        }
    }

    companion object {
        const val DEF_SCENE = "_default"
    }
}
