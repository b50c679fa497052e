/*
 * Entry class of a remote extension, named in waveshaperglobalconfig.xml and created through its
 * no-argument constructor; it connects to a remote MibeVex by URL.
 */
package device.mibevex;

public interface IMibeVexRemote {
	IMibeVexDriver connect(String url) throws MibeVexRemoteException;
}
