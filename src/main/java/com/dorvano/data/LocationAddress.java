/*
 * Holds the parts of a place's address (city, country, county, street and so on) and its latitude
 * and longitude, as get/set pairs over private fields. exportJSON writes them as one JSON object
 * holding an "address" object, keyed by capitalized part names, and a "coordinate" object with
 * "latitude" and "longitude". importJSON reads that same shape back and overwrites every field.
 * copy builds a new instance field by field, and getISO6709Location turns the coordinate into a
 * signed text form.
 */
package com.dorvano.data;

import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Copying;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddress extends AppObject implements Copying {

    //************************************************************************
    // Properties
    //************************************************************************
    /**
     * Gets or sets the city.
     */
    private String _city;
    public String getCity() {

        return this._city;
    }
    public void setCity(String value) {

        this._city = value;

    }
    //=====================================
    /**
     * Gets or sets the latitude component of the coordinate.
     */
    private double _coordinateLatitude;
    /**
     * Latitude and longitude are primitives, so they read 0 until set or imported; a coordinate of
     * 0, 0 can't be told apart from no coordinate.
     */
    public double getCoordinateLatitude() {

        return this._coordinateLatitude;
    }
    public void setCoordinateLatitude(double value) {

        this._coordinateLatitude = value;

    }
    //=====================================
    /**
     * Gets or sets the longitude component of the coordinate.
     */
    private double _coordinateLongitude;
    public double getCoordinateLongitude() {

        return this._coordinateLongitude;
    }
    public void setCoordinateLongitude(double value) {

        this._coordinateLongitude = value;

    }
    //=====================================
    /**
     * Gets or sets the country code.
     */
    private String _countryCode;
    public String getCountryCode() {

        return this._countryCode;
    }
    public void setCountryCode(String value) {

        this._countryCode = value;

    }
    //=====================================
    /**
     * Gets or sets the country name.
     */
    private String _countryName;
    public String getCountryName() {

        return this._countryName;
    }
    public void setCountryName(String value) {

        this._countryName = value;

    }
    //=====================================
    /**
     * Gets or sets the county.
     */
    private String _county;
    public String getCounty() {

        return this._county;
    }
    public void setCounty(String value) {

        this._county = value;

    }
    //=====================================
    /**
     * Gets the coordinate as an ISO 6709 location string.
     */
    public String getISO6709Location() {

        // Each number always shows its sign; latitude gets four decimals and longitude three, and
        // the string ends with a slash. For example, latitude 45.5 and longitude -122.25 give
        // "+45.5000-122.250/". The width of 7 only pads values shorter than seven characters.
        return String.format("%+7.4f%+7.3f/", this.getCoordinateLatitude(), this.getCoordinateLongitude());
    }
    //=====================================
    /**
     * Gets or sets the name.
     */
    private String _name;
    public String getName() {

        return this._name;
    }
    public void setName(String value) {

        this._name = value;

    }
    //=====================================
    /**
     * Gets or sets the neighborhood.
     */
    private String _neighborhood;
    public String getNeighborhood() {

        return this._neighborhood;
    }
    public void setNeighborhood(String value) {

        this._neighborhood = value;

    }
    //=====================================
    /**
     * Gets or sets the postal code.
     */
    private String _postalCode;
    public String getPostalCode() {

        return this._postalCode;
    }
    public void setPostalCode(String value) {

        this._postalCode = value;

    }
    //=====================================
    /**
     * Gets or sets the state.
     */
    private String _state;
    public String getState() {

        return this._state;
    }
    public void setState(String value) {

        this._state = value;

    }
    //=====================================
    /**
     * Gets or sets the street code.
     */
    private String _streetCode;
    public String getStreetCode() {

        return this._streetCode;
    }
    public void setStreetCode(String value) {

        this._streetCode = value;

    }
    //=====================================
    /**
     * Gets or sets the street name.
     */
    private String _streetName;
    public String getStreetName() {

        return this._streetName;
    }
    public void setStreetName(String value) {

        this._streetName = value;

    }


    //************************************************************************
    // Methods
    //************************************************************************
    /**
     * Exports the address and its coordinate as a JSON object.
     * @return The exported JSON object; an empty one if the export fails.
     */
    public JSONObject exportJSON() {

        // Each branch assigns info before the return, so the method never returns null. putOpt
        // skips null values, so unset address parts are left out of "address", while "coordinate"
        // always carries both numbers.
        JSONObject info = null;

        //--------------------
        // Setup reference.
        //--------------------
        try {
            //===========================
            // address
            //===========================
            JSONObject address = new JSONObject();
            // City.
            address.putOpt("City", getCity());
            // CountryCode.
            address.putOpt("CountryCode", getCountryCode());
            // CountryName.
            address.putOpt("CountryName", getCountryName());
            // County.
            address.putOpt("County", getCounty());
            // Name.
            address.putOpt("Name", getName());
            // Neighborhood.
            address.putOpt("Neighborhood", getNeighborhood());
            // PostalCode.
            address.putOpt("PostalCode", getPostalCode());
            // State.
            address.putOpt("State", getState());
            // StreetCode.
            address.putOpt("StreetCode", getStreetCode());
            // StreetName.
            address.putOpt("StreetName", getStreetName());
            //===========================
            // coordinate
            //===========================
            JSONObject coordinate = new JSONObject();
            // latitude.
            coordinate.put("latitude", getCoordinateLatitude());
            // longitude.
            coordinate.put("longitude", getCoordinateLongitude());
            //---------------
            // Create info.
            //---------------
            info = new JSONObject();
            // address.
            info.put("address", address);
            // coordinate.
            info.put("coordinate", coordinate);

        } catch (JSONException jsonException) {
            // Reached when a put fails; for example, org.json rejects a NaN or infinite double, so
            // a bad coordinate lands here. The failure is logged under this object's tag.
            Logger.logError(this.getLogTag(), "Failed to export JSON object.", jsonException);
            // An empty object is returned instead of the partly built one, so callers never get an
            // address without its coordinate.
            info = new JSONObject();

        }


        //--------------------
        // Return.
        //--------------------
        return info;

    }
    /**
     * Imports the address and its coordinate from a JSON object.
     * @param fetchedInfo The JSON object from which to read the values.
     */
    public void importJSON(JSONObject fetchedInfo) {

        // Both sub-objects are looked up by the keys that exportJSON writes.
        JSONObject addressInfo = null;
        JSONObject coordinateInfo = null;

        //--------------------
        // Setup reference.
        //--------------------
        String city = null;
        // All values start as null or 0 and are only replaced from the JSON that is present, so
        // missing input clears fields instead of keeping the old ones.
        double coordinateLatitude = 0;
        double coordinateLongitude = 0;
        String countryCode = null;
        String countryName = null;
        String county = null;
        String name = null;
        String neighborhood = null;
        String postalCode = null;
        String state = null;
        String streetCode = null;
        String streetName = null;

        //--------------------
        // Initialize variables.
        //--------------------
        addressInfo = JSON.optJSONObject(fetchedInfo, "address");
        // Without an "address" object, every address part stays null.
        if (addressInfo != null) {
            city = JSON.optString(addressInfo, "City");
            countryCode = JSON.optString(addressInfo, "CountryCode");
            countryName = JSON.optString(addressInfo, "CountryName");
            county = JSON.optString(addressInfo, "County");
            name = JSON.optString(addressInfo, "Name");
            neighborhood = JSON.optString(addressInfo, "Neighborhood");
            postalCode = JSON.optString(addressInfo, "PostalCode");
            state = JSON.optString(addressInfo, "State");
            streetCode = JSON.optString(addressInfo, "StreetCode");
            streetName = JSON.optString(addressInfo, "StreetName");
        }

        // Without a "coordinate" object, latitude and longitude stay 0.
        coordinateInfo = JSON.optJSONObject(fetchedInfo, "coordinate");
        if (coordinateInfo != null) {
            coordinateLatitude = JSON.getDouble(coordinateInfo, "latitude");
            coordinateLongitude = JSON.getDouble(coordinateInfo, "longitude");
        }

        //--------------------
        // Set values.
        //--------------------
        this.setCity(city);
        // Every setter runs whatever was found, so an import fully replaces the instance's state
        // rather than merging into it.
        this.setCoordinateLatitude(coordinateLatitude);
        this.setCoordinateLongitude(coordinateLongitude);
        this.setCountryCode(countryCode);
        this.setCountryName(countryName);
        this.setCounty(county);
        this.setName(name);
        this.setNeighborhood(neighborhood);
        this.setPostalCode(postalCode);
        this.setState(state);
        this.setStreetCode(streetCode);
        this.setStreetName(streetName);

    }


    //************************************************************************
    // Initializers
    //************************************************************************
    /**
     * Creates an instance of the address class.
     */
    public LocationAddress() {

        super();

    }


    //************************************************************************
    // Copying Members
    //************************************************************************
    /**
     * Gets a copy of the instance.
     */
    @Override
    public Object copy() {

        // Fields are copied directly, bypassing the setters. The strings are immutable and the
        // coordinates are primitives, so the copy shares no state that later changes to either
        // instance could alter.
        LocationAddress copy;

        copy = new LocationAddress();
        copy._city = this._city;
        copy._coordinateLatitude = this._coordinateLatitude;
        copy._coordinateLongitude = this._coordinateLongitude;
        copy._countryCode = this._countryCode;
        copy._countryName = this._countryName;
        copy._county = this._county;
        copy._name = this._name;
        copy._neighborhood = this._neighborhood;
        copy._postalCode = this._postalCode;
        copy._state = this._state;
        copy._streetCode = this._streetCode;
        copy._streetName = this._streetName;

        return copy;

    }

}
