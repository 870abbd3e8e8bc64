/*
 * Checks that the builder turns a comma-separated permission string and a package name into a rule
 * with one flag per permission, and that the rule survives a Parcel round trip. Flags are expected
 * to be 1 when a permission is listed, 0 when not, and -1 when the rule holds no permission data,
 * either because the input string was empty or because a null rule was written.
 */
package ks.cm.antivirus.privacy.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import ks.cm.antivirus.privacy.model.PrivacyDefendRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyRuleBuilderTest {

    @Test
    public void permissionStringBecomesFlagsAndSurvivesParcel() {
        PrivacyRuleBuilder builder = new PrivacyRuleBuilder(RuntimeEnvironment.getApplication());
        PrivacyDefendRule rule = builder.buildRule("P_SMS,P_LOCATION,P_NET_WIFI,P_SENDSMS", "com.example.app");
        rule.label = "Example";
        assertEquals(1, rule.smsFlag);
        assertEquals(0, rule.contactFlag);
        // The input order is not kept: P_LOCATION comes before P_SMS and each entry is followed by
        // a comma, so the list is rebuilt from the flags in a fixed order.
        assertEquals("P_LOCATION,P_SMS,P_NET_WIFI,P_SENDSMS,", rule.getPermissionList());

        Parcel parcel = Parcel.obtain();
        PrivacyDefendRule.writeRule(rule, parcel);
        // A null rule goes into the same parcel right after the real one, so the second readRule
        // must start where the first stopped and must turn the null marker into an unset rule.
        PrivacyDefendRule.writeRule(null, parcel);
        // Reading starts from the rewound position, not from where writing ended.
        parcel.setDataPosition(0);
        PrivacyDefendRule copy = PrivacyDefendRule.readRule(parcel);
        PrivacyDefendRule none = PrivacyDefendRule.readRule(parcel);
        parcel.recycle();

        assertEquals("com.example.app", copy.packageName);
        assertEquals("Example", copy.label);
        assertEquals(rule.getPermissionList(), copy.getPermissionList());
        assertEquals(-1, none.smsFlag);
        assertNull(none.getPermissionList());
    }

    @Test
    public void missingPermissionOrPackageGivesUnsetRule() {
        // A null context is passed, so building from an empty permission string is expected not to
        // touch it.
        PrivacyDefendRule rule = new PrivacyRuleBuilder(null).buildRule("", "com.example.app");
        assertEquals(-1, rule.locationFlag);
        assertEquals("", rule.getPermissionList());
    }
}
