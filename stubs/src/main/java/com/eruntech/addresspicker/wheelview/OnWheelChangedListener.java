// Stand-in for the eruntech addresspicker wheelview.OnWheelChangedListener: told when a wheel's current
// item changes.
package com.eruntech.addresspicker.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
