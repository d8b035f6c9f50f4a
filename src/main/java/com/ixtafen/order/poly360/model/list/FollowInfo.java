/*
 * Holds a config entry parsed by Gson: getData reads the "follow" string from IxtafenConfig and
 * deserializes it into the public fields and the list of weighted Url entries.
 */
package com.ixtafen.order.poly360.model.list;

import androidx.annotation.Nullable;

import com.ixtafen.lib.config.IxtafenConfig;
import com.google.gson.Gson;
import com.cyvanix.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowInfo {
    public boolean first_launch;
    public int offset;
    public float follow_ratio;
    public List<Url> urls  = new ArrayList<>();

    public class Url{
        public String type;
        public String url;
        public int weight;
    }

    @Nullable
    public static FollowInfo getData(){
        String json = IxtafenConfig.getString("follow", null);
        // An absent key yields null, and malformed JSON is logged and also returns null, so
        // callers must handle null.
        if(json!=null){
            try {
                return new Gson().fromJson(json,FollowInfo.class);
            }catch (Exception e){
                LogUtil.exception(e);
            }
        }
        return null;
    }
}
