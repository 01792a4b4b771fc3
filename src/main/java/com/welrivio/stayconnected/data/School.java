/*
 * Serializable record of one school: its id, name, hours, email, address, slug, photo, directory
 * entries and principals. Identity rests on the id alone, so lists, sets and maps treat two School
 * objects with the same id as one. toString yields the name, so the object can be shown directly
 * wherever a string is expected.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class School implements Serializable
{
    private static final long serialVersionUID = -1184491621021274966L;
    private int Id;
    private String Name;
    private String Hours;
    private String Email;
    private String AddressLine1;
    private String AddressLine2;
    private String City;
    private String State;
    private String ZipCode;
    private String Slug;
    /**
     * Both arrays are stored and returned as given, so callers share them with this object; either
     * may be null until set.
     */
    private DirectoryEntry[] Directory;
    private String Photo;
    private Principal[] Principals;

    @Override
    public boolean equals(Object o) {
        if(o instanceof School) {
            return ((School) o).getId() == this.getId();
        }
        return super.equals(o);
    }
    @Override
    public int hashCode(){
        return this.getId();
    }

    public int getId() {
        return Id;
    }
    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }

    public String getHours() {
        return Hours;
    }
    public void setHours(String hours) {
        Hours = hours;
    }

    public String getEmail() {
        return Email;
    }
    public void setEmail(String email) {
        Email = email;
    }

    public String getAddressLine1() {
        return AddressLine1;
    }
    public void setAddressLine1(String addressLine1) {
        AddressLine1 = addressLine1;
    }

    public String getAddressLine2() { return AddressLine2; }
    public void setAddressLine2(String addressLine2) { AddressLine2 = addressLine2; }

    public String getCity() { return City; }
    public void setCity(String city) { City = city; }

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

    public String getSlug() {
        return Slug;
    }
    public void setSlug(String slug) {
        Slug = slug;
    }

    public DirectoryEntry[] getDirectory() {
        return Directory;
    }
    public void setDirectory(DirectoryEntry[] directory) {
        Directory = directory;
    }

    public String getPhoto() {
        return Photo;
    }
    public void setPhoto(String photo) {
        this.Photo = photo;
    }

    public Principal[] getPrincipals() {
        return Principals;
    }
    public void setPrincipals(Principal[] principals) {
        this.Principals = principals;
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
