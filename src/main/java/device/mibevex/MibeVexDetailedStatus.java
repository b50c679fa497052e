/*
 * Captures a device's filter settings and current selection at construction time as JAXB-annotated
 * fields for XML output. Each filter comes through cloneFilter or toWSPFilter on the device's own
 * filter, and every getter returns the captured object.
 */
package device.mibevex;

import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.WSPFilter;

import javax.xml.bind.annotation.XmlElement;

public class MibeVexDetailedStatus {
	@XmlElement(name = "BasicFilter")
	protected FunctionFilter fBasicFilter;
	@XmlElement(name = "AdvancedFilter")
	protected FunctionFilter fAdvancedFilter;
	@XmlElement(name = "PresetFilter")
	protected WSPFilter fPresetFilter;
	@XmlElement(name = "GridFilter")
	protected GridFilter fGridFilter;
	@XmlElement(name = "LoadedFilter")
	protected WSPFilter fLoadedFilter;
	@XmlElement(name = "FilterType")
	protected FilterType fType;
	@XmlElement(name = "FilterSelection")
	protected int fFilterSelection;

	/**
	 * The device's filter getters must return non-null objects, or construction fails; the type is
	 * always set to UCFX whatever the selection.
	 */
	public MibeVexDetailedStatus(MibeVexDevice mibevex)
	{
		this.fBasicFilter = mibevex.getBasicFilter().cloneFilter();
		this.fAdvancedFilter = mibevex.getAdvancedFilter().cloneFilter();
		this.fPresetFilter = mibevex.getPresetFilter().cloneFilter();
		this.fGridFilter = mibevex.getGridFilter().cloneFilter();
		this.fLoadedFilter = mibevex.getMibeVexFilter().toWSPFilter();
		this.fFilterSelection = mibevex.getSelectFilterID();
		this.fType = FilterType.UCFX;
	}

	public FunctionFilter getBasicFilter() {
		return this.fBasicFilter;
	}
	
	public FunctionFilter getAdvancedFilter() {
		return this.fAdvancedFilter;
	}
	
	public WSPFilter getPresetFilter() {
		return this.fPresetFilter;
	}
	
	public GridFilter getGridFilter() {
		return this.fGridFilter;
	}
	
	public WSPFilter getLoadedFilter() {
		return this.fLoadedFilter;
	}

	public int getFilterSelection() {
		return this.fFilterSelection;
	}

	public FilterType getType() {
		return this.fType;
	}
}
