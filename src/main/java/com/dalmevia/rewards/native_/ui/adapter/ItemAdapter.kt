/*
 * Holds a list of Item values and binds each one to a card row in a RecyclerView. Each row shows
 * the platform, title, price with an optional struck-through original, a sales count and a cover
 * image. Callers feed rows through submit, either replacing the list or appending a page, and the
 * matching notify call tells the RecyclerView what changed. Each bind sets every view it touches
 * because row views are recycled. A tap on a row hands its Item to the onClick callback given to
 * the constructor.
 */
package com.dalmevia.rewards.native_.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ItemCardBinding
import com.dalmevia.rewards.native_.core.Item
import java.util.Locale

class ItemAdapter(private val onClick: (Item) -> Unit) :
    RecyclerView.Adapter<ItemAdapter.VH>() {
    private val data = ArrayList<Item>()

    fun submit(list: List<Item>, append: Boolean) {
        if (!append) data.clear()
        // oldSize is read after any clear but before addAll, so 20 existing rows plus 10 appended
        // ones report an insertion of 10 rows starting at position 20.
        val oldSize = data.size
        data.addAll(list)
        if (append) notifyItemRangeInserted(oldSize, list.size) else notifyDataSetChanged()
    }

    fun clear() { data.clear(); notifyDataSetChanged() }

    val size: Int get() = data.size

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(data[position])

    /**
     * Declared inner so that bind can reach the adapter's onClick callback.
     */
    inner class VH(private val b: ItemCardBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: Item) {
            b.tvPlatform.text = item.platformLabel
            b.tvTitle.text = item.title
            // A coupon counts only when it is above zero and below the price: with price 30 and
            // coupon 25 the row shows ¥25.00 and a struck-through ¥30.00, while a coupon of 0 or
            // 35 shows ¥30.00 alone.
            val hasCoupon = item.couponPrice > 0 && item.couponPrice < item.price
            b.tvPrice.text = money(if (hasCoupon) item.couponPrice else item.price)
            b.tvOrigin.text = if (hasCoupon) money(item.price) else ""
            // Strike-through is set in both cases so a recycled row does not keep it from a
            // couponed item.
            b.tvOrigin.paint.isStrikeThruText = hasCoupon
            // From 10000 sales up, the count is divided by ten thousand and printed with one
            // decimal, so 12345 prints 1.2; zero or less leaves the text empty.
            b.tvSales.text = if (item.monthSales >= 10000)
                "已售%.1f万".format(Locale.CHINA, item.monthSales / 10000.0)
                else if (item.monthSales > 0) "已售${item.monthSales}" else ""
            if (item.image.isNotBlank()) {
                Coil.imageLoader(b.imgCover.context).enqueue(
                    ImageRequest.Builder(b.imgCover.context).data(item.image).target(b.imgCover).build()
                )
            } else {
                // Cancelling the previous item's pending load and clearing the drawable keeps a
                // recycled row from showing the previous item's cover.
                CoilUtils.clear(b.imgCover)
                b.imgCover.setImageDrawable(null)
                b.imgCover.setBackgroundResource(R.color.brand_bg)
            }
            b.root.setOnClickListener { onClick(item) }
        }

        // Always two decimals, so 12.5 becomes ¥12.50.
        private fun money(v: Double) = "¥%.2f".format(Locale.CHINA, v)
    }
}
