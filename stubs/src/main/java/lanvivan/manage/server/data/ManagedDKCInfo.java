/*
 * Stand-in for the management server's own ManagedDKCInfo, written from ComWeb's calls; see stubs/
 * in README.md.
 */
package lanvivan.manage.server.data;

import java.io.Serializable;

public class ManagedDKCInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** State of a DKC that is ready (Normal); any other value is not ready. */
	public static final int STATUS_NORMAL = 1;

	private final String dkcId;
	private final String serialNum;
	private final int status;

	public ManagedDKCInfo(String dkcId, String serialNum, int status) {
		this.dkcId = dkcId;
		this.serialNum = serialNum;
		this.status = status;
	}

	public String getDkcId() {
		return dkcId;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public int getStatus() {
		return status;
	}
}
