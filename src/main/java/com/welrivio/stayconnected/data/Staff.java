/*
 * Serializable record of one staff member with an id, name, title, bio, email, phone, link, photo
 * and an int array of schools. It defines no equals, so instances compare by identity, and
 * toString gives the full name for display.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class Staff implements Serializable
{
    private static final long serialVersionUID = 7801454640415766313L;
    private int Id;
    private String FirstName;
    private String LastName;
    private String Title;
    private String Bio;
    private String Email;
    private String PhoneNum;
    private String Link;
    private String Photo;
    /**
     * Stored and returned without copying, so any change to the array made through either accessor
     * is seen by this object.
     */
    private int[] Schools;


    public String getPhoto() {
        return Photo;
    }
    public void setPhoto(String photo) {
        this.Photo = photo;
    }

    public int getId() {
        return Id;
    }
    public void setId(int id) {
        this.Id = id;
    }

    public int[] getSchools() { return Schools; }
    public void setSchools(int[] schools) { this.Schools = schools; }

    public String getFirstName() { return FirstName; }
    public void setFirstName(String firstName) { this.FirstName = firstName; }

    public String getLastName() { return LastName; }
    public void setLastName(String lastName) { this.LastName = lastName; }

    public String getEmail() { return Email; }
    public void setEmail(String email) { this.Email = email; }

    public String getPhoneNum() { return PhoneNum; }
    public String getTitle() { return Title; }
    public void setTitle(String title) { this.Title = title; }

    public String getBio() { return Bio; }
    public void setBio(String bio) { this.Bio = bio; }

    public void setPhoneNum(String phoneNum) {
        this.PhoneNum = phoneNum;
    }
    public String getLink() { return Link; }
    public void setLink(String link) { Link = link; }
    @Override
    public String toString() {
        return this.FirstName + " " + this.LastName;
    }
}
