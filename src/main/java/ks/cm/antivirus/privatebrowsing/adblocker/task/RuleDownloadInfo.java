/*
 * Carries a rule file's version, which onRuleFileReady saves after a successful apply, along with
 * its source URL.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.task;

public class RuleDownloadInfo {
	private int version = 0;
	private String url = "";

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
