/*
 * Shows the subclass's content rows, followed by one load-more footer once a listener is set. When
 * the data is empty and an empty view is set, a single empty view replaces everything. The footer
 * follows a small state machine. Binding it while idle switches to loading and posts the listener.
 * The host then reports back through loadMoreSuccess, loadNoMoreData or loadFail, and each of
 * these rebinds the footer. Item count and view type are recomputed on every call from mData, the
 * listener and the empty view, so any change to these needs a matching notify call.
 */
package com.melvabex.mvvm_base.base.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 适配器基类：内容由子类创建和绑定，基类负责加载更多的底部视图和空视图。
 * 子类的内容 viewType 自定（0、1 等），底部视图和空视图使用不会与之冲突的 viewType。
 */
abstract class BaseRecyclerViewAdapter<T>(val mContext: Context, data: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_LOAD_MORE = 0x10000222
        const val TYPE_EMPTY = 0x10000555

        /**
         * IDLE loads on the next bind, LOADING waits for the host to report, FAIL waits for a tap,
         * and END never loads again.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_FAIL = 2
        private const val STATE_END = 3

        private const val PAYLOAD_LOAD_MORE = "load_more"
    }

    /**
     * Content positions equal adapter positions here, because no header row exists.
     */
    var mData: MutableList<T> = data.toMutableList()

    /**
     * 底部视图触发的加载更多正在进行中
     */
    var isLoading = false
        private set

    private var mLoadMoreState = STATE_IDLE
    private var mLoadMoreView: SimpleLoadMoreView? = null
    private var mOnLoadMoreListener: (() -> Unit)? = null
    private var mEmptyView: View? = null
    private var mIsEmptyMatchParent = false
    private var mRecyclerView: RecyclerView? = null
    private val mHandler = Handler(Looper.getMainLooper())

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * @param position mData 中的下标
     */
    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    // The footer is there once a load-more listener is set and the list has rows.
    private fun hasLoadMore() = mOnLoadMoreListener != null && mData.isNotEmpty()

    private fun hasEmptyView() = mEmptyView != null && mData.isEmpty()

    /**
     * For example, 10 rows with a listener give 11, and 0 rows with an empty view give 1. 0 rows
     * without an empty view give 0, even when a listener is set.
     */
    override fun getItemCount(): Int {
        ensureFullSpan()
        if (hasEmptyView()) return 1
        return mData.size + if (hasLoadMore()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            hasEmptyView() -> TYPE_EMPTY
            // Every position past the content is the footer. All content rows report type 0, and
            // that value reaches onCreateContentViewHolder as its viewType.
            position >= mData.size -> TYPE_LOAD_MORE
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LOAD_MORE -> {
                val view = getLoadMoreView().createView(parent)
                // A failed footer retries on tap.
                view.setOnClickListener {
                    // Resetting to IDLE and rebinding lets bindLoadMore fire the listener again.
                    // Taps in any other state are ignored.
                    if (mLoadMoreState == STATE_FAIL) {
                        mLoadMoreState = STATE_IDLE
                        notifyLoadMoreChanged()
                    }
                }
                SimpleViewHolder(view)
            }
            TYPE_EMPTY -> {
                // The assertion holds because TYPE_EMPTY is only returned while mEmptyView is set.
                // The view is removed from any earlier parent first, since a View can have only
                // one parent.
                val view = mEmptyView!!
                (view.parent as? ViewGroup)?.removeView(view)
                view.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    if (mIsEmptyMatchParent) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                )
                SimpleViewHolder(view)
            }
            else -> onCreateContentViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_LOAD_MORE -> bindLoadMore(holder.itemView)
            TYPE_EMPTY -> {}
            else -> onBindContentViewHolder(holder, position)
        }
    }

    // The footer coming into view starts the next load.
    private fun bindLoadMore(view: View) {
        // Only IDLE starts a load, so rebinds during LOADING, FAIL or END never call the listener
        // a second time.
        if (mLoadMoreState == STATE_IDLE) {
            mLoadMoreState = STATE_LOADING
            isLoading = true
            // Posted, so the listener never runs while RecyclerView is laying out.
            mHandler.post {
                // The state is checked again when the post runs. If setNewData or a result call
                // has reset it in between, the stale load is dropped.
                if (mLoadMoreState == STATE_LOADING) mOnLoadMoreListener?.invoke()
            }
        }
        val loadMoreView = getLoadMoreView()
        when (mLoadMoreState) {
            STATE_FAIL -> loadMoreView.showFail(view)
            STATE_END -> loadMoreView.showEnd(view)
            else -> loadMoreView.showLoading(view)
        }
    }

    private fun getLoadMoreView(): SimpleLoadMoreView {
        return mLoadMoreView ?: SimpleLoadMoreView(mContext).also { mLoadMoreView = it }
    }

    // A payload keeps the same holder, so the footer view is updated in place.
    private fun notifyLoadMoreChanged() {
        // The footer sits at position mData.size, one past the last row. Without a footer, nothing
        // is notified.
        if (hasLoadMore()) notifyItemChanged(mData.size, PAYLOAD_LOAD_MORE)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
        ensureFullSpan()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared only for the same RecyclerView, because the adapter may already be attached to
        // another one.
        if (mRecyclerView == recyclerView) mRecyclerView = null
    }

    /**
     * 网格布局中底部视图和空视图占满一行；布局管理器可能在设置适配器之后才换，所以每次计数时检查
     */
    private fun ensureFullSpan() {
        // Wraps the manager's lookup only once. The is-check prevents a second wrap on each later
        // getItemCount.
        val manager = mRecyclerView?.layoutManager as? GridLayoutManager ?: return
        val origin = manager.spanSizeLookup
        if (origin is FullSpanSizeLookup) return
        manager.spanSizeLookup = FullSpanSizeLookup(this, manager, origin)
    }

    private class FullSpanSizeLookup(
        private val adapter: RecyclerView.Adapter<*>,
        private val manager: GridLayoutManager,
        private val origin: GridLayoutManager.SpanSizeLookup
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val type = adapter.getItemViewType(position)
            // For example, with spanCount 3 the footer spans all 3 columns. Content rows keep
            // whatever the original lookup returns, which is 1 by default.
            return if (type == TYPE_LOAD_MORE || type == TYPE_EMPTY) manager.spanCount else origin.getSpanSize(position)
        }
    }

    /**
     * 替换全部数据，加载更多回到初始状态（监听和底部视图保留）
     */
    fun setNewData(data: List<T>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        mData = data.toMutableList()
        mLoadMoreState = STATE_IDLE
        isLoading = false
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    open fun addData(data: MutableList<T>) {
        val start = mData.size
        mData.addAll(data)
        // Adding to an empty list can also make the footer appear and the empty view vanish, so a
        // full refresh is used in that case. Otherwise only the new rows are inserted, and the
        // footer shifts down with them.
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, data.size)
    }

    fun setLoadMoreView(loadMoreView: SimpleLoadMoreView) {
        mLoadMoreView = loadMoreView
        notifyLoadMoreChanged()
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        mOnLoadMoreListener = listener
        // Uses a full refresh, because setting a listener can add the footer row.
        notifyDataSetChanged()
    }

    /**
     * 本页加载成功，底部视图再次出现时加载下一页
     */
    fun loadMoreSuccess() {
        isLoading = false
        mLoadMoreState = STATE_IDLE
        notifyLoadMoreChanged()
    }

    /**
     * 没有更多数据，不再加载
     */
    fun loadNoMoreData() {
        isLoading = false
        mLoadMoreState = STATE_END
        notifyLoadMoreChanged()
    }

    /**
     * 加载失败，点击底部视图重试
     */
    fun loadFail() {
        isLoading = false
        mLoadMoreState = STATE_FAIL
        notifyLoadMoreChanged()
    }

    /**
     * 数据为空时显示 emptyView
     * @param isMatchParent true 时空视图撑满列表高度，false 时按内容高度
     */
    fun showEmptyView(emptyView: View, isMatchParent: Boolean) {
        mEmptyView = emptyView
        mIsEmptyMatchParent = isMatchParent
        // Uses a full refresh, because the item count can switch between 0 and 1.
        notifyDataSetChanged()
    }

    private class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
