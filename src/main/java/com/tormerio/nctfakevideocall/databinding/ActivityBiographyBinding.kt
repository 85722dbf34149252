/*
 * Holds the biography layout's views, each found by id once when the binding is built, and copies
 * an ArtistProfile's four text fields into the private text views. Assigning artist marks the
 * binding dirty and asks ViewDataBinding to schedule a rebind, whose executeBindings clears the
 * flag and writes the texts, so a null artist blanks all four. The public views are left for the
 * activity to wire up itself.
 */
package com.tormerio.nctfakevideocall.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.TemplateView
import com.tormerio.nctfakevideocall.R
import com.tormerio.nctfakevideocall.model.ArtistProfile

/**
 * The binding that the data binding compiler makes of layout/activity_biography (its variable: artist),
 * written out since that compiler runs only in the Android Gradle plugin.
 */
class ActivityBiographyBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    /**
     * A view id absent from the inflated root gives null here, which the non-null property type
     * rejects at construction.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val cardView: CardView = root.findViewById(R.id.cardView)
    val buttonBack: Button = root.findViewById(R.id.buttonBack)
    val buttonChat: Button = root.findViewById(R.id.buttonChat)
    val buttonVideo: Button = root.findViewById(R.id.buttonVideo)
    val bottomSheet: LinearLayout = root.findViewById(R.id.bottomSheet)
    val bottomSheetArrow: ImageView = root.findViewById(R.id.bottomSheetArrow)
    val admobNativeTemplate: TemplateView = root.findViewById(R.id.admobNativeTemplate)
    val nativeBannerAdContainer: NativeAdLayout = root.findViewById(R.id.nativeBannerAdContainer)
    private val textFullName: TextView = root.findViewById(R.id.textFullName)
    private val textBirthDate: TextView = root.findViewById(R.id.textBirthDate)
    private val textNationality: TextView = root.findViewById(R.id.textNationality)
    private val textGroup: TextView = root.findViewById(R.id.textGroup)

    /**
     * Starts true so hasPendingBindings reports work before the first executeBindings.
     */
    private var dirty = true

    init {
        // Tags the root so DataBindingUtil.getBinding can find this binding from its view.
        setRootTag(root)
    }

    var artist: ArtistProfile? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun executeBindings() {
        dirty = false
        // Read once into a local so all four texts come from the same profile.
        val artist = artist
        textFullName.text = artist?.fullName
        textBirthDate.text = artist?.birthDate
        textNationality.text = artist?.nationality
        textGroup.text = artist?.group
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun setVariable(variableId: Int, variable: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
