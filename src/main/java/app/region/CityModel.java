/*
 * Plain data holder for a city name and its list of districts, filled through either constructor
 * or the setters. The list is kept by reference, not copied.
 */
package app.region;

import java.util.List;

public class CityModel {

	private String name;
	private List<DistrictModel> districtList;

	public CityModel() {
		super();
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public String getName() {
		return name;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// The list's string form calls each district's own toString.
		return "CityModel [name=" + name + ", districtList=" + districtList + "]";
	}

	public CityModel(String name, List<DistrictModel> districtList) {
		super();
		this.name = name;
		this.districtList = districtList;
	}

}
