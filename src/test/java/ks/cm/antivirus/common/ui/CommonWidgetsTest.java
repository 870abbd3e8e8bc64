/*
 * Measures and lays out the custom widgets on their own: FlowLayout wrapping children into rows,
 * TypefacedButton and TypedfacedTextClock taking their font, fake bold and all-caps settings from
 * XML attributes, and ScrollViewExt passing scroll changes to its listener. Native graphics mode
 * runs typefaces and measurement on real graphics code. FontCache is expected to return the same
 * Typeface instance the widgets were given.
 */
package ks.cm.antivirus.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.alterel.security.R;

import ks.cm.antivirus.common.util.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonWidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns a view that always measures to the given size whatever specs the parent passes, so
     * the flow layout's arithmetic is exact.
     */
    private View fixed(final int w, final int h) {
        return new View(ctx) {
            @Override
            protected void onMeasure(int ws, int hs) {
                setMeasuredDimension(w, h);
            }
        };
    }

    /**
     * The same three attributes are used for the button and the clock; allCaps is expected to take
     * effect in English but not in French.
     */
    private AttributeSet fontAttrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "OPENSANS_REGULAR.TTF")
                .addAttribute(R.attr.fakeBold, "true")
                .addAttribute(R.attr.allCaps, "true")
                .build();
    }

    @Test
    public void flowLayoutWrapsChildrenAddedWithPlainParams() {
        FlowLayout flow = new FlowLayout(ctx, null);
        View a = fixed(120, 40), b = fixed(120, 30), c = fixed(120, 40);
        // LayoutInflater adds XML children with plain LayoutParams like this.
        for (View v : new View[] {a, b, c}) {
            // Plain ViewGroup.LayoutParams, not FlowLayout's own type, check that the layout
            // handles children whose params are not its own.
            flow.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The width is exactly 300 and the height is unspecified, so the measured height comes
        // from the rows.
        flow.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Rows advance by the tallest child plus 1px default spacing: 41, twice.
        assertEquals(300, flow.getMeasuredWidth());
        assertEquals(82, flow.getMeasuredHeight());

        flow.layout(0, 0, 300, 82);
        // b follows a on the first row at 120 plus 1 spacing; c would end at 242 + 120 = 362, past
        // 300, so it wraps to the second row at the left edge.
        assertEquals(121, b.getLeft());
        assertEquals(0, b.getTop());
        assertEquals(0, c.getLeft());
        assertEquals(41, c.getTop());
    }

    @Test
    public void typefacedButtonAndClockApplyFontFakeBoldAndAllCapsInEnglish() {
        TypefacedButton button = new TypefacedButton(ctx, fontAttrs());
        Typeface font = FontCache.loadFont(ctx, "OPENSANS_REGULAR.TTF");
        // A face other than the default shows the font file was found and loaded.
        assertNotSame(Typeface.DEFAULT, font);
        // The same instance shows the button took its face from the shared cache.
        assertSame(font, button.getTypeface());
        assertTrue(button.getPaint().isFakeBoldText());
        // In the default English locale, allCaps upper-cases the text through the transformation
        // method.
        assertEquals("SCAN", button.getTransformationMethod().getTransformation("scan", button).toString());
        // Layout inflation calls the two-argument constructor.
        TypedfacedTextClock clock = new TypedfacedTextClock(ctx, fontAttrs());
        assertSame(font, clock.getTypeface());
        assertTrue(clock.getPaint().isFakeBoldText());
    }

    @Test
    @Config(qualifiers = "fr")
    public void typefacedButtonKeepsCaseOutsideEnglish() {
        TypefacedButton button = new TypefacedButton(ctx, fontAttrs());
        assertTrue(button.getPaint().isFakeBoldText());
        assertFalse(button.getTransformationMethod() instanceof AllCapsTransformation);
    }

    @Test
    public void scrollViewExtReportsScrollChanges() {
        ScrollViewExt scroll = new ScrollViewExt(ctx, null);
        View tall = new View(ctx);
        // A 1000px child inside a 100px viewport leaves room to scroll to 50.
        tall.setMinimumHeight(1000);
        scroll.addView(tall);
        scroll.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        // Slot 0 counts calls, and slots 1 to 4 keep the last x, y, old x and old y.
        final int[] seen = new int[5];
        scroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt v, int x, int y, int oldx, int oldy) {
                seen[0]++;
                seen[1] = x;
                seen[2] = y;
                seen[3] = oldx;
                seen[4] = oldy;
            }
        });
        scroll.scrollTo(0, 50);
        // One scrollTo gives exactly one callback, moving from 0 to 50.
        assertEquals(1, seen[0]);
        assertEquals(50, seen[2]);
        assertEquals(0, seen[4]);
    }
}
