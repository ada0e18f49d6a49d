/*
 * Holds a list of Order values and binds each one to an order row in a RecyclerView. Each row
 * shows the title, platform, status, commission, time, a price-compare tag and a cover image. The
 * list is only replaced as a whole through submit, which refreshes every row. Binding sets both
 * branches of each view's visibility, alpha and description, so a recycled row reflects the order
 * being bound. The finished-status rule runs last so that it can override the price-compare tag
 * set earlier.
 */
package com.dalmevia.rewards.native_.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ItemOrderBinding
import com.dalmevia.rewards.native_.core.Order
import java.util.Locale

/** 订单列表：图 / 标题 / 渠道标签 / 状态 / 佣金 / 时间。 */
class OrderAdapter : RecyclerView.Adapter<OrderAdapter.VH>() {

    private val data = ArrayList<Order>()

    fun submit(list: List<Order>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    val size: Int get() = data.size

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(data[position])

    /**
     * Nested rather than inner, since binding needs nothing from the adapter.
     */
    class VH(private val b: ItemOrderBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(o: Order) {
            // A blank title falls back to text built from orderSn, so the row still shows
            // something.
            b.tvTitle.text = o.itemTitle.ifBlank { "（订单 ${o.orderSn}）" }
            b.tvPlatform.text = o.platformLabel
            b.tvStatus.text = o.statusLabel
            // The commission is printed to two decimals, so 3.456 shows as ¥3.46.
            b.tvCommission.text = "¥%.2f".format(Locale.CHINA, o.commissionAmount)
            b.tvTime.text = o.orderTime
            // 比价标签仅在比价订单上显示，并附带无障碍说明
            b.tvPriceCompare.visibility = if (o.priceCompare) View.VISIBLE else View.GONE
            // The description is cleared in the other case so a recycled row does not announce a
            // tag it no longer shows.
            b.tvPriceCompare.contentDescription = if (o.priceCompare) {
                "拼多多比价订单：您先在拼多多App浏览过该商品，佣金按官方规则固定为0.01元"
            } else ""
            // 封面图：无图时显示品牌底色占位
            if (o.itemPic.isNotBlank()) {
                Coil.imageLoader(b.imgCover.context).enqueue(
                    ImageRequest.Builder(b.imgCover.context).data(o.itemPic).target(b.imgCover).build()
                )
            } else {
                // The pending load is cancelled and the drawable cleared so a recycled row does not
                // keep the previous order's cover.
                CoilUtils.clear(b.imgCover)
                b.imgCover.setImageDrawable(null)
                b.imgCover.setBackgroundResource(R.color.brand_bg)
            }
            // 状态 90：淡化标题，隐藏佣金与比价标签
            val done = o.orderStatus == 90
            // Alpha and commission visibility are set for both outcomes so a recycled row does not
            // stay faded or hidden.
            b.tvTitle.alpha = if (done) 0.5f else 1f
            b.tvCommission.visibility = if (done) View.GONE else View.VISIBLE
            // This must stay after the price-compare visibility line above: it hides the tag for
            // status 90 even when priceCompare is true, and leaves the other case to that earlier
            // line.
            if (done) b.tvPriceCompare.visibility = View.GONE
        }
    }
}
