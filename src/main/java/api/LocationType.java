/*
 * Maps the server's location-level strings to constants. fromValue returns CITY for any value
 * other than "country" or "region", including null.
 */
package api;

public enum LocationType {
    COUNTRY("country"),
    STATE("region"),
    CITY("city");

    private final String value;

    LocationType(String value) {
        this.value = value;
    }

    public static LocationType fromValue(String value){
        if(COUNTRY.getValue().equals(value)) return COUNTRY;
        if(STATE.getValue().equals(value)) return STATE;
        return CITY;
    }

    public String getValue() {
        return value;
    }
}
