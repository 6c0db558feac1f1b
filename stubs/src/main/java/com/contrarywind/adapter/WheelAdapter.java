// Stand-in for contrarywind WheelView 4.1.0 (com.contrarywind.adapter.WheelAdapter): the items of a wheel.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
