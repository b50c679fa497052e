/*
 * Maps phase setting names to and from the three phase kinds. Parsing ignores case and returns
 * null for null or unrecognised text. Printing falls back to "Phase" for PHASE and any other
 * value.
 */
package device.mibevex.filter;

public enum PhaseType
{	PHASE,
	DELAY,
	DISPERSION;
	
	public static PhaseType getPhaseType(String phasetype)
	{	if(phasetype != null)
		{	phasetype = phasetype.toLowerCase();
			if(phasetype.equals("phase"))
			{	return PhaseType.PHASE;
			}
			else if(phasetype.equals("delay"))
			{	return PhaseType.DELAY;
			}
			else if(phasetype.equals("dispersion"))
			{	return PhaseType.DISPERSION;
			}
		}
		return null;
	}
	
	public static String toString(PhaseType type)
	{	String retvalue = "Phase";
		switch(type)
		{	case DELAY:
				retvalue = "Delay";
				break;
			case DISPERSION:
				retvalue = "Dispersion";
				break;
			case PHASE:
			default:
		}
		return retvalue;
	}
}
