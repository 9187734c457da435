package android.gpswox.com.gpswoxclientv3.utils.viewpager_transformers

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Pages fold in and out like an accordion: a page leaving to the left shrinks towards its left
 * edge, a page coming from the right grows from its right edge.
 */
class AccordionTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.pivotX = if (position < 0) 0f else page.width.toFloat()
        page.pivotY = page.height / 2f
        // scaleX is 1 - |position|: at -0.25 the page is 0.75 of its width, pinned at its left
        // edge.
        page.scaleX = if (position < 0) 1f + position else 1f - position
    }
}
