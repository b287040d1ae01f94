package custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hearts bar in the chat toolbar: one star a heart to win, filled in halves (stepSize 0.5 in
 * its layout).
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
