/*
 * Country id and name pair whose toString, equals and hashCode all use only CountryName. Two
 * entries with the same name but different ids therefore count as equal. A null name makes equals
 * and hashCode throw.
 */
package com.calrovex.bookganga.pojo;

public class Country {

	String CountryId;
	String CountryName;
	
	public Country(String CountryId,String CountryName){
		this.CountryId=CountryId;
		this.CountryName=CountryName;
		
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
	
	public String toString()
	{
		return CountryName;
	}
	public boolean equals(Object o)
	{
		if(this==o) return true;
		if(!(o instanceof Country)) return false;
		Country p=(Country)o;
		return(CountryName.equals(p.CountryName));
	}
	public int hashCode()
	{
		return CountryName.hashCode();
	}
}
