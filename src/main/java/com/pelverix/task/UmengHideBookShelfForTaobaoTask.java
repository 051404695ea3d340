/*
 * Decides, for one advert slot, whether the running app version code appears in a config map of
 * slot name to comma-separated version codes. A config read from ConfigCache is saved to a local
 * cache file with a timestamp, and that cached map is reused without a new read for four hours.
 * The result is true when no config or no list exists for the slot, or the version is listed, and
 * false otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ConfigCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据广告位隐藏配置判断当前版本是否命中该广告位，配置在本地缓存4小时。
 *
 */
public class UmengHideBookShelfForTaobaoTask extends BaseTask {

    @Override
    public Object doInBackground() throws Exception {
        return shouldHideBookShelf();
    }

    public UmengHideBookShelfForTaobaoTask(Context context,Advert_Slot_ID slot) {
        super(context);
        this.slot=slot;
    }

    /**
     * The slot being checked; its enum name is the key looked up in the config map.
     */
    private final Advert_Slot_ID slot;

    public enum Advert_Slot_ID{
        book_shelf_taobao,
        book_detail_qq
    }

    public Boolean shouldHideBookShelf() throws Exception {
        // For the second slot, any app type other than shuxiang and market_other returns true at
        // once without reading config.
        if(slot==Advert_Slot_ID.book_detail_qq){
            PathUtil.AppType appType=PathUtil.getAppType();
            if(appType==PathUtil.AppType.shuxiang||appType==PathUtil.AppType.market_other){
            }else {
                return true;
            }
        }
        String versionCode=String.valueOf(SettingService.getVersionCode());
        // The cache file sits in the cache dir, named after this class's simple name plus ".data".
        String cacheFilePath=PathUtil.getCacheDir()+UmengHideBookShelfForTaobaoTask.class.getSimpleName()+".data";
        Map<String,String> map=null;
        try {
            File cacheFile=new File(cacheFilePath);
            String data=null;
            if(cacheFile.exists()&&cacheFile.length()>0) {
                data = FileUtil.getTextByFilePath(cacheFile.getAbsolutePath());
            }
            if(data!=null&&data.trim().length()>0){
                map=GsonUtil.getGson().fromJson(data,new TypeToken<Map<String,String>>(){}.getType());
            }else{
                map=null;
            }
            // The cached map is used only if it holds the timestamp and is under 4*60*60*1000 =
            // 14,400,000 ms old. For example, one saved 3h59m ago is used, while one saved 4h ago
            // is refreshed; any read or parse error is swallowed and also leads to a refresh.
            if(map!=null&&map.size()>0){
                boolean containsLM=map.containsKey("advert_config_last_update_time");
                if(containsLM){
                    long lu=Long.parseLong(map.get("advert_config_last_update_time"));
                    long now=System.currentTimeMillis();
                    long diff=now - lu;
                    if(diff<4*60*60*1000){
                        return isSlotAllowed(map.get(slot.name()),versionCode);
                    }
                }
            }
        }catch (Exception e){}
        // Reached only when the cache is missing, stale or unreadable.
        String config=ConfigCache.getConfigValue(getContext(),"advert_slot_hide_cfg");
        Map<String,String> configMap;
        if(config!=null&&config.trim().length()>0){
            configMap=GsonUtil.getGson().fromJson(config,new TypeToken<Map<String,String>>(){}.getType());
        }else{
            configMap=null;
        }
        // an empty fresh config keeps the cached one
        if(configMap!=null&&configMap.size()>0){
            // The timestamp is stored as one more key beside the slot entries, and the map is
            // saved with it.
            configMap.put("advert_config_last_update_time",String.valueOf(System.currentTimeMillis()));
            try {
                FileUtil.saveTextToFilePath(cacheFilePath,GsonUtil.getGson().toJson(configMap));
            }catch (Exception e){}
            map=configMap;
        }
        // With no config from either source, the slot is treated as allowed.
        if(map==null||map.size()==0){
            return true;
        }else {
            String allowedVersions=map.get(slot.name());
            return isSlotAllowed(allowedVersions,versionCode);
        }
    }

    /**
     * Returns true when the slot has no list or the split yields nothing (e.g. ","), else true
     * only on an exact match. For example, "120,121" with version 121 gives true, but "120, 121"
     * does not, since the entry keeps its leading space.
     */
    private boolean isSlotAllowed(String allowedVersions,String versionCode){
        if(allowedVersions==null||allowedVersions.trim().length()==0){
            return true;
        }
        String[] arr=allowedVersions.split(",");
        if(arr!=null&&arr.length!=0){
            HashMap<String,Object> map=new HashMap<>();
            for(String v:arr){
                map.put(v,null);
            }
            return map.containsKey(versionCode);
        }else{
            return true;
        }
    }

    /**
     * A failed check is not retried.
     */
    @Override
    protected boolean isRetryable() {
        return false;
    }
}
