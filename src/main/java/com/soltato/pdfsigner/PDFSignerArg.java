/*
 * Holds the signing options: properties path, contact, reason and location, each with a default,
 * and a license path that stays null until set. Setters overwrite without checks, so null or empty
 * values are kept as given.
 */
package com.soltato.pdfsigner;

public class PDFSignerArg {
	private String propertyPath = "pdfsigner.properties";
	private String contact = "ExampleSigner";
	private String reason = "Sign";
	private String location = "KOREA";
	private String licPath = null;
	public void setLicPath(String licPath){
		this.licPath = licPath;
	}
	
	public void setPropertyPath(String propertyPath){
		this.propertyPath = propertyPath;
	}
	
	public void setContact(String contact){
		this.contact = contact;
	}
	
	public void setReason(String reason){
		this.reason = reason;
	}
	
	public void setLocation(String location){
		this.location = location;
	}
	
	public String getPropertyPath(){
		return this.propertyPath;
	}
	
	public String getContact(){
		return this.contact;
	}
	
	public String getReason(){
		return this.reason;
	}
	
	public String getLocation(){
		return this.location;
	}
	
	public String getLicPath(){
		return this.licPath;
	}
}
