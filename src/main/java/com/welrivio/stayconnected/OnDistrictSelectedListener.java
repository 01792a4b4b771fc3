/*
 * Callback interface that receives the District a user selected.
 */
package com.welrivio.stayconnected;

import com.welrivio.stayconnected.data.District;

public interface OnDistrictSelectedListener
{
   void districtSelected(District district);
}
