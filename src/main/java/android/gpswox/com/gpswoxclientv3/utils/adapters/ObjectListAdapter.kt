/*
 * Draws each device as a one-line text row from the platform's simple_list_item_1 layout. Storing,
 * filtering and click handling come from BaseRecyclerAdapter.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter

/**
 * One row a device, showing its name.
 */
class ObjectListAdapter : BaseRecyclerAdapter<Device, ObjectListAdapter.ViewHolder>() {

    /**
     * The root of simple_list_item_1 is itself a TextView, which the cast relies on.
     */
    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun bind(holder: ViewHolder, item: Device) {
        /**
         * A null name shows an empty row.
         */
        holder.name.text = item.name
    }
}
