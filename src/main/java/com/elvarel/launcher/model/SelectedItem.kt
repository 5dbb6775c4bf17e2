package com.elvarel.launcher.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * Only 'type' takes part in equals, hashCode, toString and copy.
 * packageName is serialized under the key "appInfo".
 */
data class SelectedItem(@SerializedName("type") var type: String) {
    /**
     * Gson has no no-arg constructor here, so it may skip these initializers. Fields missing from
     * stored JSON then read as 0, false or null.
     */
    @SerializedName("cColor")
    var cColor = Color.GRAY

    @SerializedName("hidden")
    var hidden: Boolean = false

    @SerializedName("cId")
    var cId: String? = null

    @SerializedName("cName")
    var cName: String? = null

    @SerializedName("cNumber")
    var cNumber: String? = null

    @SerializedName("appInfo")
    var packageName: String? = null

    @SerializedName("icon")
    var icon: Int? = null

    @SerializedName("identity")
    var identity: Int = -1


}
