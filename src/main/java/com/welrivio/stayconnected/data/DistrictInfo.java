/*
 * Stores a district's contact and address details, all as strings. These are its name, photo URL,
 * slug, two address lines, city, state, zip code, free-form info, phone, fax and general email.
 * Each accessor reads or writes one field with no validation or formatting, so a field that was
 * never set stays null and callers must handle that.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class DistrictInfo implements Serializable {
    private static final long serialVersionUID = -7416399609781920728L;

    /**
     * Kept as a String, unlike the int IDs of the other beans in this package, so it must be
     * compared with equals, not ==.
     */
    private String Id;
    private String Name;
    private String PhotoUrl;
    private String Slug;
    private String City;
    /**
     * The two address lines are separate fields; joining them, and dropping a null or empty
     * AddressLine2, is left to the caller.
     */
    private String AddressLine1;
    private String AddressLine2;
    private String State;
    /**
     * Held as a string, so leading zeros and hyphenated nine-digit forms are kept exactly as
     * given.
     */
    private String ZipCode;
    private String Info;
    private String PhoneNumber;
    private String FaxNumber;
    private String GeneralEmail;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getGeneralEmail() {
        return GeneralEmail;
    }

    public void setGeneralEmail(String generalEmail) {
        GeneralEmail = generalEmail;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public String getSlug() {
        return Slug;
    }

    public void setSlug(String slug) {
        Slug = slug;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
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

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getFaxNumber() {
        return FaxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        FaxNumber = faxNumber;
    }
}
