/*
 * Binds a ChangeResourceBean into a row showing the source name, its last chapter and the day it
 * was updated. The update time arrives as a UTC timestamp string and is turned into a
 * year-month-day string during binding.
 */
package app.novel.ui.adapter.holder;

import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.ChangeResourceBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class ChangeResourceHolder extends BaseItemHolder<ChangeResourceBean> {
    private TextView name;
    private TextView date;
    private TextView lastChapter;
    @Override
    public void initViews() {
        name=(TextView)findViewById(R.id.cr_title);
        date=(TextView)findViewById(R.id.cr_data);
        lastChapter=(TextView)findViewById(R.id.cr_last_chapter);
    }

    @Override
    public void bindData(ChangeResourceBean bean, int position) {
        name.setText(bean.getName());
        lastChapter.setText(bean.getLastchapter());
        // The input pattern expects milliseconds and a quoted literal Z. The quoted Z is not read
        // as a zone, so the zone is set to UTC here explicitly. A string without the milliseconds
        // part fails to parse.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINESE);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1;
        try {
            date1 = inputFormat.parse(bean.getUpdated());
            // The output format uses the device's default zone, so a time of 23:30 UTC shows as
            // the next day on a device eight hours ahead.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String str = outputFormat.format(date1);
            date.setText(str);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


    }

    // Always returns null.
    private Date parseDate(String dateString, String timeZone) {
        return null;
    }

    private String formatDate(String dstZoneTime) {

        Date parseDate = parseDate(dstZoneTime, "UTC");

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String outDateStr  = dateFormat.format(parseDate);

        return outDateStr;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_change_resource;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
