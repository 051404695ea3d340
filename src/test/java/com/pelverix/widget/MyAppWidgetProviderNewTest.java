package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderNewTest {

    @After
    public void tearDown() {
        DatabaseHelper.release();
    }

    @Test
    public void continueReadingShowsTheLastBookAndItsTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.setBookID("b7");
        book.setBookTitle("夜航船");
        ShelfStore.saveBook(book);
        UserUtil.setLastReadBookId("b7");
        View widget = MyAppWidgetProviderNew.buildViews(app, 0).apply(app, new FrameLayout(app));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget); // on the home screen
        TextView read = (TextView) widget.findViewById(R.id.app_widget_provider_new_read);
        assertEquals("夜航船", read.getText().toString());
        StandIn.tap(read);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals("b7", ((Book) started.getSerializableExtra("book")).getBookID());
    }
}
