/*
 * Bare RecyclerView view holder that only wraps the item view.
 */
package com.ixvoro.fstorenew.view.order

import android.support.v7.widget.RecyclerView
import android.view.View

class OnlineOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

}
