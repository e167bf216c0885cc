package com.raldetor.brandcommunity.peopleconnect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here (not one of the tests): starts the web service stand-in, runs
 * ScrollingActivity as the launcher would, waits for its two loads, prints what the screen shows
 * and draws it into target/screen.png (and target/screen-grid.png with the section grid open).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        final ScrollingActivity activity = start(launcherIntent());
        final ListView news = activity.findViewById(R.id.listView);
        idleUntil(() -> news.getCount() > 0 && activity.toolbar.getTitle().toString().startsWith("Ward"));
        // Then for the images: the rows' thumbnails, and the header's (its address can't be
        // reached here, so it shows its error image).
        idleUntil(() -> {
            for (int i = 0; i < news.getChildCount(); i++) {
                ImageView thumb = news.getChildAt(i).findViewById(R.id.thumbnail);
                if (thumb.getVisibility() == View.VISIBLE && thumb.getDrawable() == null) {
                    return false;
                }
            }
            return activity.thumbnail.getDrawable() != null;
        });
        StringBuilder out = new StringBuilder("\n== " + activity.toolbar.getTitle() + "\n-- News\n");
        for (int i = 0; i < news.getCount(); i++) {
            out.append("  ").append(rowText(news, i, R.id.title)).append("  (").append(rowText(news, i, R.id.date)).append(")\n");
        }
        draw(activity, "target/screen.png");
        shadowOf(activity).clickMenuItem(R.id.menu);
        GridView grid = activity.findViewById(R.id.gridView1);
        out.append("-- Sections (menu \"Menu\")\n");
        for (int i = 0; i < grid.getCount(); i++) {
            out.append("  ").append(rowText(grid, i, R.id.textView1)).append('\n');
        }
        draw(activity, "target/screen-grid.png");
        System.out.println(out.append("Screens drawn into target/screen.png and target/screen-grid.png\n"));
    }

    private static void draw(ScrollingActivity activity, String file) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
