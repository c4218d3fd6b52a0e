package ru.belrolia.dynamics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app under Robolectric against the stand-in news server, from the launcher to
 * the news list; prints what the screen shows and writes target/screenshot.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        TabsActivity tabs = launch(null);
        RecyclerView list = tabs.findViewById(R.id.list_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        texts.forEach(text -> System.out.println("  " + text));
        View root = tabs.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
