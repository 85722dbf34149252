package androidx.databinding

import android.view.View
import com.tormerio.nctfakevideocall.R
import com.tormerio.nctfakevideocall.databinding.ActivityBiographyBinding

/** The app's layout-to-binding map that DataBindingUtil looks up; the data binding compiler writes it in a Gradle build. */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_biography) ActivityBiographyBinding(component, view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}

/** Normally generated: the interface of the binding adapters' component (this app has none). */
interface DataBindingComponent
