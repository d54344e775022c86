/*
 * Reads fields of a per-process proc directory through FileUtils.read. Every procPath must end
 * with a separator because file names are appended directly, as in "/proc/42/" + "status", and
 * each getter falls back to a fixed value when the file is unreadable or malformed.
 */
package com.alterel.activitymanagerhelper.utils;

public final class ProcUtils {

	public final static String LINE_SEPARATOR = "line.separator";
	public final static String SPACE = "\\s+";
	public final static String COLON = ":";

	public static String getCmdline (String procPath) {
		String cmdLines = FileUtils.read (procPath + "cmdline");
		// Arguments are NUL-separated, so element 0 is the program; an unreadable file yields ""
		// here.
		return cmdLines.split ("\0")[0];
	}

	public static int getOomAdj (String procPath) {
		String oomAdjString = FileUtils.read (procPath + "oom_adj");
		// Returned unchanged when the text is empty or not a number.
		int oomAdj = -32;
		try {
			oomAdj = Integer.parseInt (oomAdjString);
		} catch (NumberFormatException e) {
		}
		return oomAdj;
	}

	/**
	 * get parent pid
	 *
	 * @param procPath
	 * @return parent pid, 1 by default
	 */
	public static int getPPid (String procPath) {
		String status = FileUtils.read (procPath + "status");
		String[] lines = status.split (System.getProperty (LINE_SEPARATOR));
		for (String l : lines) {
			if (l.contains ("PPid:")) {
				String[] args = l.split (COLON);
				if (args.length == 2) {
					try {
						return Integer.parseInt (args[1].trim ());
					} catch (NumberFormatException e) {
						return 1;
					}
				}
			}
		}
		return 1;
	}

	public static int getUid (String procPath) {
		String status = FileUtils.read (procPath + "status");
		String[] lines = status.split (System.getProperty (LINE_SEPARATOR));
		String[] args = null;
		for (String str : lines) {
			if (str.contains ("Uid:")) {
				try {
					args = str.split (SPACE);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace ();
				}
				if (args != null && args.length >= 2) {
					try {
						// A line "Uid:\t1000\t1000..." splits into ["Uid:", "1000", ...], so index
						// 1 is the first uid field.
						return Integer.parseInt (args[1]);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
			}
		}
		return 0;
	}

}
