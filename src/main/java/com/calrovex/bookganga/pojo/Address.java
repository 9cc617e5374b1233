/*
 * Serializable holder for one delivery address. Every field starts as an empty string, so a getter
 * returns "" rather than null until a value is set. The single constructor overwrites every field
 * from its arguments, so a null argument replaces that default with null.
 */
package com.calrovex.bookganga.pojo;

import java.io.Serializable;

public class Address implements Serializable{
	/**
	 * A fixed serialVersionUID lets serialized copies load again across builds, as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	String Name = "";
	String AddressLine1 = "";
	String AddressLine2 = "";
	String PINZIPCode = "";
	String CityName = "";
	String StateName = "";
	String CountryId = "";
	String CountryName = "";
	String PhoneNumber = "";
	String MobileNumber = "";
	/**
	 * Filled from the constructor's second argument, not from its position among the fields.
	 */
	String ProfileXDeliveryAddressId ="";
	public String getProfileXDeliveryAddressId() {
		return ProfileXDeliveryAddressId;
	}


	public void setProfileXDeliveryAddressId(String profileXDeliveryAddressId) {
		ProfileXDeliveryAddressId = profileXDeliveryAddressId;
	}

	/**
	 * Although declared below some accessors, this initializer still runs before the constructor
	 * body, so the constructor's assignment wins.
	 */
	String ProfileId = "";
	
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAddressLine1() {
		return AddressLine1;
	}
	public void setAddressLine1(String addressLine1) {
		AddressLine1 = addressLine1;
	}
	public String getAddressLine2() {
		return AddressLine2;
	}
	public void setAddressLine2(String addressLine2) {
		AddressLine2 = addressLine2;
	}
	public String getPINZIPCode() {
		return PINZIPCode;
	}
	public void setPINZIPCode(String pINZIPCode) {
		PINZIPCode = pINZIPCode;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String stateName) {
		StateName = stateName;
	}
	public String getCountryId() {
		return CountryId;
	}
	public void setCountryId(String countryId) {
		CountryId = countryId;
	}
	
	public String getCountryName() {
		return CountryName;
	}
	public void setCountryName(String countryName) {
		CountryName = countryName;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getMobileNumber() {
		return MobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}
	public String getProfileId() {
		return ProfileId;
	}
	public void setProfileId(String profileId) {
		ProfileId = profileId;
	}
	
	
	/**
	 * Argument order is ProfileId, ProfileXDeliveryAddressId, then name, address lines, PIN/ZIP,
	 * city, state, country id and name, phone and mobile. This is not the field declaration order,
	 * and because every argument is a String, two swapped arguments still compile, so callers must
	 * follow this list.
	 */
	public Address(String ProfileId,String ProfileXDeliveryAddressId,String Name,String AddressLine1
			,String AddressLine2,String PINZIPCode,String CityName,
			String StateName,String CountryId,String CountryName,String PhoneNumber,String MobileNumber) {
		
		this.Name=Name;               
		this.AddressLine1=AddressLine1;       
		this.AddressLine2 =AddressLine2;      
		this.PINZIPCode =PINZIPCode;          
		this.CityName =CityName;              
		this.StateName = StateName;             
		this.CountryId = CountryId;             
		this.CountryName =CountryName;           
	    this.PhoneNumber =PhoneNumber;           
	    this.MobileNumber = MobileNumber;  
	    this.ProfileXDeliveryAddressId =  ProfileXDeliveryAddressId;
		this.ProfileId = ProfileId;
	}
}
