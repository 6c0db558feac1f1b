// Stand-in for contrarywind WheelView 4.1.0 (com.contrarywind.listener.OnItemSelectedListener): told the
// index the wheel settled on after the user scrolled it.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
