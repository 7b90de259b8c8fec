/*
 * Picks the enter or exit animation resource for a HUD from its gravity: a fade for center, a
 * slide for top or bottom.
 */
package com.lansano.wuxi.widget.svprogress;

import android.view.Gravity;

import com.lansano.wuxi.baida.R;

public class SVProgressHUDAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Gravity is matched exactly, so combined flags such as TOP | CENTER_HORIZONTAL fall to
     * default and return INVALID (-1).
     */
    static int getAnimationResource(int gravity, boolean in) {
        int animationRes = INVALID;
        switch (gravity) {
            case Gravity.CENTER:
                animationRes = in ? R.anim.svfade_in_center : R.anim.svfade_out_center;
                break;

            case Gravity.TOP:
                animationRes = in ? R.anim.svslide_in_top : R.anim.svslide_out_top;
                break;

            case Gravity.BOTTOM:
                animationRes = in ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
                break;

            default:
                break;
        }

        return animationRes;
    }
}
