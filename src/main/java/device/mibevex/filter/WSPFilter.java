/*
 * Holds a filter whose table comes from UCFX text, loaded either from a file or directly. Each
 * load stores the text and calls update. update parses the text and resamples it onto a grid
 * spaced 1/fDivPerTHz THz apart, using nearest-entry values.
 */
package device.mibevex.filter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class WSPFilter extends AbstractFilter
{	private WSPFilter()
	{	
	}
	
	/**
	 * Grid density in points per THz; the default of 1000 gives 1 GHz steps.
	 */
	@XmlElement(name="DivPerTHz")
	protected int fDivPerTHz = 1000;
	
	@XmlElement(name = "UCFFile")
	private String fUCFFile;
	
	private String fUCFString;

	public WSPFilter(float startFrequency, float stopFrequency)
	{	super(startFrequency, stopFrequency);
	}
	
	public String getUCFFile()
	{	return fUCFFile;
	}
	
	/**
	 * A null or empty path clears the text but skips update, so the existing entries stay. A read
	 * failure also leaves the text empty.
	 */
	public void loadWSPFile(String filepath)
	{	fUCFFile = filepath;
		if(fUCFFile == null || fUCFFile.isEmpty() == true)
		{	fUCFString = "";
		}
		else
		{	BufferedReader reader = null;
			try
			{	reader = new BufferedReader(new FileReader(fUCFFile));
				String line = null;
				StringBuilder sb = new StringBuilder();
				line = reader.readLine();
				while(line != null)
				{	sb.append(line);
					sb.append("\n");
					line = reader.readLine();
				}
				fUCFString = sb.toString();
			}
			catch(Exception e)
			{	fUCFString = "";
				e.printStackTrace();
			}
			finally
			{	if(reader != null)
				{	try
					{	reader.close();
					}
					catch(IOException e)
					{	e.printStackTrace();
					}
				}
			}
			update();
		}
	}
	
	public void loadWSPText(String ucfxString)
	{	fUCFString = ucfxString;
		update();
	}
	
	/**
	 * The grid runs from the first to the last parsed frequency and assumes ascending order. The
	 * return value is the index of the last entry used, not a count.
	 */
	@Override
	public int update()
	{	int i = 0;
		clearUCFXEntries();
		if(fUCFString != null)
		{	ArrayList<UCFXEntry> ucfx = UCFXEntry.parseUCFXFilter(fUCFString);
			// nothing to resample when the text holds no valid entries
			if(ucfx.isEmpty())
				return i;
			float fstart = ucfx.get(0).frequency;
			float fend = ucfx.get(ucfx.size()-1).frequency;
			i = 0;
			UCFXEntry entry = ucfx.get(0);
			for(float n=0,freq=fstart;freq<=fend;freq=fstart+(++n)/(float)fDivPerTHz)
			{	while(i+1 < ucfx.size())
				{	if(freq>ucfx.get(i+1).frequency)
					{	i++;
						entry = ucfx.get(i);	
					}
					else
					{	break;
					}
				}
				// The comparison is strict, so a point exactly midway takes the later entry.
				if(i+1 < ucfx.size())
				{	if(Math.abs(freq-entry.frequency) <  Math.abs(freq-ucfx.get(i+1).frequency))
					{	// use entry
					}
					else
					{	i++;
						entry = ucfx.get(i);	
					}
				}
				addUCFXEntry(freq,entry.attn,entry.phase,entry.port);
			}
		}
		return i;
	}
	
	public WSPFilter cloneFilter()
	{	WSPFilter clone = new WSPFilter(getStartFrequency(),getStopFrequency());
		clone.fUCFFile = fUCFFile;
		clone.fUCFString = fUCFString;
		clone.fDivPerTHz = fDivPerTHz;
		return clone;
	}
}
