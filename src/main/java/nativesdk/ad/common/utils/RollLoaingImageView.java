/*
 * Image view that spins continuously around its own center. The rotation is built lazily by the
 * first startAnimation call and reused afterwards.
 */
package nativesdk.ad.common.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RollLoaingImageView extends AppCompatImageView {
    Animation animation;

    public RollLoaingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initAnimation() {

        // Pivot values of 0.5 relative to the view put the axis at its center; 0 to 360 is one
        // full turn.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        // One turn takes 3000 ms and repeats without end until cleared.
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartTime(200);

        // A linear interpolator keeps the angular speed constant, so each repeat joins the next
        // without easing.
        animation.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {

        // Reuses an existing animation, so repeated calls do not rebuild it.
        if (animation == null) {
            initAnimation();
        }
        startAnimation(animation);
    }
}
