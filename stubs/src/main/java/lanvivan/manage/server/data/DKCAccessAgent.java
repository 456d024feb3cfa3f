/*
 * Stand-in for the management server's own DKCAccessAgent (its RMI interface), written from
 * ComWeb's calls; see stubs/ in README.md.
 */
package lanvivan.manage.server.data;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DKCAccessAgent extends Remote {

	/** Name the agent is bound under in the management server's RMI registry. */
	String BIND_NAME = "DKCAccessAgent";

	/** The DKCs that the management server manages, with their state. */
	ManagedDKCInfo[] getServiceInfo() throws RemoteException;
}
