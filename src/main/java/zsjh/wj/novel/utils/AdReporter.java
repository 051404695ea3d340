package zsjh.wj.novel.utils;

import android.util.DisplayMetrics;

import com.pelverix.base.SupperApplication;
import com.pelverix.net.ServerHost;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import zsjh.wj.novel.ReportManager;
import zsjh.wj.novel.event.StringFieldsHolder;

/**
 * The self-served ad slot of the reader: the four values of an ad request (slot name = package,
 * width and height in px, channel) and the show/click/download reports.
 */
public class AdReporter {
    private String bookId;
    private int startChapter;
    private int endChapter;
    private String sourceUrl;

    /** Fills the request values: the package as slot name, a 640x100 banner at screen width. */
    public void init() {
        DisplayMetrics dm = SupperApplication.getContext().getResources().getDisplayMetrics();
        bookId = SupperApplication.getContext().getPackageName();
        startChapter = dm.widthPixels;
        endChapter = dm.widthPixels * 100 / 640;
        sourceUrl = "zsjh";
    }

    public String getBookId() {
        return bookId;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public int getEndChapter() {
        return endChapter;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /** Sends one report URL (show, click, download start); the reply is not read. */
    public void report(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        HttpClient.getInstance().get(ServerHost.rewrite(url), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /** Downloads the advertised app, reporting the end of the download and the install. */
    public void reportDownload(String appName, String url, String endReport, String installReport) {
        StringFieldsHolder holder = new StringFieldsHolder();
        holder.setFirstText(url);
        holder.setThirdText(endReport);
        holder.setFourthText(installReport);
        ReportManager.getInstance().startDownload(holder);
    }
}
