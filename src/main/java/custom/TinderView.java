/*
 * Turns raw touch events into a drag of the whole card and, on release, one verdict for the
 * listener that setTinderListener stored. Down records the start point, each move sets translation
 * and tilt from the offset since then, and up or cancel snaps the card home before any callback,
 * so the listener always sees the card at rest.
 */
package custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A card that follows the finger. On release it tells its listener, with itself as the view:
 * onLiked when dragged right past the threshold, onDisliked when dragged left past it, onClicked
 * for a tap; any other release puts the card back.
 */
public class TinderView extends FrameLayout {

    /**
     * Each callback receives the card itself, so one listener can tell several cards apart.
     */
    public interface TinderListener {
        void onLiked(View v);

        void onDisliked(View v);

        void onClicked(View v);
    }

    private static final float SWIPE_THRESHOLD_DP = 100;
    /**
     * Set this before the first finger-up, since every swipe or tap release calls it directly.
     */
    private TinderListener tinderListener;
    private float downX, downY;

    public TinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTinderListener(TinderListener tinderListener) {
        this.tinderListener = tinderListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates do not shift while the card translates, so the offset is not
        // skewed by the card's own movement; on ACTION_DOWN these two values are stale and go
        // unused.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                setTranslationY(dy);
                // One degree of tilt per 20 px of horizontal drag, so a 300 px drag leans the card
                // 15 degrees.
                setRotation(dx / 20);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                setTranslationY(0);
                setRotation(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The threshold is converted to pixels, e.g. 100 dp is 200 px at density 2.
                    float threshold = SWIPE_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (dx > threshold) {
                        tinderListener.onLiked(this);
                    } else if (dx < -threshold) {
                        tinderListener.onDisliked(this);
                    } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        tinderListener.onClicked(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
