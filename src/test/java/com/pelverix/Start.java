package com.pelverix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import zsjh.wj.novel.util.OnlineParameterRequest;

/**
 * The program's start (README): the stand-in server on this machine, then MainActivity under Robolectric.
 * Prints the bottom tabs' titles and the texts the screen shows, and writes target/start-screenshot.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false (add -Dstandin.feedTab=true to turn
 * the stand-in's 辣眼睛 tab switch on).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static StandInServer server;

    /** Up before the Application, whose start asks the stand-in for the online parameters. */
    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
        server.store().setFeedTab(Boolean.getBoolean("standin.feedTab"));
    }

    @Test
    public void start() throws Exception {
        try {
            for (int i = 0; i < 30 && Boolean.getBoolean("standin.feedTab") && !new OnlineParameterRequest().isOpenTabSwitch(); i++) {
                Thread.sleep(100);
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandIn.idle(30, 100);
            View tabs = activity.findViewById(android.R.id.tabs);
            System.out.println("Tabs: " + texts(tabs, new StringBuilder()));
            System.out.println("Screen: " + texts(activity.findViewById(android.R.id.tabcontent), new StringBuilder()));
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
