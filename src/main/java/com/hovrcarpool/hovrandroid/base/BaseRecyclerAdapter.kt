/*
 * Keeps every added item in allItems and shows the list items. addAll resets items to all entries,
 * and the filter replaces it with the matches. Subclasses only create holders and bind one item.
 */
package com.hovrcarpool.hovrandroid.base

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds all the items and shows those that the FilterConsumer accepts for the last query.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    Filterable {

    /**
     * Returns true to keep item for query; with no consumer set, every item is kept.
     */
    interface FilterConsumer<T> {
        fun filter(item: T, query: String): Boolean
    }

    interface RecyclerClick<T> {
        fun onItemClick(position: Int, item: T)
    }

    private val allItems = ArrayList<T>()
    /**
     * Starts as allItems itself; addAll and publishResults replace it with separate lists.
     */
    protected var items: List<T> = allItems
    private var filterConsumer: FilterConsumer<T>? = null
    private var clickListener: RecyclerClick<T>? = null

    fun setFilterConsumer(consumer: FilterConsumer<T>) {
        filterConsumer = consumer
    }

    fun setOnItemClickListener(listener: RecyclerClick<T>) {
        clickListener = listener
    }

    fun addAll(list: List<T>) {
        // Appends rather than replaces, and the copy below drops any filter in effect.
        allItems.addAll(list)
        items = ArrayList(allItems)
        notifyDataSetChanged()
    }

    abstract fun bind(holder: VH, item: T)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // The position is captured at bind time.
        holder.itemView.setOnClickListener { clickListener?.onItemClick(position, item) }
        bind(holder, item)
    }

    override fun getItemCount() = items.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Filter runs this off the main thread; a null query becomes the empty string.
            values = allItems.filter { filterConsumer?.filter(it, query?.toString() ?: "") ?: true }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            // Filter calls this on the main thread, where notifying the RecyclerView is allowed.
            items = results.values as List<T>
            notifyDataSetChanged()
        }
    }
}
