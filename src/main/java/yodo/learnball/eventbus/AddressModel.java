/*
 * Value object for a picked place's address, city and coordinates. Its fields are set once in the
 * constructor and only read afterwards. CircleFragment saves a received one as the circle
 * location.
 */
package yodo.learnball.eventbus;

/** The place picked on the map (MapActivity), posted on EventBus. */
public class AddressModel {
	private String address;
	private String city;
	private double lat;
	private double lng;

	public AddressModel(String address, String city, double lat, double lng) {
		this.address = address;
		this.city = city;
		this.lat = lat;
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
