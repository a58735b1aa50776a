// Stand-in for com.willy.ratingbar.ScaleRatingBar (SimpleRatingBar, not served by the Maven
// registry): a star rating bar, here the AppCompat RatingBar (setRating, android:numStars,
// android:stepSize and android:isIndicator work as usual).
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class ScaleRatingBar extends AppCompatRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
