/*
 * A filter as a table of points, each a frequency with attenuation, phase and port, over the
 * device's frequency range; getUCFXString gives the text that is loaded into a device.
 */
package device.mibevex;

public interface IFilter {
	float getStartFrequency();

	float getStopFrequency();

	int getSize();

	float getFrequency(int i);

	float getAttn(int i);

	float getPhase(int i);

	int getPort(int i);

	String getUCFXString();

	/**
	 * Rebuilds the table from the filter's settings.
	 */
	int update();
}
