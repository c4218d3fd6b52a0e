/*
 * A composite loading indicator that inflates view_progress, gives one child an oval backdrop and
 * animates another child with a DrawableProgressSplash. start and stop pass straight to that
 * drawable, which drives its own redraws.
 */
package ru.belrolia.dynamics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.belrolia.dynamics.R;

public class ProgressView extends FrameLayout {
    private DrawableProgressSplash mDrawProgress;
    private View mBackground;

    public ProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflation attaches the layout to this view, so the lookups below find its children.
        inflate(getContext(), R.layout.view_progress, this);
        mBackground = findViewById(R.id.loading_bg_progress_bar);
        // With inner 2 and outer 40 the arc is bounded from 2 to 38 after scaling; the drawable
        // attaches itself as this child's background.
        mDrawProgress = new DrawableProgressSplash(findViewById(R.id.loading_progress_bar), R.color.loading_progress, 2, 40);
        mBackground.setBackgroundResource(R.drawable.oval_corners_shape_w_theme);
    }

    public void start() {
        // Returns quietly when the drawable is not set.
        if (mDrawProgress == null) return;
        mDrawProgress.start();
    }

    public void stop() {
        if (mDrawProgress == null) return;
        mDrawProgress.stop();
    }
}
