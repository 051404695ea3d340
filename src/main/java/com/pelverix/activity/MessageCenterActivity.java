/*
 * Lists the user's server messages and acts on a tap. loadRows turns each object in the "list"
 * array of the Messages call into a row that keeps the raw JSON. onRowClick reads that JSON back
 * to acknowledge the message and dispatch its landing.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.model.MsgLandModel;
import com.pelverix.service.SettingService;
import com.pelverix.util.LandUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages (server Messages: title, content, date); a tap acknowledges the message and
 * follows its landing, if it has one.
 */
public class MessageCenterActivity extends SimpleListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageCenterActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "消息中心";
    }

    @Override
    protected String getEmptyText() {
        return "暂无消息";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        for (JsonElement e : ScreenRows.array(Api.call("Messages"), "list")) {
            // Entries that are not objects are dropped rather than failing the whole load.
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            // The subtitle puts the date on its first line and the content below it; the whole
            // object rides along as row data for the click.
            rows.add(new Row(ScreenRows.str(o, "title"), ScreenRows.str(o, "date") + "\n" + ScreenRows.str(o, "content"), o));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        JsonObject o = (JsonObject) row.data;
        // The acknowledgement is sent on every tap, whether or not a landing follows.
        SettingService.sendMessageAckEvent(ScreenRows.str(o, "id"), "1", this);
        if (o.has("land") && o.get("land").isJsonObject()) {
            MsgLandModel land = Api.gson().fromJson(o.get("land"), MsgLandModel.class);
            // A land type of -1 counts as no landing, so the tap only acknowledges.
            if (land != null && land.getLandType() != -1) {
                LandUtil.dispatchLand(this, land);
            }
        }
    }
}
