/*
 * Checks DefendDatabase's shared instance: nested open/close counting, and lookups of rules and
 * policies by package, by signature, or by package with an unknown signature. Reads while the
 * database is open give "" for a missing rule, and null once the last close has run.
 */
package ks.cm.antivirus.defend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefendDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openCountKeepsDatabaseUntilLastClose() {
        // Two opens need two closes: after the first close the rule is still readable, and after
        // the second getRule returns null.
        DefendDatabase db = DefendDatabase.getInstance();
        assertTrue(db.open(context));
        assertTrue(db.open(context));
        assertTrue(db.saveRule("com.a", "sig-a", "rule-a"));
        db.close();
        assertEquals("rule-a", db.getRule("com.a", "sig-a"));
        db.close();
        assertNull(db.getRule("com.a", "sig-a"));

        assertTrue(db.open(context));
        // The rule saved earlier survives reopening and is found by signature alone, with a null
        // package.
        assertEquals("rule-a", db.getRule(null, "sig-a"));
        db.close();
    }

    @Test
    public void rulesKeepTheirEnableFlagWhenReplaced() {
        DefendDatabase db = DefendDatabase.getInstance();
        db.open(context);
        try {
            assertTrue(db.saveRule("com.b", "sig-b", "old"));
            assertTrue(db.isEnabled("com.b", "sig-b"));
            // Disabling by package alone is kept when the rule is later replaced, so the enable
            // flag is not reset by saveRule.
            assertTrue(db.setEnable("com.b", null, false));
            assertTrue(db.saveRule("com.b", "sig-b", "new"));
            assertEquals("new", db.getRule("com.b", null));
            assertFalse(db.isEnabled(null, "sig-b"));
            // setEnable on a package with no rule returns false.
            assertFalse(db.setEnable("com.none", null, true));

            // Deleting with a signature that does not match still succeeds and removes the
            // package's rule, which then reads as "".
            assertTrue(db.deleteRule("com.b", "sig-other"));
            assertEquals("", db.getRule("com.b", null));
            // An empty rule is refused.
            assertFalse(db.saveRule("com.b", "sig-b", ""));
        } finally {
            db.close();
        }
    }

    @Test
    public void policiesFallBackFromSignatureToPackage() {
        DefendDatabase db = DefendDatabase.getInstance();
        db.open(context);
        try {
            assertTrue(db.savePolicy("com.c", "sig-c", "policy-c"));
            // A package-only policy with an empty value is stored: it shows up as a key in
            // getPolicyRules.
            assertTrue(db.savePolicy("com.d", null, ""));
            // No policy has this signature, so the lookup falls back to the one stored for the
            // package.
            assertEquals("policy-c", db.getPolicyRule("com.c", "sig-unknown"));
            assertTrue(db.isPolicyEnabled("com.c", "sig-unknown"));
            assertEquals("", db.getPolicyRule("com.d", null));
            assertEquals("policy-c", db.getPolicyRules().get("com.c"));
            assertTrue(db.getPolicyRules().containsKey("com.d"));

            assertTrue(db.deletePolicy("com.c", "sig-c"));
            assertFalse(db.isPolicyEnabled("com.c", "sig-c"));
            // After the delete only com.d remains, and com.c no longer counts as having an app
            // rule.
            assertEquals(Collections.singleton("com.d"), db.getPolicyRules().keySet());
            assertFalse(db.hasAppRule("com.c"));
        } finally {
            db.close();
        }
    }
}
