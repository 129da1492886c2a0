/*
 * Animates views by changing layout sizes rather than drawing transforms. Each method captures a
 * start and end pixel size, builds an anonymous Animation whose applyTransformation writes the
 * interpolated value into the view's layout params and calls requestLayout, and then starts it on
 * the view. Most durations scale with the distance in dp, so larger moves take longer. Collapse
 * variants hide a view on the last frame. Expand variants show the view first and usually finish
 * at WRAP_CONTENT. An optional ECAnimationListener is called before the first layout change and
 * again from the final frame.
 */
package com.fendenex.ungallery.utility;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendenex.ungallery.R;

/**
 * Extends Animation, but no method runs this instance itself; the only instance state is
 * mWasEndedAlready.
 */
public class ECAnimation extends Animation {
    /**
     * Collapsed height in dp used by expandList and collapseList, converted to pixels with the
     * screen density: at density 2.0 this is 120 px.
     */
    static final int CELL_HEIGHT_DP = 60;

    /**
     * Shrinks v from its current measured height down to heightMinimize dp. On the last frame it
     * hides viewToHide and sets v to WRAP_CONTENT so v settles at what its remaining children
     * need. It reads getMeasuredHeight without measuring, so v must already have been laid out.
     */
    public void collapseView(final View v, final View viewToHide, final int heightMinimize) {
        int CELL_HEIGHT = (int) (heightMinimize * v.getContext().getResources().getDisplayMetrics().density);
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    viewToHide.setVisibility(View.GONE);
                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    v.requestLayout();
                } else {
                    // Linear shrink: an initial height of 400 px, a CELL_HEIGHT of 120 px and an
                    // interpolatedTime of 0.5 give 400 - 140 = 260 px.
                    v.getLayoutParams().height = initialHeight - (int) ((initialHeight - CELL_HEIGHT) * interpolatedTime);
                    v.requestLayout();

                }
            }

            // Returning true marks the animation as one that resizes the view, which matches these
            // frames changing its layout height.
            @Override
            public boolean willChangeBounds() {

                return true;
            }

        };

        // One millisecond per dp travelled: 280 px at density 2.0 is 140 dp, so 140 ms. A view
        // already at or below the target still gets a 3 ms animation, so the final-frame cleanup
        // runs.
        if (initialHeight - CELL_HEIGHT > 0) {
            a.setDuration((int) ((initialHeight - CELL_HEIGHT) / v.getContext().getResources()
                    .getDisplayMetrics().density));
        } else {
            a.setDuration(3);
        }
        v.startAnimation(a);

    }

    /**
     * Grows v from heightMinimize dp to its measured height. The height is pinned to the small
     * size and the view is made visible before starting, so the first frame begins collapsed.
     */
    public void expandView(final View v, int heightMinimize) {
        Log.d("ExpandTrace", "v " + v.getHeight());
        Log.d("ExpandTrace", "heightMinimize " + heightMinimize);
        int CELL_HEIGHT = (int) (heightMinimize * v.getContext().getResources().getDisplayMetrics().density);
        measureToContent(v);
        // This is the distance to grow, not the final height: a measured 400 px minus a
        // CELL_HEIGHT of 120 px gives 280 px, which each frame adds on top of CELL_HEIGHT.
        final int targetHeight = v.getMeasuredHeight() - CELL_HEIGHT;

        v.getLayoutParams().height = CELL_HEIGHT;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With those numbers, an interpolatedTime of 0.25 gives 120 + 70 = 190 px. The
                // last frame switches to WRAP_CONTENT instead.
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (CELL_HEIGHT + targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (targetHeight > 0) {
            a.setDuration((int) (targetHeight / v.getContext().getResources()
                    .getDisplayMetrics().density));
        } else {
            a.setDuration(3);
        }
        v.startAnimation(a);

    }

    /**
     * Same growth as expandView, but from CELL_HEIGHT_DP and ten times slower.
     */
    public void expandList(final View v) {
        int CELL_HEIGHT = (int) (CELL_HEIGHT_DP * v.getContext().getResources().getDisplayMetrics().density);
        measureToContent(v);
        final int targetHeight = v.getMeasuredHeight() - CELL_HEIGHT;

        v.getLayoutParams().height = CELL_HEIGHT;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (CELL_HEIGHT + targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The dp value is truncated before it is multiplied: 281 px at density 2.0 gives 140 dp,
        // so 1400 ms.
        if (targetHeight > 0) {
            a.setDuration((int) (targetHeight / v.getContext().getResources()
                    .getDisplayMetrics().density) * 10);
        } else {
            a.setDuration(10);
        }
        v.startAnimation(a);
    }

    /**
     * Same as collapseView, with the fixed CELL_HEIGHT_DP and a 10 ms fallback duration.
     */
    public void collapseList(final View v, final View list) {
        int CELL_HEIGHT = (int) (CELL_HEIGHT_DP * v.getContext().getResources().getDisplayMetrics().density);
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    list.setVisibility(View.GONE);
                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    v.requestLayout();
                } else {
                    v.getLayoutParams().height = initialHeight - (int) ((initialHeight - CELL_HEIGHT) * interpolatedTime);
                    v.requestLayout();

                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        if (initialHeight - CELL_HEIGHT > 0) {
            a.setDuration((int) ((initialHeight - CELL_HEIGHT) / v.getContext().getResources()
                    .getDisplayMetrics().density));
        } else {
            a.setDuration(10);
        }
        v.startAnimation(a);
    }

    /**
     * Shrinks v to zero height and sets it GONE on the last frame. A view that is already GONE is
     * left untouched.
     */
    public void collapse(final View v) {
        if (v.getVisibility() == View.GONE) return;
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Five milliseconds per dp: 200 px at density 2.0 is 100 dp, so 500 ms.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);
        v.getLayoutParams().height = initialHeight;
    }

    /**
     * Returns only when v is VISIBLE, so an INVISIBLE view is still expanded. Otherwise it grows
     * from 0 to the measured height and then hands over to WRAP_CONTENT.
     */
    public void expand(final View v) {
        if (v.getVisibility() == View.VISIBLE) return;
        measureToContent(v);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);
    }

    /**
     * Unlike collapse(View), this has no visibility check. onPreAnimation runs before the
     * animation is built, and onAfterAnimation runs right after v is set GONE. A null listener is
     * allowed.
     */
    public void collapse(final View v, final ECAnimationListener animationListener) {
        final int initialHeight = v.getMeasuredHeight();

        if (animationListener != null) {
            animationListener.onPreAnimation();
        }

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);

                    if (animationListener != null) {
                        animationListener.onAfterAnimation();
                    }
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);
        v.getLayoutParams().height = initialHeight;
    }

    /**
     * Has no VISIBLE check. onPreAnimation runs after measuring but before the height is zeroed
     * and the view shown, so the listener sees the view's prior state.
     */
    public void expand(final View v, final ECAnimationListener animationListener) {
        measureToContent(v);
        final int targetHeight = v.getMeasuredHeight();

        if (animationListener != null) {
            animationListener.onPreAnimation();
        }
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();

                if (interpolatedTime >= 1) {
                    if (animationListener != null) {
                        animationListener.onAfterAnimation();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);
    }

    /**
     * Measures v at its parent's full width and at the height its content needs there.
     */
    private static void measureToContent(View v) {
        int width = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        v.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public interface ECAnimationListener {
        public void onPreAnimation();

        public void onAfterAnimation();
    }

    // Animates the view's bottom margin and resizes the list by the view's height at the same time.
    public void expandListView(final View view, final ListView listView, int duration) {
        LinearLayout.LayoutParams mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        final boolean mIsVisibleAfter = view.getVisibility() == View.VISIBLE;
        final int mMarginStart = mViewLayoutParams.bottomMargin;
        // The direction comes from the current bottom margin. For an 80 px view, a margin of 0
        // animates to -80, and any other margin animates back to 0.
        final int mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
        view.setVisibility(View.VISIBLE);

        final int mListStartHeight = listView.getLayoutParams().height;
        // The list's height changes by the view's height, starting from its current layout-param
        // height: 80 px shorter when the margin starts at 0, otherwise 80 px taller.
        final int mListEndHeight = mListStartHeight + (mMarginStart == 0 ? (0 - view.getHeight()) : view.getHeight());
        mWasEndedAlready = false;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The end branch snaps the margin to mMarginEnd and hides the view if it was
                // VISIBLE when the call began.
                if (interpolatedTime < 1.0f) {
                    mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
                    view.requestLayout();
                } else if (!mWasEndedAlready) {
                    mViewLayoutParams.bottomMargin = mMarginEnd;
                    view.requestLayout();

                    if (mIsVisibleAfter) {
                        view.setVisibility(View.GONE);
                    }
                    mWasEndedAlready = true;
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        view.startAnimation(a);

        Animation b = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams mListParams = listView.getLayoutParams();
                mListParams.height = interpolatedTime == 1 ? mListEndHeight : (int) ((mListEndHeight - mListStartHeight)
                        * interpolatedTime) + mListStartHeight;
                listView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        b.setDuration(duration);
        listView.startAnimation(b);
    }

    /**
     * Shared by the final frames of expandListView and of the listener variant of
     * expandListViewToCotentSize; each of them sets it back to false when it starts, so the
     * guarded end branch runs once per animation.
     */
    private boolean mWasEndedAlready = false;

    /**
     * Shows listView and animates it from its current layout height to the height
     * Utility.getListParamsBasedOnChildren computes for its children.
     */
    public void expandListViewToCotentSize(final ListView listView, int duration) {
        final int mListStartHeight = listView.getLayoutParams().height;
        final int mListEndHeight = Utility.getListParamsBasedOnChildren(listView).height;
        listView.setVisibility(View.VISIBLE);

        Animation b = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams mListParams = listView.getLayoutParams();
                mListParams.height = interpolatedTime == 1 ? mListEndHeight : (int) ((mListEndHeight - mListStartHeight)
                        * interpolatedTime) + mListStartHeight;
                listView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        b.setDuration(duration);
        listView.startAnimation(b);
    }

    /**
     * Leaves visibility unchanged and calls onAfterAnimation before the final requestLayout.
     */
    public void expandListViewToCotentSize(final ListView listView, int duration, final ECAnimationListener animationListener) {
        final int mListStartHeight = listView.getLayoutParams().height;
        final int mListEndHeight = Utility.getListParamsBasedOnChildren(listView).height;
        mWasEndedAlready = false;
        if (animationListener != null) {
            animationListener.onPreAnimation();
        }

        Animation b = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime < 1.0f) {
                    // Linear growth: a start of 120 px, an end of 600 px and an interpolatedTime
                    // of 0.5 give 120 + 240 = 360 px.
                    listView.getLayoutParams().height = mListStartHeight + (int) ((mListEndHeight - mListStartHeight) * interpolatedTime);
                    listView.requestLayout();
                } else if (!mWasEndedAlready) {
                    listView.getLayoutParams().height = mListEndHeight;
                    if (animationListener != null) {
                        animationListener.onAfterAnimation();
                    }
                    listView.requestLayout();
                    mWasEndedAlready = true;
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        b.setDuration(duration);
        listView.startAnimation(b);
    }

    /**
     * Static, so it needs no ECAnimation instance; it plays the pulse animation resource on view.
     */
    public static void startSplashingAnimation(Context contenxt, View view) {
        Animation animation = AnimationUtils.loadAnimation(contenxt, R.anim.pulse);
        view.startAnimation(animation);
    }

    public void slideLeftRight(ViewGroup aniamtedLayout, boolean isLeftToRight, Context context) {
        Animation animation;
        if (isLeftToRight) {
            animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_to_right);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        aniamtedLayout.startAnimation(animation);
    }
}
