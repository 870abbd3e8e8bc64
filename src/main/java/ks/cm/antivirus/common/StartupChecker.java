/*
 * Decides at activity creation whether to send a QrcodeActivityReport and, when it does, records
 * the report time; the public entry always passes false and always returns true.
 */
package ks.cm.antivirus.common;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.task.QrcodeActivityReport;

public class StartupChecker {
	public static boolean runStartupCheck() {
		return runStartupCheckFor(false);
	}
	
	private static boolean runStartupCheckFor(Boolean hasCheckedGuide) {
		// With hasCheckedGuide false, as runStartupCheck passes, a special channel reports on
		// every call, and any other channel reports only if isAcReportedRecently is false.
		boolean checkResult = ChannelConfig.isSpecialChannel() ? (hasCheckedGuide ? GlobalPref.getInstance().shouldReportGpChannel() : true)
			: (hasCheckedGuide ? (!GlobalPref.getInstance().isAcReportedRecently() && GlobalPref.getInstance().shouldReportGpChannel())
			: !GlobalPref.getInstance().isAcReportedRecently());
		
		if( checkResult ){
			new QrcodeActivityReport().report();
			
			GlobalPref.getInstance().markAcReportTime();
		}
		
		return true;
	}
}
