/*
 * Pairs a kind of staff contact detail with its string value, and each kind carries the drawable
 * shown for it. Unlike the other data classes here, it is not Serializable.
 */
package com.welrivio.stayconnected.data;

import com.welrivio.stayconnected.R;

public class StaffDetailItem
{
    public enum StaffDetailItemType
    {
        PHONE(R.drawable.ic_phone_black_36dp),
        EMAIL(R.drawable.ic_email_black_36dp),
        /**
         * Carries 0 rather than a drawable id, so code that uses drawableResourceId must handle
         * that case.
         */
        PROFILE(0),
        LINK(R.drawable.baseline_link_black_36),
        BUILDING(R.drawable.baseline_home_black_36);

        public int drawableResourceId;
        StaffDetailItemType(int drawableResId) {
            this.drawableResourceId = drawableResId;
        }
    }

    private StaffDetailItemType Type;
    private String Value;

    public StaffDetailItem(StaffDetailItemType type, String value) {
        this.Type = type;
        this.Value = value;
    }

    public StaffDetailItemType getType() {
        return Type;
    }
    public void setType(StaffDetailItemType type) {
        this.Type = type;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        this.Value = value;
    }
}
