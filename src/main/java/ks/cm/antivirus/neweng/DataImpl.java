/*
 * Groups three record types, each with a pair of static methods that move it through a Parcel.
 * readFromParcel must read fields in exactly the order writeToParcel writes them, since a Parcel
 * holds no field names, so adding a field means changing both methods at the same position. A
 * leading flag other than 1 makes the reader return null without reading anything more. Privacy
 * blocks hand their rule to PrivacyDefendRule's own reader and writer, then carry the digest
 * themselves.
 */
package ks.cm.antivirus.neweng;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.privacy.model.PrivacyDefendRule;

/**
 * The virus, adware and privacy blocks of an ApkResultImpl. Each block is written to a Parcel
 * behind an int that is 1 when the block is present and 0 for null.
 */
public class DataImpl {

    public static class VirusDataImpl implements DataInterface.IVirusData {
        public String virusName;
        public int level;

        @Override
        public String getVirusName() {
            return virusName;
        }

        @Override
        public int getLevel() {
            return level;
        }

        /** Heuristic detections carry "heur" in their name, e.g. "HEUR:Trojan.Agent". */
        @Override
        public boolean isHeuristic() {
            // A null name is never heuristic, and lowercasing first makes the match ignore case,
            // so both "HEUR" and "Heur" count.
            return virusName != null && virusName.toLowerCase().contains("heur");
        }

        public static VirusDataImpl readFromParcel(Parcel in) {
            // Any flag but 1 means the writer stored null, so no fields follow it in the Parcel.
            if (in.readInt() != 1) {
                return null;
            }
            VirusDataImpl d = new VirusDataImpl();
            d.virusName = in.readString();
            d.level = in.readInt();
            return d;
        }

        public static void writeToParcel(VirusDataImpl d, Parcel out) {
            out.writeInt(d == null ? 0 : 1);
            if (d != null) {
                out.writeString(d.virusName);
                out.writeInt(d.level);
            }
        }
    }

    public static class AdwareDataImpl {
        public int adwareType;
        public String adwareInfo;
        public boolean reported;
        /** The cloud's adware verdict for the package. */
        public boolean flag;
        public String name;
        public String category;

        public boolean isAdware() {
            return flag;
        }

        public static AdwareDataImpl readFromParcel(Parcel in) {
            if (in.readInt() != 1) {
                return null;
            }
            AdwareDataImpl d = new AdwareDataImpl();
            d.adwareType = in.readInt();
            d.adwareInfo = in.readString();
            // Booleans travel as ints with 1 for true, and any other value reads back as false.
            d.reported = in.readInt() == 1;
            d.flag = in.readInt() == 1;
            d.name = in.readString();
            d.category = in.readString();
            return d;
        }

        public static void writeToParcel(AdwareDataImpl d, Parcel out) {
            out.writeInt(d == null ? 0 : 1);
            if (d != null) {
                out.writeInt(d.adwareType);
                out.writeString(d.adwareInfo);
                out.writeInt(d.reported ? 1 : 0);
                out.writeInt(d.flag ? 1 : 0);
                out.writeString(d.name);
                out.writeString(d.category);
            }
        }
    }

    public static class PriDataImpl {
        /**
         * Starts as an empty rule so getPrivacyRecord and getTypes have a rule to use on a new
         * block; readFromParcel replaces it.
         */
        public PrivacyDefendRule rule = new PrivacyDefendRule();
        public String privacyInfo;
        public String permissions;

        public PrivacyDefendRule getPrivacyRecord() {
            return rule;
        }

        /** The privacy type bits (as PrivacyRuleBuilder numbers them) whose rule flag is set. */
        public int[] getTypes() {
            // A null rule yields an empty array rather than an exception.
            if (rule == null) {
                return new int[0];
            }
            // Each pair is {type bit, flag}, and a flag counts only when it equals 1. Example:
            // with only contactFlag and smsFlag at 1, the result is {16, 4096}, in table order.
            int[][] bits = { { 1, rule.locationFlag }, { 16, rule.contactFlag }, { 256, rule.callHistoryFlag },
                    { 4096, rule.smsFlag }, { 65536, rule.identityFlag }, { 0x200000, rule.callPhoneFlag },
                    { 0x400000, rule.sendSmsFlag }, { 0x1000000, rule.phoneNumberFlag },
                    { 0x2000000, rule.net2g3gFlag }, { 0x4000000, rule.netWifiFlag } };
            List<Integer> set = new ArrayList<Integer>();
            for (int[] b : bits) {
                if (b[1] == 1) {
                    set.add(b[0]);
                }
            }
            int[] types = new int[set.size()];
            for (int i = 0; i < types.length; i++) {
                types[i] = set.get(i);
            }
            return types;
        }

        public static PriDataImpl readFromParcel(Parcel in) {
            if (in.readInt() != 1) {
                return null;
            }
            PriDataImpl d = new PriDataImpl();
            // The digest is not part of what readRule reads, so it follows as a separate string,
            // matching the order in writeToParcel.
            d.rule = PrivacyDefendRule.readRule(in);
            d.rule.digest = in.readString();
            d.privacyInfo = in.readString();
            d.permissions = in.readString();
            return d;
        }

        public static void writeToParcel(PriDataImpl d, Parcel out) {
            out.writeInt(d == null ? 0 : 1);
            if (d != null) {
                PrivacyDefendRule.writeRule(d.rule, out);
                // A null rule writes a null digest so the reader still finds a string at this
                // position.
                out.writeString(d.rule == null ? null : d.rule.digest);
                out.writeString(d.privacyInfo);
                out.writeString(d.permissions);
            }
        }
    }
}
