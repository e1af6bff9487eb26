/*
 * Fills one account-settings row from a user and a schema item, showing a label with either a text
 * value, the user's avatar or a QR icon. All three constructors inflate the same layout into this
 * view and cache its children, so setMyAccountItemInfo relies on those lookups having run first.
 * That call stores the schema item, sets the label, routes on the item's property to fill the
 * value or icon, then sets the arrow, icon margin and background by whether the item is editable.
 * setDividerVisible is independent of the bound data and can be called at any time.
 */
package com.selnotro.atwork.modules.nsfc.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.domain.UserSchemaSettingItem
import com.selnotro.atwork.infrastructure.model.user.User
import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.selnotro.atwork.infrastructure.utils.TimeUtil
import com.selnotro.atwork.infrastructure.utils.ViewUtils
import com.selnotro.atwork.infrastructure.utils.DensityUtils
import com.selnotro.atwork.utils.AvatarLoader
import com.selnotro.atwork.utils.KeyboardUtils

class MyAccountUserInfoItemView2 : RelativeLayout {

    private var rootLayout: RelativeLayout? = null

    var myAccountKey: TextView? = null
        private set

    var myAccountValue: TextView? = null
        private set

    var myAccountIcon: ImageView? = null
        private set

    private var arrowView: ImageView? = null

    private var dividerView: View? = null

    /**
     * Lets callers read which schema item this row was last bound to; each setMyAccountItemInfo
     * call replaces it.
     */
    var userSchemaSettingItem: UserSchemaSettingItem? = null
        private set

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }


    private fun initView(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout to it, so the findViewById calls
        // below search the inflated children.
        val view = layoutInflater.inflate(R.layout.item_my_account_info, this)

        rootLayout = view.findViewById(R.id.my_account_info_layout)
        myAccountKey = view.findViewById(R.id.my_account_info_key)
        myAccountValue = view.findViewById(R.id.my_account_info_value)
        myAccountIcon = view.findViewById(R.id.my_account_info_icon)
        arrowView = view.findViewById(R.id.my_account_info_arrow)
        dividerView = view.findViewById(R.id.v_common_divider)

    }


    fun setMyAccountItemInfo(user: User, dataSchema: UserSchemaSettingItem) {
        userSchemaSettingItem = dataSchema

        myAccountKey!!.text = KeyboardUtils.getDisplayText(dataSchema.label)

        bindSchemaItem(user, dataSchema)
        updateItemStyle(dataSchema)
    }

    /**
     * Any property other than the five matched here leaves the value and icon as they are, so the
     * row shows only its label.
     */
    private fun bindSchemaItem(user: User, item: UserSchemaSettingItem) {
        when (item.property) {
            "avatar" -> setAvatar(user)

            "qr_code" -> showQrCode()

            "name" -> myAccountValue!!.text = user.getShowName()

            "gender" -> {
                // Matching ignores case, so "Male" and "MALE" both show the male string; any other
                // value, including null, clears the text.
                if ("male".equals(user.mGender, ignoreCase = true)) {
                    myAccountValue!!.setText(R.string.male)

                } else if ("female".equals(user.mGender, ignoreCase = true)) {
                    myAccountValue!!.setText(R.string.female)

                } else {
                    myAccountValue!!.text = ""

                }
            }

            "birthday" -> {
                // An empty birthday leaves the value text as it already was instead of clearing
                // it.
                if (!StringUtils.isEmpty(user.mBirthday)) {

                    // The birthday string is read as epoch milliseconds; a value that does not
                    // parse falls back to 0, which is then shown as an empty date rather than as
                    // the epoch.
                    val time = try {
                        user.mBirthday.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()

                        0L
                    }

                    val timeResult = if (0L == time) "" else TimeUtil.getStringForMillis(time, TimeUtil.getDateFormat(AtworkApplication.appContext))

                    myAccountValue!!.text = timeResult
                }
            }

        }
    }

    protected fun showQrCode() {
        // As with the avatar, the icon takes the place of the text value in the row.
        myAccountIcon!!.visibility = View.VISIBLE
        myAccountValue!!.visibility = View.GONE

        // A fixed 30dp square, converted to pixels for the current screen density.
        ViewUtils.setWidth(myAccountIcon!!, DensityUtils.dip2px(AtworkApplication.appContext, 30f))
        ViewUtils.setHeight(myAccountIcon!!, DensityUtils.dip2px(AtworkApplication.appContext, 30f))
        myAccountIcon!!.setImageResource(R.mipmap.icon_qr_account)



    }

    private fun setAvatar(user: User) {
        myAccountIcon!!.visibility = View.VISIBLE
        myAccountValue!!.visibility = View.GONE

        AvatarLoader.displayImage(user.mAvatar, myAccountIcon, AvatarLoader.getAvatarOptions())
    }

    private fun updateItemStyle(item: UserSchemaSettingItem) {
        // the icon keeps more room on its right when the arrow is shown
        if (item.isEditable) {
            ViewUtils.setRightMargin(myAccountIcon, DensityUtils.dip2px(AtworkApplication.appContext, 38f))
            arrowView!!.visibility = View.VISIBLE
            // Editable rows get a selector background that reacts to presses, while fixed rows get
            // plain white.
            setBackgroundResource(R.drawable.bg_item_common_selector)

        } else {
            ViewUtils.setRightMargin(myAccountIcon, DensityUtils.dip2px(AtworkApplication.appContext, 10f))
            arrowView!!.visibility = View.GONE
            setBackgroundResource(R.color.white)
        }
    }


    fun setDividerVisible(isVisible : Boolean) {
        ViewUtils.setVisible(dividerView, isVisible)
    }
}
