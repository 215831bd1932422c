/*
 * Plain data holder pairing a district name with a zip code string. Both fields stay null when the
 * no-argument constructor is used and no setter is called.
 */
package app.region;

public class DistrictModel {

	private String name;
	private String zipcode;

	public DistrictModel() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

	public DistrictModel(String name, String zipcode) {
		super();
		this.name = name;
		this.zipcode = zipcode;
	}

}
