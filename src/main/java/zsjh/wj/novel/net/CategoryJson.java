/*
 * Parses a JSON array of categories into GeneralModule entries that hold only a sort order and a
 * source URL, appended to categoryList in array order.
 */
package zsjh.wj.novel.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;
import zsjh.wj.novel.net.bean.GeneralModule;

public class CategoryJson extends BaseBean<CategoryJson> {
    private final String TAG = "CategoryJson";
    public List<GeneralModule> categoryList;

    public CategoryJson() {
        // Created once, so each parseJSON call on the same instance adds to the earlier entries.
        categoryList = new ArrayList<>();
    }
    @Override
    public CategoryJson parseJSON(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject json = jsonArray.getJSONObject(j);
                GeneralModule generalModule=new GeneralModule();
                // optInt and optString yield 0 and "" for missing keys, so incomplete entries are
                // still added.
                generalModule.setSort(json.optInt("Sort"));
                generalModule.setSourceURL(json.optString("SourceUrl"));
                categoryList.add(generalModule);
            }
        }
        return this;
    }
}
