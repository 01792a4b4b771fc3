/*
 * Holds one department's record as a serializable bean. It carries plain text fields, a Joda
 * DateTime creation stamp, a visibility flag, and a nullable staff ID for the department head next
 * to a Staff object. It also holds arrays of link and form categories. Every accessor reads or
 * writes a single field with no checks or copying, so callers share the arrays the object holds.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AdminDepartment implements Serializable {
    private static final long serialVersionUID = -331241477373437257L;

    /**
     * Primitive int, so an object whose ID was never set reports 0.
     */
    private int Id;
    private String Name;
    private String Description;
    private String Content;
    private DateTime CreateDate;
    private boolean IsVisible;
    private String Slug;
    private String Photo;
    private String PhotoDescription;
    /**
     * Boxed Integer, so it can be null when no head ID is known; unboxing a null value into an int
     * throws NullPointerException.
     */
    private Integer DeptHeadStaffID;
    /**
     * Nothing in this class ties this Staff object to DeptHeadStaffID; each one is set on its own.
     */
    private Staff DepartmentHead;
    /**
     * Each Links entry groups a category with its links and renders itself through its own toHtml.
     */
    private Links[] Links;
    private LinksForms[] Forms;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public boolean isVisible() {
        return IsVisible;
    }

    public void setVisible(boolean visible) {
        IsVisible = visible;
    }

    public String getSlug() {
        return Slug;
    }

    public void setSlug(String slug) {
        Slug = slug;
    }

    public DateTime getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(DateTime createDate) {
        CreateDate = createDate;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public Integer getDeptHeadStaffID() {
        return DeptHeadStaffID;
    }

    public void setDeptHeadStaffID(Integer deptHeadStaffID) {
        DeptHeadStaffID = deptHeadStaffID;
    }

    public String getPhotoDescription() {
        return PhotoDescription;
    }

    public void setPhotoDescription(String photoDescription) {
        PhotoDescription = photoDescription;
    }

    public Staff getDepartmentHead() {
        return DepartmentHead;
    }

    public void setDepartmentHead(Staff departmentHead) {
        DepartmentHead = departmentHead;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public Links[] getLinks() {
        return Links;
    }

    public void setLinks(Links[] links) {
        Links = links;
    }

    public LinksForms[] getForms() {
        return Forms;
    }

    public void setForms(LinksForms[] forms) {
        Forms = forms;
    }
}
