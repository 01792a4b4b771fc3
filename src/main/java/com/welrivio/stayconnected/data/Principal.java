/*
 * Serializable record of one school leader with a name, an email and a numeric role type. A static
 * table shared by every instance maps each type id to its display title, and getPrincipalTypeName
 * reads that table for the stored id.
 */
package com.welrivio.stayconnected.data;

import android.util.SparseArray;

import java.io.Serializable;

public class Principal implements Serializable
{
    private static final long serialVersionUID = -2724974111460284274L;
    /**
     * Filled once when the class loads; SparseArray keys by int without boxing.
     */
    private static final SparseArray<String> TypeNames = new SparseArray<>();
    static {
        TypeNames.put(0, "");
        TypeNames.put(1, "Principal");
        TypeNames.put(2, "Asst. Principal");
        TypeNames.put(3, "Vice-Principal");
        TypeNames.put(4, "Interim Principal");
        TypeNames.put(5, "Associate Principal");
        TypeNames.put(6, "Other");
        TypeNames.put(7, "Administrator");
        TypeNames.put(8, "Interim Asst. Principal");
        TypeNames.put(9, "Dean of Students");
    }

    private String FirstName;
    private String LastName;
    private String Email;
    private int PrincipalTypeID;

    /**
     * An unmapped id gives the empty string, and so does 0. For example, 3 returns Vice-Principal
     * while 12 returns an empty string.
     */
    public String getPrincipalTypeName() {
        return TypeNames.get(PrincipalTypeID, "");
    }
    public String getFirstName() {
        return FirstName;
    }
    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }
    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }
    public void setEmail(String email) {
        this.Email = email;
    }

    public int getPrincipalTypeID() {
        return PrincipalTypeID;
    }
    public void setPrincipalTypeID(int principalTypeID) {
        this.PrincipalTypeID = principalTypeID;
    }
}
