/*
 * Reads filter tables from text into frequency, attenuation, phase and port records, and resamples
 * them onto an even frequency grid. parseUCFFilter reads three-column text and sorts it by
 * frequency. parseUCFXFilter reads four-column text and keeps the file order. UCFToUCFX turns
 * sorted UCF entries, whose frequencies are offsets from a centre, into a grid of absolute
 * frequencies. Each grid point copies the values of its nearest entry.
 */
package device.mibevex.filter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class UCFXEntry
	implements Comparable<UCFXEntry>
{	public float frequency;
	public float attn;
	public float phase;
	public int port;
	
	public UCFXEntry()
	{
	}
	public UCFXEntry(float freq,float attn,float phase,int port)
	{	frequency = freq;
		this.attn = attn;
		this.phase = phase;
		this.port = port;
	}

	/**
	 * Orders entries by frequency alone, so entries with the same frequency compare as equal
	 * whatever their other values.
	 */
	@Override
	public int compareTo(UCFXEntry entry) 
	{	if(entry.frequency>frequency)
			return -1;
		else if(entry.frequency<frequency)
			return 1;
		return 0;
	}
	
	public static ArrayList<UCFXEntry> parseUCFFilter(String ucftext)
	{	StringReader rd = new StringReader(ucftext);
		BufferedReader reader = new BufferedReader(rd);
		ArrayList<UCFXEntry> entries = new ArrayList<UCFXEntry>();
		try
		{	String line = null;
			while((line = reader.readLine())!= null)
			{	line = line.replace(',', '.');
				StringTokenizer parser = new StringTokenizer(line);
				if(parser.hasMoreTokens())
				{	float freq = Float.parseFloat(parser.nextToken());
					if(parser.hasMoreTokens())
					{	float attn = Float.parseFloat(parser.nextToken());
						if(parser.hasMoreTokens())
						{	float phase = Float.parseFloat(parser.nextToken());
							entries.add(new UCFXEntry(freq,attn,phase,0));
						}
					}	
				}				
			}
		}
		catch(Exception ex)
		{	entries.clear();
		}
		finally
		{	try
			{	reader.close();
			}
			catch(Exception e)
			{
			}
			rd.close();
		}
		// The sort is required because UCFToUCFX walks the entries in ascending order.
		Collections.sort(entries);
		return entries;
	}
	
	/**
	 * Needs four tokens per line, the last an integer port. Unlike the UCF parser it does not
	 * sort, so callers rely on the file's own order.
	 */
	public static ArrayList<UCFXEntry> parseUCFXFilter(String ucfxtext)
	{	StringReader rd = new StringReader(ucfxtext);
		BufferedReader reader = new BufferedReader(rd);
		ArrayList<UCFXEntry> entries = new ArrayList<UCFXEntry>();
		try
		{	String line = null;
			while((line = reader.readLine())!= null)
			{	line = line.replace(',', '.');
				StringTokenizer parser = new StringTokenizer(line);
				if(parser.hasMoreTokens())
				{	float freq = Float.parseFloat(parser.nextToken());
					if(parser.hasMoreTokens())
					{	float attn = Float.parseFloat(parser.nextToken());
						if(parser.hasMoreTokens())
						{	float phase = Float.parseFloat(parser.nextToken());
							if(parser.hasMoreTokens())
							{	int port = Integer.parseInt(parser.nextToken());
								entries.add(new UCFXEntry(freq,attn,phase,port));
							}
						}
					}	
				}				
			}
		}
		catch(Exception ex)
		{	entries.clear();
		}
		finally
		{	try
			{	reader.close();
			}
			catch(Exception e)
			{
			}
			rd.close();
		}
		return entries;
	}
	
	/**
	 * Copies attenuation and phase from whichever neighbour is closer, after shifting both by
	 * center; it does not blend them. A tie goes to ucfEntry1, and a null neighbour means the
	 * other one is used. Example: offsets 0 and 0.1, center 193, target 193.04 gives 0.04 <= 0.06,
	 * so ucfEntry1 wins.
	 */
	private static void interpolate_entries(float targetFreq,float center,UCFXEntry ucfEntry1,UCFXEntry ucfEntry2,UCFXEntry tempentry)
	{	UCFXEntry entry0 = null;
		if(ucfEntry1 == null || ucfEntry2 == null)
		{	if(ucfEntry1 == null)
				entry0 = ucfEntry2;
			else
				entry0 = ucfEntry1;
		}
		else if(targetFreq-(ucfEntry1.frequency+center) <= (ucfEntry2.frequency+center)-targetFreq)
		{	entry0 = ucfEntry1;
		}
		else
		{	entry0 = ucfEntry2;				
		}		
		tempentry.frequency = targetFreq;
		tempentry.attn = entry0.attn;
		tempentry.phase = entry0.phase;
		tempentry.port = 0;
	}
	
	/**
	 * Grid point ti sits at startfreq + ti/divPerTHz, so 1000 gives 0.001 THz steps. si advances
	 * only when the target passes entry si+1. An empty list fails on the tail loop's read of the
	 * last entry whenever startfreq is below stopfreq.
	 */
	public static ArrayList<UCFXEntry> UCFToUCFX(ArrayList<UCFXEntry> ucfentries,float center,float startfreq,float stopfreq,int divPerTHz)
	{	float target_freq = startfreq;
		int ti = 0;
		int si = 0;
		ArrayList<UCFXEntry> ucfxentries = new ArrayList<UCFXEntry>();
		while(target_freq<stopfreq && si<ucfentries.size()-1)
		{	target_freq = startfreq + (float)ti/(float)divPerTHz;
			if(ucfentries.get(si).frequency+center<=target_freq)
			{	if(ucfentries.get(si+1).frequency+center>target_freq)
				{	UCFXEntry tempentry = new UCFXEntry();
					interpolate_entries(target_freq, center, ucfentries.get(si), ucfentries.get(si+1),tempentry);
					ucfxentries.add(tempentry);
					ti++;
					continue;
				}
				else
				{	si++;
					continue;
				}
				
			}
			else
			{	UCFXEntry tempentry = new UCFXEntry();
				interpolate_entries(target_freq, center, null, ucfentries.get(si),tempentry);
				ucfxentries.add(tempentry);
				ti++;
			}			
		}
		// Grid points beyond the last entry all repeat the last entry's values.
		target_freq = startfreq + (float)ti/(float)divPerTHz;
		while(target_freq<stopfreq)
		{	UCFXEntry tempentry = new UCFXEntry();
			target_freq = startfreq + (float)ti/(float)divPerTHz;
			interpolate_entries(target_freq, center, ucfentries.get(ucfentries.size()-1), null,tempentry);
			ucfxentries.add(tempentry);
			ti++;			
		}
		return ucfxentries;
	}	
}
