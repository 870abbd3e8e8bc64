/*
 * Tests the app's custom views under Robolectric. Each test builds a view with the application
 * context and drives it through measure, layout, draw, state changes or its animation. It then
 * checks measured sizes, background colors, corner radii, angles or drawn pixels. exactly and
 * drawable give exact measure specs and blank bitmaps whose size alone matters. drawDial renders a
 * PercentSurfaceView in scan mode, so its angle is set without animating. Tests in native graphics
 * mode compare real pixels, so the bitmaps they probe must actually be painted.
 */
package ks.cm.antivirus.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * The bitmap stays transparent; only its width and height matter, as the drawable's intrinsic
     * size.
     */
    private BitmapDrawable drawable(int w, int h) {
        return new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void imageViewsMeasureByDrawableAspect() {
        FitScaleImageView fit = new FitScaleImageView(ctx, null);
        fit.setImageDrawable(drawable(600, 400));
        // Width is fixed at 300 and height is open, so a 600x400 drawable gives 300 * 400 / 600 =
        // 200 tall.
        fit.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, fit.getMeasuredWidth());
        assertEquals(200, fit.getMeasuredHeight());

        ScaleImageView scale = new ScaleImageView(ctx, null);
        scale.setImageDrawable(drawable(200, 100));
        // A 2:1 drawable at width 300 gives 300 / 2 = 150 tall.
        scale.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(150, scale.getMeasuredHeight());
        // A height cap below the fitted height fits the height instead.
        scale.measure(exactly(300), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        // A height capped at 100 gives a width of 100 * 200 / 100 = 200.
        assertEquals(200, scale.getMeasuredWidth());
        assertEquals(100, scale.getMeasuredHeight());
    }

    private static int colorOf(View v) {
        // This assumes the background is a GradientDrawable with one solid color.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void toggleBackgroundFollowsCheckedStateAlsoWhenDisabled() {
        KsToggleButton toggle = new KsToggleButton(ctx, Robolectric.buildAttributeSet().build());
        int unchecked = ((GradientDrawable) ctx.getResources().getDrawable(
                com.alterel.security_qrcode.R.drawable.checkbox_unchecked)).getColor().getDefaultColor();
        int checked = ((GradientDrawable) ctx.getResources().getDrawable(
                com.alterel.security_qrcode.R.drawable.checkbox_checked)).getColor().getDefaultColor();
        // The two resource colors must differ, or the checks below could not tell the states
        // apart.
        assertTrue(checked != unchecked);

        toggle.setChecked(true);
        assertEquals(checked, colorOf(toggle));
        // The checked toggle shows no text.
        assertEquals("", toggle.getText().toString());
        // Disabling must keep the checked background color, not switch to a disabled look.
        toggle.setEnabled(false);
        assertEquals(checked, colorOf(toggle));
        toggle.setChecked(false);
        assertEquals(unchecked, colorOf(toggle));
    }

    @Test
    public void roundRectLayoutTurnsPaddingIntoCornerRadii() {
        RoundRectLayout layout = new RoundRectLayout(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.paddingLeft, "4px")
                .addAttribute(android.R.attr.paddingTop, "6px")
                .addAttribute(android.R.attr.paddingRight, "8px")
                .addAttribute(android.R.attr.paddingBottom, "10px")
                .build());
        // The layout consumes its padding attributes and then reports zero padding.
        assertEquals(0, layout.getPaddingLeft());
        assertEquals(0, layout.getPaddingBottom());
        layout.measure(exactly(100), exactly(100));
        layout.layout(0, 0, 100, 100);
        layout.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The radii are filled during draw as x and y pairs, one equal pair for each padding value
        // in the order left, top, right, bottom.
        assertArrayEquals(new float[] {4, 4, 6, 6, 8, 8, 10, 10}, layout.radii, 0f);
    }

    @Test
    public void percentViewAnimatesToAngleAndReportsCompletionAtHundred() {
        PercentSurfaceView view = new PercentSurfaceView(ctx, null);
        // Outside scan mode, setPercent starts a PercentAnimation on the view instead of jumping
        // to the angle.
        view.setPercent(50);
        PercentAnimation anim = (PercentAnimation) view.getAnimation();
        assertEquals(800, anim.getDuration());
        anim.initialize(100, 100, 100, 100);
        // The first call fixes the start at 1000 ms. The second is 400 of 800 ms in, halfway from
        // the 90-degree start to 90 + 50% of 360 = 270, which gives 180.
        anim.getTransformation(1000, new Transformation());
        anim.getTransformation(1400, new Transformation());
        assertEquals(180f, view.currentAngle, 0.01f);

        // Scan mode jumps straight to the angle: 99 percent of one turn from 90 degrees.
        view.setUsed4Scan(true);
        view.setPercent(99);
        assertEquals(446.4f, view.currentAngle, 0.01f);

        final int[] completed = new int[1];
        view.setScanFinishCallBack(new CompletionListener() {
            @Override
            public void onComplete() {
                completed[0]++;
            }
        });
        view.setUsed4Scan(false);
        // 100 percent ends at 90 + 360 = 450 and must fire the finish callback exactly once.
        view.setPercent(100);
        anim = (PercentAnimation) view.getAnimation();
        anim.getTransformation(2000, new Transformation());
        // One millisecond past the duration makes the animation finish and report completion.
        anim.getTransformation(2000 + anim.getDuration() + 1, new Transformation());
        assertEquals(450f, view.currentAngle, 0.01f);
        assertEquals(1, completed[0]);
    }

    private static Bitmap drawDial(PercentSurfaceView view, float percent) {
        view.setUsedFroSDCardScan(false);
        // In scan mode setPercent sets the angle at once, so the draw shows the final sweep
        // without running the animation.
        view.setUsed4Scan(true);
        view.setPercent(percent);
        view.measure(exactly(100), exactly(100));
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void percentViewDrawsProgressBitmapOverTheSweepFromItsBeginAngle() {
        ImageSpec spec = new ImageSpec();
        // One system drawable at 100x100 serves as both the ring and the progress bitmap,
        // registered by key in the BitmapCache singleton.
        spec.resId = ctx.getResources().getIdentifier("picture_emergency", "drawable", "android");
        spec.width = 100;
        spec.height = 100;
        BitmapCache.getInstance(ctx).putSpec("key_bitmap_ring", spec);
        BitmapCache.getInstance(ctx).putSpec("key_bitmap_progress", spec);
        Bitmap image = BitmapCache.getInstance(ctx).getBitmap("key_bitmap_progress");
        // The probe points must be non-transparent in the source image, so a matching pixel in a
        // rendered dial shows the progress bitmap was drawn there.
        assertTrue(image.getPixel(20, 50) != 0 && image.getPixel(60, 60) != 0 && image.getPixel(88, 48) != 0);

        // Moved to three o'clock after a first draw, a quarter turn covers the lower right quarter
        // up to the center, with the round tail just above three o'clock.
        PercentSurfaceView quarter = new PercentSurfaceView(ctx, null);
        drawDial(quarter, 10);
        quarter.setBeginAngel(0);
        quarter.setEndAngel(360);
        Bitmap q = drawDial(quarter, 25);
        assertEquals(image.getPixel(60, 60), q.getPixel(60, 60));
        assertEquals(image.getPixel(88, 48), q.getPixel(88, 48));

        // Another view's half turn from the bottom still covers the left half only.
        Bitmap half = drawDial(new PercentSurfaceView(ctx, null), 50);
        assertEquals(image.getPixel(20, 50), half.getPixel(20, 50));
        // Zero means the upper-right point, outside the half sweep, is left unpainted.
        assertEquals(0, half.getPixel(70, 40));
    }

    /**
     * This adapter has three rows and reports pinned-header state 1 for every position. Its header
     * callbacks do nothing, so only the list's own header drawing shows.
     */
    static class SectionAdapter extends ArrayAdapter<String> implements PinnedHeaderAdapter {
        SectionAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"});
        }

        public void reset() {
        }

        public void configurePinnedHeader(View header, int pos, int alpha) {
        }

        public int getPinnedHeaderState(int pos) {
            return 1;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pinnedHeaderListDrawsItsHeaderOverTheRows() {
        PinnedHeaderListView list = new PinnedHeaderListView(ctx, null);
        list.setAdapter(new SectionAdapter(ctx));
        View header = new View(ctx);
        // The header is 20 pixels tall, full width and solid red.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20));
        header.setBackgroundColor(Color.RED);
        list.setHeaderView(header);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        Bitmap out = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(out));
        // Point (50, 10) lies inside the header's 20-pixel band, so red there shows the header
        // drawn over the first row.
        assertEquals(Color.RED, out.getPixel(50, 10));
    }
}
