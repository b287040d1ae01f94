package custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hearts bar in the chat toolbar: one star a heart to win, filled in halves.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Two steps a star, so that setRating moves in half hearts whatever the number of stars.
     */
    @Override
    public void setNumStars(int numStars) {
        super.setNumStars(numStars);
        setMax(numStars * 2);
    }
}
