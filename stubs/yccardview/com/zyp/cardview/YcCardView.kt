// Stand-in for YcCardView's com.zyp.cardview.YcCardView (the library is not served here):
// a shadowed, rounded card, handed on to androidx CardView (layouts set it up with CardView's card* attributes).
package com.zyp.cardview

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class YcCardView : CardView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
