/*
 * Pairs a phone number with an integer type code and its display name, as a serializable bean
 * whose accessors only read and write fields.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class DirectoryEntry implements Serializable {
    private static final long serialVersionUID = -6024733668616229904L;

    private String TypeName;
    /**
     * Primitive int, so an entry whose type was never set reads as 0.
     */
    private int Type;
    private String Phone;

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
