/*
 * Builds a filter by splicing the bands of filter2 into filter1, keeping filter1's start and stop
 * frequency. Both filters are walked in frequency order. Filter1's points are copied until
 * filter2's next point is reached; from there filter2's points replace filter1's until a point
 * with a negative port ends that band.
 */
package device.mibevex.filter;

import device.mibevex.IFilter;

public class BlendFilter extends AbstractFilter {

	public BlendFilter(IFilter filter1, IFilter filter2) {
		super(filter1.getStartFrequency(), filter1.getStopFrequency());
		
		int i1=0, i2=0;
		int port2 = 0;
		float startfreq = filter1.getStartFrequency();
		
		int mode = 1;
		
		while (i1<filter1.getSize()&&i2<filter2.getSize()) {
			float freq1 = filter1.getFrequency(i1);
			float freq2 = filter2.getFrequency(i2);
			
			if (mode==1) {
				// mode=1, keep using the first filter till
				// we reach the second filter's frequency
				if (freq1 < freq2) {
					addUCFXEntry(freq1, filter1.getAttn(i1), filter1.getPhase(i1), filter1.getPort(i1));
					i1++;
				} else 
					mode = 2;
			}
			else if (mode==2) {
				// mode=2, we have reached to the second bandwidth
				// keep adding points till it ends
				if (freq1 < freq2) {
					// now we are reaching the second filter, ignore the first filter
					i1++;
				}else {
					port2 = filter2.getPort(i2);
					if (port2>=0) {
						// Band points below filter1's start frequency are dropped but still
						// consumed.
						if (freq2>=startfreq)
							addUCFXEntry(freq2, filter2.getAttn(i2), filter2.getPhase(i2), port2);
					} 
					else {
						// negative port marks the end of a band
						if (freq2>=startfreq)
							addUCFXEntry(freq2, filter2.getAttn(i2), filter2.getPhase(i2),-port2-1);
						// The band-end point was stored with port -port-1, so -3 becomes 2;
						// copying of filter1 resumes here.
						mode = 1;
					}
					i2++;
				}
			}
		}
		
		// Filter1's remaining points are appended; any filter2 points left after filter1 runs out
		// are dropped.
		for(;i1<filter1.getSize();i1++) 
			addUCFXEntry(filter1.getFrequency(i1), filter1.getAttn(i1), filter1.getPhase(i1), filter1.getPort(i1));
	
	}

	
}
