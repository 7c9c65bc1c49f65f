/*
 * Wraps an Android view animation loaded from a resource id with its listener attached; duration,
 * id and both fill fields stay zero until callers set them.
 */
package ufo.uimotion;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class UIMotionAnimation {

    public Animation motion;
    public int duration;
    public int id;
    public int horizontalFillAfter;
    public int verticalFillAfter;

    public UIMotionAnimation(Animation.AnimationListener listener, Context gCtx, int animation)
    {
        motion = AnimationUtils.loadAnimation(gCtx, animation);
        motion.setAnimationListener(listener);
    }

}
