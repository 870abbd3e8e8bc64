package ks.cm.antivirus.utils;

public class VersionUtils {
	/*
	 * ex: 1.9.9.9, 1.10.2.3
	 * return: 1 if the left version is newer, -1 if it is older or a part is not a number;
	 *     when all shared parts are equal, the difference of the part counts
	 */
	public static int compareVersions(String localVersion, String serverVersion) {
		if(localVersion == null && serverVersion == null)
			return 0;		
		
		if(localVersion == null) 
			return -1;
		else if (serverVersion == null)
			return 1;

		// split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "1.2."
		// reads as "1.2".
		String[] localParts = localVersion.split("\\.");
		String[] serverParts = serverVersion.split("\\.");
		
		if(localParts == null && serverParts == null)
			return 0;
		
		if(localParts == null)
			return -1;
		else if(serverParts == null)
			return 1;
		
		if(localParts != null && serverParts != null) {
			int i = 0;
			// Parts compare as numbers, so "1.10" is newer than "1.9". An empty inner part, as in
			// "1..2", fails to parse and gives -1.
			while(i < localParts.length && i < serverParts.length) {
				try	{
					int p = 0;
					int s = 0;
					if(localParts[i] != null)
						p = Integer.parseInt(localParts[i].trim());
					if(serverParts[i] != null)
						s = Integer.parseInt(serverParts[i].trim());
					if(p > s)
						return 1;
					else if(p < s)
						return -1;
					i++;
				} catch(NumberFormatException e) {
					e.printStackTrace();
					return -1;
				}
			}
			
			// e.g. "1.2" against "1.2.0" gives -1.
			return localParts.length - serverParts.length;
		}

		return 0;
	}
	
	/**
	 * 
	 * @param verInt packed version code
	 * @return ex: 1.1.1.1
	 */
	public static String formatVersion(int verInt) {
		// e.g. 10203045 formats as "1.2.0.3045".
		return String.format("%s.%s.%s.%s",
					verInt / 10000000,
					(verInt / 100000) % 100,
					(verInt / 10000) % 10,
					verInt % 10000
					);
	}
}
